/*
 * Runs a bound Android service that keeps one BLE GATT connection to a diffuser and turns the
 * app's command broadcasts into short byte commands written to one characteristic. initialize
 * (called from onStartCommand) must succeed before connect. The GATT callback then discovers
 * services and enables notifications on the reply characteristic. After that, a worker thread
 * pushes the clock, the last saved mode and the alarm list. Device writes go through sendData,
 * which retries a failed write and schedules a delayed resend; any incoming packet cancels that
 * resend through process_run, which also wakes threads waiting on replyLock. The last mode and the
 * pause flag are kept in shared preferences so they can be sent again after reconnecting.
 */
package com.spark.tim.imistnew.conn;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.tab_new.ct_AutoActivity;
import com.spark.tim.imistnew.control.tab_new.ct_ManualActivity;
import com.spark.tim.imistnew.control.wake.WakeBean;
import com.spark.tim.imistnew.control.wake.wake.control.AlarmController;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * spf is assigned only in onBind, so the preference helpers (savePreMode, savePause,
 * getPreSetMode) rely on the service having been bound before mode or pause commands arrive.
 */
@SuppressLint("NewApi")
public class ConnBLEservice extends Service {
    private final static String TAG = ConnBLEservice.class.getSimpleName();
    /**
     * Used twice: as the name of the bundle extra in an ORDER_MODE_SET intent and as the
     * serializable key inside that bundle, which holds a ModeBean.
     */
    public final static String MODE_BEAN_SEND_STR = "com.spark.imist.diffuser.mode.MODE_BEAN_SEND_STR";
    /**
     * Broadcast as soon as the link comes up, before services are discovered; mConnectionState is
     * still STATE_CONNECTING at that moment.
     */
    public static final String ACTION_GATT_CONNECTED = "com.spark.reac.bt001.conn.connected.ACTION_GATT_CONNECTED";
    /**
     * Broadcast for each successful read or notification; its "data" extra is an
     * ArrayList<Integer> of unsigned byte values.
     */
    public static final String ACTION_GATT_AVAILABLE = "com.spark.reac.bt001.conn.connected.ACTION_GATT_AVAILABLE";
    public static final String ACTION_GATT_DISCONNECTED = "com.spark.reac.bt001.conn.connected.ACTION_GATT_DISCONNECTED";
    /**
     * Sent only after the reply characteristic was found and notifications were requested;
     * mConnectionState is STATE_CONNECTED by then.
     */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.spark.reac.bt001.conn.connected.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ORDER_DISCONNECT = "com.spark.reac.bt001.conn.ORDER_DISCONNECT";
    /** Signature permission a sender must hold to reach the app's command receivers (mReceiver and the screens'). */
    public static final String ORDER_PERMISSION = "com.spark.tim.imistnew.permission.ORDER";
    /**
     * Carries a "rename" string extra; nameToList turns it into an 18-byte name field.
     */
    public final static String ORDER_RENAME = "com.spark.imist.conn.ConnBLEservice.ORDER_RENAME";
    public final static String ORDER_MODE_SET = "com.spark.imist.conn.ConnBLEservice.ORDER_MODE_SET";
    public final static String ORDER_WAKE_UP = "com.spark.imist.conn.ConnBLEservice.ORDER_WAKE_UP";
    public final static String ORDER_FACTORY_STR = "com.spark.imist.conn.ConnBLEservice.ORDER_FACTORY_STR";
    public final static String ORDER_PLAUSE_ACTION = "com.spark.imist.conn.ConnBLEservice.ORDER_PLAUSE_ACTION";
    public final static String ORDER_WAKE_CONF_STR = "com.spark.imist.conn.ORDER_WAKE_CONF_STR";
    /**
     * Resends the mode held in preModeBean through the full retry and resend path of sendData;
     * nothing is sent after a pause, because the pause clears preModeBean.
     */
    public final static String ORDER_DRY_RESEND_SET = "com.spark.imist.conn.ConnBLEservice.ORDER_DRY_RESEND_SET";
    /**
     * The int extra under SPEAKER_STATE picks the second byte of the 0x33 command; a missing extra
     * reads as -1 and sends nothing.
     */
    public static final String UPDATE_SPEAKER_STATE = "com.spark.tim.imistnew.conn.UPDATE_SPEAKER_STATE";
    public static final String SPEAKER_STATE = "ConnBLEservice.conn.SPEAKER_STATE";
    /* 主要成分的UUID值 */
    public static final UUID IMIST_SERVICE = UUID
            .fromString("0000f501-0000-1000-8000-00805f9b34fb");
    /**
     * All three are 16-bit values in the Bluetooth base UUID: commands are written to the 0xf502
     * characteristic of the 0xf501 service, and replies arrive by notification on 0xf503.
     */
    public static final UUID SRS_Characteristic_WRITE = UUID
            .fromString("0000f502-0000-1000-8000-00805f9b34fb");//APP向蓝牙发送数据
    public static final UUID SRS_Characteristic_READ = UUID
            .fromString("0000f503-0000-1000-8000-00805f9b34fb");//蓝牙向APP发送数据

