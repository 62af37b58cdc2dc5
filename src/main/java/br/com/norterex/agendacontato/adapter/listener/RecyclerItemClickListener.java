/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. onInterceptTouchEvent
 * passes each touch over an item to a GestureDetector. When the detector reports a finished tap,
 * it works out the item's adapter position and the tapped view, then calls onItemClick. The
 * detector's onLongPress callback calls onLongItemClick. If extra view ids are given, getViewBy
 * reports the tapped subview instead of the whole row by checking its on-screen bounds against the
 * raw touch point.
 */
package br.com.norterex.agendacontato.adapter.listener;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onLongItemClick(View view, int position);
    }

    /**
     * Scratch rectangle reused by getViewBy; it is overwritten for each extra view checked, so it
     * holds only the last bounds tested.
     */
    private Rect childRect = new Rect();
    private GestureDetector mGestureDetector;

    private int[] extraIds;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener, int...extraIds){
        mListener = listener;
        this.extraIds = extraIds;

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap on finger lift, which is what
                // onInterceptTouchEvent waits for before calling onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if ( childView != null && mListener != null ) {
                    mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    // Returns the extra view under the touch point, or the item view itself when none matches
    private View getViewBy(View childView, float x, float y,  int... extraIds){
        if ( extraIds == null || extraIds.length == 0 || !(childView instanceof ViewGroup)){
            return childView;
        }

        View extraView;
        boolean containsTap;
        // Ids are tried in the order given and the first view whose bounds hold the tap wins; with
        // ids {A, B} and B nested inside A, a tap on B returns A.
        for (int extraId : extraIds) {
            extraView = childView.findViewById(extraId);
            if ( extraView == null ){
                Log.d("onInterceptTouchEvent", "null");
            } else {
                int[] location = new int[2];
                extraView.getLocationOnScreen(location);
                childRect.left = location[0];
                childRect.top = location[1] ;
                childRect.right =  location[0] + extraView.getWidth();
                childRect.bottom = location[1] + extraView.getHeight();
                containsTap = childRect.contains((int) x, (int) y);
                Log.d("onInterceptTouchEvent", "find view: " + containsTap);
                if (containsTap) {
                    return extraView;
                }
            }
        }

        return childView;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        Log.d("onInterceptTouchEvent", "onInterceptTouchEvent: " + x + " " + y);
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

        // Touches that start off any item, or arrive while there is no listener, never reach the
        // detector; events it does not report as handled pass through to the RecyclerView.
        if ( childView == null || mListener == null || !mGestureDetector.onTouchEvent(e) ){
            return false;
        }

        // This may be RecyclerView.NO_POSITION when the item has no adapter position, and that
        // value is passed on unchanged.
        final int position = recyclerView.getChildAdapterPosition(childView);
        // The extra views' bounds are on screen, so the tap is given on screen too.
        childView = getViewBy(childView, e.getRawX(), e.getRawY(), extraIds);
        mListener.onItemClick(childView, position );
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
