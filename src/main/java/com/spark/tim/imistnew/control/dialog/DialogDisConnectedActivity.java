/*
 * Shows a notice that the device is not connected. Its button closes it with RESULT_CODE, which
 * DialogAutoActivity checks so it can close as well; closing by back leaves the default canceled
 * result.
 */
package com.spark.tim.imistnew.control.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.spark.tim.imistnew.R;

/**
 * to tell the user: Not connect to the device
 */
public class DialogDisConnectedActivity extends AppCompatActivity {
	public static final int RESULT_CODE = 153;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dis_connected_activity);
		findViewById(R.id.disconnect_ok_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CODE);
				finish();
			}
		});
	}
}
