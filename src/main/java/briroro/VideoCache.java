package briroro;

import android.content.Context;

/**
 * The video file cache of a context; DownloadListener hears when a download has ended.
 */
public final class VideoCache {

    public interface DownloadListener {
        void onComplete();

        void onFailure(Throwable error);
    }

    public final Context context;

    public VideoCache(Context context) {
        this.context = context;
    }
}
