/*
 * Lists BLE devices whose advertised name contains IMIST and lets the user connect to one,
 * disconnect it, rename it or remove its row. A refresh clears the list, puts the last saved
 * device at index 0, scans for REFRESH_TIME ms and then stops the scan through mHandler; the scan
 * adds one row per address. Connecting and disconnecting are only requested here: taps send
 * IMIST_ORDER_CONNECT or IMIST_ORDER_DISCONNECT broadcasts and save the choice to shared
 * preferences. mBroadCast later turns the service's GATT broadcasts into row states. listDevices,
 * listShow and curConnectedIndex are shared by all of these paths and must stay in step with each
 * other.
 */
package com.spark.tim.imistnew.conn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.scanUtils.BleAdvertisedData;
import com.spark.tim.imistnew.conn.scanUtils.BleUtil;
import com.spark.tim.imistnew.deviceSet.RenameActivity;
import com.spark.tim.library.ConnSlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 连接管理界面-->选择设备进行连接的界面
 */
public class ConnActivity extends AppCompatActivity implements View.OnClickListener, ConnSlideView.OnSlideListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ConnAdapter.IbClickListener {
    private static final String TAG = ConnActivity.class.getSimpleName();
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches the answer
     * against it.
     */
    private final int BLE_REQUEST_CODE = 1073;
    private SharedPreferences sp;
    /**
     * Static, so every instance sees the same value; onCreate copies it from MainActivity, and the
     * receiver sets it on a GATT disconnect or on service discovery.
     */
    public static boolean isConnected;
    /**
     * Rows shown by the adapter, in display order; this is the same list object the adapter holds.
     * Click positions, curConnectedIndex and removeDevice all index into it.
     */
    List<ConnBean> listDevices = new ArrayList<>();
    /**
     * Addresses already listed, checked so that each scanned device is added once; cleared
     * together with listDevices on every refresh.
     */
    List<String> listShow = new ArrayList<>();
    /**
     * The row whose slide menu was last opened, kept so onSlide can close it when a different row
     * is swiped.
     */
    private ConnSlideView mLastSlideViewWithStatusOn;
    private ConnMyListViewCompat listView;
    private SwipeRefreshLayout mSwipeLayout;
    private ConnAdapter adapter;
    private ImageButton back_ib;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isScan;
    /**
     * Scan length in milliseconds: onRefresh and a permission grant both start a scan and post
     * REFRESH_COMPLETE after this delay to stop it.
     */
    public final int REFRESH_TIME = 3000;
    private static final int REFRESH_COMPLETE = 0X111;
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;
    /**
     * Request code for the location settings screen; any result with it starts a fresh scan in
     * onActivityResult.
     */
    private static final int REQUEST_GPS_REQ_CODE = 51;
    View mPermissionRationale;
    /**
     * Index in listDevices of the row treated as the current device, or -1 for none; rows removed
     * above it shift it down.
     */
    private int curConnectedIndex = -1;

    /**
     * IntentFilter for connection state and rename broadcasts
     * @return
     */
    private IntentFilter getIntentFilter() {
        // onCreate registers the receiver with ConnBLEservice.ORDER_PERMISSION, so only senders
        // holding that permission reach it with these actions.
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnBLEservice.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(ConnBLEservice.ORDER_RENAME);
        return mFilter;
    }

