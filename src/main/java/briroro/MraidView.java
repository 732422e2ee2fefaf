package briroro;

import android.content.Context;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * The SDK's frame layout with a shimmer: the loading placeholder of a banner, and the base of
 * MraidClosableLayout.
 */
public class MraidView extends ShimmerFrameLayout {

    public MraidView(Context context) {
        super(context);
    }

    public MraidView(Context context, byte unused) {
        super(context);
    }
}
