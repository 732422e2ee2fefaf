package briroro;

/**
 * A successful preload triggers the banner view's load. Failure reports an internal error to the
 * target.
 */
public final class DfpBannerHelper$2 implements AdLoadListener {
    public final DfpBannerHelper helper;
    public final MNetView adView;
    public final Object target;

    public DfpBannerHelper$2(DfpBannerHelper helper, MNetView adView, Object target) {
        this.helper = helper;
        this.adView = adView;
        this.target = target;
    }

	@Override
	public void onAdLoaded() {
        adView.load();
   }

	@Override
	public void onAdFailed() {
        DfpBannerHelper.reportError(target, "ERROR_CODE_INTERNAL_ERROR");
	}
}
