/*
 * Main screen that shows four mode tiles, a Bluetooth button and a side drawer, and keeps the app
 * bound and connected to ConnBLEservice. onCreate reads the saved device address, registers
 * mBroadCast and starts connRun, which calls connDevice after 2 s and then every 10 s; connDevice
 * binds the service only when the address matches the saved one and nothing is bound yet, and
 * unbindRun checks 6 s later and unbinds if the link did not come up. Broadcasts from the service
 * or other screens update the static isConnected flag, the Bluetooth icon and the stored device
 * name. isStartBtService is shared by initService and unbindService so the repeating loop does not
 * bind twice. onResume rereads mode and pause flags from shared preferences to highlight the auto
 * or manual tile.
 */
package com.spark.tim.imistnew;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tim.imistnew.conn.ConnActivity;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.dialog.DialogAutoActivity;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.deviceSet.DialogHelper;
import com.spark.tim.imistnew.deviceSet.DryAlarmActivity;
import com.spark.tim.imistnew.deviceSet.ShareMethod;
import com.spark.tim.imistnew.tutorial.TutorialActivity;
import com.spark.tim.imistnew.wakeService.Service1;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    public static final int MAX_COLOR = 250;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Preference key for the saved device address; connDevice compares against it on every tick of
     * connRun.
     */
    public static final String IMIST_ADDRESS_SP = "com.spark.tim.imistnew.IMIST_ADDRESS_SP";
    /**
     * Preference key for the device name, written when an ACK reply carrying name characters
     * arrives.
     */
    public static final String IMIST_NAME_SP = "com.spark.tim.imistnew.IMIST_NAME_SP";
    /**
     * Name of the shared preferences file; it also holds the mode and pause keys defined by
     * ConnBLEservice.
     */
    public static final String SHARE_PRE_STR = "com.spark.tim.imistnew.SHARE_PRE_STR";
    /**
     * Action whose "address" extra makes this activity drop any binding and bind again to connect
     * to that address.
     */
    public static final String IMIST_ORDER_CONNECT = "com.spark.tim.imistnew.IMIST_ORDER_CONNECT";
    public static final String IMIST_ORDER_DISCONNECT = "com.spark.tim.imistnew.IMIST_ORDER_DISCONNECT";
    /**
     * When this arrives while connected, DryAlarmActivity is opened; it is ignored otherwise.
     */
    public static final String ORDER_WITHERED_ACTION = "com.spark.imist.conn.ConnBLEservice.ORDER_WITHERED_ACTION";
    private ConnBLEservice imistBluetoothLeService = null;
    /**
     * Static, so the value outlives one activity instance; it becomes true on services discovered
     * and false on GATT disconnect, and gates the factory tile and the dry alarm.
     */
    public static boolean isConnected = false;
    private String imistAddress = null;
    /**
     * True from initService until unbindService; connDevice checks it so the repeating loop does
     * not bind a second time.
     */
    private boolean isStartBtService;
    private ImageButton main_ble_bt;
    private ImageView main_auto_iv, main_alarm_iv, main_music_iv, main_manual_iv;
    private TextView main_auto_tv, main_alarm_tv, main_music_tv, main_manual_tv;
    private SharedPreferences spf;
    private LinearLayout main_auto_ll, main_alarm_ll, main_music_ll, main_manual_ll, main_factory_ll;
    /**
     * Delay in ms after an automatic bind before unbindRun checks whether the connection
     * succeeded.
     */
    private final int UNBIND_TIME = 6000;
    /**
     * Period in ms between repeated connDevice attempts made by connRun.
     */
    private final int START_SCAN_TIME = 10000;
    private ImageButton main_nav_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getSharedPreferences(SHARE_PRE_STR, MODE_MULTI_PROCESS);
        // Reset because the static flag can still hold true from an earlier instance of this
        // activity.
        isConnected = false;
        setContentView(R.layout.main_activity);
        initUI();
        // May be null when no device was ever saved; connDevice then does nothing.
        imistAddress = spf.getString(MainActivity.IMIST_ADDRESS_SP, null);
        // Registered with ConnBLEservice.ORDER_PERMISSION, so only senders holding that permission
        // reach mBroadCast.
        registerReceiver(mBroadCast, getIntentFilter(), ConnBLEservice.ORDER_PERMISSION, null);
        // First attempt after 2000 ms; connRun then reschedules itself every START_SCAN_TIME.
        connHandler.postDelayed(connRun, 2000);
        Intent startSIntent = new Intent(this, Service1.class);
        startService(startSIntent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerun on every resume so the tiles reflect preferences changed while another screen was
        // in front.
        changeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadCast);
        // Stops the self-rescheduling loop; without it connRun would keep trying to bind after the
        // activity is gone.
        connHandler.removeCallbacks(connRun);
        unbindService();

    }

    /**
     * Switches background, icon and text colour of the auto tile between its on and off look.
     */
    private void changeAutoItem(boolean isOn) {
        if (isOn) {
            main_auto_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            main_auto_iv.setImageResource(R.mipmap.main_auto_on);
            main_auto_tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            main_auto_ll.setBackgroundResource(R.drawable.main_item_selector);
            main_auto_iv.setImageResource(R.mipmap.main_auto);
            main_auto_tv.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Same switch as changeAutoItem, applied to the manual tile.
     */
    private void changeManualItem(boolean isOn) {
        if (isOn) {
            main_manual_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            main_manual_iv.setImageResource(R.mipmap.main_manual_on);
            main_manual_tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            main_manual_ll.setBackgroundResource(R.drawable.main_item_selector);
            main_manual_iv.setImageResource(R.mipmap.main_manual);
            main_manual_tv.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void changeView() {
        // Defaults to paused, so with nothing stored both tiles show as off.
        boolean isPause = spf.getBoolean(ConnBLEservice.USER_TYPE_PROGRESS_PAUSE, true);
        if (isPause) {
            changeAutoItem(false);
            changeManualItem(false);
        } else {
            int mode = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_MODE, ModeBean.MODE_NOT_SELECT);
            // When not paused but no mode is stored, the tiles keep whatever look they already
            // had.
            if (mode != ModeBean.MODE_NOT_SELECT) {
                // Modes numbered below MODE_2H count as auto, MODE_2H and above as manual; exactly
                // one of the two tiles is lit.
                if (mode < ModeBean.MODE_2H) {
                    changeAutoItem(true);
                    changeManualItem(false);
                } else {
                    changeAutoItem(false);
                    changeManualItem(true);
                }
            }
        }
    }

    /**
     * Lists every action mBroadCast handles; an action missing here never reaches it.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(IMIST_ORDER_CONNECT);
        mFilter.addAction(IMIST_ORDER_DISCONNECT);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(ORDER_WITHERED_ACTION);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_AVAILABLE);
        return mFilter;
    }

    /**
     * The parameter shadows the static field of the same name, so only the argument decides the
     * icon.
     */
    private void changeBLEState(boolean isConnected) {
        if (isConnected) {
            main_ble_bt.setBackgroundResource(R.drawable.main_ble_on_selector);
        } else {
            main_ble_bt.setBackgroundResource(R.drawable.main_ble_off_selector);
        }
    }

    /**
     * Every clickable view, including the drawer entries, routes to this activity's onClick.
     */
    private void initUI() {
        findViewById(R.id.nav_diffuser_tv).setOnClickListener(this);
        findViewById(R.id.nav_tutorial_tv).setOnClickListener(this);
        findViewById(R.id.nav_share_tv).setOnClickListener(this);
        findViewById(R.id.nav_reset_tv).setOnClickListener(this);
        findViewById(R.id.nav_null_bt).setOnClickListener(this);
        main_nav_bt = (ImageButton) findViewById(R.id.main_nav_bt);
        main_nav_bt.setOnClickListener(this);
        main_factory_ll = (LinearLayout) findViewById(R.id.main_factory_ll);
        main_music_ll = (LinearLayout) findViewById(R.id.main_music_ll);
        main_auto_ll = (LinearLayout) findViewById(R.id.main_auto_ll);
        main_alarm_ll = (LinearLayout) findViewById(R.id.main_alarm_ll);
        main_manual_ll = (LinearLayout) findViewById(R.id.main_manual_ll);
        main_factory_ll.setOnClickListener(this);
        main_music_ll.setOnClickListener(this);
        main_auto_ll.setOnClickListener(this);
        main_alarm_ll.setOnClickListener(this);
        main_manual_ll.setOnClickListener(this);
        main_music_iv = (ImageView) findViewById(R.id.main_music_iv);
        main_auto_iv = (ImageView) findViewById(R.id.main_auto_iv);
        main_alarm_iv = (ImageView) findViewById(R.id.main_alarm_iv);
        main_manual_iv = (ImageView) findViewById(R.id.main_manual_iv);
        main_music_tv = (TextView) findViewById(R.id.main_music_tv);
        main_auto_tv = (TextView) findViewById(R.id.main_auto_tv);
        main_alarm_tv = (TextView) findViewById(R.id.main_alarm_tv);
        main_manual_tv = (TextView) findViewById(R.id.main_manual_tv);
        main_ble_bt = (ImageButton) findViewById(R.id.main_ble_bt);
        main_ble_bt.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer; the activity finishes only when the
        // drawer is shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Dispatch is by view id; the four tiles differ only in the "curTab" value handed to
        // ControlNewActivity.
        switch (v.getId()) {
            case R.id.main_factory_ll:
                // The factory mode broadcast is sent only while connected; otherwise a toast asks
                // the user to connect first.
                if (!isConnected) {
                    Toast.makeText(this, "请先连接", Toast.LENGTH_LONG).show();
                    break;
                }
                // Plain action broadcast with no extras and no permission, picked up by whatever
                // receiver registers for it.
                intent = new Intent("SET_FACTORY_MODE");
                sendBroadcast(intent);
                Toast.makeText(this, "打开工厂模式", Toast.LENGTH_LONG).show();
                break;
            case R.id.main_auto_ll:
                intent = new Intent(this, ControlNewActivity.class);
                intent.putExtra("curTab", ControlNewActivity.AUTO_MODE);
                startActivity(intent);
                break;
            case R.id.main_manual_ll:
                intent = new Intent(this, ControlNewActivity.class);
                intent.putExtra("curTab", ControlNewActivity.MANUAL_MODE);
                startActivity(intent);
                break;
            case R.id.main_alarm_ll:
                intent = new Intent(this, ControlNewActivity.class);
                intent.putExtra("curTab", ControlNewActivity.ALARM_MODE);
                startActivity(intent);
                break;
            case R.id.main_music_ll:
                intent = new Intent(this, ControlNewActivity.class);
                intent.putExtra("curTab", ControlNewActivity.MUSIC_MODE);
                startActivity(intent);
                break;
            case R.id.main_nav_bt:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.main_ble_bt:
                intent = new Intent(this, ConnActivity.class);
                startActivity(intent);
                break;
            // Diffuser entry and the empty drawer button only close the drawer.
            case R.id.nav_diffuser_tv:
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_tutorial_tv:
                intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_share_tv:
                String share_title = getResources().getString(R.string.share);
                ShareMethod share = new ShareMethod();
                share.shareMsg(this, share_title, share_title, getResources(), null);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_null_bt:
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_reset_tv:
                DialogHelper dialog = new DialogHelper(this);
                // The callback sends the factory order to the service, clears the "don't show"
                // flags and closes the drawer.
                dialog.createNormalDia(getResources().getString(R.string.mode_warning), getResources().getString(R.string.mode_re_factory), new DialogHelper.CallBack() {
                    @Override
                    public void click(boolean isClickYes) {
                        Intent intentFactory = new Intent(ConnBLEservice.ORDER_FACTORY_STR);
                        sendBroadcast(intentFactory);
                        resetAllSpf();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.mode_set_successful), Toast.LENGTH_SHORT).show();
                        drawer.closeDrawer(GravityCompat.START);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Resets six flags, keys MODE_DONT_SHOW_SPF followed by 0 to 5, to false; commit writes them
     * before returning.
     */
    private void resetAllSpf() {
        SharedPreferences.Editor editor = spf.edit();
        for (int i = 0; i < 6; i++) {
            editor.putBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + i, false);
        }
        editor.commit();
    }

    Handler unbindHandler = new Handler();
    /**
     * After connDevice binds, this unbinds if the service reference exists but the state is still
     * not connected, leaving isStartBtService false so the next connRun tick can retry.
     */
    Runnable unbindRun = new Runnable() {
        @Override
        public void run() {
            if (imistBluetoothLeService != null) {
                if (ConnBLEservice.mConnectionState != ConnBLEservice.STATE_CONNECTED) {
                    unbindService();
                }
            }
        }
    };

    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any existing binding is released first so the new address is used by
            // onServiceConnected, which connects to imistAddress; the new address is not stored in
            // preferences here.
            if (action.equals(IMIST_ORDER_CONNECT)) {
                if (isStartBtService) {
                    unbindService();
                }
                imistAddress = intent.getStringExtra("address");
                initService();
            } else if (action.equals(IMIST_ORDER_DISCONNECT)) {
                if (imistBluetoothLeService != null) {
                    imistBluetoothLeService.disconnect();
                    // The state is set directly so later checks, such as unbindRun, see
                    // disconnected at once.
                    ConnBLEservice.mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
                }
            } else if (action.equals(ConnBLEservice.ACTION_GATT_DISCONNECTED)) {
                // Unbinding clears isStartBtService, which lets connRun bind again on a later tick
                // if the saved address still matches.
                unbindService();
                isConnected = false;
                changeBLEState(isConnected);
            } else if (action.equals(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED)) {
                isConnected = true;
                changeBLEState(isConnected);
            } else if (action.equals(ORDER_WITHERED_ACTION)) {
                if (isConnected) {
                    Intent intentDry = new Intent(getApplicationContext(), DryAlarmActivity.class);
                    startActivity(intentDry);
                }
            } else if (action.equals(ConnBLEservice.ACTION_GATT_AVAILABLE)) {
                // The reply must hold the ACK code and at least one more value, so an empty name
                // is never saved.
                ArrayList<Integer> list = intent.getIntegerArrayListExtra("data");
                // 0x91 reply carries the device name, one character per following value
                if (list.size() > 1 && list.get(0) == ConnBLEservice.ACK) {
                    // Each following value is cast to one char, for example [ACK, 65, 66] builds
                    // "AB"; apply writes it asynchronously.
                    String newName = "";
                    for (int i = 1; i < list.size(); i++) {
                        newName += (char) (list.get(i).intValue());
                    }
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString(MainActivity.IMIST_NAME_SP, newName);
                    editor.apply();
                }
            }
        }
    };

    /**
     * Rereads the saved address into imistAddress and binds only if the argument equals it and
     * nothing is bound; a null argument, as when no device was saved, does nothing.
     */
    private void connDevice(String address) {
        if (address != null) {
            imistAddress = spf.getString(MainActivity.IMIST_ADDRESS_SP, null);
            if (address.equals(imistAddress) && !isStartBtService) {
                initService();
                // Schedules the connection check UNBIND_TIME later; it is not cleared in
                // onDestroy.
                unbindHandler.postDelayed(unbindRun, UNBIND_TIME);
            }
        }
    }

    /**
     * Clears the flag before unbinding so a failed unbind still leaves the activity able to bind
     * again; it unbinds when the flag was set or a service reference exists.
     */
    private void unbindService() {
        boolean isBound = isStartBtService;
        isStartBtService = false;
        try {
            if (isBound || imistBluetoothLeService != null) {
                // Calls the inherited unbindService(ServiceConnection); unbinding when not bound
                // throws, which the catch below absorbs.
                unbindService(imistServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set before binding so connDevice sees it at once, even before onServiceConnected
     * runs.
     */
    private void initService() {
        isStartBtService = true;
        Intent gattServiceIntent = new Intent(this, ConnBLEservice.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(gattServiceIntent, imistServiceConnection, BIND_AUTO_CREATE);
    }

    private final ServiceConnection imistServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            imistBluetoothLeService = ((ConnBLEservice.LocalBinder) service).getService();
            // If Bluetooth cannot be initialised the activity finishes instead of trying to
            // connect.
            if (!imistBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // Connects to whatever imistAddress holds at this moment, set either by connDevice or
            // by IMIST_ORDER_CONNECT.
            imistBluetoothLeService.connect(imistAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the service process is lost, not on a normal unbind, so
            // the reference can stay set after unbindService.
            imistBluetoothLeService = null;
        }
    };

    Handler connHandler = new Handler();
    /**
     * Self-rescheduling loop that keeps retrying the saved device every START_SCAN_TIME until
     * onDestroy removes it.
     */
    Runnable connRun = new Runnable() {
        @Override
        public void run() {
            connDevice(imistAddress);
            connHandler.postDelayed(connRun, START_SCAN_TIME);
        }
    };
}
