/*
 * Draws a close icon in one corner over the view's own content, watches touches on that corner,
 * and closes the view with an animation before reporting a numeric closer code to a listener. A
 * size or position change sets layoutPending, and the next draw recomputes the touch area and icon
 * bounds. The icon is hidden at construction and by onAttached; onShown and a delayed task from
 * scheduleCloseButton decide whether to show it by checking shouldCustomClose. A release inside
 * the pressed area records CLOSABLE_LAYOUT_CLOSE and calls performClose; the back key calls
 * performClose directly.
 */
package briroro;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

public final class MraidClosableLayout extends MraidView
{

    public static interface OnCloseListener
    {
        void onClose( int closerType );
    }

    /**
     * The codes 1 to 4 are what OnCloseListener.onClose receives; this class sets only
     * CLOSABLE_LAYOUT_CLOSE itself, on a touch release.
     */
    public static enum CloserType
    {
        ONE_PART_AD_CLOSE(1),
        TWO_PART_AD_CLOSE(2),
      
        CLOSABLE_LAYOUT_CLOSE(3),
        UNKNOWN(4);
        
        public int code;
        private CloserType(int number) {
            this.code = number;
        }
    }
    
    private static final String TAG = "###MraidClosableLayout";
    public final Rect bounds = new Rect();
    /**
     * closeArea is the closeTouchSize square placed by closePosition inside the view; closeBounds
     * is the smaller drawn icon inside closeArea after it is inset by closePadding.
     */
    public final Rect closeArea = new Rect();
    public final Rect closeBounds = new Rect();
    public final Rect insetBounds = new Rect();
    public OnCloseListener listener;
    /**
     * Stays UNKNOWN (code 4) unless setCurrentCloser is called, so a back-key close reports
     * whatever was last set.
     */
    public CloserType currentCloser = CloserType.UNKNOWN;
    public ClosePosition closePosition = ClosePosition.TOP_RIGHT;
    public Drawable closeDrawable = new StateListDrawable();

    public Handler closeButtonHandler;
    /**
     * Extra margin that onTouchEvent adds around closeArea so a finger drifting slightly off the
     * area still counts; onInterceptTouchEvent uses no margin.
     */
    public int touchSlop;
    public int closeTouchSize;
    public int closeSize;
    public int closePadding;
    /**
     * Set by onSizeChanged and setClosePosition, cleared by draw once the bounds are recomputed.
     */
    public boolean layoutPending;
    public boolean shouldCustomClose;

    public MraidClosableLayout(Context ctx) {
        this(ctx, (byte) 0);
    }

    public MraidClosableLayout(Context ctx, byte unused) {
        this(ctx, '\0');
    }

    /**
     * The shorter constructors funnel into this one, which does all setup.
     */
    public MraidClosableLayout(Context ctx, char unused) {
        super(ctx, (byte) 0);

        String closeFn = AssetResolver.getInstance().resolvePath("__mnet_ic_close");
        Bitmap closeBitmap = BitmapFactory.decodeFile(closeFn);

        closeDrawable = new BitmapDrawable(closeBitmap);

        // Lets invalidations requested by the drawable reach this view.
        closeDrawable.setCallback(this);
        
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        closeTouchSize = DisplayUtils.dpToPx(ctx, 54);
        closeSize      = DisplayUtils.dpToPx(ctx, 32);
        closePadding   = DisplayUtils.dpToPx(ctx, 8);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setWillNotDraw(false);
        hideClose();

        // A no-argument Handler uses the looper of the thread building the view, so the delayed
        // task in scheduleCloseButton runs there.
        closeButtonHandler  = new Handler();
    }

    public void scheduleCloseButton() {
        // After 3000 ms the icon stays hidden if custom close is requested; otherwise it is shown
        // in the selected state.
        closeButtonHandler.postDelayed(new SafeRunnable()
        {
            @Override
            public void execute()
            {
                if( getShouldCustomClose(MraidClosableLayout.this) ) {
                    hideClose();
                    return;
                }

                // setClosePressed invalidates closeArea only when the state actually changes.
                setClosePressed(true);
                closeDrawable.setVisible(true, false);
            }
        }, 3000);
    }

    /**
     * Places a size-by-size square in container according to position.gravity. With a top and
     * right gravity, a 100 px square in a 1000 by 500 container becomes (900, 0, 1000, 100).
     */
    public static void applyGravity(final ClosePosition position, final int size,
        final Rect container, final Rect outRect) {
        Gravity.apply(position.gravity, size, size, container, outRect);
    }

    /**
     * The bounds are half-open and outset widens every side. For closeArea (900, 0, 1000, 100) and
     * outset 16, x must fall in [884, 1016) and y in [-16, 116).
     */
    private boolean isPointInClose(int x, int y, int areaOutset) {
        return x >= closeArea.left   - areaOutset &&
               y >= closeArea.top    - areaOutset && 
               x <  closeArea.right  + areaOutset &&
               y <  closeArea.bottom + areaOutset;
    }

