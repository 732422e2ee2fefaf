// Stand-in for com.itsxtt.patternlock.PatternLockView (not served): a 3x3 grid of dots, ids 0 to 8
// row by row, that the user draws a pattern on; its listener hears the start, each dot added and
// the finished pattern.
package com.itsxtt.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PatternLockView extends View {

    public interface OnPatternListener {
        void onStarted();

        void onProgress(ArrayList<Integer> ids);

        void onComplete(ArrayList<Integer> ids);
    }

    public OnPatternListener listener;
    public final ArrayList<Integer> selected = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Clears the drawn pattern. */
    public void reset() {
        selected.clear();
        invalidate();
    }

    /** The id of the dot under (x, y), or -1. */
    public int dotAt(float x, float y) {
        float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
        int col = (int) (x / cellW), row = (int) (y / cellH);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (col + 0.5f) * cellW, dy = y - (row + 0.5f) * cellH;
        float r = Math.min(cellW, cellH) / 3f;
        return dx * dx + dy * dy <= r * r ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int id = dotAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                if (listener != null) {
                    listener.onStarted();
                }
                // fall through: the first dot may be under the finger already
            case MotionEvent.ACTION_MOVE:
                if (id >= 0 && !selected.contains(id)) {
                    selected.add(id);
                    if (listener != null) {
                        listener.onProgress(new ArrayList<>(selected));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onComplete(new ArrayList<>(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
        float r = Math.min(cellW, cellH) / 6f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(selected.contains(i) ? Color.rgb(0, 150, 136) : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cellW, (i / 3 + 0.5f) * cellH, r, paint);
        }
    }
}
