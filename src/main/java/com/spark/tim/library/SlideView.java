package com.spark.tim.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.spark.tim.imistnew.R;

/**
 * A list row whose content slides left to uncover the delete area (id right_holder) behind its
 * right edge. The content sits in view_content; the delete area is HOLDER_WIDTH px wide and lies
 * just past the right edge, so the row is open at getScrollX() == HOLDER_WIDTH and shut at 0.
 * The list hands the touches of the row under the finger to onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

    /** Shut, or closing. */
    public static final int SLIDE_STATUS_OFF = 0;
    /** A touch has started on the row. */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** Fully open: the delete area is uncovered. */
    public static final int SLIDE_STATUS_ON = 2;

    /** Width of the delete area in px, as in the layouts (android:layout_width="360px"). */
    static final int HOLDER_WIDTH = 360;

    private static final int SHRINK_DURATION = 200;

    private ViewGroup mViewContent;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private OnSlideListener mOnSlideListener;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    /** True once the current touch became a horizontal slide. */
    private boolean mIsMoveClick;
    /** True once the current touch was found to be a vertical move (the list scrolls instead). */
    private boolean mIsVertical;

    public interface OnSlideListener {
        /**
         * @param view   the SlideView
         * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
         */
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.layout.slide_view_merge);
    }

    /**
     * @param layoutRes a merge layout holding the content FrameLayout view_content and the delete
     *                  area right_holder
     */
    protected SlideView(Context context, AttributeSet attrs, int defStyleAttr, int layoutRes) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        mViewContent = (ViewGroup) findViewById(R.id.view_content);
    }

    /** Puts a row's content into view_content, replacing what was there. */
    public void setContentView(View view) {
        mViewContent.removeAllViews();
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * One touch event of this row, handed on by the list. A horizontal drag moves the content
     * (scrollX between 0 and HOLDER_WIDTH); on release a row dragged past half opens, otherwise
     * it shuts, and the listener hears SLIDE_STATUS_ON or SLIDE_STATUS_OFF.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    scrollTo(mScroller.getFinalX(), 0);
                }
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mIsMoveClick = false;
                mIsVertical = false;
                notifySlide(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVertical) {
                    break;
                }
                if (!mIsMoveClick) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        mIsMoveClick = true;
                    } else if (dy > mTouchSlop) {
                        mIsVertical = true;
                        break;
                    } else {
                        break;
                    }
                }
                int newScrollX = getScrollX() + (int) (mLastX - x);
                scrollTo(Math.max(0, Math.min(HOLDER_WIDTH, newScrollX)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsMoveClick) {
                    if (getScrollX() > HOLDER_WIDTH / 2) {
                        scrollTo(HOLDER_WIDTH, 0);
                        notifySlide(SLIDE_STATUS_ON);
                    } else {
                        scrollTo(0, 0);
                        notifySlide(SLIDE_STATUS_OFF);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Closes the row smoothly; it is shut (scrollX 0) once the Scroller has finished. */
    public void shrink() {
        int scrollX = getScrollX();
        if (scrollX != 0) {
            mScroller.abortAnimation();
            mScroller.startScroll(scrollX, 0, -scrollX, 0, SHRINK_DURATION);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shuts the row at once.
     *
     * @return true when the row was already shut, false when this call shut it
     */
    public boolean close() {
        if (getScrollX() == 0 && mScroller.isFinished()) {
            return true;
        }
        mScroller.abortAnimation();
        scrollTo(0, 0);
        return false;
    }

    /** True when the last touch was a slide rather than a tap. */
    public boolean ismIsMoveClick() {
        return mIsMoveClick;
    }

    /** Forgets that the last touch was a slide. */
    public void reset() {
        mIsMoveClick = false;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }
}
