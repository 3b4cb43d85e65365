/*
 * Lets the user set mist strength by hand on a vertical slider whose position is the bean's fog
 * value minus 50. A background MyRunnable starts on the first progress change and checks every 180
 * ms. It broadcasts the bean, with fog restored to position plus 50, only when the value has moved
 * and only if power is on. Closing by button or back returns the slider position as the result
 * code, and onDestroy ends the thread's loop.
 */
package com.spark.tim.imistnew.control.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.library.VerticalSeekBar;

/**
 * manual mist control dialog;
 */
public class MnMistActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = MnMistActivity.class.getSimpleName();
	private int selectMist;
	private VerticalSeekBar manual_mist_sb;
	private ModeBean bean;
	private boolean powerState;
	private final int DATA_SEND_INTERVAL = 180;
	MyRunnable mySeekBarRunn;
	private boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mn_mist_activity);
		initUI();
		Bundle bundle = getIntent().getBundleExtra(ConnBLEservice.MODE_BEAN_SEND_STR);
		bean = (ModeBean) bundle.getSerializable(ConnBLEservice.MODE_BEAN_SEND_STR);
		powerState = bundle.getBoolean("powerState");
		// The bundle and its bean must be present, as both are used without a null check. A medium
		// fog of 70 puts the slider at 20.
		selectMist = bean.getFog() - 50;
		preSetSb(selectMist);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		//end task
		if (null != mySeekBarRunn) {
			mySeekBarRunn.setProgressData(manual_mist_sb.getProgress());
		}
		// The loop checks isStart only after each sleep and send, so one more send of a changed
		// value may still follow.
		isStart = false;
		super.onDestroy();
	}

	private void preSetSb(int selectMist) {
		manual_mist_sb.setProgress(selectMist);
	}

	private void initUI() {
		manual_mist_sb = (VerticalSeekBar) findViewById(R.id.manual_mist_sb);
		manual_mist_sb.setOnSeekBarChangeListener(this);
		findViewById(R.id.dlg_close_ib).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dlg_close_ib:
				closeSet();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		closeSet();
		super.onBackPressed();
	}

	private void closeSet() {
		selectMist = manual_mist_sb.getProgress();
		// The result code is the position itself, for example 2 for low fog, not the fog value.
		setResult(selectMist);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mySeekBarRunn != null) {
			mySeekBarRunn.setProgressData(progress);
		} else {
			isStart = true;
			// The thread starts with progress and lastProgress at the preset selectMist and does
			// not receive this value, so the preset is not sent back. It sends only after a later
			// change.
			mySeekBarRunn = new MyRunnable();
			new Thread(mySeekBarRunn).start();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void sendMode(int progress) {
		if (bean != null) {
			if (powerState) {// power ON
				// Adds back the 50 taken off in onCreate, so position 50 sends fog 100, the high
				// level.
				bean.setFog(progress + 50);
				Intent intent = new Intent(ConnBLEservice.ORDER_MODE_SET);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, bean);
				intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle);
				MnMistActivity.this.sendBroadcast(intent);
			}
		}
	}

	public class MyRunnable implements Runnable {
		/**
		 * Both start at the preset, which is read when the thread object is built, after onCreate
		 * has set it.
		 */
		private int progress = selectMist, lastProgress = selectMist;

		public void setProgressData(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			while (isStart) {
				try {
					Thread.sleep(DATA_SEND_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sends only on change, so a slider held still produces no broadcasts.
				if (lastProgress != progress) {
					sendMode(progress);
					lastProgress = progress;
				}
			}
		}
	}
}
