/*
 * Manual control screen for a Bluetooth mist device: the user sets run time, mist strength and LED
 * brightness or colour in dialog activities, and each result edits one shared ModeBean. When
 * manual power is on, sendMode broadcasts that bean to ConnBLEservice and saves the mode so the
 * next launch can restore it. A receiver updates the Bluetooth icon and turns the power view off
 * when an automatic mode is set. onCreate needs this order: views are found first, saved values
 * are applied, the receiver is registered, and then changeViewState restores power from the stored
 * presets.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.tutorial.TutorialActivity;
import com.spark.tim.imistnew.conn.ConnActivity;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.dialog.DialogDisConnectedActivity;
import com.spark.tim.imistnew.control.dialog.MnLightActivity;
import com.spark.tim.imistnew.control.dialog.MnMistActivity;
import com.spark.tim.imistnew.control.dialog.MnTimeActivity;
import com.spark.tim.library.MyFonts_TextView;
import com.spark.tim.library.ProgressView;

/**
 * 手动界面
 */
public class ct_ManualActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ct_ManualActivity.class.getSimpleName();
    /**
     * 手动模式切换存储的键值对名称
     */
    public static final String MANUAL_PRESET_MODE_STR = "com.spark.tim.imistnew.control.tab_new.MANUAL_PRESET_MODE_STR";
    /**
     * 雾化时间选择对话框 的请求码
     */
    private final int DIALOG_TIME_REQUEST_CODE = 12;
    /**
     * 雾化浓度选择对话框 的请求码
     */
    private static final int DIALOG_MIST_REQUEST_CODE = 13;
    /**
     * LED模式选择对话框 的请求码
     */
    private static final int DIALOG_LIGHT_REQUEST_CODE = 15;
    /**
     * 用户设置LED亮度的最大值
     */
    public static final int USER_LED_BRIGHTNESS_MAX = 50;
    /**
     * 设备连接状态
     */
    public static boolean isConnected = false;
    /**
     * 该类oncreat中获取的SharedPreferences存储
     */
    public SharedPreferences spf;
    /**
     * 蓝牙连接状态的监听广播，会进行UI切换
     */
    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //根据蓝牙的不同链接状态，记录
            if (action.equals(ConnBLEservice.ACTION_GATT_DISCONNECTED)) {
                isConnected = false;
                changeBLEState(isConnected);
            } else if (action.equals(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED)) {
                isConnected = true;
                changeBLEState(isConnected);
            } else if (action.equals(ConnBLEservice.ORDER_MODE_SET)) {
                // This screen's own sendMode broadcasts ORDER_MODE_SET with isManualSet and no
                // isAutoSet, so its own sends read false here and are ignored. Only an auto-set
                // broadcast turns the manual power view off, and it does so without sending a
                // pause or clearing the manual preset.
                boolean isAutoSet = intent.getBooleanExtra("isAutoSet", false);
                if (isAutoSet) {
                    changePowerView(false);
                }
            }
        }
    };
    // 广播过滤
    private IntentFilter getIntentFilter() {
        // Registers exactly the three actions that onReceive compares against.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnBLEservice.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(ConnBLEservice.ORDER_MODE_SET);
        return mFilter;
    }

    private ImageView mn_mist_iv;
    private ImageView manual_power_iv;
    private LinearLayout mn_power_ll;
    private MyFonts_TextView mn_mist_tv;
    private MyFonts_TextView mn_time_tv;
    /**
     * True while manual mode is on. sendMode broadcasts only when this is true, and both the mist
     * and light dialogs receive its value.
     */
    private boolean powerState;
    private ImageButton ctrol_ble_ib;
    private ProgressView mn_light_pb;
    /**
     * The single settings object for time, fog, brightness and LED colour. Dialog results change
     * it in place, and it is serialized into each mode broadcast and dialog intent.
     */
    private ModeBean modeBean;

    /**
     * Loads saved user values, falling back to 2 hours, fog 100, brightness 50, auto LED and RGB
     * 250. Time is applied with send=false, so loading alone never broadcasts.
     */
    private void setDefaultValue() {
        int time = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_TIME, ModeBean.TIME_2H);
        int fog = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_MIST, 100);
        int brightness = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_BRIGHTNESS, USER_LED_BRIGHTNESS_MAX);
        boolean autoLed = spf.getBoolean(ConnBLEservice.USER_TYPE_AUTO_SPF, true);
        int r = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_R, 250);
        int g = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_G, 250);
        int b = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_B, 250);
        setTimeResult(time, false);
        // Stored fog is the device value (50 to 100), while setMistResult takes the 0 to 50 offset
        // and adds 50 back. For example, 100 becomes 50, which sets fog 100 and shows the top
        // image with its label, and 70 becomes 20, which shows mist_05.
        setMistResult(fog - 50);
        setLightState(brightness, autoLed, r, g, b);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrol_fg_manual);
        // MODE_MULTI_PROCESS makes the preferences reload values written by another process, such
        // as the BLE service.
        spf = getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_MULTI_PROCESS);
        // The bean must exist before setDefaultValue, because every setter there writes into it.
        modeBean = new ModeBean(ModeBean.MODE_2H, getResources());
        // Must run before setDefaultValue, because the result setters write to the views found
        // here.
        initUI();
        setDefaultValue();
        // 注册蓝牙状态和模式设置的广播接受者
        registerReceiver(mBroadCast, getIntentFilter());
        changeViewState(ControlNewActivity.firstMode);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the global connection flag on each resume, so the icon matches it even when no
        // connection broadcast reached this screen.
        changeBLEState(MainActivity.isConnected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadCast);
    }

    /**
     * Request code for the disconnect dialog. No branch in onActivityResult matches it, so that
     * dialog's result changes nothing here.
     */
    private int REQUEST_CODE = 0x2345;

    /**
     * 根据上次保存的预设模式恢复手动开关状态，并重新发送手动模式
     */
    private void changeViewState(int firstMode) {
        int autoPreMode = spf.getInt(ct_AutoActivity.AUTO_PRESET_MODE_STR, ModeBean.MODE_NOT_SELECT);
        // Restores only when the app opened on the manual tab or no auto preset is saved.
        // Otherwise nothing changes and powerState stays false.
        if (firstMode == ControlNewActivity.MANUAL_MODE || autoPreMode == ModeBean.MODE_NOT_SELECT) {
            int manualPreMode = spf.getInt(MANUAL_PRESET_MODE_STR, ModeBean.MODE_NOT_SELECT);
            // Starts from off, so a missing manual preset leaves the button off.
            changePowerView(false);
            if (manualPreMode != ModeBean.MODE_NOT_SELECT) {
                changePowerView(true);
                setDefaultValue();
                // Works only because changePowerView(true) already set powerState. It rebroadcasts
                // the restored settings and rewrites the saved manual mode.
                sendMode();
                // -1 means no colour-wheel point was saved; both coordinates are needed to rebuild
                // it.
                int x = spf.getInt(POINT_LOCATION_X, -1);
                int y = spf.getInt(POINT_LOCATION_Y, -1);
                if (x != -1 && y != -1) {
                    choosePosition = new Point(x, y);
                }
            }
        }
    }

    /**
     * Changes only the flag and the visuals. Callers decide whether to broadcast or clear the
     * preset.
     */
    private void changePowerView(boolean isOn) {
        if (isOn) {
            powerState = true;
            mn_power_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            manual_power_iv.setImageResource(R.mipmap.dlg_power);
        } else {
            powerState = false;
            mn_power_ll.setBackgroundResource(R.drawable.main_item_selector);
            manual_power_iv.setImageResource(R.mipmap.manual_power);
        }
    }

    private void changeBLEState(boolean isConnected) {
        if (isConnected) {
            ctrol_ble_ib.setBackgroundResource(R.drawable.main_ble_on_selector);
        } else {
            ctrol_ble_ib.setBackgroundResource(R.drawable.main_ble_off_selector);
        }
    }

    private void initUI() {
        findViewById(R.id.back_bt).setOnClickListener(this);
        MyFonts_TextView title_tv = (MyFonts_TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.manual_title));
        ctrol_ble_ib = (ImageButton) findViewById(R.id.ctrol_ble_ib);
        ctrol_ble_ib.setOnClickListener(this);
        findViewById(R.id.mn_time_ll).setOnClickListener(this);
        findViewById(R.id.mn_mist_ll).setOnClickListener(this);
        mn_power_ll = (LinearLayout) findViewById(R.id.mn_power_ll);
        mn_power_ll.setOnClickListener(this);
        findViewById(R.id.mn_light_ll).setOnClickListener(this);
        mn_light_pb = (ProgressView) findViewById(R.id.mn_light_pb);
        // Shows rainbow at full user brightness until setDefaultValue applies the saved light
        // settings.
        mn_light_pb.setRainBow(true);
        mn_light_pb.setProgress(USER_LED_BRIGHTNESS_MAX);
        mn_time_tv = (MyFonts_TextView) findViewById(R.id.mn_time_tv);
        mn_mist_iv = (ImageView) findViewById(R.id.mn_mist_iv);
        mn_mist_tv = (MyFonts_TextView) findViewById(R.id.mn_mist_tv);
        manual_power_iv = (ImageView) findViewById(R.id.manual_power_iv);

        Bitmap bitmapBg = TutorialActivity.readBitMap(this, R.mipmap.control_title_bg);
        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        title_rl.setBackground(new BitmapDrawable(bitmapBg));
    }

    /**
     * Only the power button checks the connection. The time, mist and light dialogs open even
     * while disconnected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mn_time_ll:
                goTime();
                break;
            case R.id.mn_mist_ll:
                goMist();
                break;
            case R.id.mn_power_ll:
                //如果设备断开, 那么提示去连接
                if (!showDisconnectToast()) {
                    clickPowerBt();
                }
                break;
            case R.id.mn_light_ll:
                goLight();
                break;
            case R.id.back_bt:
                onBackPressed();
                break;
            case R.id.ctrol_ble_ib:
                goConn();
                break;
            default:
                break;
        }
    }

    private void goMist() {
        Intent intent = new Intent(this, MnMistActivity.class);
        Bundle bundle = new Bundle();
        // The bean and powerState go inside a nested Bundle stored under MODE_BEAN_SEND_STR, not
        // as top-level extras.
        bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, modeBean);
        bundle.putBoolean("powerState", powerState);
        intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle);
        startActivityForResult(intent, DIALOG_MIST_REQUEST_CODE);
    }

    private void goTime() {
        Intent intent = new Intent(this, MnTimeActivity.class);
        // Passes the current time constant so the dialog can mark the active choice.
        intent.putExtra("selectTime", modeBean.getTime());
        startActivityForResult(intent, DIALOG_TIME_REQUEST_CODE);
    }

    private void goLight() {
        Intent intent = new Intent(this, MnLightActivity.class);
        Bundle bundleLight = new Bundle();
        bundleLight.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, modeBean);
        bundleLight.putBoolean("powerState", powerState);
        // Null until a point is restored from preferences or returned by the light dialog.
        bundleLight.putParcelable("choosePosition", choosePosition);
        intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundleLight);
        startActivityForResult(intent, DIALOG_LIGHT_REQUEST_CODE);
    }

    private void goConn() {
        Intent intent = new Intent(this, ConnActivity.class);
        startActivity(intent);
    }

    /**
     * lightView 中选择的点
     */
    private Point choosePosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog returns the chosen time constant as the result code. Values of 0 or below,
        // including RESULT_CANCELED, are ignored. A valid choice is broadcast at once through
        // setTimeResult.
        if (requestCode == DIALOG_TIME_REQUEST_CODE && resultCode > 0) {
            setTimeResult(resultCode, true);
        } else if (requestCode == DIALOG_MIST_REQUEST_CODE) {
            // The result code is the 0 to 50 mist offset. Only the bean and icon change; the new
            // fog reaches the device with the next sendMode.
            setMistResult(resultCode);
        } else if (requestCode == DIALOG_LIGHT_REQUEST_CODE && resultCode == MnLightActivity.RESULT_CODE) {
            setLightState(data);
        }
    }

    /**
     * Reads the light dialog's nested "bundle" extra. It saves the wheel point so changeViewState
     * can restore it, then copies brightness, auto flag and RGB into the bean and progress bar. It
     * does not broadcast.
     */
    private void setLightState(Intent data) {
        Bundle bundle = data.getBundleExtra("bundle");
        choosePosition = bundle.getParcelable("choosePosition");
        // MnLightActivity.closeSet puts the color wheel's point (its centre until one is picked).
        // If the bundle carries none, reading x throws here, and the method returns before
        // brightness and colour are touched.
        try {
            // Each key is written in its own asynchronous edit, and both keys are read together on
            // the next restore.
            spf.edit().putInt(POINT_LOCATION_X, choosePosition.x).apply();
            spf.edit().putInt(POINT_LOCATION_Y, choosePosition.y).apply();
        } catch (Exception e) {
            return;
        }
        int progress = bundle.getInt("progress");
        // A missing flag counts as auto LED, which shows the rainbow instead of the RGB colour.
        boolean isLedAuto = bundle.getBoolean("isLedAuto", true);
        int red = bundle.getInt("red");
        int green = bundle.getInt("green");
        int blue = bundle.getInt("blue");
        modeBean.setBrightness(progress);
        modeBean.setLedAuto(isLedAuto);
        modeBean.setRed(red);
        modeBean.setGreen(green);
        modeBean.setBlue(blue);
        if (isLedAuto) {
            mn_light_pb.setRainBow(true);
        } else {
            mn_light_pb.setColor(red, green, blue);
        }
        // Progress is set last, after the bar's colour mode is chosen.
        mn_light_pb.setProgress(progress);
    }

    /**
     * Preference keys for the light dialog's chosen point, read back by changeViewState.
     */
    private final static String POINT_LOCATION_X = "com.spark.tim.imistnew.control.dialog.POINT_LOCATION_X";
    private final static String POINT_LOCATION_Y = "com.spark.tim.imistnew.control.dialog.POINT_LOCATION_Y";

    /**
     * Same bean and progress-bar update as the intent version, but from saved values and without
     * touching the wheel point.
     */
    private void setLightState(int brightness, boolean autoLed, int r, int g, int b) {
        modeBean.setBrightness(brightness);
        modeBean.setLedAuto(autoLed);
        modeBean.setRed(r);
        modeBean.setGreen(g);
        modeBean.setBlue(b);
        if (autoLed) {
            mn_light_pb.setRainBow(true);
        } else {
            mn_light_pb.setColor(r, g, b);
        }
        mn_light_pb.setProgress(brightness);
    }

    /**
     * The order matters: the flag must be true before sendMode, or sendMode sends nothing. Turning
     * off clears the preset and broadcasts a pause.
     */
    private void clickPowerBt() {
        if (powerState) {
            changePowerView(false);
            sendPauseMode();
        } else {
            changePowerView(true);
            sendMode();
        }
    }

    /**
     * Maps the 0 to 50 offset to one of ten images in steps of 5 (the ninth covers 40 to 47), and
     * the label appears only for 48 to 50. For example, 22 sets fog 72 and shows mist_05. A value
     * above 50 still sets fog but leaves the image unchanged and the label hidden.
     */
    private void setMistResult(int resultCode) {
        mn_mist_tv.setVisibility(View.INVISIBLE);
        modeBean.setFog(resultCode + 50);
        if (resultCode < 5) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_01);
        } else if (resultCode < 10) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_02);
        } else if (resultCode < 15) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_03);
        } else if (resultCode < 20) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_04);
        } else if (resultCode < 25) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_05);
        } else if (resultCode < 30) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_06);
        } else if (resultCode < 35) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_07);
        } else if (resultCode < 40) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_08);
        } else if (resultCode < 48) {
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_09);
        } else if (resultCode <= 50) {
            mn_mist_tv.setVisibility(View.VISIBLE);
            mn_mist_iv.setImageResource(R.mipmap.manual_mist_10);
        }
    }

    /**
     * Maps a time constant to its label and bean mode. An unknown code leaves both unchanged but
     * still triggers sendMode when send is true.
     */
    private void setTimeResult(int resultCode, boolean send) {
        Resources res = getResources();
        switch (resultCode) {
            case ModeBean.TIME_2H:
                mn_time_tv.setText(res.getString(R.string.mn_hours2));
                modeBean.setMode(ModeBean.MODE_2H, res);
                break;
            case ModeBean.TIME_4H:
                mn_time_tv.setText(res.getString(R.string.mn_hours4));
                modeBean.setMode(ModeBean.MODE_4H, res);
                break;
            case ModeBean.TIME_8H:
                mn_time_tv.setText(res.getString(R.string.mn_hours8));
                modeBean.setMode(ModeBean.MODE_8H, res);
                break;
            case ModeBean.TIME_16H:
                mn_time_tv.setText(res.getString(R.string.mn_hours16));
                modeBean.setMode(ModeBean.MODE_16H, res);
                break;
            case ModeBean.TIME_24H:
                mn_time_tv.setText(res.getString(R.string.mn_hours24));
                modeBean.setMode(ModeBean.MODE_24H, res);
                break;
            case ModeBean.TIME_ON:
                mn_time_tv.setText(res.getString(R.string.steady_on));
                modeBean.setMode(ModeBean.MODE_ON, res);
                break;
            default:
                break;
        }
        // Only a dialog result passes true; restoring from preferences passes false.
        if (send) {
            sendMode();
        }
    }

    /**
     * 清除手动预设模式，并广播暂停指令
     */
    private void sendPauseMode() {
        // The MODE_NOT_SELECT sentinel makes changeViewState leave power off on the next launch.
        spf.edit().putInt(MANUAL_PRESET_MODE_STR, ModeBean.MODE_NOT_SELECT).apply();
        Intent intent = new Intent(ConnBLEservice.ORDER_PLAUSE_ACTION);
        sendBroadcast(intent);
    }

    /**
     * 根据此时的手动状态，发送蓝牙广播，设置模式
     */
    private void sendMode() {
        if (modeBean != null && powerState) {
            // The mode is saved before the broadcast, so a restart resends the same mode. When
            // power is off, neither the save nor the send happens.
            spf.edit().putInt(MANUAL_PRESET_MODE_STR, modeBean.getMode()).apply();
            Intent intent = new Intent(ConnBLEservice.ORDER_MODE_SET);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, modeBean);
            intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle);
            // Marks the broadcast as a manual set. This screen's receiver looks only at isAutoSet,
            // so this send does not switch its own power view off.
            intent.putExtra("isManualSet", true);
            sendBroadcast(intent);
        }
    }

    /**
     * 如果设备没有连接，那么弹出断开连接的提示对话框
     *
     * @return true 表示按键按钮被取缔,UI上没有显示图标的改变
     */
    private boolean showDisconnectToast() {
        // Returns true when the tap is consumed by opening the disconnect dialog, so the power
        // state and icon stay unchanged.
        boolean res = false;
        if (!MainActivity.isConnected) {
            Intent intent = new Intent(this, DialogDisConnectedActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            res = true;
        }
        return res;
    }
}
