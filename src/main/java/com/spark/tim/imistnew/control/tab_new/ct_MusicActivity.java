/*
 * Shows a music player screen that drives a bound playback service and keeps its display in step
 * with that service, the system music volume and the Bluetooth link state. On create it starts and
 * binds the service; once connected, a worker thread loads the song list if the service has none
 * and passes it to a main-thread handler, which installs the list and plays the first track. While
 * resumed, a runnable polls the service every 100 ms to refresh the play button, title and
 * artwork, and a background Bluetooth check picks which speaker icon is highlighted. A receiver
 * registered for the screen's whole lifetime updates the volume bar and connection button, and the
 * speaker icons broadcast the chosen output to the connection service.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.tutorial.TutorialActivity;
import com.spark.tim.imistnew.conn.ConnActivity;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.music.list.CharacterParser;
import com.spark.tim.imistnew.control.music.list.MusicListActivity;
import com.spark.tim.imistnew.control.music.play.MusicBean;
import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.music.play.MusicUtils;
import com.spark.tim.library.MyFonts_TextView;

import java.util.List;
import java.util.Set;

public class ct_MusicActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = ct_MusicActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it; only the receiver writes it, while onResume reads the
     * flag on MainActivity instead.
     */
    public static boolean isConnected = false;
    private MyFonts_TextView name_tv;
    private ImageButton play_ib, pre_ib, next_ib, list_ib, back_ib,
            ctrol_ble_ib;
    private SeekBar voice_sb;
    private AudioManager audioManager;
    /**
     * The seek bar's maximum is maxVolume, so one step of bar progress is one step of music stream
     * volume.
     */
    private int maxVolume, currentVolume;
    private MusicPlayService mService;
    private ImageView album_iv;
    private ImageView phone_music_iv, device_music_iv;
    private final String ANDROID_VOLUME_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    Handler handler = new Handler();
    private CharacterParser characterParser;
    /**
     * Reposts itself every 100 ms, so once posted it keeps running until removed; onResume posts
     * it and onPause removes it, which keeps a single chain alive as long as the two calls pair
     * up.
     */
    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            setPlayState(mService);
            handler.postDelayed(updateThread, 100);

        }
    };
    /**
     * Created on the main thread, so it runs there; it receives the loaded list in msg.obj. The
     * position is reset to the first item before the list is installed, then that item's URL is
     * played. The sender only sends a non-empty list, so get(0) has an item.
     */
    Handler musicHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<MusicBean> musicList = (List<MusicBean>) msg.obj;
            mService.setCurrentListItme(0);
            mService.setSongs(musicList);
            mService.playMusic(musicList.get(0).getUrl(), false);
        }
    };

    /**
     * Opened in onCreate and read in onResume for the saved device name.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrol_fg_music);
        // Only shows a toast when storage read access is not granted; it does not request the
        // permission, and the song loader depends on that access.
        checkStoragePermission();
        initUI();
        sp = this.getSharedPreferences(MainActivity.SHARE_PRE_STR,
                MODE_MULTI_PROCESS);
        // The service is bound through the application context, not this activity, and unbound
        // in onDestroy. It is also started, so the music outlives this screen.
        bindMusic();
        // Registered here and unregistered in onDestroy, so it also receives while the screen is
        // paused or stopped.
        registerReceiver(mBroadcastReceiver, getIntentFilter());

    }

    /**
     * Each action added here must also be handled in mBroadcastReceiver, and the receiver only
     * gets actions listed here.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANDROID_VOLUME_ACTION);
        filter.addAction(ConnBLEservice.ACTION_GATT_DISCONNECTED);
        filter.addAction(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED);
        return filter;

    }


    @Override
    public void onResume() {
        super.onResume();
        handler.post(updateThread);
        changeBLEState(MainActivity.isConnected);
        // A null or non-matching saved name hides both speaker icons; they are shown only when the
        // name contains the model marker.
        String name = sp.getString(MainActivity.IMIST_NAME_SP, null);
        if (name != null && name.contains("iMist06")) {
            phone_music_iv.setVisibility(View.VISIBLE);
            device_music_iv.setVisibility(View.VISIBLE);
        } else {
            phone_music_iv.setVisibility(View.GONE);
            device_music_iv.setVisibility(View.GONE);
        }
        // The Bluetooth check runs off the main thread; scanBuletooth sets audioConnect before
        // returning, so the runnable posted to mHandler sees the result and updates the icons on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                peidui = scanBuletooth();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (audioConnect) {
                            // 选中设备扬声器
                            phone_music_iv
                                    .setImageResource(R.mipmap.phone_music_off);
                            device_music_iv
                                    .setImageResource(R.mipmap.device_music_on);
                        } else {
                            // 选中手机扬声器
                            phone_music_iv
                                    .setImageResource(R.mipmap.phone_music_on);
                            device_music_iv
                                    .setImageResource(R.mipmap.device_music_off);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling chain, so the views are not refreshed while the screen is hidden.
        handler.removeCallbacks(updateThread);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Unbinding uses the application context because binding did; the service keeps running
        // afterwards because it was also started.
        unregisterReceiver(mBroadcastReceiver);
        getApplicationContext().unbindService(mConnection);

    }

    /**
     * The parameter shadows the static field of the same name.
     */
    private void changeBLEState(boolean isConnected) {
        if (isConnected) {
            ctrol_ble_ib.setBackgroundResource(R.drawable.main_ble_on_selector);
        } else {
            ctrol_ble_ib
                    .setBackgroundResource(R.drawable.main_ble_off_selector);
        }
    }

    private void bindMusic() {
        Intent intent = new Intent(this, MusicPlayService.class);
        // Starting before binding keeps the service alive after onDestroy unbinds.
        getApplicationContext().startService(intent);
        getApplicationContext().bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    // 初始化界面
    private void initUI() {

        back_ib = (ImageButton) findViewById(R.id.back_bt);
        back_ib.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.music_title));
        ctrol_ble_ib = (ImageButton) findViewById(R.id.ctrol_ble_ib);
        ctrol_ble_ib.setOnClickListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read once here; later changes reach the bar through the volume broadcast.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        voice_sb = (SeekBar) findViewById(R.id.music_voice_sb);
        voice_sb.setMax(maxVolume);
        voice_sb.setProgress(currentVolume);
        // The listener is attached after setProgress, so the initial value does not call
        // onProgressChanged and write the volume back.
        voice_sb.setOnSeekBarChangeListener(this);

        list_ib = (ImageButton) findViewById(R.id.music_list_ib);
        list_ib.setOnClickListener(this);
        play_ib = (ImageButton) findViewById(R.id.music_play_ib);
        play_ib.setOnClickListener(this);

        name_tv = (MyFonts_TextView) findViewById(R.id.music_song_name_tv);
        pre_ib = (ImageButton) findViewById(R.id.music_pre_ib);
        pre_ib.setOnClickListener(this);

        next_ib = (ImageButton) findViewById(R.id.music_next_ib);
        next_ib.setOnClickListener(this);

        album_iv = (ImageView) findViewById(R.id.music_riv);

        phone_music_iv = (ImageView) findViewById(R.id.phone_music_iv);
        device_music_iv = (ImageView) findViewById(R.id.device_music_iv);

        phone_music_iv.setOnClickListener(this);
        device_music_iv.setOnClickListener(this);
        Bitmap bitmapBg = TutorialActivity.readBitMap(this,
                R.mipmap.control_title_bg);
        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        title_rl.setBackground(new BitmapDrawable(bitmapBg));

    }

    /**
     * 设置播放状态
     *
     * @param service
     */
    private void setPlayState(MusicPlayService service) {
        // mService is null until onServiceConnected runs, so polls before that change nothing.
        if (service != null) {
            if (service.isPlay()) {
                play_ib.setBackgroundResource(R.drawable.mc_pause_selector);
            } else {
                play_ib.setBackgroundResource(R.drawable.mc_play_selector);
            }
            setUIChange(service);
        }

    }

    private void setUIChange(MusicPlayService service) {
        if (service != null) {
            // A null song name shows the loading text; a null picture shows a default icon,
            // decoded from resources again on each such call, every 100 ms while polling.
            if (service.getSongName() == null) {
                name_tv.setText(R.string.loading_music);
            } else {
                name_tv.setText(service.getSongName());
            }
            Bitmap bitmap = service.getPicture();
            if (bitmap == null) {
                Bitmap nullBitmap = BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_big_new);
                album_iv.setImageBitmap(nullBitmap);
            } else {
                album_iv.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                onBackPressed();
                break;
            case R.id.ctrol_ble_ib:
                Intent intent = new Intent(this, ConnActivity.class);
                startActivity(intent);
                break;
            case R.id.music_list_ib:
                intent = new Intent(this, MusicListActivity.class);
                startActivity(intent);
                break;
            case R.id.music_play_ib:
                // Until the service is bound, play, previous and next do nothing.
                if (mService == null)
                    break;
                // The icon is set from isPlay read after the call, so it shows whatever state
                // pausePlay leaves without waiting for the next poll.
                mService.pausePlay();
                if (mService.isPlay()) {
                    play_ib.setBackgroundResource(R.drawable.mc_pause_selector);
                } else {
                    play_ib.setBackgroundResource(R.drawable.mc_play_selector);
                }
                break;
            case R.id.music_pre_ib:
                if (mService == null)
                    break;
                mService.frontMusic();
                break;
            case R.id.music_next_ib:
                if (mService == null)
                    break;
                mService.nextMusic();
                break;
            case R.id.phone_music_iv:
                // Extra value 0 selects the phone speaker and 1 the device; the icons change at
                // once, without any reply from the receiving side.
                intent = new Intent(ConnBLEservice.UPDATE_SPEAKER_STATE);
                intent.putExtra(ConnBLEservice.SPEAKER_STATE, 0);
                sendBroadcast(intent);
                phone_music_iv.setImageResource(R.mipmap.phone_music_on);
                device_music_iv.setImageResource(R.mipmap.device_music_off);
                break;
            case R.id.device_music_iv:
                intent = new Intent(ConnBLEservice.UPDATE_SPEAKER_STATE);
                intent.putExtra(ConnBLEservice.SPEAKER_STATE, 1);
                sendBroadcast(intent);
                // peidui comes from the last onResume check; if no matching bonded device was
                // found, the system Bluetooth settings open, and pairing done there is seen when
                // onResume runs again on return.
                if (!peidui) {
                    openBluetoothSetting();
                }
                phone_music_iv.setImageResource(R.mipmap.phone_music_off);
                device_music_iv.setImageResource(R.mipmap.device_music_on);
                break;
        }

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            // The cast only works for the in-process binder that MusicPlayService returns.
            mService = ((MusicPlayService.LocalBinder) localBinder).getService();
            mService.setContext(getApplicationContext());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Songs are loaded only when the service has none, so re-entering the screen
                    // keeps the existing queue and position.
                    if (mService.getSongs() == null
                            || mService.getSongs().size() == 0) {
                        characterParser = CharacterParser.getInstance();
                        List<MusicBean> SourceDateList = null;
                        try {
                            SourceDateList = MusicUtils.MusicAlbumList(
                                    ct_MusicActivity.this, characterParser);

                        } catch (Exception e) {
                            // On failure the list stays null and nothing is sent; the permission
                            // toast is shown on the UI thread because this is a worker thread.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkStoragePermission();
                                }
                            });

                        }
                        if (SourceDateList != null && SourceDateList.size() > 0) {
                            // Handing the list to musicHandler moves the service calls back onto
                            // the main thread.
                            Message message = new Message();
                            message.obj = SourceDateList;
                            musicHandler.sendMessage(message);

                        }

                    }


                }
            }).start();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ANDROID_VOLUME_ACTION)) {
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                // setProgress calls onProgressChanged when the value changes, which writes the
                // same level back to the stream.
                voice_sb.setProgress(currentVolume);
            } else if (action
                    .equals(ConnBLEservice.ACTION_GATT_DISCONNECTED)) {
                // Link loss sets the static flag false and service discovery sets it true; the
                // button background follows.
                isConnected = false;
                changeBLEState(isConnected);
            } else if (action
                    .equals(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED)) {
                isConnected = true;
                changeBLEState(isConnected);
            }

        }
    };

    // 设备音频是否已连接
    boolean audioConnect = false;
    // Whether this screen has already asked to enable Bluetooth.
    private boolean enableAsked = false;

    /**
     * Returns true when a bonded device whose name contains the expected text exists, and then
     * sets audioConnect from the headset profile state. For example, a matching device with the
     * headset profile connected gives true and audioConnect true; disconnected gives true and
     * false. With no adapter, no bonded devices or no match it returns false and leaves
     * audioConnect unchanged. It runs on the worker thread started in onResume.
     */
    public boolean scanBuletooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            return false;
        }

        // This only asks to enable Bluetooth, once per screen so that a refusal is not asked
        // again on every resume, and does not wait. While the adapter is off, getBondedDevices
        // returns an empty set, so the scan returns false.
        if (!adapter.isEnabled() && !enableAsked) {
            enableAsked = true;
            // 蓝牙没有打开，弹出打开对话框
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        }
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        // An empty bonded set returns false before the loop.
        if (devices.size() <= 0)
            return false;

        for (BluetoothDevice device : devices) {

            // Each bonded device is logged at error level while searching.
            Log.e(TAG, "address:" + device.getAddress());
            Log.e(TAG, "name:" + device.getName());
            Log.e(TAG, "Uuids:" + device.getUuids());
            Log.e(TAG, "Type:" + device.getType());
            Log.e(TAG, "device:" + device.toString());
            Log.e(TAG,
                    "\u84dd\u7259\u7c7b\u578b:"
                            + device.getBluetoothClass()
                            .getMajorDeviceClass());

            // The first matching device decides the result; later devices are not checked.
            if (device.getName() != null && device.getName().contains("Music Spa")) {
                // This is the adapter-wide headset profile state, not the state of the matched
                // device.
                int headset_connectType = adapter
                        .getProfileConnectionState(BluetoothProfile.HEADSET); // 连接状态:耳机已经连上设备
                if (headset_connectType == BluetoothProfile.STATE_CONNECTED) {
                    audioConnect = true;
                    return true;
                }
                audioConnect = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Created on the main thread, so runnables posted from the Bluetooth check run there.
     */
    Handler mHandler = new Handler();
    /**
     * Set by the onResume check and read when the device speaker icon is clicked.
     */
    boolean peidui = false;

    // 打开手机蓝牙设置界面
    public void openBluetoothSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK opens settings as a separate task; if no activity handles the
        // action, the error is only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every change, from the user or from code, is written to the music stream, since fromUser is
     * not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // 系统直接调节了声音大小
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void checkStoragePermission() {
        // Below API 23 the permission is granted at install time, so the check only applies from M
        // onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.music_require_granted), Toast.LENGTH_SHORT).show();
        }
    }

    private static final int REQUEST_STORE_REQ_CODE = 51;
}
