/*
 * onDraw splits the height into 27 equal rows, one per entry of LETTERS, and highlights the row at
 * mChoose. onTouchEvent maps the touch's y onto a row index and updates mChoose. It tells the
 * listener and the TextView only when that index changes. Lifting or cancelling resets mChoose to
 * -1, makes the background transparent and hides the TextView.
 */
package com.spark.tim.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical index of the letters A to Z and #. Touching or dragging over it reports the letter
 * under the finger and shows it in the TextView given by setTextView until the finger lifts.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /** Index of the letter under the finger, -1 when not touched. */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /** The TextView that shows the touched letter; it is hidden while nothing is touched. */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each letter gets an equal share of the height; for 540 px that is 540 / 27 = 20 px per
        // letter.
        float singleHeight = getHeight() / (float) LETTERS.length;
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x3F, 0x9F, 0xE0) : Color.rgb(0x66, 0x66, 0x66));
            mPaint.setFakeBoldText(i == mChoose);
            // Subtracting half of ascent plus descent puts the text's vertical middle, rather than
            // its baseline, on the row's middle.
            float y = singleHeight * i + singleHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(0x22000000);
        }
        // y over the height times 27 gives the row; y = 95 on a 540 px bar gives 95 / 540 * 27 =
        // 4.75, which the cast cuts to 4, the letter "E".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A drag beyond the top or bottom of the view gives an index below 0 or above 26, so it is
        // clamped to the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Each move inside the same row would otherwise report the same letter again.
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
