/*
 * Holds the views of one alarm list row. They are looked up once from the row's root view, so a
 * reused row needs no further findViewById calls.
 */
package com.spark.tim.imistnew.control.wake;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.MyFonts_TextView;
import com.spark.tim.switchbuttonlibrary.SwitchButton;

class ViewHolder {
	public RelativeLayout all_rl;
	public MyFonts_TextView time_tv, label_tv;
	public SwitchButton state_sb;
	public ViewGroup rightHolder;

	ViewHolder(View view) {
		// A cast throws ClassCastException if the layout uses a different view type for an id, and
		// an id missing from the row leaves its field null.
		this.all_rl = (RelativeLayout) view.findViewById(R.id.view_content_rl);
		this.time_tv = (MyFonts_TextView) view.findViewById(R.id.wake_item_time);
		this.label_tv = (MyFonts_TextView) view.findViewById(R.id.wake_item_label);
		this.state_sb = (SwitchButton) view.findViewById(R.id.wake_item_state);
		this.rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
	}
}
