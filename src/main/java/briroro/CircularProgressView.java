/*
 * Draws a round progress indicator centred in the view: a filled pie slice that grows clockwise
 * from the top with the progress fraction, surrounded by a thin ring. The size is recomputed on
 * every draw from the shorter side of the view. setProgress and setVisibility both invalidate, so
 * the next draw picks up the change.
 */
package briroro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class CircularProgressView extends View {
    public double progress = 0;
    public Paint fillPaint = new Paint();
    public Paint ringPaint;
    public float padding;
    public float diameter;

    public CircularProgressView(Context context) {
        super(context, null, 0);


            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Color.WHITE);

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getVisibility() == GONE || getVisibility() == INVISIBLE) {
            return;
        }

        // Using the shorter side keeps the disc round inside a view that is not square. For a
        // 300x200 view the diameter is 200, the inset is 12 and the ring stroke is 4.
        diameter = getWidth() >= getHeight() ? getHeight() : getWidth();

        padding = (float) (diameter * 0.06);
        ringPaint.setStrokeWidth(padding / 3);

        // An angle of -90 starts the sweep at the top, so a progress of 0.25 sweeps 90 degrees.
        // With useCenter true the slice is a filled wedge rather than an open arc.
        canvas.drawArc(
                new RectF(
                        getWidth() / 2.0f - diameter / 2 + padding,
                        getHeight() / 2.0f - diameter / 2 + padding,
                        getWidth() / 2.0f + diameter / 2 - padding,
                        getHeight() / 2.0f + diameter / 2 - padding
                ),
                -90,
                (float) (progress * 360),
                true,
                fillPaint
        );

        canvas.save();
        canvas.drawCircle(
                getWidth() / 2.0f,
                getHeight() / 2.0f,
                diameter / 2 - padding / 3,
                ringPaint
        );
        canvas.restore();
    }

    public void setInsideCircleColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOutsideCircleColor(int color) {
        ringPaint.setColor(color);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        invalidate();
    }
}
