package com.spark.tim.imistnew.conn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.spark.tim.library.ConnSlideView;

/**
 * Description: the ListView of conn_activity; hands each touch to the ConnSlideView row under the
 * finger so that rows slide open to show their delete area.
 */
public class ConnMyListViewCompat extends ListView {
    /**
     * The row that the last ACTION_DOWN landed on, or null when it was not a ConnSlideView.
     */
    private ConnSlideView mFocusedItemView;
    /**
     * Adapter position of the row last touched; INVALID_POSITION before any touch.
     */
    private int mPosition = INVALID_POSITION;

    public ConnMyListViewCompat(Context context) {
        super(context);
    }

    public ConnMyListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnMyListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Position of the row last touched (ConnActivity removes it when its right_holder is tapped).
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Closes the row at 'position' if it is on screen.
     */
    public void shrinkListItem(int position) {
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item instanceof ConnSlideView) {
            ((ConnSlideView) item).shrink();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on a clickable part of a row (its name, its buttons, right_holder) never reaches
        // onTouchEvent, so the row is found and handed the touch here too; once the row slides,
        // the list takes the rest of the touch from the child.
        focusRow(event);
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
            if (mFocusedItemView.ismIsMoveClick()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        focusRow(event);
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * On ACTION_DOWN, records the touched position and the ConnSlideView row there.
     */
    private void focusRow(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPosition = pointToPosition((int) event.getX(), (int) event.getY());
            mFocusedItemView = null;
            if (mPosition != INVALID_POSITION) {
                View item = getChildAt(mPosition - getFirstVisiblePosition());
                if (item instanceof ConnSlideView) {
                    mFocusedItemView = (ConnSlideView) item;
                }
            }
        }
    }
}
