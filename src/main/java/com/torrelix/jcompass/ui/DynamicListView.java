package com.torrelix.jcompass.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A long press picks a row up; while the finger
 * moves, the row swaps places with each neighbouring row it passes into, through the adapter's
 * StableArrayAdapter.swapElements. Lifting the finger drops it. The adapter must extend
 * BaseAdapter and implement StableArrayAdapter.
 */
public class DynamicListView extends ListView {

    /** Adapter position of the picked row, INVALID_POSITION while nothing is dragged. */
    private int mDragPosition = INVALID_POSITION;
    /** Item id of the picked row, StableArrayAdapter.INVALID_ID while nothing is dragged. */
    private long mDragItemId = StableArrayAdapter.INVALID_ID;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(mOnItemLongClickListener);
    }

    /**
     * Picks up the pressed row. Returning true consumes the long press, so no context menu opens.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    mDragPosition = position;
                    mDragItemId = getAdapter().getItemId(position);
                    return true;
                }
            };

    /**
     * While a row is picked up every move is taken here, so children (the row's buttons) and the
     * list's own scrolling do not get it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragItemId != StableArrayAdapter.INVALID_ID) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragItemId == StableArrayAdapter.INVALID_ID) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != mDragPosition) {
                    // A fast move can skip rows, so the picked row steps one neighbour at a time
                    // until it reaches the row under the finger.
                    while (mDragPosition < position) {
                        ((StableArrayAdapter) getAdapter()).swapElements(mDragPosition, mDragPosition + 1);
                        mDragPosition++;
                    }
                    while (mDragPosition > position) {
                        ((StableArrayAdapter) getAdapter()).swapElements(mDragPosition, mDragPosition - 1);
                        mDragPosition--;
                    }
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                mDragItemId = StableArrayAdapter.INVALID_ID;
                // The list still gets the end of the gesture so it clears its pressed state.
                super.onTouchEvent(event);
                return true;
        }
        return true;
    }
}