    /**
     * mBroadCast 更新连接状态和修改名字
     */
    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A disconnect does not reset the row to disconnected: changeConnState puts it in the
            // connecting state, so it keeps the cyan background with the off button.
            if (action.equals(ConnBLEservice.ACTION_GATT_DISCONNECTED)) {
                isConnected = false;
                changeConnState(curConnectedIndex, false);
            } else if (action.equals(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED)) {
                // The row is marked connected on service discovery, not on the bare connection.
                isConnected = true;
                changeConnState(curConnectedIndex, true);
            } else if (action.equals(ConnBLEservice.ORDER_RENAME)) {
                // 保存新名字并修改 ConnActivity 中的名字显示
                if (curConnectedIndex >= 0) {
                    // The name is stored under IMIST_NAME_SP so the next addConnDevice lists it,
                    // and it is also set on the current row at once; with curConnectedIndex at -1
                    // the rename is ignored.
                    final String name = intent.getStringExtra("rename");
                    sp.edit().putString(MainActivity.IMIST_NAME_SP, name).apply();
                    listDevices.get(curConnectedIndex).setName(name);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Changes only the row at curConnectedIndex; with -1 nothing on screen changes. The parameters
     * shadow the fields of the same names.
     */
    private void changeConnState(int curConnectedIndex, boolean isConnected) {
        if (curConnectedIndex >= 0) {
            final ConnBean connBean = listDevices.get(curConnectedIndex);
            if (isConnected) {
                connBean.setConnState(ConnBean.DEVICE_CONNECTED);
            } else {
                connBean.setConnState(ConnBean.DEVICE_CONNECTING);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * LeScanCallback 蓝牙扫描回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results are posted to the UI thread, where the rest of this class also changes
            // listDevices and notifies the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String deviceName = device.getName();
                    Log.i(TAG, "scanned name:" + deviceName);
                    // Read the name from the advertised data bytes[]
                    if (deviceName == null) {
                        // When BluetoothDevice reports no name, the name is parsed from the raw
                        // advertisement bytes instead.
                        BleAdvertisedData badata = BleUtil.parseAdertisedData(scanRecord);
                        deviceName = badata.getName();
                    }

                    if (null != deviceName && !deviceName.isEmpty()&& deviceName.contains("IMIST")) {
                        final String address = device.getAddress();
                        // Skips addresses already listed, including the saved device added by
                        // addConnDevice, so repeated advertisements still give one row.
                        if (!listShow.contains(address)) {
                                 // Drops the first five characters, the length of IMIST: a name
                                 // like IMISTDesk shows as Desk, and a bare IMIST becomes the
                                 // default Imist. A name containing IMIST is at least five
                                 // characters long, so the substring call is in range.
                                 String deviceSubName = deviceName.substring(5);
                                 Log.e(TAG, "name:" + deviceSubName);
                                 if (deviceSubName.length() == 0) {
                                     deviceSubName = "Imist";
                                 }
                                 listShow.add(address);
                                 final ConnBean connBean = new ConnBean();
                                 connBean.setName(deviceSubName);
                                 connBean.setAddress(address);
                                 // Newly found devices start disconnected; only a tap or the
                                 // saved-device path gives another state.
                                 connBean.setConnState(ConnBean.DEVICE_DISCONNECT);
                                 listDevices.add(connBean);
                                 adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning from the location settings screen arrives in onActivityResult with
            // REQUEST_GPS_REQ_CODE, which rescans.
            if (!isLocationEnabled(this)) {
                displayPromptForEnablingGPS(this);
            }
        }
        // The same preference file as MainActivity; it holds the last device's name and address.
        sp = getSharedPreferences(MainActivity.SHARE_PRE_STR, MODE_MULTI_PROCESS);
        initUI();
        initBLE();
        // Must run before addConnDevice, which reads isConnected to choose the state of the saved
        // row.
        isConnected = MainActivity.isConnected;
        addConnDevice(); // 把上一次的设备显示在列表第一行
        // onRefresh clears the list and calls addConnDevice again, so the saved device still ends
        // up once, at index 0.
        onRefresh();  // scan the device
        registerReceiver(mBroadCast, getIntentFilter(), ConnBLEservice.ORDER_PERMISSION, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A scan still running is stopped so mLeScanCallback is not called after the activity is
        // gone.
        unregisterReceiver(mBroadCast);
        if (isScan) {
            scanLeDevice(false);
        }
    }

    /**
     * initUI
     */
    private void initUI() {
        back_ib = (ImageButton) findViewById(R.id.wake_add_cancel_ib);
        back_ib.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.diffuser_mode_title_tv);
        title_tv.setText(getResources().getString(R.string.conn_title));
        TextView save_tv = (TextView) findViewById(R.id.wake_add_save_tv);
        save_tv.setText("");

        listView = (ConnMyListViewCompat) findViewById(R.id.conn_lv);
        listView.setOnItemClickListener(this);
        // The activity acts as the adapter's slide, click and row-button listener. Rows are
        // updated by changing listDevices and calling notifyDataSetChanged.
        adapter = new ConnAdapter(this, listDevices, this, this, this);
        listView.setAdapter(adapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Shown by scanLeDevice or the permission result while location permission is missing;
        // scanLeDevice hides it again once a scan can run.
        mPermissionRationale = findViewById(R.id.permission_rationale);
    }

    /**
     * init bluetooth
     */
    private void initBLE() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under BLE_REQUEST_CODE.
            startActivityForResult(enableBtIntent, BLE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE:
                // With an empty result array nothing is done: no scan, and the rationale stays as
                // it was.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Same scan-then-stop pair as onRefresh, so a scan started after a grant
                        // also ends after REFRESH_TIME.
                        scanLeDevice(true);
                        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, REFRESH_TIME);
                    } else {
                        mPermissionRationale.setVisibility(View.VISIBLE);
                        Toast.makeText(this, R.string.scan_no_required_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Starts or stops the BLE scan, asking for the location permission first if needed
     * @param enable
     */
    private void scanLeDevice(boolean enable) {
        // Without coarse location, no scan is started or stopped. The first call shows the
        // rationale view. A later call, with it visible, requests the permission, and a grant
        // restarts the scan in onRequestPermissionsResult for REFRESH_TIME. Without an adapter
        // (initBLE finished the activity) nothing is scanned.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && mPermissionRationale.getVisibility() == View.GONE) {
                mPermissionRationale.setVisibility(View.VISIBLE);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
            }
        } else if (mBluetoothAdapter != null) {
            if (null != mPermissionRationale) {
                mPermissionRationale.setVisibility(View.GONE);
            }
            Log.i(TAG, "scanLeDevice:" + enable);
            // Records the last start or stop actually sent to the adapter; onDestroy reads it to
            // decide whether to stop.
            isScan = enable;
            if (enable) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * 清除ListView的数据
     */
    private void clearListView() {
        // Leaves curConnectedIndex as it is; onRefresh follows with addConnDevice, which sets it
        // to 0 when a device name is saved.
        listShow.clear();
        listDevices.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSlide(View view, int status) {
        Log.w(TAG, "onSlide  " + status);
        // when the SlideMenu item is not closed and another item is clicked, we close the formal one

        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // Only an opening slide is remembered; a closing one leaves the field pointing at the view
        // opened last.
        if (status == ConnSlideView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (ConnSlideView) view;
        }
    }

    /**
     * A plain row tap only connects: tapping the row that is already current does nothing, because
     * changeShowView is called without sendDisconnect. slideView is null until the adapter has
     * bound the row, and then the tap is ignored.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // 每一个item对应的ConnBean
        final ConnSlideView slideView = listDevices.get(position).getSlideView();
        if (null != slideView && !slideView.ismIsMoveClick() && slideView.close()) {
            //判断当前Slide view 是否处于缩小状态
            if (slideView.getScrollX() == 0 &&
                    (null == mLastSlideViewWithStatusOn ||
                            mLastSlideViewWithStatusOn.getScrollX() == 0 ||
                            mLastSlideViewWithStatusOn.getScrollX() == 360)) {
                changeShowView(position, false);
            }
        }
    }

    /**
     * A different row always goes the connect path; the current row is disconnected only when
     * sendDisconnect is true, as from the row's button through onItemClick(int).
     */
    private void changeShowView(int curIndex, boolean sendDisconnect) {
        if (curConnectedIndex == curIndex) {
            if (sendDisconnect) {
                clickSameDevice(curIndex);
            }
        } else {
            clickOtherDevice(curIndex);
        }
    }

    private void clickOtherDevice(int curIndex) {
        // curConnectedIndex of -1 passes the size check and skips resetting an old row.
        if (curIndex >= 0 && curConnectedIndex < listDevices.size() && curIndex < listDevices.size()) {
            if (curConnectedIndex != -1) {
                listDevices.get(curConnectedIndex).setConnState(ConnBean.DEVICE_DISCONNECT);
            }
            // 当前选中的设备 置为"已连接"状态
            listDevices.get(curIndex).setConnState(ConnBean.DEVICE_CONNECTED);
            // 刷新listView 变颜色
            adapter.notifyDataSetChanged();
            // mBroadCast updates the row at this index when the GATT broadcasts for this connect
            // arrive.
            curConnectedIndex = curIndex;
            String name = listDevices.get(curIndex).getName();
            String address = listDevices.get(curIndex).getAddress();
            // send broadcast
            Intent intent = new Intent(MainActivity.IMIST_ORDER_CONNECT);
            intent.putExtra("address", address);
            sendBroadcast(intent);
            // Saved so that addConnDevice lists this device first on the next refresh or start.
            saveConnDevice(name, address);
        }
    }

    /**
     * Marks the row disconnected, clears curConnectedIndex, asks for a disconnect by broadcast,
     * and saves the name with a null address, so the device is still listed first next time but
     * without an address.
     */
    private void clickSameDevice(int curIndex) {
        if (curIndex >= 0) {
            listDevices.get(curIndex).setConnState(ConnBean.DEVICE_DISCONNECT);
            curConnectedIndex = -1;
            adapter.notifyDataSetChanged();
            // Send Broadcast
            Intent intent = new Intent(MainActivity.IMIST_ORDER_DISCONNECT);
            sendBroadcast(intent);
            saveConnDevice(listDevices.get(curIndex).getName(), null);
        }
    }

    /**
     * Both keys go into one apply(); a null address reads back as null from getString's default in
     * addConnDevice.
     */
    private void saveConnDevice(String deviceName, String deviceAddress) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MainActivity.IMIST_NAME_SP, deviceName);
        edit.putString(MainActivity.IMIST_ADDRESS_SP, deviceAddress);
        edit.apply();
    }

    /**
     * The saved device is listed only when a name is stored. curConnectedIndex becomes 0, which
     * matches the new row only when the list was empty, as onRefresh ensures by clearing it first.
     */
    private void addConnDevice() {
        //首先把上一次连接的设备加入listDevices
        String deviceName = sp.getString(MainActivity.IMIST_NAME_SP, null);
        if (deviceName != null) {
            String deviceAddress = sp.getString(MainActivity.IMIST_ADDRESS_SP, null);
            curConnectedIndex = 0;
            // The address goes into listShow so the scan does not add the same device a second
            // time.
            listShow.add(deviceAddress);
            ConnBean connBean = new ConnBean();
            connBean.setName(deviceName);
            connBean.setAddress(deviceAddress);
            // The saved row is never shown as disconnected: it reads connected or connecting
            // depending on isConnected.
            if(isConnected) {
                connBean.setConnState(ConnBean.DEVICE_CONNECTED);
            } else {
                connBean.setConnState(ConnBean.DEVICE_CONNECTING);
            }
            listDevices.add(connBean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing the current row disconnects it first. Removing a row above it shifts
     * curConnectedIndex down by one; for example, current row 3 with row 1 removed becomes 2.
     */
    private void removeDevice(int curIndex) {
        if (curConnectedIndex == curIndex) {
            clickSameDevice(curIndex);
        }
        if (curConnectedIndex > curIndex) {
            curConnectedIndex--;
        }
        listDevices.remove(curIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete area of a row's slide menu. The adapter gives every row this same listener,
            // so the row index comes from the list view's getPosition.
            case R.id.right_holder:
                final int curIndex = listView.getPosition();
                // The menu is closed before the row is removed from the list.
                listView.shrinkListItem(curIndex);
                removeDevice(curIndex);
                break;
            case R.id.wake_add_cancel_ib:
                onBackPressed();
                break;
        }
    }

    /**
     * Only the current row can be renamed; mBroadCast applies an ORDER_RENAME broadcast to that
     * row and to the saved name.
     */
    private void reName(int curIndex) {
        if (curConnectedIndex == curIndex && curIndex >= 0) {
            Intent intent = new Intent(ConnActivity.this, RenameActivity.class);
            intent.putExtra("extraName", listDevices.get(curIndex).getName());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        clearListView();
        addConnDevice();
        scanLeDevice(true);
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, REFRESH_TIME);
    }

    /**
     * Created on the main thread, so REFRESH_COMPLETE runs there alongside the other list updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    scanLeDevice(false);
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BLE_REQUEST_CODE) {
            // Without Bluetooth turned on, the activity cannot scan and closes; once it is on, a
            // fresh scan starts.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                onRefresh();
            }
        }
        else if(requestCode == REQUEST_GPS_REQ_CODE) {
            // Rescans after the location settings screen closes, whatever the user chose there.
            onRefresh();
        }
    }

    @Override
    public void onItemClick(int position) {
        changeShowView(position, true);
    }

    @Override
    public void onItemRename(int curIndex) {
        if (curConnectedIndex == curIndex) {
            reName(curIndex);
        }
    }

    /**
     * Checks whether GPS or network location is enabled
     * @param context
     * @return
     */
    public final boolean isLocationEnabled(final Context context) {
        // True when either GPS or network location is on; onCreate prompts only when both are off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，GPS定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位）
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Asks the user to enable location, which BLE scanning needs
     * @param activity
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        // startActivityForResult is called on the passed activity, so the settings result returns
        // to that activity's onActivityResult with REQUEST_GPS_REQ_CODE. Cancel only closes the
        // dialog.
        final Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String action;
        String message;
        action = res.getString(R.string.scan_dialog_open_gps);
        message = res.getString(R.string.scan_dialog_msg);

        builder.setTitle(action);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface d, final int id) {
                        activity.startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_REQ_CODE);
                        d.dismiss();
                    }
                })
                .setNegativeButton(res.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface d, final int id) {
                                d.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
