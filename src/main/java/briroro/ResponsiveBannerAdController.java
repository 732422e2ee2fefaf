package briroro;

import android.content.Context;

/**
 * The HTML banner that fills the width of its view (ad type 6).
 */
public final class ResponsiveBannerAdController extends BannerAdController {

    public ResponsiveBannerAdController(Context context) {
        super(context);
        fillWidth = true;
    }
}