    private boolean isCloseSelected() {
        // A reference comparison, which holds because setClosePressed stores that same array.
        return closeDrawable.getState() == SELECTED_STATE_SET;
    }

    /** Just attached: the close button waits for scheduleCloseButton. */
    public void onAttached() {
        hideClose();
    }

    /** The ad's show animation has ended: the close button shows unless the creative closes itself. */
    public void onShown() {
        setCloseVisible(!shouldCustomClose);
    }

    public void hideClose() {
        closeDrawable.setVisible(false, false);
    }

    public static boolean getShouldCustomClose(MraidClosableLayout layout) {
        return layout.shouldCustomClose;
    }

    public static OnCloseListener getOnCloseListener(MraidClosableLayout layout) {
        return layout.listener;
    }

    public static CloserType getCurrentCloserOf(MraidClosableLayout layout) {
        return layout.currentCloser;
    }

    /**
     * On API 21 and later a reveal animator runs, and on older versions a fade runs instead. In
     * both cases the listener hears the current closer code only when the animation ends, and only
     * if a listener is set.
     */
    public void performClose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ViewAnimator.revealView(this, false, new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    if( getOnCloseListener(MraidClosableLayout.this) != null ) {
                        getOnCloseListener(MraidClosableLayout.this).onClose(getCurrentCloserOf(MraidClosableLayout.this).code);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {

                }
            });
            // Keeps the fade path from also running.
            return;
        }
        ViewAnimator.fadeView(this, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if( getOnCloseListener(MraidClosableLayout.this) != null ) {
                    getOnCloseListener(MraidClosableLayout.this).onClose(getCurrentCloserOf(MraidClosableLayout.this).code);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    public CloserType getCurrentCloser()
    {
        return this.currentCloser;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The icon is drawn after super.draw so it sits on top of the content.
        super.draw(canvas);

        // Example with a top and right gravity, a 1080 px wide view, touch size 108 and padding
        // 16: closeArea is (972, 0, 1080, 108), the inset is (988, 16, 1064, 92), and a 64 px icon
        // gets (1000, 16, 1064, 80).
        if (layoutPending) {
            layoutPending = false;
            bounds.set(0, 0, getWidth(), getHeight());
            applyGravity(closePosition, closeTouchSize, bounds, closeArea);
            insetBounds.set(closeArea);
            insetBounds.inset(closePadding, closePadding);
            applyGravity(closePosition, closeSize, insetBounds, closeBounds);
            closeDrawable.setBounds(closeBounds);
        }

        if (closeDrawable.isVisible()) {
            closeDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        // Only a down event inside the exact area is claimed, which routes the rest of that
        // gesture to this view's onTouchEvent; all other touches go to the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            return isPointInClose(x, y, 0);
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        DebugLog.logDebug(TAG, "onKeyDown");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // currentCloser is not updated here.
                performClose();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        layoutPending = true;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Leaving the slop-widened area drops the pressed state, so a later release there does not
        // close the view.
        if (!isPointInClose(x, y, touchSlop)) {
            setClosePressed(false);
            super.onTouchEvent(event);
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setClosePressed(true);
                break;

            case MotionEvent.ACTION_UP:
                // The view closes only if the icon is still selected, which means the press stayed
                // inside the area.
                if (isCloseSelected()) {
                    DebugLog.logDebug(TAG,"calling performClose");
                    setCurrentCloser(CloserType.CLOSABLE_LAYOUT_CLOSE);
                    performClose();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                setClosePressed(false);
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setClosePressed(boolean pressed) {
        // Skips a redundant setState and redraw.
        if (pressed == isCloseSelected()) {
            return;
        }
        closeDrawable.setState(pressed ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        invalidate(closeArea);
    }

    public void setCloseVisible(boolean visible) {
        // setVisible reports whether visibility changed, so the view is redrawn only then.
        if (closeDrawable.setVisible(visible, false)) {
            invalidate(closeArea);
        }
    }

    public void setClosePosition(final ClosePosition position) {
        closePosition = position;
        layoutPending = true;
        // A full invalidate triggers draw, which performs the pending recompute.
        invalidate();
    }

    public void setCurrentCloser(final CloserType currentCloser)
    {
        this.currentCloser = currentCloser;
    }

    public void setOnCloseListener( final OnCloseListener listener ) {
        this.listener = listener;
    }

    /**
     * This only records the flag. onShown and the delayed task read it, and it does not hide an
     * icon that is already visible.
     */
    public void setShouldCustomClose(final boolean custom) {
        this.shouldCustomClose = custom;
    }
}
