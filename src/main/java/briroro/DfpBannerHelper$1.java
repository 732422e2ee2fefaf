package briroro;

import android.view.View;

/**
 * Unlike DfpBannerListener, this holds its target and view strongly and tracks nothing. Any error
 * is reported as an internal error, and close is ignored.
 */
public final class DfpBannerHelper$1 implements AdListener2 {
    public final DfpBannerHelper helper;
    public final Object target;
    public final MNetView adView;

    public DfpBannerHelper$1(DfpBannerHelper helper, Object target, MNetView adView) {
        this.helper = helper;
        this.target = target;
        this.adView = adView;
    }

	@Override
	public void onAdClicked() {
        ReflectionHelper.invokeMethod(target, "onAdClicked", null);
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLoaded() {
        ReflectionHelper.invokeMethod(target, "onAdLoaded", new Class<?>[]{View.class}, adView);
	}

	@Override
	public void onError(String error, int code) {
        DfpBannerHelper.reportError(target, "ERROR_CODE_INTERNAL_ERROR");
	}
}
