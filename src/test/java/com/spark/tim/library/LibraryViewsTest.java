/*
 * Robolectric tests that drive four custom views with synthetic touch events and check what their
 * listeners hear. Each test first gives its view a fixed size through layOut, so that touch
 * coordinates land on known geometry. Each listener appends what it receives to a list, and the
 * test compares the whole list, so both the values and their order are checked. The helpers keep
 * no state, so the tests do not depend on each other.
 */
package com.spark.tim.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the app's screens rest on in the custom views: touch to letter, colour, progress, slide state. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    /**
     * The Robolectric application serves as the context for every view built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs and then lays the view out at (0, 0). Without the layout step
     * the view's width and height stay 0, and the touch positions below would map to nothing.
     */
    private static <V extends View> V layOut(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Down time and event time are the same instant, and meta state is 0. Each call obtains a
     * fresh event, which is never recycled.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void sideBarGivesTheLetterAtTheTouchHeightAndShowsItUntilRelease() {
        // 27 letters over 270 px: 10 px each, A at the top, # at the bottom.
        SideBar bar = layOut(new SideBar(context), 30, 270);
        TextView popup = new TextView(context);
        popup.setVisibility(View.INVISIBLE);
        bar.setTextView(popup);
        final List<String> heard = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                heard.add(s);
            }
        });

        // y = 5 falls in slot 5 / 10 = 0, so the popup shows A as soon as the finger goes down.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 15, 5));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("A", popup.getText().toString());
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 8));      // still A: not heard again
        // 125 / 10 = slot 12, the thirteenth letter.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 125));    // M
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 255));    // Z
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 265));    // #
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 400));    // below the bar: still #
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, -20));    // above the bar: A
        // Five entries for seven touches: the repeated A at y = 8 is dropped, and positions off
        // either end are pinned to the last or first slot.
        assertEquals(Arrays.asList("A", "M", "Z", "#", "A"), heard);
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 15, -20));
        // Releasing hides the popup, even though the release point is above the bar.
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    /**
     * Native graphics mode makes draw() produce real pixels, so the bitmap can serve as the
     * reference for the reported colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorPickerGivesTheColourDrawnAtThePointAndHandsThePointBack() {
        // Centre (100, 100), radius 100.
        ColorPickerView wheel = layOut(new ColorPickerView(context), 200, 200);
        // The view is drawn once into a 200x200 bitmap, the same size it was laid out at, so each
        // touch point indexes the same pixel.
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(drawn));
        final List<Integer> colours = new ArrayList<>();
        wheel.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color) {
                colours.add(color);
            }
        });

        // The points are the right, bottom and left edges, a point halfway out, the centre, and
        // two inner points. (170, 170) is about 99 px from the centre, just inside the radius.
        int[][] points = {{195, 100}, {100, 195}, {5, 100}, {150, 100}, {100, 100}, {170, 170}, {60, 40}};
        wheel.onTouchEvent(event(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]));
        for (int i = 1; i < points.length; i++) {
            wheel.onTouchEvent(event(MotionEvent.ACTION_MOVE, points[i][0], points[i][1]));
        }
        // One callback per event: the DOWN counts as well as every MOVE.
        assertEquals(points.length, colours.size());
        for (int i = 0; i < points.length; i++) {
            int pixel = drawn.getPixel(points[i][0], points[i][1]);
            for (int shift = 0; shift <= 16; shift += 8) {
                // Checks the blue, green and red bytes (shifts 0, 8, 16) within 4, and leaves
                // alpha out. The failure message names the point.
                assertEquals(Arrays.toString(points[i]), (pixel >> shift) & 0xFF, (colours.get(i) >> shift) & 0xFF, 4);
            }
        }
        // The chosen position is the last point touched, (60, 40).
        assertEquals(new Point(60, 40), wheel.getChoosePosition());

        // A touch outside the wheel picks the point on its edge: the top, hue 270.
        wheel.onTouchEvent(event(MotionEvent.ACTION_UP, 100, -100));
        // Exact int equality here means the reported colour has a zero top byte, which is why the
        // loop above compares only the low three bytes.
        assertEquals(0x8000FF, (int) colours.get(points.length));
        assertEquals(new Point(100, 0), wheel.getChoosePosition());
    }

    @Test
    public void verticalSeekBarGivesTheProgressAtTheTouchHeightToItsListener() {
        // 300 px high without padding, max 100: the top is 100, the bottom 0.
        VerticalSeekBar bar = new VerticalSeekBar(context);
        // With no padding, the whole 300 px is track, so progress = (300 - y) / 300 * 100.
        bar.setPadding(0, 0, 0, 0);
        bar.setMax(100);
        layOut(bar, 40, 300);
        final List<String> heard = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop");
            }
        });

        // y = 150 gives (300 - 150) / 300 * 100 = 50, reported after "start".
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 150));
        // y = 75 gives 225 / 300 * 100 = 75.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 75));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, -30));     // above the top: max
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 20, 330));       // below the bottom: 0
        // A change made from code reaches the listener with fromUser false, hence "40 code".
        bar.setProgress(40);
        // "stop" comes after the final progress from the UP, and before the code change.
        assertEquals(Arrays.asList("start", "50 user", "75 user", "100 user", "0 user", "stop", "40 code"), heard);
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void slideViewOpensPastHalfAndClosesAnsweringWhetherItWasShut() {
        // The expected open width below is 360, half of the 720 px row.
        SlideView row = layOut(new SlideView(context), 720, 100);
        final List<Integer> statuses = new ArrayList<>();
        row.setOnSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlide(View view, int status) {
                statuses.add(status);
            }
        });

        // A tap: no slide, the row stays shut.
        row.onRequireTouchEvent(event(MotionEvent.ACTION_DOWN, 600, 50));
        // UP at the same point as DOWN, with no MOVE in between.
        row.onRequireTouchEvent(event(MotionEvent.ACTION_UP, 600, 50));
        assertFalse(row.ismIsMoveClick());
        // START_SCROLL is heard on DOWN even when no slide follows.
        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL), statuses);
        // close() on a row that is already shut answers true.
        assertTrue(row.close());

        // Slid 150 px, less than half of 360: it shuts again.
        statuses.clear();
        row.onRequireTouchEvent(event(MotionEvent.ACTION_DOWN, 600, 50));
        // The finger moves 150 px left, so scrollX becomes 150. The 2 px vertical drift still
        // counts as a horizontal slide.
        row.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 450, 52));
        assertEquals(150, row.getScrollX());
        row.onRequireTouchEvent(event(MotionEvent.ACTION_UP, 450, 52));
        // 150 is below the half-way mark of 180, so on release the row snaps back to 0 at once.
        assertEquals(0, row.getScrollX());
        assertTrue(row.ismIsMoveClick());
        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL, SlideView.SLIDE_STATUS_OFF), statuses);

        // Slid 200 px, past half: it opens fully to 360 and reports 2.
        statuses.clear();
        row.onRequireTouchEvent(event(MotionEvent.ACTION_DOWN, 600, 50));
        row.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 50));
        // Two moves of 100 px make a 200 px slide, past 180.
        row.onRequireTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 50));
        row.onRequireTouchEvent(event(MotionEvent.ACTION_UP, 400, 50));
        assertEquals(360, row.getScrollX());
        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL, SlideView.SLIDE_STATUS_ON), statuses);
        assertTrue(row.ismIsMoveClick());
        row.reset();
        // reset() clears the moved flag.
        assertFalse(row.ismIsMoveClick());

        // close() shuts an open row answering false, then answers true.
        assertFalse(row.close());
        assertEquals(0, row.getScrollX());
        assertTrue(row.close());
    }
}