    /**
     * Compared by dataMaining with the first unsigned byte of a device reply.
     */
    public static final int ACK = 0x91;

    private BluetoothDevice device = null;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the last connectGatt call; connect reuses mBluetoothGatt only when it is asked
     * for this same address.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Null until connect and again after close; sendData, disconnect and notification setup all
     * return early while it is null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Static and public, so other classes can read the link state without binding. It becomes
     * STATE_CONNECTED only once services are discovered, not when the link itself comes up.
     */
    public static int mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
    /* 数据格式头 ——发送数据格式头、状态接收数据格式头 */
    private final int SEND_DATE_HEADER = 0x11, SEND_MODE_HEADER = 0x12, SEND_WAKE_HEADER = 0x13,
            SEND_RENAME_HEADER = 0x14, SEND_DIFFUSER_PLAUSE = 0x15, SEND_FACTORY_RENAME_HEADER = 0x17,
            SEND_FACTORY_RESET_HEADER = 0x18, SEND_WAKE_CONF_HEADER = 0x19,
            ERROR = 0x92,  STATE = 0x93;


    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Preference keys. The mode number is always saved under USER_TYPE_PROGRESS_MODE, while the
     * parameter keys are written only for modes from MODE_2H to MODE_ON.
     */
    public final static String USER_TYPE_PROGRESS_MODE = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_MODE";
    public final static String USER_TYPE_PROGRESS_BRIGHTNESS = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_BRIGHTNESS",
            USER_TYPE_PROGRESS_RGB_R = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_RGB_R",
            USER_TYPE_PROGRESS_RGB_G = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_RGB_G",
            USER_TYPE_PROGRESS_RGB_B = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_RGB_B",
            USER_TYPE_PROGRESS_TIME = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_TIME",
            USER_TYPE_AUTO_SPF = "com.spark.tim.imistnew.conn.USER_TYPE_AUTO_SPF";

    /**
     * USER_TYPE_PROGRESS_PAUSE is read with a default of true, so until a mode has been saved
     * nothing is restored on reconnect.
     */
    public final static String USER_TYPE_PROGRESS_MIST = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_MIST",
            USER_TYPE_PROGRESS_PAUSE = "com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_PAUSE";


