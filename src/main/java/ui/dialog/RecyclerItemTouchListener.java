/*
 * Turns raw touches on a RecyclerView's rows into item callbacks. A GestureDetector decides
 * between a completed tap and a long press, and the row under the touch point is mapped to its
 * adapter position before the listener is called. Touches are only observed and never consumed, so
 * the rows and the list keep their own scrolling and click handling.
 */
package ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports item taps and long presses on a RecyclerView to the listener; onInterceptTouchEvent
 * always returns false.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
{
    public OnItemClickListener listener;
    /**
     * Fed only from onInterceptTouchEvent, which is also where tap results are read; long presses
     * arrive through the detector's own callback instead.
     */
    public GestureDetector gestureDetector;


    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener)
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Returning true makes onTouchEvent report a completed single tap, and that
                    // return value triggers the item click in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    // The long-press callback gets no view, so it looks up the row under the press
                    // point itself.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if ((child != null) && (RecyclerItemTouchListener.this.listener != null))
                    {
                        RecyclerItemTouchListener.this.listener.onItemLongClick(
                            child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        // Because of short-circuiting, the detector sees an event only when a row is under it and
        // a listener is set, so touches over empty space never reach it. The position can be
        // RecyclerView.NO_POSITION when the row has no adapter position.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if ((child != null) && (listener != null)
			&& gestureDetector.onTouchEvent(e) )
        {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    /**
     * Left empty because interception is never claimed, so RecyclerView sends no later events
     * here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
}
