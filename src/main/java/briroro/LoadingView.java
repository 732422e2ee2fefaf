package briroro;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image shown while an ad loads; its picture comes from the ad server.
 */
public final class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
    }

    /** The placeholder picture of an ad unit, for "banner", "medium" or "interstitial". */
    public static String shimmerUrl(String adUnitId, String kind) {
        return SdkConfig.getAdServerUrl("shimmer") + "?ad_unit_id=" + adUnitId + "&type=" + kind;
    }
}
