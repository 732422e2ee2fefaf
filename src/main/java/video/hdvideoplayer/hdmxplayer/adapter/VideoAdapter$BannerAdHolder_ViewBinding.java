/*
 * Butterknife binding that sets the adView field of VideoAdapter.BannerAdHolder from the row's
 * adView id. It fails with IllegalStateException if that view is missing or not an AdView, and
 * unbind does nothing.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import video.hdvideoplayer.hdmxplayer.R;

public class VideoAdapter$BannerAdHolder_ViewBinding implements Unbinder {
    @UiThread
    public VideoAdapter$BannerAdHolder_ViewBinding(VideoAdapter.BannerAdHolder holder, View view) {
        holder.adView = Utils.findRequiredViewAsType(view, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
    }
}
