/*
 * Shows the preset for one auto mode and returns the user's choice as the activity result code.
 * The mode arrives in the "curMode" extra, defaulting to relax, and becomes a ModeBean whose
 * title, oil, drop range, minutes, mist and brightness labels and picture fill the views.
 * Confirming returns the mode number only when MainActivity reports a connection. Otherwise it
 * opens DialogDisConnectedActivity, and when that dialog is closed with its button, this one
 * closes too with MODE_NOT_SELECT. The check toggle stores a per-mode don't-show-again flag in
 * shared preferences.
 */
package com.spark.tim.imistnew.control.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.library.MyFonts_TextView;

public class DialogAutoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = DialogAutoActivity.class.getSimpleName();
	private MyFonts_TextView auto_dlg_title_tv;
	private MyFonts_TextView auto_oil_tv;
	private MyFonts_TextView auto_oil_num_tv;
	private MyFonts_TextView auto_time_tv;
	private MyFonts_TextView auto_mist_tv;
	private MyFonts_TextView auto_briness_tv;
	private ImageView auto_dlg_iv;
	MyFonts_TextView auto_check_tv;
	/**
	 * Starts unchecked on each open; this class writes the stored flag on every tap but never
	 * reads it back.
	 */
	boolean DSAisCheck = false;// don't show again check button
	int curMode;
	private int REQUEST_CODE = 9029;
	public static final String MODE_DONT_SHOW_SPF = "com.spark.imist.aroma.MODE_DONT_SHOW_SPF";
	public SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		initUI();
		curMode = getIntent().getIntExtra("curMode", ModeBean.MODE_RELAX);
		setBeanDetail(curMode);
		// Assigned after the views are filled; it is used only in onClick, which runs after
		// onCreate has returned.
		spf = getSharedPreferences(MainActivity.SHARE_PRE_STR, MODE_MULTI_PROCESS);
	}

	@Override
	public void onBackPressed() {
		// MODE_NOT_SELECT lies outside the 0-11 mode numbers returned on confirm.
		setResult(ModeBean.MODE_NOT_SELECT);
		super.onBackPressed();
	}

	private void initUI() {
		findViewById(R.id.dlg_close_ib).setOnClickListener(this);
		findViewById(R.id.dlg_conf_tv).setOnClickListener(this);
		auto_dlg_title_tv = (MyFonts_TextView) findViewById(R.id.auto_dlg_title_tv);
		auto_oil_tv = (MyFonts_TextView) findViewById(R.id.auto_oil_tv);
		auto_oil_num_tv = (MyFonts_TextView) findViewById(R.id.auto_oil_num_tv);
		auto_time_tv = (MyFonts_TextView) findViewById(R.id.auto_time_tv);
		auto_mist_tv = (MyFonts_TextView) findViewById(R.id.auto_mist_tv);
		auto_briness_tv = (MyFonts_TextView) findViewById(R.id.auto_briness_tv);
		auto_dlg_iv = (ImageView) findViewById(R.id.auto_dlg_iv);
		auto_check_tv = (MyFonts_TextView) findViewById(R.id.auto_check_tv);
		auto_check_tv.setOnClickListener(this);
	}

	private void setBeanDetail(int curMode) {
		ModeBean modeBean = new ModeBean();
		modeBean.setMode(curMode, getResources());
		changeView(modeBean);
	}

	private void changeView(ModeBean modeBean) {
		Resources res = getResources();
		auto_dlg_title_tv.setText(modeBean.getTitle());
		auto_oil_tv.setText(":" + modeBean.getOil());
		// For relax this reads ":5-10" followed by the drops string, and the time line below reads
		// ":30" plus the minutes string.
		auto_oil_num_tv.setText(":" + modeBean.getOilNumMin() + "-" + modeBean.getOilNumMax() + res.getString(R.string.drops));
		auto_time_tv.setText(":" + modeBean.getTime() + res.getString(R.string.mins));
		auto_mist_tv.setText(":" + modeBean.getFogLevel(res));
		auto_briness_tv.setText(":" + modeBean.getBrightNessLevel(res));
		auto_dlg_iv.setImageResource(modeBean.getImageId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dlg_close_ib:
				onBackPressed();
				break;
			case R.id.dlg_conf_tv:
				// The mode is returned only when connected. While disconnected, this dialog stays
				// open behind the disconnect notice, and the outcome is decided in
				// onActivityResult.
				if (!showDisconnectToast()) {
					Log.i(TAG, "curMode:" + curMode);
					setResult(curMode);
					finish();
				}
				break;
			case R.id.auto_check_tv:
				DSAisCheck = !DSAisCheck;
				if (DSAisCheck) {
					auto_check_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ctrol_check_iv_on), null, null, null);
				} else {
					auto_check_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ctrol_check_iv_off), null, null, null);
				}
				// The key is the prefix with the mode number appended, for example the prefix plus
				// "2" for energy, so each mode keeps its own flag.
				spf.edit().putBoolean(MODE_DONT_SHOW_SPF + curMode, DSAisCheck).apply();
				break;
			default:
				break;
		}
	}

	private boolean showDisconnectToast() {
		boolean shown;
		if (!MainActivity.isConnected) {
			Intent intent = new Intent(this, DialogDisConnectedActivity.class);
			startActivityForResult(intent, REQUEST_CODE);// tell the user the device is not connected
			shown = true;
		} else {
			shown = false;
		}
		return shown;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the disconnect notice by back gives a different result code, so this dialog then
		// stays open for another try.
		if (requestCode == REQUEST_CODE && resultCode == DialogDisConnectedActivity.RESULT_CODE) {
			onBackPressed();// set resultCode=-1, and then finish
		}
	}
}
