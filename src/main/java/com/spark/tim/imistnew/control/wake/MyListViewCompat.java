package com.spark.tim.imistnew.control.wake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.spark.tim.library.SlideView;

/**
 * The wake list: every touch goes also to the SlideView row it started on, so rows slide open.
 * getPosition() is the position of the row last touched, which the delete button reads.
 */
public class MyListViewCompat extends ListView {
    private static final String TAG = MyListViewCompat.class.getSimpleName();
    private SlideView mFocusedItemView;
    private int position;

    public MyListViewCompat(Context context) {
        super(context);
    }

    public MyListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touched = pointToPosition((int) event.getX(), (int) event.getY());
            mFocusedItemView = null;
            if (touched != INVALID_POSITION) {
                // Outside the rows the last row touched is kept.
                position = touched;
                View child = getChildAt(touched - getFirstVisiblePosition());
                if (child instanceof SlideView) {
                    mFocusedItemView = (SlideView) child;
                }
            }
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public int getPosition() {
        return position;
    }
}
