/*
 * Looks up a list row's four child views once, so ConnAdapter can keep the holder as the row's tag
 * and reuse these references each time the row is rebound.
 */
package com.spark.tim.imistnew.conn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.MyFonts_TextView;

/**
 * Description: connection list item view binding class
 */
class ViewHolder {
    public RelativeLayout all_rl;
    public MyFonts_TextView name_tv;
    public ImageButton conn_item_ib;
    public ViewGroup rightHolder;

    ViewHolder(View view) {
        all_rl = (RelativeLayout) view.findViewById(R.id.view_content_rl);
        name_tv = (MyFonts_TextView) view.findViewById(R.id.name_item_time);
        conn_item_ib = (ImageButton) view.findViewById(R.id.conn_item_ib);
        rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
    }
}