    /**
     * msg.obj carries the original ORDER_MODE_SET intent. Each message starts its own worker
     * thread, so the comparison and GATT write do not run on the handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Intent intent = (Intent) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ModeBean modeBean = (ModeBean) intent.getBundleExtra(
                            MODE_BEAN_SEND_STR).getSerializable(
                            MODE_BEAN_SEND_STR);
                    if (modeBean != null) {
                        // Sends only when there is no previous mode, the mode number changed, or
                        // the previous mode lies outside MODE_RELAX..MODE_SENSUALITY. So repeating
                        // a mode inside that range is skipped, while a mode outside it is sent
                        // again each time, for example with new time or fog values.
                        if (preModeBean == null
                                || preModeBean.getMode() != modeBean.getMode()
                                || preModeBean.getMode() < ModeBean.MODE_RELAX
                                || preModeBean.getMode() > ModeBean.MODE_SENSUALITY) {
                            // The extra argument 10 equals 0x0a, which makes sendData write once
                            // with no retries and no delayed resend.
                            sendData(modeToList(modeBean), 10);
                            // Remembered so the range check above can skip repeats and
                            // ORDER_DRY_RESEND_SET can resend it; savePreMode also clears the
                            // saved pause flag.
                            preModeBean = modeBean;
                            savePreMode(modeBean);
                        }
                    }
                }
            }).start();
        }
    };
    /**
     * Maps each received command action to one device command. Most branches call sendData
     * directly on the receiver's thread, so a failing write can hold that thread for up to two 100
     * ms sleeps.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ORDER_RENAME)) {
                String rename = intent.getStringExtra("rename");
                // nameToList returns null for a null or over-long name, and sendData then returns
                // without writing.
                sendData(nameToList(rename));
            } else if (action.equals(ORDER_MODE_SET)) {
                // Mode changes are handed to handler, so the ModeBean comparison and the write
                // happen on a worker thread.
                Message msg = new Message();
                msg.obj = intent;
                handler.sendMessage(msg);
            } else if (action.equals(ORDER_DRY_RESEND_SET)) {
                if (preModeBean != null)
                    sendData(modeToList(preModeBean));
            } else if (action.equals(ORDER_WAKE_UP)) {
                Log.e(TAG, "action.equals(ORDER_WAKE_UP)");
                sendWakeData();
            } else if (action.equals(ORDER_FACTORY_STR)) {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(SEND_FACTORY_RESET_HEADER);
                sendData(list);
            }else if (action.equals(ORDER_PLAUSE_ACTION)) {
                // Clearing preModeBean makes the next ORDER_MODE_SET always send, even when it
                // repeats the paused mode, and stops ORDER_DRY_RESEND_SET from resending.
                preModeBean = null;
                savePause(true);
                // Two values are sent: 0x15 then 0x00.
                ArrayList<Integer> list = new ArrayList<>();
                list.add(SEND_DIFFUSER_PLAUSE);
                list.add(0x00);
                sendData(list);
            } else if (action.equals(ORDER_WAKE_CONF_STR)) {
                // 无需处理
            } else if (action.equals(UPDATE_SPEAKER_STATE)) {
                // -1 is the default for a missing extra. Values other than 0 or 1 still send the
                // 0x33 header alone, since speakerState appends nothing for them.
                int speakerState = intent.getIntExtra(SPEAKER_STATE, -1);
                if (speakerState != -1) {
                    sendData(speakerState(speakerState));
                }
            } else if (action.equals("SET_FACTORY_MODE")) {
                // Writes the single byte 0xf1 from its own thread; this action is a plain string,
                // not one of the class constants.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(0xf1);
                        sendData(list);
                    }
                }).start();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // The only place spf is set. MODE_MULTI_PROCESS here matches the mode used when
        // sendWakeData opens the same preferences.
        spf = getSharedPreferences(MainActivity.SHARE_PRE_STR, MODE_MULTI_PROCESS);
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        // Releasing the GATT object on unbind sets mBluetoothGatt to null, so a later connect
        // builds a new connection instead of reusing the old one.
        close();
        return super.onUnbind(intent);
    }

    private IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ORDER_DISCONNECT);
        intentFilter.addAction(ORDER_RENAME);
        intentFilter.addAction(ORDER_MODE_SET);
        intentFilter.addAction(ORDER_WAKE_UP);
        intentFilter.addAction(ORDER_FACTORY_STR);
        intentFilter.addAction(ORDER_PLAUSE_ACTION);
        intentFilter.addAction(ORDER_WAKE_CONF_STR);
        intentFilter.addAction(ORDER_DRY_RESEND_SET);
        intentFilter.addAction(UPDATE_SPEAKER_STATE);
        intentFilter.addAction("SET_FACTORY_MODE");
        return intentFilter;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Registered for the whole life of the service, so commands can arrive before any device
        // is connected; sendData then drops them because mBluetoothGatt is null.
        registerReceiver(mReceiver, getFilter(), ORDER_PERMISSION, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Runs on every start request. The manager is fetched once and cached, while the adapter
        // is looked up again each time. A failure is only logged, and connect then refuses while
        // mBluetoothAdapter is null.
        if (!initialize()) {
            Log.e(TAG, "Service initialize error!!!");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Only a link whose services were discovered is disconnected here; the GATT object itself
        // is released through close in onUnbind.
        if (mConnectionState == STATE_CONNECTED) {
            disconnect();
        }
        unregisterReceiver(mReceiver);
    }

    /* 初始化，获得蓝牙管理者和bluetoothAdapter */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();// 获得蓝牙适配器
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter;");
            return false;
        }
        return true;
    }

    public void disconnect() {
        // Returns when nothing was connected. Otherwise the result arrives later through
        // onConnectionStateChange with STATE_DISCONNECTED.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized.");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device,the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        // Exceptions from close are caught so the field is still cleared; after this, connect must
        // create a new GATT object.
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBluetoothGatt = null;
        }
    }

    /**
     * Returns true when a connection attempt was started, not when it succeeded; the outcome comes
     * through mGattCallback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        /** 同一个设备时复用已有的连接 */
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reuses the existing GATT object for the same address; a false return from its
            // connect leaves mConnectionState unchanged.
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }
        // A different address, or no GATT object yet, leads to a new connectGatt call.
        device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.Unable to connect.");
            return false;
        }

        // Connect directly to the device (autoConnect is false).
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection");
        // Stored so the next connect with the same address can take the reuse path above.
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Implements callback methods for GATT events that the app cares about.For
     * example connection change and services discovered.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String intentAction = "";
            // Service discovery starts as soon as the link comes up, but the state stays
            // STATE_CONNECTING until onServicesDiscovered succeeds.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                Log.i(TAG, "---Connected to GATT server.");
                Log.i(TAG, "---Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices());
                broadcastUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                Log.i(TAG, "----disconnected from GATT server.");
                // Any disconnect, requested or not, resets the static state and notifies
                // listeners. mBluetoothGatt is kept, so reconnecting to the same address can reuse
                // it.
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(intentAction);
            }
        }

        // New services discovered
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery is only logged; the state stays STATE_CONNECTING and no startup
            // data is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onServicesDiscovered.");
                mConnectionState = STATE_CONNECTED;
                // Enabled the notification and read on this characteristics
                BluetoothGattCharacteristic characteristic = getNotifyCharacteristic(getSupportedGattServices());
                if (characteristic == null) {
                    Log.w(TAG, "characteristic is null !");
                    disconnect();
                } else {
                    // Notifications are turned on before any command is sent, so that replies
                    // reach process_run and cancel pending resends.
                    setCharacteristicNotification(characteristic, true);
                    // Startup sequence on its own thread: a 500 ms pause after the descriptor
                    // write started above, then the clock, then the saved mode after 300 ms, then
                    // the alarms after 300 ms more. A write issued while another GATT operation is
                    // pending returns false and falls into sendData's retry loop.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sleep(500);
                            sendData(getDateList());
                            sleep(300);
                            sendPreSetMode();
                            sleep(300);
                            sendWakeData();
                        }
                    }).start();
                    // Broadcast right after the startup thread starts, so listeners may receive it
                    // before the clock has been sent.
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received:" + status);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Only successful reads are forwarded; they then take the same path as notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
                Log.i(TAG, "----onCharacteristicRead GATT_SUCCESS.");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Every notification, whatever its content, goes to broadcastDataUpdate and so also
            // cancels the pending resend.
            broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
        }

    };

    /**
     * Converts the value to unsigned ints, broadcasts them, checks the first byte, then releases
     * waiting senders. Example: a raw byte 0x91, which Java holds as -111, is read as FORMAT_UINT8
     * and becomes 145, equal to ACK.
     */
    private void broadcastDataUpdate(final String action,
                                     final BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);
        ArrayList<Integer> listData = new ArrayList<>();
        byte[] data = characteristic.getValue();
        for (int i = 0; i < data.length; i++) {
            listData.add(characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, i));
        }
        Log.i(TAG, "listData:" + listData);
        intent.putExtra("data", listData);
        sendBroadcast(intent);
        dataMaining(listData);

        // Runs for every incoming packet, not only ACK, so any reply counts as the acknowledgement
        // that stops resending and ends process_wait.
        process_run();
    }

    /**
     * 只做通知使用
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Only the first byte is examined, plus the second byte for STATE; any other first byte leaves
     * msg empty and is only logged.
     */
    private void dataMaining(ArrayList<Integer> data) {
        String msg = "";
        if (data != null)
            switch (data.get(0)) {
                case ACK:
                    msg = "ACK";
                    break;
                case ERROR:
                    msg = "ERROR!";
                    break;

                case STATE:
                    // A second byte of 0x00 means dry and broadcasts
                    // MainActivity.ORDER_WITHERED_ACTION; any other value means water is present.
                    // Example: [0x93, 0x00] broadcasts, while [0x93, 0x01] only logs.
                    boolean isDry = data.get(1) == 0x00;
                    msg = "WATER STATE!" + (isDry ? "DRY" : "HAS");
                    if (isDry) {
                        final Intent intent = new Intent(
                                MainActivity.ORDER_WITHERED_ACTION);
                        sendBroadcast(intent);
                    }
                    break;
            }
        Log.v(TAG, data.get(0) + "  received :" + msg);

    }

    /**
     * Returned by onBind so clients can call connect, disconnect and the other public methods on
     * the service directly.
     */
    public class LocalBinder extends Binder {
        public ConnBLEservice getService() {
            return ConnBLEservice.this;
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. this
     * should be invoked only after {@code BluetoothGatt#discoverServices()}.
     *
     * @return A {@code List} of supported services
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect or after close; getNotifyCharacteristic treats null as "no
        // characteristic".
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Enables or disables notification on a give characteristic
     *
     * @param characteristic Characteristic to act on
     * @param enabled        If true , enable notification.False otherwise
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized.");
            return;
        }
        // This only enables local delivery. The device starts notifying once the Client
        // Characteristic Configuration descriptor (0x2902) is written, which happens below for the
        // 0xf503 characteristic only.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (SRS_Characteristic_READ.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 过滤得到自定义服务的主服务的特性
     */
    private BluetoothGattCharacteristic getNotifyCharacteristic(
            List<BluetoothGattService> gattServices) {
        // Scans every characteristic of every service; if several match, the last one found is
        // returned.
        if (gattServices == null)
            return null;
        // Loops through available GATT Services.
        BluetoothGattCharacteristic notifyCharacteristic = null;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            // Loops through available Character
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().equals(SRS_Characteristic_READ)) {
                    notifyCharacteristic = gattCharacteristic;
                    Log.i(TAG, "add:---"
                            + notifyCharacteristic.getUuid().toString());

                }
            }
        }
        return notifyCharacteristic;
    }

    /**
     * 日期时间
     */
    private ArrayList<Integer> getDateList() {
        // Nine values in order: header 0x11, second, minute, hour, day, month, two-digit year,
        // weekday and 24-hour flag.
        ArrayList<Integer> dateList = new ArrayList<>();
        Calendar ca = Calendar.getInstance();
        // Keeps the last two digits of the year so it fits one byte.
        int year = ca.get(Calendar.YEAR) % 100;
        // Calendar.MONTH counts from 0, so January is sent as 1.
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DATE);
        int minute = ca.get(Calendar.MINUTE);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int second = ca.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the device gets 0 for Sunday up to 6 for
        // Saturday.
        int week = ca.get(Calendar.DAY_OF_WEEK) - 1;
        boolean is24h = DateFormat.is24HourFormat(this);
        dateList.add(SEND_DATE_HEADER);
        dateList.add(second);
        dateList.add(minute);
        dateList.add(hour);
        dateList.add(day);
        dateList.add(month);
        dateList.add(year);
        dateList.add(week);
        // 1 when the phone uses 24-hour time, otherwise 0.
        if (is24h)
            dateList.add(1);
        else
            dateList.add(0);
        return dateList;
    }

    /**
     * 模式
     */
    private ArrayList<Integer> modeToList(ModeBean modeBean) {
        // Ten values in order: header 0x12, mode, time as two bytes low-first, fog, brightness,
        // LED auto flag, red, green and blue.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(SEND_MODE_HEADER);// 模式命令头
        list.add(modeBean.getMode());// 模式序号
        int time = modeBean.getTime();
        // Example: time 300 gives 300 % 256 = 44, then 300 / 256 = 1. Times above 65535 lose their
        // top bits when sendData narrows each value to a byte.
        list.add(time % 256);// 时间低位
        list.add(time / 256);// 时间高位
        int fog = modeBean.getFog();
        // Fog is clamped: values above 100 become 100 and anything below 52 becomes 0. So 40 sends
        // 0, 75 sends 75 and 120 sends 100.
        if (fog > 100)
            fog = 100;
        if (fog < 52)
            fog = 0;
        list.add(fog);// 弥雾量
        int brightness = modeBean.getBrightness();
        // Brightness is capped at 50, with no lower bound.
        if (brightness > 50)
            brightness = 50;
        list.add(brightness);// 灯亮度
        list.add(modeBean.isLedAuto() ? 0x01 : 0x00);// 灯模式
        list.add(modeBean.getRed());
        list.add(modeBean.getGreen());
        list.add(modeBean.getBlue());
        return list;
    }

    /**
     * 改名
     */
    private ArrayList<Integer> nameToList(String rename) {
        // Returns null for a null name or one longer than 18 chars; the length check counts chars,
        // while the field is built from the encoded bytes.
        ArrayList<Integer> list = null;
        if (rename != null && rename.length() <= 18) {
            list = new ArrayList<>();
            list.add(SEND_RENAME_HEADER);
            list.add(18);
            // getBytes uses the platform default charset. Bytes above 0x7f become negative ints
            // here, and sendData's byteValue turns them back into the same byte.
            byte[] bs = rename.getBytes();
            for (int i = 0; i < bs.length; i++) {
                list.add((int) bs[i]);
            }
            // Zero padding fills the name field to 18 bytes. Example: "abc" gives 0x14, 18, the
            // three letter codes and 15 zeros, 20 values in all.
            int len = 18 - bs.length;
            while (len-- > 0) {
                list.add(0x00);
            }
        }
        return list;
    }

    /**
     * 扬声器状态改变
     */
    private ArrayList<Integer> speakerState(int speakerState) {
        // Header 0x33 plus 0x00 or 0x01; any other state leaves a one-byte command.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(0x33);
        if (speakerState == 0)
            list.add(0x00);
        else if (speakerState == 1)
            list.add(0x01);
        return list;
    }

    /**
     * 闹钟
     */
    private void sendWakeData() {
        // Reads the wake records on the caller's thread and clears the previously scheduled local
        // alarms. Then, on a worker thread, it schedules and sends each record in turn.
        Log.e(TAG, "设置闹钟 sendWakeData()");
        WakeService wd = new WakeDao(this);
        final List<WakeBean> list = wd.findStateOnWakeRecord();
        // size is fixed here and sent in every packet as the total, with i as the index; an empty
        // list clears the alarms and sends nothing.
        final int size = list.size();
        SharedPreferences conf = getSharedPreferences(
                MainActivity.SHARE_PRE_STR, MODE_MULTI_PROCESS);
        final AlarmController alarm = new AlarmController(this, conf, 0);
        alarm.clearPreAlarm();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WakeBean wakeBean;
                for (int i = 0; i < size; i++) {
                    wakeBean = list.get(i);
                    alarm.createAlarm(wakeBean, false);
                    sendData(wakeToList(size, i, wakeBean));
                    // Waits up to 2000 ms before the next record, ending early when any reply
                    // arrives and process_run calls notifyAll; a timeout and a reply are not told
                    // apart.
                    process_wait(SEND_DATA_NOT_FEEKBACK_TIME);
                }
            }
        }).start();
    }

    /**
     * 闹钟
     */
    private ArrayList<Integer> wakeToList(int max, int index, WakeBean wake) {
        // Eleven values: header 0x13, total, index, repeat bits, early flag, buzzer flag, minute,
        // hour, cycle flag, and duration high and low bytes. A null wake returns null, which
        // sendData skips.
        if (wake == null)
            return null;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(SEND_WAKE_HEADER);// 发送闹钟命令头
        list.add(max);// 发送闹钟总数
        list.add(index);// 发送闹钟序号
        int repeatData = wake.getRepeatData();
        // A repeat value of 0 is sent as 0x80, so the device never receives a zero repeat byte.
        if (repeatData == 0x00)
            repeatData = 0x80;
        list.add(repeatData);// 发送闹钟重复数据
        boolean isPre5Min = wake.isPre5Min();
        list.add(isPre5Min ? 0x01 : 0x00);//1是提前5分钟，0是按时
        list.add(wake.isBuzzer() ? 0x01 : 0x00);// 0关闭闹钟，1生效闹钟
        // Minute and hour are already shifted five minutes earlier when the early flag is set.
        ArrayList<Integer> minuteHour = getMinuteHour(isPre5Min, wake);
        list.add(minuteHour.get(0));// 分钟
        list.add(minuteHour.get(1));// 小时
        list.add(wake.isCycle() ? 0x01 : 0x00);// 是否循环
        /* 设置弥雾器持续时间 */
        int durationTime = wake.getDurationTime();
        // Unlike the mode time, the duration goes high byte first: 300 gives 1, then 44.
        list.add(durationTime / 256);// 时间高位
        list.add(durationTime % 256);// 时间低位
        return list;
    }

    /**
     * list
     *
     * @param isPre5Min 是否提前五分钟唤醒
     * @param wake      WakeBean
     */
    private ArrayList<Integer> getMinuteHour(boolean isPre5Min, WakeBean wake) {
        // Returns [minute, hour]. With the early flag, minutes of 5 and above simply drop by 5, so
        // 7:20 becomes 7:15. Minutes 0 to 4 wrap back an hour: 0:02 gives (2 + 55) % 60 = 57 and
        // (0 + 23) % 24 = 23, that is 23:57.
        ArrayList<Integer> minuteHour = new ArrayList<>();
        if (isPre5Min) {
            int minute = wake.getMinute();
            int hour = wake.getHour();
            if (minute > 4) {
                minuteHour.add(minute - 5);
                minuteHour.add(hour);
            } else {
                minuteHour.add((minute + 55) % 60);
                minuteHour.add((hour + 23) % 24);
            }
        } else {
            minuteHour.add(wake.getMinute());
            minuteHour.add(wake.getHour());
        }
        return minuteHour;
    }

    /**
     * Posted by sendData to write the same list again after DEFAULT_NOT_RECEIVE_ACK_TIME. Because
     * it calls sendData without the 0x0a flag, each successful resend schedules another one. So it
     * repeats every 900 ms until a reply makes process_run remove it, or until three writes in a
     * row fail.
     */
    class reSendRun implements Runnable {
        private ArrayList<Integer> list;

        public reSendRun(ArrayList<Integer> list) {
            this.list = list;
        }

        @Override
        public void run() {
            if (list != null) {
                sendData(list);
            }
        }

    }

    /**
     * 向设备发送数据
     */
    private void sendData(ArrayList<Integer> byteLit, int... byteRang) {
        // nameToList gives null for a missing or too long name: nothing is sent.
        if (byteLit == null) {
            return;
        }
        // The command is dropped when there is no GATT object, or when the device lacks the 0xf501
        // service or the 0xf502 characteristic; no resend is scheduled in these cases.
        if (mBluetoothGatt == null) {
            Log.e(TAG, "mBluetoothGatt is null\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            return;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(IMIST_SERVICE);
        if (gattService == null) {
            Log.e(TAG, "IMIST_SERVICE is null\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            return;
        }
        boolean isSend = false;
        BluetoothGattCharacteristic writeCharacteristic = gattService
                .getCharacteristic(SRS_Characteristic_WRITE);
        if (writeCharacteristic == null) {
            Log.e(TAG, "SRS_Characteristic_WRITE is null");
            return;
        }
        // Each int is narrowed with byteValue, which keeps its low 8 bits, so 145 and -111 both
        // become the byte 0x91; the hex string is only for the log.
        int length = byteLit.size();
        byte[] sendBytes = new byte[length];
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sendBytes[i] = byteLit.get(i).byteValue();
            str.append("0x" + Integer.toHexString(byteLit.get(i)) + ",");
        }

        writeCharacteristic.setValue(sendBytes);
        isSend = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        Log.i(TAG, "send data:" + str.toString() + " successful?" + isSend);
        // 如果有range 且正好是发模式的一个特例，其他的都不理他
        if (byteRang.length > 0 && byteRang[0] == 0x0a) {
            return;
        }
        // 尝试三次
        for (int i = 0; !isSend; ) {
            i++;
            if (i == 3) {
                return;
            }
            sleep(100);
            isSend = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            Log.i(TAG, "send data:" + str.toString() + " successful?" + isSend);
        }
        // Reached once a write succeeds. Only this latest runnable is held in the field, and
        // process_run cancels it if a reply arrives within 900 ms.
        reSendRun = new reSendRun(byteLit);
        reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
    }

    Runnable reSendRun;
    /**
     * Bound to the looper of the thread that constructs the service, so delayed resends run there
     * even when sendData was called from a worker thread.
     */
    Handler reSendHandler = new Handler();

    /**
     * An interruption is printed and swallowed, so callers carry on even if the pause was cut
     * short.
     */
    private void sleep(int len) {
        try {
            Thread.sleep(len);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delay in ms before an unacknowledged command is written again.
     */
    public final int DEFAULT_NOT_RECEIVE_ACK_TIME = 900;
    /**
     * Longest wait in ms between alarm packets in sendWakeData.
     */
    public final int SEND_DATA_NOT_FEEKBACK_TIME = 2000;
    /**
     * Monitor shared by process_wait and process_run; any incoming packet wakes the threads
     * waiting on it.
     */
    public final Object replyLock = new Object();

    /**
     * Blocks with no timeout until process_run calls notifyAll; an interruption is logged and ends
     * the wait.
     */
    private void process_wait() {
        synchronized (replyLock) {
            try {
                replyLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns on notify, on timeout or on interruption, and the caller cannot tell which. A
     * notifyAll is not remembered, so a reply that arrives before the wait begins does not shorten
     * it.
     */
    public void process_wait(int len) {
        synchronized (replyLock) {
            try {
                replyLock.wait(len);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the pending resend of the latest command and wakes every thread waiting on
     * replyLock.
     */
    private void process_run() {
        if (reSendRun != null)
            reSendHandler.removeCallbacks(reSendRun);

        synchronized (replyLock) {
            replyLock.notifyAll();
        }
    }

    SharedPreferences spf;
    /**
     * Last mode sent. It is null before any mode and after a pause, which forces the next
     * ORDER_MODE_SET to be sent.
     */
    private ModeBean preModeBean;

    /**
     * Saving a mode first clears the pause flag, so getPreSetMode restores this mode on the next
     * connection.
     */
    private void savePreMode(ModeBean modeBean) {
        savePause(false);
        SharedPreferences.Editor edit = spf.edit();
        int mode = modeBean.getMode();
        edit.putInt(USER_TYPE_PROGRESS_MODE, mode);
        // Manual modes (MODE_2H to MODE_ON) keep every parameter plus the manual preset key. Other
        // modes keep only the auto preset key, because getPreSetMode rebuilds them from the mode
        // number alone.
        if (mode >= ModeBean.MODE_2H && mode <= ModeBean.MODE_ON) {
            edit.putInt(ct_ManualActivity.MANUAL_PRESET_MODE_STR, mode);
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_TIME, modeBean.getTime());
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_MIST, modeBean.getFog());
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_BRIGHTNESS, modeBean.getBrightness());
            edit.putBoolean(ConnBLEservice.USER_TYPE_AUTO_SPF, modeBean.isLedAuto());
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_R, modeBean.getRed());
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_G, modeBean.getGreen());
            edit.putInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_B, modeBean.getBlue());
            edit.apply();
        } else {
            edit.putInt(ct_AutoActivity.AUTO_PRESET_MODE_STR, mode);
            edit.apply();
        }
    }

    /**
     * apply writes to disk in the background, but reads through the same preferences in this
     * process see the new value at once.
     */
    private void savePause(boolean isPause) {
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean(USER_TYPE_PROGRESS_PAUSE, isPause);
        edit.apply();
    }

    /**
     * Two values: 0x33, then 1 for 24-hour time or 0 otherwise.
     */
    private void sendDateMode() {
        ArrayList<Integer> list = new ArrayList<>();

        boolean is24h = DateFormat.is24HourFormat(this);

        list.add(0x33);
        if (is24h)
            list.add(0x01);
        else
            list.add(0x00);

        sendData(list);
    }

    /**
     * Restores preModeBean from preferences and sends it with the full retry path; nothing is sent
     * when paused or when no mode was saved.
     */
    private void sendPreSetMode() {
        ModeBean modeBean = getPreSetMode();
        if (modeBean != null) {
            preModeBean = modeBean;
            sendData(modeToList(modeBean));
        }
    }

    private ModeBean getPreSetMode() {
        ModeBean modeBean = null;
        // A missing pause flag counts as paused, so nothing is restored until a mode has been
        // saved once.
        boolean isPause = spf.getBoolean(ConnBLEservice.USER_TYPE_PROGRESS_PAUSE, true);
        if (!isPause) {
            // MODE_NOT_SELECT as the default means no mode was ever saved.
            int preMode = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_MODE, ModeBean.MODE_NOT_SELECT);

            if (preMode != ModeBean.MODE_NOT_SELECT) {
                // Built from the mode number and app resources; for modes outside the manual range
                // this is the whole restored state.
                modeBean = new ModeBean(preMode, getResources());
                // Manual modes get their saved parameters back, with defaults for any missing key:
                // time 120, fog 100, brightness 50, LED auto on, red 250, and green and blue 0.
                if (preMode >= ModeBean.MODE_2H &&
                        preMode <= ModeBean.MODE_ON) {

                    int preTime = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_TIME, 120);
                    int preFog = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_MIST, 100);
                    int preBrightness = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_BRIGHTNESS, 50);
                    boolean preIsLedAuto = spf.getBoolean(ConnBLEservice.USER_TYPE_AUTO_SPF, true);
                    int preRed = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_R, 250);
                    int preGreen = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_G, 0);
                    int preBlue = spf.getInt(ConnBLEservice.USER_TYPE_PROGRESS_RGB_B, 0);
                    modeBean.setTime(preTime);
                    modeBean.setFog(preFog);
                    modeBean.setBrightness(preBrightness);
                    modeBean.setLedAuto(preIsLedAuto);
                    modeBean.setRed(preRed);
                    modeBean.setGreen(preGreen);
                    modeBean.setBlue(preBlue);
                }
            }
        }
        return modeBean;
    }
}
