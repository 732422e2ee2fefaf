/*
 * Full-screen, centered RelativeLayout with a translucent black background that holds the
 * interstitial web view and its close button; fireClose passes a close request to the listener its
 * owner sets.
 */
package briroro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.widget.RelativeLayout;

import net.almenex.android.base.R;

public final class ClosableLayout extends RelativeLayout {

  public Context context;

  public ClosableLayout.CloseListener listener;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public ClosableLayout(Context context) {
    super(context);

    this.context = context;

    // Forced left-to-right where the API allows it (API 17 and up), so the right-aligned close
    // button stays on the right in right-to-left locales.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    setId(R.id.__mn_closable_layout);

    setBackgroundColor(Color.parseColor("#A0000000"));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(CENTER_IN_PARENT);
    this.setLayoutParams(layoutParams);
  }

  static void fireClose(ClosableLayout layout) {
    // With no listener set, a close request is ignored.
    if (layout.listener != null) {
      layout.listener.onClose();
    }
  }

  interface CloseListener {
    void onClose();
  }
}
