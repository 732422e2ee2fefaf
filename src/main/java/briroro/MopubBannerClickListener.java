/*
 * Forwards only errors and clicks to a MoPub banner listener. Errors become onBannerFailed with
 * UNSPECIFIED through the adapter, clicks become onBannerClicked with no arguments, and loads and
 * closes are ignored.
 */
package briroro;

public final class MopubBannerClickListener implements AdListener2 {

    private final MopubBannerAdapter adapter;
    private final Object ad;

    public MopubBannerClickListener(MopubBannerAdapter adapter, Object ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onError(String message, int code) {
        adapter.notifyBannerError(ad, "UNSPECIFIED");
    }

    @Override
    public void onAdClicked() {
        ReflectionHelper.invokeMethod(ad, "onBannerClicked", null, new Object[0]);
    }

    @Override
    public void onAdClosed() {
    }
}
