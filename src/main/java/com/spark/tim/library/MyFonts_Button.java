/*
 * Each constructor calls MyFonts_TextView.applyFont after the superclass has applied the XML
 * attributes, so the shared typeface, loaded once, replaces the font and a bold or italic style
 * stays.
 */
package com.spark.tim.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in the app's own font (assets/fonts/app_font.ttf).
 */
public class MyFonts_Button extends Button {

    public MyFonts_Button(Context context) {
        super(context);
        MyFonts_TextView.applyFont(this);
    }

    public MyFonts_Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyFonts_TextView.applyFont(this);
    }

    public MyFonts_Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MyFonts_TextView.applyFont(this);
    }
}
