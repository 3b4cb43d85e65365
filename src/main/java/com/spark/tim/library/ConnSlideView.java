package com.spark.tim.library;

import android.content.Context;
import android.util.AttributeSet;

import com.spark.tim.imistnew.R;

/**
 * The SlideView row of the connection list. It is built already holding that list's row
 * (conn_slide_view_item: view_content_rl, name_item_time, conn_item_ib, right_holder).
 * ConnSlideView.OnSlideListener is the inherited SlideView.OnSlideListener.
 */
public class ConnSlideView extends SlideView {

    public ConnSlideView(Context context) {
        this(context, null);
    }

    public ConnSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.conn_slide_view_item);
    }
}
