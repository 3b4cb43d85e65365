/*
 * Shows six automatic-mode tiles and sends the chosen mode to the BLE service by broadcast.
 * Tapping a tile that is already selected clears it, stores "no mode" and broadcasts a pause.
 * Tapping any other tile either applies it at once, if its "don't show" preference is set, or
 * opens DialogAutoActivity and applies whatever mode comes back as the result code. preSelectMode
 * holds the tile that is currently lit, and resetItemView plus one changeXxx(true) call keep at
 * most one tile highlighted. A registered receiver tracks connection state for the BLE button and
 * clears the selection when a manual mode is applied elsewhere.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.tutorial.TutorialActivity;
import com.spark.tim.imistnew.conn.ConnActivity;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.dialog.DialogAutoActivity;

public class ct_AutoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ct_AutoActivity.class.getSimpleName();

    /**
     * Shared-preferences key for the saved automatic mode. It holds a mode number from 0 to 5, or
     * MODE_NOT_SELECT (-1) when no mode is active; sendPauseMode writes -1 here and
     * changeViewState reads it.
     */
    public static final String AUTO_PRESET_MODE_STR = "com.spark.tim.imistnew.control.tab_new.AUTO_PRESET_MODE_STR";

    /**
     * Request code for DialogAutoActivity, checked in onActivityResult before its result code is
     * treated as a mode.
     */
    private final int DIALOG_REQUEST_CODE = 11;
    private final int MODE_NOT_SELECT = -1;
    /**
     * Each mode number is used three ways: as the value put into ModeBean, as the dialog's result
     * code, and as the suffix of that mode's "don't show" preference key. The order is not the
     * tile order; for example, sleep is 1 and energization is 2.
     */
    public final int MODE_RELAXATION = 0, MODE_ENERGIZATION = 2, MODE_SLEEP = 1, MODE_CONCENTRATION = 4, MODE_MEDITATION = 3, MODE_SENSUALITY = 5;
    /**
     * Static flag written by mBroadCast on connect and disconnect broadcasts; onResume reads
     * MainActivity.isConnected instead of this field.
     */
    public static boolean isConnected;
    /**
     * 当前操作的模式，非手动设置保存的自动模式
     */
    private int preSelectMode = MODE_NOT_SELECT;
    /**
     * BLE status button: its background shows the connection state, and tapping it opens
     * ConnActivity.
     */
    private ImageButton ctrol_ble_ib;
    /**
     * 放松
     */
    private LinearLayout auto_relax_ll;
    private ImageView auto_relax_iv;
    /**
     * 充电
     */
    private LinearLayout auto_energy_ll;
    private ImageView auto_energy_iv;
    /**
     * 睡眠
     */
    private LinearLayout auto_sleep_ll;
    private ImageView auto_sleep_iv;
    /**
     * 冥想
     */
    private LinearLayout auto_meditate_ll;
    private ImageView auto_meditate_iv;
    /**
     * 专注
     */
    private LinearLayout auto_concentr_ll;
    private ImageView auto_concentr_iv;
    /**
     * 性感
     */
    private LinearLayout auto_sex_ll;
    private ImageView auto_sex_iv;
    /**
     * Preferences file shared with MainActivity. It must be assigned before changeViewState runs,
     * because that method and the click handlers read it.
     */
    public SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.ctrol_fg_auto);
        // Views are bound first because changeViewState may call the changeXxx methods, which use
        // these fields.
        initUI();
        // Registered before changeViewState so this screen hears its own ORDER_MODE_SET broadcast;
        // the receiver ignores it because that intent carries no isManualSet extra.
        this.registerReceiver(mBroadCast, getIntentFilter());
        spf = this.getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_MULTI_PROCESS);
        // Restores the saved automatic mode only after spf exists, since changeViewState reads it.
        changeViewState(ControlNewActivity.firstMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshes the BLE icon on each return to the screen, so a connection change made in
        // ConnActivity is shown.
        changeBLEState(MainActivity.isConnected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; the receiver stays active for the whole
        // life of the activity.
        this.unregisterReceiver(mBroadCast);
    }

    /**
     * 恢复保存的自动模式
     */
    private void changeViewState(int firstMode) {
        // Nothing happens unless an automatic mode was saved. Example: saved auto mode 3 and
        // manual preset -1 means meditation is lit, stored as preSelectMode and sent again to the
        // device.
        int autoPreMode = spf.getInt(AUTO_PRESET_MODE_STR, MODE_NOT_SELECT);
        if (autoPreMode != MODE_NOT_SELECT) {//自动模式有记录
            int manualPreMode = spf.getInt(ct_ManualActivity.MANUAL_PRESET_MODE_STR, MODE_NOT_SELECT);
            // The saved automatic mode wins when the control screen was opened in AUTO_MODE, or
            // when no manual preset is stored. Otherwise the manual preset takes priority and
            // every tile stays unlit.
            if (firstMode == ControlNewActivity.AUTO_MODE || manualPreMode == MODE_NOT_SELECT) {
                preSelectMode = autoPreMode;
                // Re-sends the mode so the device matches the highlighted tile; sendMode also sets
                // preSelectMode again.
                sendMode(autoPreMode);
                switch (autoPreMode) {
                    case MODE_RELAXATION:
                        changeRelaxView(true);
                        break;
                    case MODE_SLEEP:
                        changeSleep(true);
                        break;
                    case MODE_ENERGIZATION:
                        changeEnergy(true);
                        break;
                    case MODE_MEDITATION:
                        changeMedita(true);
                        break;
                    case MODE_CONCENTRATION:
                        changeConcentra(true);
                        break;
                    case MODE_SENSUALITY:
                        changeSex(true);
                        break;
                }
            }
        }
    }

    /**
     * Covers the two connection events and mode-set orders from any sender, including this
     * activity and the manual screen.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnBLEservice.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(ConnBLEservice.ORDER_MODE_SET);
        return mFilter;
    }

    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnBLEservice.ACTION_GATT_DISCONNECTED)) {
                isConnected = false;
                changeBLEState(isConnected);
            } else if (action.equals(ConnBLEservice.ACTION_GATT_SERVICES_DISCOVERED)) {
                isConnected = true;
                changeBLEState(isConnected);
            } else if (action.equals(ConnBLEservice.ORDER_MODE_SET)) {
                // Only a mode applied from the manual screen clears the automatic selection; this
                // screen's own broadcasts set isAutoSet instead, so they fall through here
                // unchanged.
                boolean isManualSet = intent.getBooleanExtra("isManualSet", false);
                if(isManualSet){
                    preSelectMode = MODE_NOT_SELECT;
                    resetItemView();
                }
            }
        }
    };

    /**
     * Picks the on or off selector for the BLE button; the selector itself decides how pressed
     * states look.
     */
    private void changeBLEState(boolean isConnected) {
        if (isConnected) {
            ctrol_ble_ib.setBackgroundResource(R.drawable.main_ble_on_selector);
        } else {
            ctrol_ble_ib.setBackgroundResource(R.drawable.main_ble_off_selector);
        }
    }

    /**
     * activity或者fragment的UI初始化
     */
    private void initUI() {
        // Each tile's LinearLayout receives the clicks, and its ImageView child is swapped between
        // the plain and highlighted icon.
        findViewById(R.id.back_bt).setOnClickListener(this);
        TextView title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.auto_title));
        ctrol_ble_ib = (ImageButton) findViewById(R.id.ctrol_ble_ib);
        ctrol_ble_ib.setOnClickListener(this);
        auto_relax_ll = (LinearLayout) findViewById(R.id.auto_relax_ll);
        auto_relax_ll.setOnClickListener(this);
        auto_energy_ll = (LinearLayout) findViewById(R.id.auto_energy_ll);
        auto_energy_ll.setOnClickListener(this);
        auto_sleep_ll = (LinearLayout) findViewById(R.id.auto_sleep_ll);
        auto_sleep_ll.setOnClickListener(this);
        auto_concentr_ll = (LinearLayout) findViewById(R.id.auto_concentr_ll);
        auto_concentr_ll.setOnClickListener(this);
        auto_meditate_ll = (LinearLayout) findViewById(R.id.auto_meditate_ll);
        auto_meditate_ll.setOnClickListener(this);
        auto_sex_ll = (LinearLayout) findViewById(R.id.auto_sex_ll);
        auto_sex_ll.setOnClickListener(this);
        auto_relax_iv = (ImageView) findViewById(R.id.auto_relax_iv);
        auto_energy_iv = (ImageView) findViewById(R.id.auto_energy_iv);
        auto_sleep_iv = (ImageView) findViewById(R.id.auto_sleep_iv);
        auto_concentr_iv = (ImageView) findViewById(R.id.auto_concentr_iv);
        auto_meditate_iv = (ImageView) findViewById(R.id.auto_meditate_iv);
        auto_sex_iv = (ImageView) findViewById(R.id.auto_sex_iv);
        // The title bar background is decoded from a mipmap with TutorialActivity.readBitMap and
        // set as a BitmapDrawable.
        Bitmap bitmapBg = TutorialActivity.readBitMap(this, R.mipmap.control_title_bg);
        RelativeLayout title_rl = (RelativeLayout)findViewById(R.id.title_rl);
        title_rl.setBackground(new BitmapDrawable(bitmapBg));
    }

    /**
     * Shared pattern for all six click handlers: a second tap on the lit tile turns the mode off;
     * any other tap applies the mode directly or asks the dialog first. In the dialog path nothing
     * changes until onActivityResult.
     */
    private void clickRelax() {
        if (preSelectMode == MODE_RELAXATION) {
            preSelectMode = MODE_NOT_SELECT;
            changeRelaxView(false);
            sendPauseMode();
        } else {
            // Key is the dialog's prefix followed by the mode number (0 here), so each mode has
            // its own "don't show again" flag; it defaults to false, which means the dialog is
            // shown.
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_RELAXATION, false);
            if (isDontShow) {
                // Clears any other lit tile before highlighting this one, so only one tile is ever
                // on.
                resetItemView();
                changeRelaxView(true);
                sendMode(MODE_RELAXATION);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_RELAXATION);
                // The result arrives in onActivityResult with DIALOG_REQUEST_CODE, and the chosen
                // mode comes back as the result code.
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    private void clickEnergy() {
        if (preSelectMode == MODE_ENERGIZATION) { //当前预设模式和选中模式相同，点击后关闭
            preSelectMode = MODE_NOT_SELECT;
            changeEnergy(false);
            // Clears both the saved preference and the device mode; preSelectMode was reset just
            // above, so the next tap on this tile starts a new selection.
            sendPauseMode();
        } else {
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_ENERGIZATION, false);
            if (isDontShow) {
                resetItemView();
                changeEnergy(true);
                sendMode(MODE_ENERGIZATION);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_ENERGIZATION);
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    private void clickSleep() {
        if (preSelectMode == MODE_SLEEP) {
            preSelectMode = MODE_NOT_SELECT;
            changeSleep(false);
            sendPauseMode();
        } else {
            // Same key scheme as above, with suffix MODE_SLEEP (1).
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_SLEEP, false);
            if (isDontShow) {
                resetItemView();
                changeSleep(true);
                sendMode(MODE_SLEEP);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_SLEEP);
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    private void clickContrate() {
        if (preSelectMode == MODE_CONCENTRATION) {
            preSelectMode = MODE_NOT_SELECT;
            changeConcentra(false);
            sendPauseMode();
        } else {
            // Suffix MODE_CONCENTRATION (4); the tile's view ids use the "concentr" spelling.
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_CONCENTRATION, false);
            if (isDontShow) {
                resetItemView();
                changeConcentra(true);
                sendMode(MODE_CONCENTRATION);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_CONCENTRATION);
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    private void clickMeditate() {
        if (preSelectMode == MODE_MEDITATION) {
            preSelectMode = MODE_NOT_SELECT;
            changeMedita(false);
            sendPauseMode();
        } else {
            // Suffix MODE_MEDITATION (3).
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_MEDITATION, false);
            if (isDontShow) {
                resetItemView();
                changeMedita(true);
                sendMode(MODE_MEDITATION);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_MEDITATION);
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    private void clickSex() {
        if (preSelectMode == MODE_SENSUALITY) {
            preSelectMode = MODE_NOT_SELECT;
            changeSex(false);
            sendPauseMode();
        } else {
            // Suffix MODE_SENSUALITY (5).
            boolean isDontShow = spf.getBoolean(DialogAutoActivity.MODE_DONT_SHOW_SPF + MODE_SENSUALITY, false);
            if (isDontShow) {
                resetItemView();
                changeSex(true);
                sendMode(MODE_SENSUALITY);
            } else {
                Intent intent = new Intent(this, DialogAutoActivity.class);
                intent.putExtra("curMode", MODE_SENSUALITY);
                startActivityForResult(intent, DIALOG_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each tile's click to its own handler; the back button and the BLE button are
        // handled inline.
        switch (v.getId()) {
            case R.id.auto_relax_ll:
                clickRelax();
                break;
            case R.id.auto_energy_ll:
                clickEnergy();
                break;
            case R.id.auto_sleep_ll:
                clickSleep();
                break;
            case R.id.auto_concentr_ll:
                clickContrate();
                break;
            case R.id.auto_meditate_ll:
                clickMeditate();
                break;
            case R.id.auto_sex_ll:
                clickSex();
                break;
            case R.id.back_bt:
                onBackPressed();
                break;
            case R.id.ctrol_ble_ib://连接设备
                // Opens the connection screen; the BLE icon is refreshed in onResume when the user
                // comes back.
                Intent intent_conn = new Intent(this, ConnActivity.class);
                startActivity(intent_conn);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "resultCode:" + resultCode+"  requestCode:"+requestCode);
        // The dialog reports its choice through the result code, which carries one of the six mode
        // numbers (0 to 5). MODE_NOT_SELECT means the dialog was closed without a choice, and
        // the current highlight and device state are left as they are.
        if (resultCode == MODE_NOT_SELECT) {
            return;
        } else if (requestCode == DIALOG_REQUEST_CODE) {
            // Unlights every tile first, because the dialog may return a mode different from the
            // one currently selected.
            resetItemView();
            switch (resultCode) {
                case MODE_RELAXATION:
                    changeRelaxView(true);
                    break;
                case MODE_SLEEP:
                    changeSleep(true);
                    break;
                case MODE_ENERGIZATION:
                    changeEnergy(true);
                    break;
                case MODE_MEDITATION:
                    changeMedita(true);
                    break;
                case MODE_CONCENTRATION:
                    changeConcentra(true);
                    break;
                case MODE_SENSUALITY:
                    changeSex(true);
                    break;
            }
            // Sent after the highlight change; sendMode also sets preSelectMode, so a later tap on
            // the same tile turns it off.
            sendMode(resultCode);
        }
    }

    /**
     * Pause path: stores MODE_NOT_SELECT so changeViewState restores nothing on the next create,
     * then broadcasts the pause order to the BLE service.
     */
    private void sendPauseMode() {
        spf.edit().putInt(AUTO_PRESET_MODE_STR, MODE_NOT_SELECT).apply();
        Intent intent = new Intent(ConnBLEservice.ORDER_PLAUSE_ACTION);
        this.sendBroadcast(intent);
    }

    /**
     * Builds a ModeBean for the mode number, using resources for its settings. It wraps the bean
     * in a Bundle under MODE_BEAN_SEND_STR and broadcasts ORDER_MODE_SET. preSelectMode is updated
     * first, so the lit tile and the tracked mode stay in step.
     */
    private void sendMode(int mode) {
        preSelectMode = mode;
        ModeBean modeBean = new ModeBean();
        modeBean.setMode(mode, getResources());
        Intent intent = new Intent(ConnBLEservice.ORDER_MODE_SET);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, modeBean);
        intent.putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle);
        // Marks the order as coming from the automatic screen; mBroadCast looks only at
        // isManualSet, so this broadcast does not clear its own selection.
        intent.putExtra("isAutoSet", true);
        this.sendBroadcast(intent);
    }

    /**
     * Each of the six changeXxx methods swaps its tile between the "on" selector with the dlg_
     * icon and the plain selector with the auto_ icon; they change no state besides the views.
     */
    private void changeRelaxView(boolean isOn) {
        if(isOn){
            auto_relax_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_relax_iv.setImageResource(R.mipmap.dlg_relax);
        }else{
            auto_relax_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_relax_iv.setImageResource(R.mipmap.auto_relax);
        }
    }

    private void changeEnergy(boolean isOn) {
        if(isOn){
            auto_energy_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_energy_iv.setImageResource(R.mipmap.dlg_energy);
        }else{
            auto_energy_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_energy_iv.setImageResource(R.mipmap.auto_energy);
        }
    }

    private void changeSleep(boolean isOn) {
        if(isOn){
            auto_sleep_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_sleep_iv.setImageResource(R.mipmap.dlg_sleep);
        }else{
            auto_sleep_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_sleep_iv.setImageResource(R.mipmap.auto_sleep);
        }
    }

    private void changeConcentra(boolean isOn) {
        if(isOn){
            auto_concentr_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_concentr_iv.setImageResource(R.mipmap.dlg_concentr);
        }else{
            auto_concentr_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_concentr_iv.setImageResource(R.mipmap.auto_concentr);
        }
    }

    private void changeMedita(boolean isOn) {
        if(isOn){
            auto_meditate_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_meditate_iv.setImageResource(R.mipmap.dlg_meditate);
        }else{
            auto_meditate_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_meditate_iv.setImageResource(R.mipmap.auto_meditate);
        }
    }

    private void changeSex(boolean isOn) {
        if(isOn){
            auto_sex_ll.setBackgroundResource(R.drawable.main_item_selector_on);
            auto_sex_iv.setImageResource(R.mipmap.dlg_sex);
        }else{
            auto_sex_ll.setBackgroundResource(R.drawable.main_item_selector);
            auto_sex_iv.setImageResource(R.mipmap.auto_sex);
        }
    }

    /**
     * Turns all six tiles off; callers then light at most one, which keeps the single-selection
     * rule.
     */
    private void resetItemView() {
        changeRelaxView(false);
        changeEnergy(false);
        changeSleep(false);
        changeConcentra(false);
        changeMedita(false);
        changeSex(false);
    }

}
