package com.spark.tim.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A hue/saturation colour wheel at full value. The wheel fills the padded area: its centre is the
 * middle of that area and its radius half the smaller side. The angle of a point, clockwise from
 * the right (3 o'clock), is the hue in degrees; its distance from the centre divided by the radius
 * is the saturation (white at the centre, full colour at the edge). Touches outside the wheel are
 * clamped onto its edge. Touching picks the colour, marks the point and reports the colour as
 * 0xRRGGBB.
 */
public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private OnColorChangedListener mListener;
    private Point mChoosePosition;
    private int mLastColor = -1;
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorChangedListener {
        /** @param color the picked colour as 0xRRGGBB */
        void onColorChange(int color);
    }

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Puts the mark on a saved point, without reporting a colour. */
    public void setChoosePosition(Point point) {
        mChoosePosition = point == null ? null : new Point(point);
        invalidate();
    }

    /** The last picked or set point; the wheel's centre (white) when none was set or picked. */
    public Point getChoosePosition() {
        return mChoosePosition == null ? new Point(Math.round(centerX()), Math.round(centerY()))
                : new Point(mChoosePosition);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The colour of the wheel at (x, y) as 0xRRGGBB: hue from the angle, saturation from the
     * distance (clamped to the edge), value 1.
     */
    int colorAt(float x, float y) {
        float r = radius();
        float dx = x - centerX();
        float dy = y - centerY();
        double hue = Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        double saturation = r <= 0 ? 0 : Math.min(1.0, Math.hypot(dx, dy) / r);
        return hsvToRgb(hue, saturation);
    }

    /** HSV with value 1 to 0xRRGGBB; hue in degrees [0, 360], saturation 0 to 1. */
    static int hsvToRgb(double hue, double saturation) {
        double h = (hue % 360) / 60.0;
        int sector = (int) Math.floor(h);
        double f = h - sector;
        double p = 1 - saturation;
        double q = 1 - saturation * f;
        double t = 1 - saturation * (1 - f);
        double r;
        double g;
        double b;
        switch (sector) {
            case 0: r = 1; g = t; b = p; break;
            case 1: r = q; g = 1; b = p; break;
            case 2: r = p; g = 1; b = t; break;
            case 3: r = p; g = q; b = 1; break;
            case 4: r = t; g = p; b = 1; break;
            default: r = 1; g = p; b = q; break;
        }
        return ((int) Math.round(r * 255) << 16) | ((int) Math.round(g * 255) << 8) | (int) Math.round(b * 255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (r <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mLastColor = -1;
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float cx = centerX();
                float cy = centerY();
                float x = event.getX();
                float y = event.getY();
                double distance = Math.hypot(x - cx, y - cy);
                if (distance > r) {
                    x = (float) (cx + (x - cx) * r / distance);
                    y = (float) (cy + (y - cy) * r / distance);
                }
                mChoosePosition = new Point(Math.round(x), Math.round(y));
                invalidate();
                int color = colorAt(x, y);
                if (color != mLastColor) {
                    mLastColor = color;
                    if (mListener != null) {
                        mListener.onColorChange(color);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = radius();
        if (r > 0) {
            mHuePaint.setShader(new SweepGradient(centerX(), centerY(), HUES, null));
            mSaturationPaint.setShader(new RadialGradient(centerX(), centerY(), r,
                    Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        if (r <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        canvas.drawCircle(cx, cy, r, mHuePaint);
        canvas.drawCircle(cx, cy, r, mSaturationPaint);
        Point mark = getChoosePosition();
        float markRadius = Math.max(4f, r / 16);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(markRadius / 3);
        mMarkPaint.setColor(Color.BLACK);
        canvas.drawCircle(mark.x, mark.y, markRadius, mMarkPaint);
        mMarkPaint.setColor(Color.WHITE);
        canvas.drawCircle(mark.x, mark.y, markRadius - markRadius / 3, mMarkPaint);
    }
}
