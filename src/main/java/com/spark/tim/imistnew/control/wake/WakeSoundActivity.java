/*
 * Lets the user pick the wake alarm sound from a list of rows, plays the picked sound on a loop as
 * a preview, and hands the picked label back to the caller. The labels live in the shared static
 * SOUND_ARRAY, which initUI fills from string resources. A pick is identified by that label text,
 * and its index lines up with musicId and with the check-mark list. Every row click runs
 * allInVisible and then setSoundStr, which hides all marks, stops the old preview, shows one mark
 * and starts the new sound. Save returns the label under SOUND_RESULT_STR.
 */
package com.spark.tim.imistnew.control.wake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.library.MyFonts_TextView;

import java.util.ArrayList;

public class WakeSoundActivity extends Activity implements View.OnClickListener {
    private LinearLayout bicker_ll;
    private LinearLayout chirp_ll;

    private LinearLayout drip_ll;
    private LinearLayout rain_ll;
    private LinearLayout wave_ll;

    private LinearLayout wind_ll;
    private LinearLayout none_ll;

    private ImageView bicker_iv;
    private ImageView chirp_iv;
    private ImageView drip_iv;
    private ImageView rain_iv;
    private ImageView wave_iv;

    private ImageView wind_iv;
    private ImageView none_iv;
    private MyFonts_TextView back_tv;
    private MyFonts_TextView save_tv;
    /**
     * Label of the current pick; every setSoundStr call sets it, even when the label is null or
     * matches no row, and Save returns it unchanged.
     */
    private String selectString;

    private static final String TAG = WakeSoundActivity.class.getSimpleName();

    /**
     * Result code that Save passes to setResult in place of RESULT_OK, so callers must check for
     * 335; Back finishes without setting a result.
     */
    public static final int SOUND_ACTIVITY_RESULT_CODE = 335;
    public static final String SOUND_RESULT_STR = "com.spark.imist.diffuser.wake.SOUND_RESULT_STR";
    private LinearLayout buzzer_ll;
    private ImageView buzzer_iv;
    private ArrayList<ImageView> list;
    /**
     * Shared by index with AlarmActivity, which fills it again in initMusic: entries 0 to 6 pair
     * with musicId at the same index, and entry 7 is the no-sound label. The elements stay null
     * until one of the two fills them in this process.
     */
    public static final String[] SOUND_ARRAY = new String[8];
    SharedPreferences spf;

