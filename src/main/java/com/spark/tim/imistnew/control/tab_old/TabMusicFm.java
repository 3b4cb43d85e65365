/*
 * Drives music playback through MusicPlayService and mirrors the system music volume. onCreateView
 * builds the controls, starts and binds the service through the application context, and registers
 * a receiver for volume changes; onDestroy undoes both the registration and the binding. Once
 * connected, the service is seeded with the device's song list if it has none. While the tab is
 * resumed a self-posting runnable polls the service every 100 ms to refresh the play button, song
 * name and album art, and the seek bar and the receiver keep the bar and the music stream volume
 * in step.
 */
package com.spark.tim.imistnew.control.tab_old;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.music.list.CharacterParser;
import com.spark.tim.imistnew.control.music.list.MusicListActivity;
import com.spark.tim.imistnew.control.music.play.MusicBean;
import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.music.play.MusicUtils;
import com.spark.tim.library.MyFonts_TextView;

import java.util.List;

public class TabMusicFm extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = TabMusicFm.class.getSimpleName();


    /**
     * The system broadcast action sent when a stream volume changes; getIntentFilter subscribes to
     * it.
     */
    private final String ANDROID_VOLUME_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private ImageButton back_ib;

    private ImageButton list_ib;
    private SeekBar voice_sb;

    private ImageButton play_ib;
    private MyFonts_TextView name_tv;
    private ImageButton pre_ib;
    private ImageButton next_ib;
    // 音乐未分类专辑图片
    private ImageView album_iv;

    private AudioManager audioManager;//声音管理类
    /**
     * Read once in initUI to set the seek bar range, so bar progress equals a volume index.
     */
    private int maxVolume;//最大值
    private int currentVolume;//当前值
    private CharacterParser characterParser;
    /**
     * Null until onServiceConnected; the poll and the playback buttons check it before use.
     */
    private MusicPlayService mService;

    Handler handler = new Handler();
    /**
     * Re-posts itself after each run, so the single post in onResume starts a loop that
     * removeCallbacks in onPause stops.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            setPlayState(mService);
            //每100ms更新一次
            handler.postDelayed(updateThread, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.ctrol_fg_music, container, false);
        initUI(view);
        bindMusic();
        //注册监听广播
        getActivity().registerReceiver(mBroadcastReceiver, getIntentFilter());
        return view;
    }

    //    需要监听的广播
    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        //监听音量加减广播
        filter.addAction(ANDROID_VOLUME_ACTION);
        return filter;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(updateThread);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(updateThread);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        //注销监听广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
        // Unbinds on the same application context bindMusic used; a different context would not
        // find this connection.
        getActivity().getApplicationContext().unbindService(mConnection);
    }

    /**
     * 绑定音乐播放服务
     */
    private void bindMusic() {
        Intent intent = new Intent(getActivity(), MusicPlayService.class);
        System.out.println("intent is null?" + (intent == null));
        // Binding goes through the application context, so it is not tied to this activity, and
        // onDestroy unbinds it. BIND_AUTO_CREATE creates the service if it is not running; it is
        // also started, so the music outlives this tab.
        getActivity().getApplicationContext().startService(intent);
        getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // 获取Binder
            mService = ((MusicPlayService.LocalBinder) service).getService();
            System.out.println("music service is null?" + (mService == null));

            mService.setContext(getActivity().getApplicationContext());

            // Only a missing or empty song list is filled, so a playlist and position already held
            // by the service survive the tab being recreated.
            if (mService.getSongs() == null || mService.getSongs().size() == 0) {
                characterParser = CharacterParser.getInstance();
                List<MusicBean> SourceDateList = MusicUtils.MusicAlbumList(getActivity(),characterParser);
                // When the device yields no songs the service is left without a list and nothing
                // plays.
                if(SourceDateList.size()>0){
                    mService.setCurrentListItme(0);
                    mService.setSongs(SourceDateList);
                    // Item 0 becomes current and its URL is passed to playMusic with false as the
                    // second argument.
                    mService.playMusic((SourceDateList.get(0)).getUrl(), false);
                }
            }
        }

        // mService is not cleared here, so it keeps its reference after a disconnect.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private void initUI(View view) {

        back_ib = (ImageButton) view.findViewById(R.id.back_bt);
        back_ib.setOnClickListener(this);

        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.music_title));


        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量

        voice_sb = (SeekBar) view.findViewById(R.id.music_voice_sb);
        // The bar spans 0 to the stream maximum, for example 0 to 15 when the music stream has 15
        // steps.
        voice_sb.setMax(maxVolume);
        voice_sb.setProgress(currentVolume);
        voice_sb.setOnSeekBarChangeListener(this);

        list_ib = (ImageButton) view.findViewById(R.id.music_list_ib);
        list_ib.setOnClickListener(this);

        play_ib = (ImageButton) view.findViewById(R.id.music_play_ib);
        play_ib.setOnClickListener(this);

        name_tv = (MyFonts_TextView) view.findViewById(R.id.music_song_name_tv);

        pre_ib = (ImageButton) view.findViewById(R.id.music_pre_ib);
        pre_ib.setOnClickListener(this);

        next_ib = (ImageButton) view.findViewById(R.id.music_next_ib);
        next_ib.setOnClickListener(this);

        album_iv = (ImageView) view.findViewById(R.id.music_riv);

    }

    /**
     * Called by the poll; the button shows pause while playing and play otherwise, then the name
     * and art are refreshed.
     */
    private void setPlayState(MusicPlayService mService) {
        if (mService != null) {
            if (mService.isPlay()) {
                play_ib.setBackgroundResource(R.drawable.mc_pause_selector);
            } else {
                play_ib.setBackgroundResource(R.drawable.mc_play_selector);
            }
            setUIChange(mService);
        }
    }

    private void setUIChange(MusicPlayService mService) {
        if (mService != null) {
            name_tv.setText(mService.getSongName());
            Bitmap bitmap = mService.getPicture();
            // With no picture from the service, the launcher icon is decoded and shown instead, on
            // every call.
            if (bitmap == null) {
                Bitmap nullBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                album_iv.setImageBitmap(nullBitmap);
            } else {
                album_iv.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * 监听音量加减，即监听系统广播
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the level differs from the bar, setProgress triggers onProgressChanged, which
            // writes the same level back to the stream.
            if (action.equals(ANDROID_VOLUME_ACTION)) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                voice_sb.setProgress(currentVolume);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_list_ib:

                Intent intent = new Intent(getActivity(),MusicListActivity.class);
                startActivity(intent);

                break;

            case R.id.music_pre_ib:
                // Until the service is bound, previous, play and next do nothing.
                if (mService == null)
                    break;
                mService.frontMusic();
                break;

            case R.id.music_play_ib:
                if (mService == null)
                    break;
                mService.pausePlay();

                // Repaints straight after toggling instead of waiting up to 100 ms for the next
                // poll.
                if (mService.isPlay()) {
                    play_ib.setBackgroundResource(R.drawable.mc_pause_selector);
                } else {
                    play_ib.setBackgroundResource(R.drawable.mc_play_selector);
                }
                break;

            case R.id.music_next_ib:
                if (mService == null)
                    break;
                mService.nextMusic();
                break;

            case R.id.back_bt:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so programmatic updates from the volume receiver also reach
        // setStreamVolume, here with FLAG_ALLOW_RINGER_MODES.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
