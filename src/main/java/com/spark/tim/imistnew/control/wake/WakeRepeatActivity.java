/*
 * Lets the user pick the weekdays an alarm repeats on, held as a bitmask in selectInt. Bit 0 is
 * Monday and bit 6 is Sunday, following the order of the list. The mask starts from the "repeat"
 * extra, or 0 (no day) when the extra is absent. Each row tap flips one bit together with that
 * row's check image. Save returns the mask under SET_RESULT_STR with result code 101, while Back
 * finishes without setting a result.
 */
package com.spark.tim.imistnew.control.wake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.MyFonts_TextView;

import java.util.ArrayList;
import java.util.List;

public class WakeRepeatActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = WakeRepeatActivity.class.getSimpleName();
	private MyFonts_TextView back_tv, save_tv;
	private ListView days_lv;
	private MyListAdapter listAdapter;

	/**
	 * Example: Monday and Wednesday selected give 1 + 4 = 5.
	 */
	private int selectInt = 0;

	public static final String SET_RESULT_STR = "com.spark.imist.diffuser.wake.SET_RESULT_BUNDLE_STR";
	public static final int DEFAULT_INT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectInt = getIntent().getIntExtra("repeat", DEFAULT_INT);
		setContentView(R.layout.wake_repeat_activity);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		back_tv = (MyFonts_TextView) findViewById(R.id.wake_select_day_back_tv);
		back_tv.setOnClickListener(this);
		save_tv = (MyFonts_TextView) findViewById(R.id.wake_select_day_save_tv);
		save_tv.setOnClickListener(this);

		days_lv = (ListView) findViewById(R.id.wake_days_lv);
		listAdapter = new MyListAdapter(this, getListData(), selectInt);
		days_lv.setAdapter(listAdapter);
		days_lv.setOnItemClickListener(this);
	}

	/**
	 * The order here fixes each day's bit: list position p maps to bit p, so reordering these
	 * lines changes what a stored mask means.
	 */
	private ArrayList<String> getListData() {
		Resources res = getResources();
		ArrayList<String> list = new ArrayList<String>();
		list.add(res.getString(R.string.wake_repeat_monday));
		list.add(res.getString(R.string.wake_repeat_tuesday));
		list.add(res.getString(R.string.wake_repeat_wednesday));
		list.add(res.getString(R.string.wake_repeat_thursday));
		list.add(res.getString(R.string.wake_repeat_friday));
		list.add(res.getString(R.string.wake_repeat_saturday));
		list.add(res.getString(R.string.wake_repeat_sunday));
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wake_select_day_back_tv:
			finish();
			break;
		case R.id.wake_select_day_save_tv:
			Intent intent = new Intent();
			intent.putExtra(SET_RESULT_STR, selectInt);
			setResult(101, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the row's second child as its check image; if the layout placed the image
		// elsewhere, this cast would fail.
		RelativeLayout rl = (RelativeLayout) view;
		ImageView select_right = (ImageView) rl.getChildAt(1);
		// The check image's visibility decides the direction of the change. Example: tapping
		// Wednesday (position 2) passes bitNumber 3, bit value 4, which is cleared or set. The
		// adapter's own copy of the mask is not changed here.
		if (select_right.getVisibility() == View.VISIBLE) {
			select_right.setVisibility(View.INVISIBLE);
			selectInt = changeBit_1to0(selectInt, position + 1);
		} else {
			selectInt = changeBit_0to1(selectInt, position + 1);
			select_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears bit bitNumber-1 of x if it is set; otherwise returns x unchanged. bitNumber counts
	 * from 1. Example: x = 5 (binary 101) and bitNumber = 3 give p = 4 and return 1.
	 */
	public int changeBit_1to0(int x, int bitNumber) {
		if (((x >> (bitNumber - 1)) & 1) != 0) {
			int p = 1;
			// The pre-decrement means bitNumber 1 never enters the loop and leaves p at 1; each
			// further pass doubles p, so p ends at 2 to the power bitNumber-1.
			while (--bitNumber > 0) {
				p *= 2;
			}
			// XOR clears the bit here only because the test above found it set.
			x = x ^ p;
		}
		return x;
	}

	/**
	 * Sets bit bitNumber-1 of x, with bitNumber counting from 1. Example: x = 1 and bitNumber = 3
	 * give p = 4 and return 5. OR leaves a bit that is already set unchanged.
	 */
	public int changeBit_0to1(int x, int bitNumber) {
		if (((x >> (bitNumber - 1) | 0)) != 1) {
			int p = 1;
			while (--bitNumber > 0) {
				p *= 2;
			}
			x = x | p;
		}
		return x;
	}

	private class MyListAdapter extends BaseAdapter {
		List<String> list;
		/**
		 * Copy of the mask taken at construction; getView reads only this copy.
		 */
		int selectInt;
		LayoutInflater inflater;

		public MyListAdapter(Context context, List<String> list, int selectInt) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.selectInt = selectInt;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;
			// Reuses a recycled row when one is given; otherwise inflates a new row without
			// attaching it to the parent.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(R.layout.wakeup_repeat_lv_item, null);
			}

			MyFonts_TextView name_tv = (MyFonts_TextView) vg.findViewById(R.id.lv_name_tv);
			ImageView iv = (ImageView) vg.findViewById(R.id.lv_name_iv);

			String name = list.get(position);
			name_tv.setText(name);
			// Per-row bit test: with mask 5, positions 0 and 2 (Monday and Wednesday) show the
			// check image and every other row hides it.
			if (((selectInt >> position) & 1) == 0) {
				iv.setVisibility(View.INVISIBLE);
			} else {
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.mipmap.wake_right);
			}

			return vg;
		}
	}
}
