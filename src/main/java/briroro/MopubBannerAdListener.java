/*
 * Adapts load results for an MNetView banner to a MoPub banner listener. On success it passes the
 * banner to onBannerLoaded before calling load on it. Any failure goes through the adapter as
 * UNSPECIFIED.
 */
package briroro;

import android.view.View;

public final class MopubBannerAdListener implements AdLoadListener {

    private final MopubBannerAdapter adapter;
    private final Object ad;
    private final MNetView banner;

    public MopubBannerAdListener(MopubBannerAdapter adapter, Object ad, MNetView banner) {
        this.adapter = adapter;
        this.ad = ad;
        this.banner = banner;
    }

    @Override
    public void onAdLoaded() {
        ReflectionHelper.invokeMethod(ad, "onBannerLoaded", new Class[] {View.class }, banner);
        banner.load();
    }

    @Override
    public void onAdFailed() {
        adapter.notifyBannerError(ad, "UNSPECIFIED");
    }
}
