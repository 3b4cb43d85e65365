/*
 * Draws an on/off switch as a rounded track filling the padded area, with a circular thumb at the
 * track's right end when checked and its left end when not. onMeasure asks for a fixed dp size
 * plus padding, and onDraw reads isChecked on every pass to pick the track color and the thumb
 * side. The setChecked override only adds a repaint, so toggling through CompoundButton's click
 * handling redraws at once.
 */
package com.spark.tim.switchbuttonlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white thumb at its
 * right (on) or left (off) end. A tap toggles it (CompoundButton.performClick); setChecked and
 * setOnCheckedChangeListener are CompoundButton's.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFD5D5D5;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final float DEFAULT_WIDTH_DP = 51;
    private static final float DEFAULT_HEIGHT_DP = 31;

    /**
     * One Paint and one RectF serve every onDraw call; the color is set again before each shape,
     * so the track and the thumb can share this Paint.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a button style the view is not clickable by default; taps must reach
        // performClick, which toggles.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints so onDraw picks up the new track color and thumb side; CompoundButton's own
        // state change alone does not redraw this custom drawing.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 2.0 the width is (int)(102 + 0.5) = 102 px, plus the
        // left and right padding.
        int width = (int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY size from the parent, caps this request at an AT_MOST
        // limit, and uses it unchanged when the spec is UNSPECIFIED.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding larger than the view leaves no area to draw, so nothing is drawn rather than an
        // inverted rectangle.
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;
        // Half the height as corner radius turns both track ends into semicircles.
        float radius = height / 2;
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The gap between thumb and track edge scales with height but never drops below 1 px:
        // height 62 gives inset 3.875 and thumb radius 27.125, while height 8 gives inset 1
        // instead of 0.5.
        float inset = Math.max(1f, height / 16);
        float thumbRadius = radius - inset;
        // Placing the center one radius in from an end makes the thumb concentric with that end's
        // semicircle.
        float thumbX = isChecked() ? right - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbX, top + radius, thumbRadius, mPaint);
    }
}
