/*
 * Feeds each intercepted touch on a row to a GestureDetector. A finished single tap is reported as
 * onClick from onInterceptTouchEvent, and a long press as onLongClick from the detector's
 * callback. The RecyclerView and detector are kept in fields, refreshed or built on the first
 * event. The listener never claims the touch, so scrolling and the row views still receive it.
 */
package dk.oblarel.ntapp.mvp.views.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on the rows of a RecyclerView into ClickListener calls. Callers
 * build it in a field initializer, before their context and RecyclerView exist, so both are taken
 * from the touch events instead.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ClickListener mClickListener;
    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        mClickListener = clickListener;
        mRecyclerView = recyclerView;
        // With a null context, the detector is built later from the RecyclerView's context in
        // onInterceptTouchEvent.
        if (context != null) {
            mGestureDetector = createGestureDetector(context);
        }
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on the up event of a tap is what makes the detector's
                // onTouchEvent return true, and that is the signal onInterceptTouchEvent uses to
                // report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Uses the field because this callback has no RecyclerView argument. It holds the
                // view last seen in onInterceptTouchEvent, or the one from the constructor.
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mClickListener != null) {
                    mClickListener.onLongClick(child, mRecyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Refreshed on each event, so a long press is resolved against the view that is delivering
        // the touches.
        mRecyclerView = rv;
        if (mGestureDetector == null) {
            mGestureDetector = createGestureDetector(rv.getContext());
        }

        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Short-circuit order: a touch with no row under it, or with no listener, is not passed to
        // the detector at all.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1), for example for a
            // row being removed. It is passed on as is.
            mClickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // false leaves the event to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
