/*
 * Lets the user set the diffuser light by hand with a rainbow toggle, a color wheel and a
 * brightness slider capped at 50. onCreate restores the bean, power flag and wheel position from
 * the bundle the caller puts under MODE_BEAN_SEND_STR, then updates the views without sending.
 * Rainbow taps and color picks go straight through checkRainBow to sendMode. Slider drags are sent
 * by a background mRunnable every 180 ms until the finger lifts. sendMode writes the values into
 * the one bean and broadcasts it with the ORDER_MODE_SET action.
 */
package com.spark.tim.imistnew.control.dialog;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.library.ColorPickerView;
import com.spark.tim.library.MyFonts_TextView;

/**
 * Manual light dialog. Changes are broadcast live while the power is on. Closing returns
 * brightness, the rainbow flag, the color and the point picked on the color wheel.
 */
public class MnLightActivity extends AppCompatActivity implements View.OnClickListener, ColorPickerView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = MnLightActivity.class.getSimpleName();
	private final int COLOR_BRIGHT_MAX = 50;
	public static final int RESULT_CODE = 1345;
	public static final String POINT_LOCATION_X = "com.spark.tim.imistnew.control.dialog.POINT_LOCATION_X";
	public static final String POINT_LOCATION_Y = "com.spark.tim.imistnew.control.dialog.POINT_LOCATION_Y";
	private ModeBean bean;
	private MyFonts_TextView mn_rainbow_tv;
	private SeekBar mn_light_sb;
	private ColorPickerView mn_light_cpv;
	private Point choosePosition;
	boolean isLedAuto = true;
	/**
	 * Volatile because the slider thread reads the color while the UI thread changes it.
	 */
	volatile int red = 255, green = 0, blue = 0;
	private boolean powerState;
	private final int DATA_SEND_INTERVAL = 180;
	private int lastProgress;
	/**
	 * Holds the newest slider thread; older threads compare themselves with it and stop.
	 */
	volatile mRunnable mySeekBarRunn;
	private volatile boolean isStartProcess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mn_light_activity);
		initUI();
		// The bundle must be present, because it is used without a null check. Without a bean,
		// power stays off and sendMode never broadcasts.
		Bundle bundle = getIntent().getBundleExtra(ConnBLEservice.MODE_BEAN_SEND_STR);
		choosePosition = bundle.getParcelable("choosePosition");
		if (null != choosePosition) {
			mn_light_cpv.setChoosePosition(choosePosition);
		}
		bean = (ModeBean) bundle.getSerializable(ConnBLEservice.MODE_BEAN_SEND_STR);
		if (bean != null) {
			// Setting progress fires onProgressChanged, which here only records lastProgress,
			// because no slider thread exists yet.
			mn_light_sb.setProgress(bean.getBrightness());
			isLedAuto = bean.isLedAuto();
			red = bean.getRed();
			green = bean.getGreen();
			blue = bean.getBlue();
			powerState = bundle.getBoolean("powerState");
			checkRainBow(false, isLedAuto, red, green, blue);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initUI() {
		findViewById(R.id.dlg_close_ib).setOnClickListener(this);
		mn_rainbow_tv = (MyFonts_TextView) findViewById(R.id.mn_rainbow_tv);
		mn_rainbow_tv.setOnClickListener(this);
		mn_light_cpv = (ColorPickerView) findViewById(R.id.mn_light_cpv);
		mn_light_cpv.setOnColorChangedListener(this);
		mn_light_sb = (SeekBar) findViewById(R.id.mn_light_sb);
		mn_light_sb.setMax(COLOR_BRIGHT_MAX);
		mn_light_sb.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dlg_close_ib:
				closeSet();
				finish();
				break;
			case R.id.mn_rainbow_tv:
				clickRainBowBt();
				break;
			default:
				break;
		}
	}

	private void clickRainBowBt() {
		if (isLedAuto) {
			isLedAuto = false;
		} else {
			isLedAuto = true;
		}
		checkRainBow(true, isLedAuto, red, green, blue);
	}

	/**
	 * The parameters shadow the fields of the same names. With rainbow on, the slider is forced to
	 * 50 and hidden, so any send then carries full brightness.
	 */
	private void checkRainBow(boolean isSend, boolean isLedAuto, int red, int green, int blue) {
		if (isLedAuto) {
			mn_rainbow_tv.setBackgroundResource(R.drawable.dlg_rainbow_selector);
			mn_rainbow_tv.setTextColor(getResources().getColor(R.color.black));
			mn_light_sb.setEnabled(false);
			mn_light_sb.setProgress(COLOR_BRIGHT_MAX);
			mn_light_sb.setVisibility(View.INVISIBLE);
		} else {
			mn_rainbow_tv.setBackgroundResource(R.drawable.dlg_rainbow_off_selector);
			mn_rainbow_tv.setTextColor(getResources().getColor(R.color.white));
			mn_light_sb.setEnabled(true);
			mn_light_sb.setVisibility(View.VISIBLE);
		}
		if (isSend) {
			sendMode(mn_light_sb.getProgress(), isLedAuto, red, green, blue);
		}
	}

	@Override
	public void onColorChange(int color) {
		// Dividing by 256 squared and by 256 shifts the masked bits down; for example, 0xFF8000
		// gives red 255, green 128 and blue 0.
		red = (int) ((color & 0xff0000) / Math.pow(256, 2));
		green = (int) ((color & 0xff00) / Math.pow(256, 1));
		blue = color & 0xff;
		// Picking a color always turns rainbow off and sends at once.
		isLedAuto = false;
		checkRainBow(true, isLedAuto, red, green, blue);
	}

	@Override
	public void onBackPressed() {
		closeSet();
		super.onBackPressed();
	}

	/**
	 * Runs before finishing on both the close button and back, so the caller gets the result
	 * either way. The data sits in a bundle under "bundle", with result code 1345.
	 */
	private void closeSet() {
		int progress = mn_light_sb.getProgress();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("progress", progress);
		bundle.putBoolean("isLedAuto", isLedAuto);
		bundle.putInt("red", red);
		bundle.putInt("green", green);
		bundle.putInt("blue", blue);
		bundle.putParcelable("choosePosition", mn_light_cpv.getChoosePosition());
		intent.putExtra("bundle", bundle);
		setResult(RESULT_CODE, intent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// lastProgress seeds the next thread and is pushed to the running one. The setProgress
		// calls in onCreate and checkRainBow may also land here.
		lastProgress = progress;
		if (mySeekBarRunn != null) {
			mySeekBarRunn.setProgressData(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isStartProcess = true;
		// The thread resends every 180 ms while the finger is down. It starts from lastProgress,
		// so a touch without movement still sends the current value. A thread left from an
		// earlier touch sees that it is no longer mySeekBarRunn and ends after its next send.
		mySeekBarRunn = new mRunnable();
		new Thread(mySeekBarRunn).start();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mySeekBarRunn != null) {
			mySeekBarRunn.setProgressData(lastProgress);
		}
		// If the thread is asleep, it wakes, sends the final value once more and then leaves the
		// loop.
		isStartProcess = false;
	}

	/**
	 * set the bean to broadcast to Service to send;
	 * @param progress brightness
	 * @param isRainbow true: rainbow on; false: rainbow off;
	 * @param red color
	 * @param green color
	 * @param blue color
     */
	private synchronized void sendMode(int progress, boolean isRainbow, final int red, final int green, final int blue) {
		// Synchronized because both the slider thread and the UI thread call this and change the
		// one bean before it is serialized. With power off nothing is broadcast, yet the views and
		// the values returned by closeSet still change.
		if (bean != null) {
			if (powerState) {
				// power ON
				bean.setLedAuto(isRainbow);
				bean.setBrightness(progress);
				bean.setRed(red);
				bean.setGreen(green);
				bean.setBlue(blue);
				Intent intent = new Intent(ConnBLEservice.ORDER_MODE_SET);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, bean);
				intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle);
				MnLightActivity.this.sendBroadcast(intent);
			}
		}
	}

	/**
	 * sends the brightness periodically while the seek bar is being dragged;
	 */
	public class mRunnable implements Runnable{
		private volatile int progress;
        public void setProgressData(int progress){
            this.progress = progress;
        }
        public mRunnable(){
            progress = lastProgress;
        }
		@Override
		public void run() {
			while (isStartProcess && mySeekBarRunn == this){
                try {
                    Thread.sleep(DATA_SEND_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				// Always sends rainbow off, which matches the state whenever the slider is
				// enabled; it sends on every tick, even when the value has not changed.
				sendMode(progress, false, red, green, blue);
			}
		}
	}
}
