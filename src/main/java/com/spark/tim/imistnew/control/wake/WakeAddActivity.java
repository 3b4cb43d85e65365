/*
 * Opens from the bundle extra, falling back to the defaults of a new entry: switched on, every
 * day, 08:30, 6 minutes. Repeat, label and sound are chosen in picker activities started for
 * result; their answers overwrite the fields and showValues redraws the text views. Duration comes
 * from a seek bar. The fields hold the edited values until save builds ContentValues from them and
 * from the switches, then inserts a new row or updates the row with the given id.
 */
package com.spark.tim.imistnew.control.wake;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeService;
import com.spark.tim.switchbuttonlibrary.SwitchButton;

/**
 * Adds or edits one wake entry. The caller passes the entry in the "bundle" extra (isUpdate, id,
 * isStateOn, hour, minute, repeat, label, sound, isCycle, is5Min, isBuzzer, duration). Save writes
 * it to the wake table, sends ORDER_WAKE_UP and closes; cancel closes without saving.
 */
public class WakeAddActivity extends Activity implements View.OnClickListener {
    private static final String TAG = WakeAddActivity.class.getSimpleName();

    /** Request codes, equal to the result codes the pickers answer with. */
    public static final int REPEAT_REQUEST_CODE = 101;
    public static final int LABEL_REQUEST_CODE = 102;
    /**
     * Reuses the sound picker's own result code, so the requestCode == resultCode check in
     * onActivityResult accepts its answer.
     */
    public static final int SOUND_REQUEST_CODE = WakeSoundActivity.SOUND_ACTIVITY_RESULT_CODE;

    /**
     * Minutes used when the bundle carries no duration.
     */
    public static final int DEFAULT_DURATION = 6;
    /**
     * Upper end of the duration bar, so the bar covers 1 to 60 minutes.
     */
    private static final int MAX_DURATION = 60;

    /**
     * Indexed by bit number of the repeat mask: bit 0 is Monday through bit 6 Sunday. repeatText
     * walks this array, so its order must match the bit order.
     */
    private static final int[] DAY_NAMES = {R.string.wake_repeat_monday, R.string.wake_repeat_tuesday,
            R.string.wake_repeat_wednesday, R.string.wake_repeat_thursday, R.string.wake_repeat_friday,
            R.string.wake_repeat_saturday, R.string.wake_repeat_sunday};

    private TimePicker timePicker;
    private TextView repeat_tv, label_tv, sound_tv, duration_tv;
    private SwitchButton cycle_sb, pre5Min_sb, buzzer_sb;

