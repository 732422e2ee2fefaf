package briroro;

import android.view.View;

/**
 * A banner prepared ahead of a mediation call (header bidding): its view, the view's own state
 * (2 loaded, 3 failed, 4 delivered) and what the audit and info stores keep for it.
 */
public final class BannerAdInfo {
    public MNetView adView;
    public View view;
    public int state;
    public Object adInfo;
    public Object trackingInfo;
}
