/*
 * Alarm screen that the PendingIntents from AlarmController open. onCreate turns the screen on,
 * disables the keyguard, books the next firing of a repeating alarm, loops the chosen sound and
 * shows a dialog that cannot be cancelled. The sound arrives as a label and is mapped to a raw
 * resource by its index in the shared WakeSoundActivity.SOUND_ARRAY, which initMusic fills. The
 * confirm broadcast ORDER_WAKE_CONF_STR goes out once, from the OK button or from onDestroy,
 * whichever comes first. onDestroy also releases the player and turns the keyguard back on.
 */
package com.spark.tim.imistnew.control.wake.wake.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.wake.WakeBean;
import com.spark.tim.imistnew.control.wake.WakeSoundActivity;

/**
 *
 *闹铃的activity
 */
public class AlarmActivity extends Activity {
    public static final String TAG = AlarmActivity.class.getSimpleName();
    private MediaPlayer alarmMusic;
    /**
     * Same order as WakeSoundActivity.musicId, so index i plays the sound labelled SOUND_ARRAY[i].
     */
    private int[] musicId = {R.raw.bicker, R.raw.chirp, R.raw.drip, R.raw.rain, R.raw.wava, R.raw.wind, R.raw.buzzer};
    /**
     * Set once the confirm broadcast has gone out, so the OK button and onDestroy do not both send
     * it.
     */
    private boolean isAlarmConf = false;
    /**
     * Held from wakeUpAndUnlock until onDestroy re-enables it; onCreate always sets it before
     * onDestroy can run, including on the finish() path.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private final int ONE_DAY_TIME = 1000 * 60 * 60 * 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences spf = getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_MULTI_PROCESS);
        String device_name = spf.getString(MainActivity.IMIST_NAME_SP, null);
        // On an iMist06 device the alarm shows nothing unless the BLE service reports that it is
        // connected.
        if (device_name != null && device_name.contains("iMist06")) {
            // finish() does not end onCreate: the alarm below is still set again, but no sound
            // or dialog is shown.
            if (ConnBLEservice.mConnectionState != ConnBLEservice.STATE_CONNECTED) {
                finish();
            }
        }
        // Fills the labels before the comparisons below. In a process where the picker has not run
        // they would still be null, and no sound would match.
        initMusic();
        wakeUpAndUnlock(this);
        Intent intent = getIntent();
        String music = getIntent().getStringExtra("music");
        // Missing extras read as 0; a repeatData of 0 skips rescheduling.
        int alarmHour = intent.getIntExtra("alarmHour", 0);
        int alarmMinute = intent.getIntExtra("alarmMinute", 0);
        int repeatData = intent.getIntExtra("repeatData", 0);
        int clockIndex = intent.getIntExtra("clockIndex", 0);

        // clockIndex is the request code of the alarm that just fired (for a weekday alarm, the
        // first of its seven codes). Rescheduling reuses it, and FLAG_CANCEL_CURRENT replaces that
        // alarm.
        AlarmController alarm = new AlarmController(this,spf,clockIndex);
        WakeBean wakeBean = new WakeBean();
        wakeBean.setHour(alarmHour);
        wakeBean.setMinute(alarmMinute);
        wakeBean.setSound(music);
        wakeBean.setRepeatData(repeatData);
        wakeBean.setStateOn(true);

        // Only repeating alarms are booked again. moreDay true pushes the next firing past the one
        // that just went off: to tomorrow for a daily alarm, and to next week for today's weekday.
        if (repeatData != 0)
            alarm.createAlarm(wakeBean,true);
        if (isFinishing())
            return;
        Log.i(TAG, "music:" + music);
        // A null label or the no-sound label plays nothing, but the dialog is still shown.
        if (music != null && !music.equals(WakeSoundActivity.SOUND_ARRAY[7])) {
            int id = -1;
            if (music.equals(WakeSoundActivity.SOUND_ARRAY[0])) {
                id = musicId[0];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[1])) {
                id = musicId[1];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[2])) {
                id = musicId[2];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[3])) {
                id = musicId[3];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[4])) {
                id = musicId[4];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[5])) {
                id = musicId[5];
            } else if (music.equals(WakeSoundActivity.SOUND_ARRAY[6])) {
                id = musicId[6];
            }
            // The id stays -1 for a label that matches none of the seven sounds.
            if (id != -1) {
                alarmMusic = MediaPlayer.create(this, id);
                alarmMusic.setLooping(true);
                alarmMusic.start();
            }
        }

        showDialog();
    }
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getResources().getString(R.string.wake_wake_up))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the sound here; onDestroy releases the player once onBackPressed
                        // has finished the activity.
                        if (alarmMusic != null) {
                            alarmMusic.stop();
                        }
                        if (!isAlarmConf){
                            isAlarmConf = true;
                            Intent intent = new Intent(ConnBLEservice.ORDER_WAKE_CONF_STR);
                            sendBroadcast(intent);
                        }
                        onBackPressed();

                    }
                }).setCancelable(false).show();
    }


    /**
     * Turns on the screen if it's off and disables the keyguard until onDestroy.
     *
     * @param context
     */

    public void wakeUpAndUnlock(Context context) {
        // Get the KeyguardManager
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Get the KeyguardLock object
        keyguardLock = keyguardManager.newKeyguardLock("unLock");
        // This call will disable the lock screen, if set,
        // and also dismiss some keyguards.
        keyguardLock.disableKeyguard();
        // Get the PowerManager Object
        PowerManager powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on
        PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP

                        , "bright");
        // Acquire and immediately release the lock
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override
    public void onBackPressed() {
        // Stops the sound as the screen goes away; the player is released later, in onDestroy.
        super.onBackPressed();
        if (alarmMusic != null) {
            alarmMusic.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the confirm broadcast if the OK button never did, as on the finish() path in
        // onCreate.
        if (!isAlarmConf){
            isAlarmConf = true;
            Intent intent = new Intent(ConnBLEservice.ORDER_WAKE_CONF_STR);
            sendBroadcast(intent);
        }
        if (alarmMusic != null) {
            alarmMusic.stop();
            alarmMusic.release();
        }
        keyguardLock.reenableKeyguard();
    }

    /**
     * Writes the same labels as WakeSoundActivity.initUI into the shared array, taken from this
     * activity's resources.
     */
    public void initMusic() {
        Resources res = getResources();
        WakeSoundActivity.SOUND_ARRAY[0] = res.getString(R.string.wake_music_bicker); //烛火爆炸声
        WakeSoundActivity.SOUND_ARRAY[1] = res.getString(R.string.wake_music_chirp); //鸟叫声
        WakeSoundActivity.SOUND_ARRAY[2] = res.getString(R.string.wake_music_drip); //水滴声
        WakeSoundActivity.SOUND_ARRAY[3] = res.getString(R.string.wake_music_rain); //下雨声
        WakeSoundActivity.SOUND_ARRAY[4] = res.getString(R.string.wake_music_wave); //海浪声
        WakeSoundActivity.SOUND_ARRAY[5] = res.getString(R.string.wake_music_wind); //风声
        WakeSoundActivity.SOUND_ARRAY[6] = res.getString(R.string.wake_music_buzzer); //音量高
        WakeSoundActivity.SOUND_ARRAY[7] = res.getString(R.string.wake_music_none); //无
    }

}