    /**
     * The looping preview; at most one exists at a time, and setSoundStr sets it back to null
     * before it starts any new sound.
     */
    private MediaPlayer alarmMusic;
    /**
     * Seven entries in SOUND_ARRAY order; the no-sound label at index 7 has no entry, so picking
     * it plays nothing.
     */
    int[] musicId = {R.raw.bicker, R.raw.chirp, R.raw.drip, R.raw.rain, R.raw.wava, R.raw.wind, R.raw.buzzer};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wake_sound_activity);
        spf = getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_MULTI_PROCESS);
        // initUI must run first, because it builds list and the labels that allInVisible and
        // setSoundStr read.
        initUI();
        allInVisible();
        // Preselects the sound the caller passed in; a missing or unknown label leaves every mark
        // hidden and plays nothing.
        String sound = getIntent().getStringExtra("sound");

        setSoundStr(sound);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the looping preview so it does not keep playing after the screen
        // closes.
        if (alarmMusic != null) {
            alarmMusic.stop();
            alarmMusic.release();
        }
    }

    /**
     * Fills the labels, finds the views, and builds list in SOUND_ARRAY order, so index i of both
     * refers to the same sound.
     */
    private void initUI() {
        Resources res = getResources();
        SOUND_ARRAY[0] = res.getString(R.string.wake_music_bicker); //烛火爆炸声
        SOUND_ARRAY[1] = res.getString(R.string.wake_music_chirp); //鸟叫声
        SOUND_ARRAY[2] = res.getString(R.string.wake_music_drip); //水滴声
        SOUND_ARRAY[3] = res.getString(R.string.wake_music_rain); //下雨声
        SOUND_ARRAY[4] = res.getString(R.string.wake_music_wave); //海浪声
        SOUND_ARRAY[5] = res.getString(R.string.wake_music_wind); //风声
        SOUND_ARRAY[6] = res.getString(R.string.wake_music_buzzer); //音量高
        SOUND_ARRAY[7] = res.getString(R.string.wake_music_none); //无

        back_tv = (MyFonts_TextView) findViewById(R.id.wake_sound_back_tv);
        back_tv.setOnClickListener(this);
        save_tv = (MyFonts_TextView) findViewById(R.id.wake_sound_save_tv);
        save_tv.setOnClickListener(this);
        bicker_iv = (ImageView) findViewById(R.id.wake_sound_bicker_iv);
        chirp_iv = (ImageView) findViewById(R.id.wake_sound_chirp_iv);
        drip_iv = (ImageView) findViewById(R.id.wake_sound_drip_iv);
        rain_iv = (ImageView) findViewById(R.id.wake_sound_rain_iv);
        wave_iv = (ImageView) findViewById(R.id.wake_sound_wave_iv);
        wind_iv = (ImageView) findViewById(R.id.wake_sound_wind_iv);
        buzzer_iv = (ImageView) findViewById(R.id.wake_sound_buzzer_iv);
        none_iv = (ImageView) findViewById(R.id.wake_sound_none_iv);
        list = new ArrayList<>();
        list.add(bicker_iv);
        list.add(chirp_iv);
        list.add(drip_iv);
        list.add(rain_iv);
        list.add(wave_iv);
        list.add(wind_iv);
        list.add(buzzer_iv);
        list.add(none_iv);
        bicker_ll = (LinearLayout) findViewById(R.id.wake_sound_bicker_ll);
        bicker_ll.setOnClickListener(this);
        chirp_ll = (LinearLayout) findViewById(R.id.wake_sound_chirp_ll);
        chirp_ll.setOnClickListener(this);
        drip_ll = (LinearLayout) findViewById(R.id.wake_sound_drip_ll);
        drip_ll.setOnClickListener(this);
        rain_ll = (LinearLayout) findViewById(R.id.wake_sound_rain_ll);
        rain_ll.setOnClickListener(this);
        wave_ll = (LinearLayout) findViewById(R.id.wake_sound_wave_ll);
        wave_ll.setOnClickListener(this);
        wind_ll = (LinearLayout) findViewById(R.id.wake_sound_wind_ll);
        wind_ll.setOnClickListener(this);
        buzzer_ll = (LinearLayout) findViewById(R.id.wake_sound_buzzer_ll);
        buzzer_ll.setOnClickListener(this);
        none_ll = (LinearLayout) findViewById(R.id.wake_sound_none_ll);
        none_ll.setOnClickListener(this);

        // The buzzer row is shown only when the saved device name contains iMist06; with no saved
        // name it stays hidden.
        String device_name = spf.getString(MainActivity.IMIST_NAME_SP, null);
        if (device_name != null && device_name.contains("iMist06")) {
            buzzer_ll.setVisibility(View.VISIBLE);
        } else {
            buzzer_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.wake_sound_back_tv:
                finish();
                break;
            case R.id.wake_sound_save_tv:
                intent = new Intent();
                intent.putExtra(SOUND_RESULT_STR, selectString);
                setResult(SOUND_ACTIVITY_RESULT_CODE, intent);
                // The default onBackPressed finishes the activity, and the result set just before
                // it goes to the caller; onDestroy then stops the preview.
                onBackPressed();
                break;
            case R.id.wake_sound_bicker_ll:
                // Each row hides all marks before setSoundStr shows its own, so one mark is
                // visible after a row click.
                allInVisible();
                setSoundStr(SOUND_ARRAY[0]);
                break;
            case R.id.wake_sound_chirp_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[1]);
                break;
            case R.id.wake_sound_drip_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[2]);
                break;
            case R.id.wake_sound_rain_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[3]);
                break;
            case R.id.wake_sound_wave_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[4]);
                break;
            case R.id.wake_sound_wind_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[5]);
                break;
            case R.id.wake_sound_none_ll:
                allInVisible();
                // The none and buzzer rows map to indices 7 and 6, which differs from their order
                // in the case list.
                setSoundStr(SOUND_ARRAY[7]);
                break;
            case R.id.wake_sound_buzzer_ll:
                allInVisible();
                setSoundStr(SOUND_ARRAY[6]);
                break;
        }
    }

    /**
     * Hides every check mark; the next setSoundStr call shows the one for the new pick.
     */
    private void allInVisible() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void setSoundStr(String sound) {
        // Stops and releases the previous preview so that only one sound loops at a time.
        if (alarmMusic != null) {
            alarmMusic.stop();
            alarmMusic.release();
            alarmMusic = null;
        }
        // 0 means there is no sound to play; it stays 0 for the no-sound label and for a label
        // that matches no row.
        int selectId = 0;
        selectString = sound;
        // A null label still clears selectString, but it shows no mark and plays nothing.
        if (sound != null) {
            if (sound.equals(SOUND_ARRAY[0])) {
                bicker_iv.setVisibility(View.VISIBLE);
                selectId = musicId[0];
            } else if (sound.equals(SOUND_ARRAY[1])) {
                chirp_iv.setVisibility(View.VISIBLE);
                selectId = musicId[1];
            } else if (sound.equals(SOUND_ARRAY[2])) {
                drip_iv.setVisibility(View.VISIBLE);
                selectId = musicId[2];
            } else if (sound.equals(SOUND_ARRAY[3])) {
                rain_iv.setVisibility(View.VISIBLE);
                selectId = musicId[3];
            } else if (sound.equals(SOUND_ARRAY[4])) {
                wave_iv.setVisibility(View.VISIBLE);
                selectId = musicId[4];
            } else if (sound.equals(SOUND_ARRAY[5])) {
                wind_iv.setVisibility(View.VISIBLE);
                selectId = musicId[5];
            } else if (sound.equals(SOUND_ARRAY[6])) {
                buzzer_iv.setVisibility(View.VISIBLE);
                selectId = musicId[6];
            } else if (sound.equals(SOUND_ARRAY[7])) {
                none_iv.setVisibility(View.VISIBLE);
                selectId = 0;
            }

            // Plays the picked sound on a loop until the next pick or onDestroy stops it.
            if (selectId != 0) {
                alarmMusic = MediaPlayer.create(this, selectId);
                alarmMusic.setLooping(true);
                alarmMusic.start();
            }
        }
    }
}
