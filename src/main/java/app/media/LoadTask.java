/*
 * Runs one MediaLibrary load off the UI thread, chosen by mode, and brackets it with the callback:
 * onLoadStart before the background work and onLoadFinish after it, both on the UI thread as
 * AsyncTask arranges. callback must be non-null because both hooks call it directly.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

public class LoadTask extends AsyncTask<Void, Integer, Void> {

    public LoadCallback callback;
    public int mode;
    public Context context;

    public LoadTask(Context context, LoadCallback callback,int mode) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }

    @Override
    public Void doInBackground(Void... params) {

        // 1: videos, 2: albums, 4: videos and albums; any other mode loads nothing
        switch (mode) {
            case 1:
                MediaLibrary.loadVideos(context);
                break;
            case 2:
                MediaLibrary.loadAlbums(context);
                break;
            case 4:
                MediaLibrary.loadVideos(context);
                MediaLibrary.loadAlbums(context);
                break;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        callback.onLoadFinish();
    }

    public interface LoadCallback{
        void onLoadStart();
        void onLoadFinish();
    }
}
