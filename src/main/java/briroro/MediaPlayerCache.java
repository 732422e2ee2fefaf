/*
 * Keeps one VideoPlayer2 per string key in a shared instance created on first use. Callers reuse a
 * player by its key and release it when an ad finishes.
 */
package briroro;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class MediaPlayerCache {
  public static MediaPlayerCache instance;

  public Map<String, VideoPlayer2> players = new HashMap<>();

  public static MediaPlayerCache getInstance() {
    if(instance == null)
      instance = new MediaPlayerCache();
    return instance;
  }

  /**
   * For a known key the stored player is returned, so context matters only on first creation. If
   * the VideoPlayer2 constructor throws IOException, nothing is stored.
   */
  public final VideoPlayer2 getOrCreatePlayer(Context context, String key) throws IOException {
    VideoPlayer2 player;
    if(hasPlayer(key))
      player = players.get(key);
    else {
      player = new VideoPlayer2(context, key);
      players.put(key, player);
    }
    return player;
  }

  public final boolean hasPlayer(String key) {
    return players != null && players.containsKey(key);
  }

  /**
   * Releases the underlying media player and removes the entry. An unknown key does nothing,
   * though the debug line is logged either way.
   */
  public final void releasePlayer(String key) {
    DebugLog.logDebug("##MediaPlayers", "finishing ad, releasing media player");
    if(!hasPlayer(key))
      return;
    else {
      VideoPlayer2 videoPlayer2 = players.get(key);
      if(videoPlayer2 == null)
        return;
      else {
        if(videoPlayer2.mediaPlayer != null)
          videoPlayer2.mediaPlayer.release();
        players.remove(key);
        return;
      }
    }
  }

  public interface PlayerListener {
    void onPlayerStatus(int value);

    void onPlayerError(int value);
  }
}
