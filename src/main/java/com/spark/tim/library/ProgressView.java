package com.spark.tim.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The manual page's light bar: filled from the left up to the brightness (0 to MAX), either with
 * one colour or with a rainbow.
 */
public class ProgressView extends View {

    public static final int MAX = 50;

    private static final int[] RAINBOW = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA};

    private int mProgress;
    private boolean mRainBow;
    private int mColor = Color.WHITE;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Brightness 0 to MAX; values outside are clamped. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /** true fills the bar with a rainbow, false with the colour of setColor. */
    public void setRainBow(boolean rainBow) {
        mRainBow = rainBow;
        invalidate();
    }

    /** Fills the bar with this colour (0 to 255 each) instead of the rainbow. */
    public void setColor(int r, int g, int b) {
        mColor = Color.rgb(r, g, b);
        mRainBow = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2;
        mTrackPaint.setColor(0x33FFFFFF);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        if (mProgress == 0) {
            return;
        }
        if (mRainBow) {
            mFillPaint.setShader(new LinearGradient(left, 0, right, 0, RAINBOW, null, Shader.TileMode.CLAMP));
        } else {
            mFillPaint.setShader(null);
            mFillPaint.setColor(mColor);
        }
        mRect.set(left, top, left + (right - left) * mProgress / MAX, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
    }
}
