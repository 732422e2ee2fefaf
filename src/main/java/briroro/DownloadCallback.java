/*
 * Takes a video download as an InputStream and, on a background thread, writes it to the cache
 * file named for its URL. It then trims the cache when it exceeds the remote size limit, records
 * the file in CacheManager and tells the listener of success or failure. A failure of the request
 * itself goes straight to the listener.
 */
package briroro;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class DownloadCallback implements ResponseCallback {
  public final VideoCache cache;
  public final VideoCache.DownloadListener listener;
  public final String url;

  public DownloadCallback(VideoCache cache, String url, VideoCache.DownloadListener listener) {
    this.cache = cache;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public final Class<InputStream> getResponseClass() {
    return InputStream.class;
  }

  @Override
  public final void onSuccess(Object value) {
    final InputStream input = (InputStream)value;
    // The copy runs on BackgroundExecutor, not on the thread that delivers the response. From here
    // this code owns the stream and closes it in finally.
    BackgroundExecutor.submit(new SafeRunnable() {
      @Override
      public final void execute() {
        String path = CacheUtils.getCacheFilePath(cache.context, url);
        FileOutputStream fos = null;
        // Any exception in this block deletes the file and is reported to the listener.
        try {
          fos = new FileOutputStream(path);
          byte[] buffer = new byte[1024];
          int cnt;
          // Copies in 1024-byte chunks until read returns -1, so a 2500-byte body is written as
          // 1024, 1024 and 452 bytes.
          while ((cnt = input.read(buffer)) != -1) {
            fos.write(buffer, 0, cnt);
          }
          fos.flush();
          fos.close();

          String msg = "download of video file " + url + " is complete";
          DebugLog.logDebug("##VideoFileDownloader", msg);
          // Clear the cache directory once it grows past the configured limit, but for this file
          if (CacheUtils.getCacheSize(cache.context) > RemoteConfig.getInstance().getLong("mnet_cache_max_size")) {
            boolean deleted = true;
            // Every other file goes; the one just downloaded stays, as it is reported complete.
            for (String old : CacheUtils.getCachedFiles(cache.context)) {
              if (!old.equals(path)) {
                // The &= keeps deleted false once any deletion fails, while the loop still tries
                // every other file.
                deleted &= CacheUtils.deleteFile(old);
                CacheManager.getInstance(cache.context).cachedFiles.remove(old);
              }
            }
            msg = "Is deleted result " + deleted;
            DebugLog.logDebug("##VideoFileDownloader", msg);
          }

          CacheManager cm = CacheManager.getInstance(cache.context);
          // The check keeps a repeat download of the same URL from adding its path twice.
          if (!cm.cachedFiles.contains(path)) {
            cm.cachedFiles.add(path);
          }

          if (listener != null) {
            listener.onComplete();
          }
        } catch (Exception ex) {
          // Drop the partially written file
          if (!TextUtils.isEmpty(path)) {
            (new File(path)).delete();
          }
          if (listener != null) {
            listener.onFailure(ex);
          }
        } finally {
          // On success fos is already closed, and closing a FileOutputStream again has no effect.
          // On failure this releases the file handle.
          MnetUtils.closeQuietly(fos);
          MnetUtils.closeQuietly(input);
        }
      }
    });
  }

  @Override
  public final void onFailure(Throwable throwable) {
    // No file has been opened at this point. The listener, if any, gets the error directly.
    if (listener != null)
      listener.onFailure(throwable);
  }
}