    /**
     * Chooses the title and whether save updates or inserts.
     */
    private boolean isUpdate;
    /**
     * -1 when the bundle has no id; only used by save when isUpdate is true.
     */
    private int id;
    /**
     * Written back only on update; an insert always stores true.
     */
    private boolean isStateOn;
    /**
     * Day mask in the low seven bits; 0x7F means every day.
     */
    private int repeat;
    private String label;
    private String sound;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wake_add_activity);

        // With no bundle, an empty one makes every read below fall back to its default, so the
        // screen opens as a new entry.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            bundle = new Bundle();
        }
        isUpdate = bundle.getBoolean("isUpdate", false);
        id = bundle.getInt("id", -1);
        isStateOn = bundle.getBoolean("isStateOn", true);
        repeat = bundle.getInt("repeat", 0x7F);
        label = bundle.getString("label", getString(R.string.wakeup_title));
        sound = bundle.getString("sound", getString(R.string.wake_music_none));
        duration = bundle.getInt("duration", DEFAULT_DURATION);

        // initUI must run first, because showValues writes into the text views that initUI looks
        // up.
        initUI(bundle);
        showValues();
    }

    private void initUI(Bundle bundle) {
        ImageButton cancel_ib = (ImageButton) findViewById(R.id.wake_add_cancel_ib);
        cancel_ib.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.diffuser_mode_title_tv);
        title_tv.setText(isUpdate ? R.string.wake_edit_title : R.string.wake_add_title);
        TextView save_tv = (TextView) findViewById(R.id.wake_add_save_tv);
        save_tv.setOnClickListener(this);

        timePicker = (TimePicker) findViewById(R.id.wake_add_tp);
        timePicker.setIs24HourView(true);
        // Defaults 8 and 30 show 08:30 on the 24-hour picker.
        timePicker.setCurrentHour(bundle.getInt("hour", 8));
        timePicker.setCurrentMinute(bundle.getInt("minute", 30));

        findViewById(R.id.wake_add_repeat_ll).setOnClickListener(this);
        findViewById(R.id.wake_add_label_ll).setOnClickListener(this);
        findViewById(R.id.wake_add_sound_ll).setOnClickListener(this);
        repeat_tv = (TextView) findViewById(R.id.wake_add_repeat_tv);
        label_tv = (TextView) findViewById(R.id.wake_add_label_tv);
        sound_tv = (TextView) findViewById(R.id.wake_add_sound_tv);

        cycle_sb = (SwitchButton) findViewById(R.id.wake_add_cycle_sb);
        cycle_sb.setChecked(bundle.getBoolean("isCycle", false));
        pre5Min_sb = (SwitchButton) findViewById(R.id.wake_add_pre5min_sb);
        pre5Min_sb.setChecked(bundle.getBoolean("is5Min", false));
        buzzer_sb = (SwitchButton) findViewById(R.id.wake_add_buzzer_sb);
        buzzer_sb.setChecked(bundle.getBoolean("isBuzzer", false));

        duration_tv = (TextView) findViewById(R.id.wake_add_duration_tv);
        SeekBar duration_sb = (SeekBar) findViewById(R.id.wake_add_duration_sb);
        // Progress 0 to MAX_DURATION - 1 stands for 1 to MAX_DURATION. A stored value outside that
        // range is kept until the bar is moved.
        duration_sb.setMax(MAX_DURATION - 1);
        // Clamps the stored value into 1..60, then shifts it down by one: 6 gives progress 5, 0
        // gives progress 0, and 75 gives progress 59.
        duration_sb.setProgress(Math.max(1, Math.min(duration, MAX_DURATION)) - 1);
        duration_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change duration; progress 0 sets 1 minute and progress 59 sets
                // 60.
                if (fromUser) {
                    duration = progress + 1;
                    showValues();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Redraws all four text views from the fields; it runs after every change.
     */
    private void showValues() {
        repeat_tv.setText(repeatText(repeat));
        label_tv.setText(label);
        sound_tv.setText(sound);
        // The number is followed by the R.string.mins text, so 6 shows as "6" plus that unit.
        duration_tv.setText(duration + getString(R.string.mins));
    }

    /**
     * "Every day" for all seven bits, "Once" for none, else the chosen day names, Monday (bit 0)
     * first.
     */
    private String repeatText(int repeatData) {
        // Only the low seven bits count; for example, 0xFF also gives "Every day".
        if ((repeatData & 0x7F) == 0x7F) {
            return getString(R.string.wake_repeat_every_day);
        }
        StringBuilder sb = new StringBuilder();
        // Bits above 6 are never read. For example, 0x05 (bits 0 and 2) gives Monday then
        // Wednesday, joined by ", ".
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (((repeatData >> i) & 1) == 1) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(getString(DAY_NAMES[i]));
            }
        }
        // A mask with none of the seven bits set, such as 0, shows as "Once".
        return sb.length() == 0 ? getString(R.string.wake_repeat_once) : sb.toString();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.wake_add_cancel_ib:
                finish();
                break;
            case R.id.wake_add_save_tv:
                // Saves first, then broadcasts ORDER_WAKE_UP, then closes. The broadcast and the
                // close happen whether or not the write succeeded, because save reports nothing
                // back.
                save();
                sendBroadcast(new Intent(ConnBLEservice.ORDER_WAKE_UP));
                finish();
                break;
            case R.id.wake_add_repeat_ll:
                intent = new Intent(this, WakeRepeatActivity.class);
                intent.putExtra("repeat", repeat);
                startActivityForResult(intent, REPEAT_REQUEST_CODE);
                break;
            case R.id.wake_add_label_ll:
                intent = new Intent(this, WakeLabelDialogActivity.class);
                intent.putExtra("lable", label);
                startActivityForResult(intent, LABEL_REQUEST_CODE);
                break;
            case R.id.wake_add_sound_ll:
                intent = new Intent(this, WakeSoundActivity.class);
                intent.putExtra("sound", sound);
                startActivityForResult(intent, SOUND_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickers answer with their own result codes; back or cancel gives RESULT_CANCELED.
        if (data == null || requestCode != resultCode) {
            return;
        }
        if (requestCode == REPEAT_REQUEST_CODE) {
            // A missing extra keeps the current mask.
            repeat = data.getIntExtra(WakeRepeatActivity.SET_RESULT_STR, repeat);
        } else if (requestCode == LABEL_REQUEST_CODE) {
            String newLabel = data.getStringExtra(WakeLabelDialogActivity.SET_LABEL_RESULT_STR);
            // A null answer keeps the previous label; the same holds for sound below.
            if (newLabel != null) {
                label = newLabel;
            }
        } else if (requestCode == SOUND_REQUEST_CODE) {
            String newSound = data.getStringExtra(WakeSoundActivity.SOUND_RESULT_STR);
            if (newSound != null) {
                sound = newSound;
            }
        }
        // Redraws after any accepted answer.
        showValues();
    }

    /**
     * The same columns MyOnCheckedChanged writes, plus duration. A new entry is stored switched on;
     * an edited one keeps its state and is matched by its id.
     */
    private void save() {
        // Commits a value typed into the picker's fields.
        timePicker.clearFocus();
        ContentValues values = new ContentValues();
        // Every entry is stored under the fixed user id "User".
        values.put("userid", "User");
        // Hour runs from 0 to 23 because the picker is in 24-hour view.
        values.put("hour", timePicker.getCurrentHour());
        values.put("minute", timePicker.getCurrentMinute());
        values.put("repeatData", repeat);
        values.put("label", label);
        values.put("sound", sound);
        values.put("isCycle", cycle_sb.isChecked());
        values.put("isPre5Min", pre5Min_sb.isChecked());
        values.put("isBuzzer", buzzer_sb.isChecked());
        values.put("duration", duration);
        WakeService wakeDao = new WakeDao(this);
        boolean isSuccess;
        if (isUpdate) {
            values.put("isStateOn", isStateOn);
            // Only the row whose id matches the one from the bundle is updated.
            isSuccess = wakeDao.updateOneWake(values, "id=?", new String[]{String.valueOf(id)});
        } else {
            values.put("isStateOn", true);
            isSuccess = wakeDao.insertOneWake(values);
        }
        // The outcome is only logged; a failed write does not stop onClick from broadcasting and
        // closing.
        Log.i(TAG, "wake save is successful?" + isSuccess);
    }
}
