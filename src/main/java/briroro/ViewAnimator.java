/*
 * Runs 450 ms show or hide animations on a view: either a circular reveal from the view's centre
 * or an alpha fade. Callers can pass a listener to act when the animation ends. Neither method
 * changes the view's visibility.
 */
package briroro;

import android.animation.Animator;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class ViewAnimator {

    @SuppressWarnings("Annotator")
    public static void revealView(
            @NonNull final View view,
            final boolean reveal,
            @Nullable final Animator.AnimatorListener animatorListener
    ) {
        // Circular reveals are only available from Lollipop on. Before that, and for a view not
        // attached to a window, the call returns without animating or calling the listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!view.isAttachedToWindow()) {
            return;
        }

        // The reveal centre is in the view's own coordinates. For a view spanning 100..300
        // horizontally, centerX is 100.
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;

        // A view with no size yet is centred on the screen instead.
        if (centerX == 0 && centerY == 0) {
            centerX = DisplayUtils.getScreenWidth() / 2;
            centerY = DisplayUtils.getScreenHeight() / 2;
        }

        // The longer side always covers the half-diagonal from the centre: for a 200×100 view the
        // corner is about 112 away, and the radius is 200.
        int radius = Math.max(view.getWidth(), view.getHeight());

        if (radius == 0) {
            radius = Math.max(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2);
        }

        final Animator circularReveal;

        // A reveal grows the circle from 0 to the radius; a hide shrinks it back to 0.
        if (reveal) {
            circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0F, (float) radius);
        } else {
            circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, (float) radius, 0F);
        }

        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.setDuration(450L);

        if (animatorListener != null) {
            circularReveal.addListener(animatorListener);
        }

        circularReveal.start();
    }

    @SuppressWarnings("Annotator")
    public static void fadeView(
            @NonNull final View view,
            boolean fadeIn,
            @Nullable final Animation.AnimationListener animationListener
    ) {
        final Animation fadeAnimation;

        // An AlphaAnimation only changes how the view is drawn. Without fillAfter, the view draws
        // at its own alpha again once the animation ends, so hiding a faded-out view is left to
        // the listener or the caller.
        if (fadeIn) {
            fadeAnimation = new AlphaAnimation(0F, 1F);
        } else {
            fadeAnimation = new AlphaAnimation(1F, 0F);
        }
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation.setDuration(450L);

        if (animationListener != null) {
            fadeAnimation.setAnimationListener(animationListener);
        }
        view.startAnimation(fadeAnimation);
    }
}
