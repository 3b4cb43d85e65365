package com.spark.tim.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app's own font (assets/fonts/app_font.ttf).
 */
public class MyFonts_TextView extends TextView {

    static final String FONT_ASSET = "fonts/app_font.ttf";

    private static Typeface sTypeface;
    private static boolean sLoaded;

    public MyFonts_TextView(Context context) {
        super(context);
        applyFont(this);
    }

    public MyFonts_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    public MyFonts_TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this);
    }

    /** Sets the app font on the view; the default font stays when the font cannot be loaded. */
    static void applyFont(TextView view) {
        Typeface typeface = getTypeface(view.getContext());
        if (typeface != null) {
            // Keeps a bold or italic android:textStyle.
            Typeface current = view.getTypeface();
            view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }

    /** The app font, loaded once; null when the asset is missing or unreadable. */
    static synchronized Typeface getTypeface(Context context) {
        if (!sLoaded) {
            sLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}
