/*
 * Dialog-style activity for editing an alarm label. It fills the text field from the "lable"
 * extra. On confirm it returns the edited text under SET_LABEL_RESULT_STR with result code 102; on
 * cancel it leaves without setting a result.
 */
package com.spark.tim.imistnew.control.wake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.MyFonts_Button;

public class WakeLabelDialogActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = WakeLabelDialogActivity.class.getSimpleName();

	private MyFonts_Button no_bt, yes_bt;
	private EditText rename_et;

	public static final String SET_LABEL_RESULT_STR = "com.spark.imist.diffuser.wake.SET_LABEL_RESULT_BUNDLE_STR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wake_label_dialog_activity);
		initUI();

		// The extra key is spelled "lable", so a caller must use that exact spelling, or the field
		// starts empty.
		String name = getIntent().getStringExtra("lable");
		rename_et.setText(name);
	}

	private void initUI() {
		rename_et = (EditText) findViewById(R.id.mode_rename_et);
		rename_et.setOnEditorActionListener(this);
		no_bt = (MyFonts_Button) findViewById(R.id.mode_rename_no_bt);
		no_bt.setOnClickListener(this);
		yes_bt = (MyFonts_Button) findViewById(R.id.mode_rename_yes_bt);
		yes_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mode_rename_no_bt:
			// setResult is not called on this path, so the caller receives RESULT_CANCELED.
			onBackPressed();
			break;
		case R.id.mode_rename_yes_bt:
			// The text is returned as typed, and an empty string is returned as it is.
			String name = rename_et.getText().toString();
			Intent intent = new Intent();
			intent.putExtra(SET_LABEL_RESULT_STR, name);
			setResult(102, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
