package briroro;

import android.content.Context;
import android.net.Uri;

/**
 * Opens a URI another way when BrowserLauncher cannot.
 */
public interface UriCallback {

    void onUri(Context context, Uri uri);
}
