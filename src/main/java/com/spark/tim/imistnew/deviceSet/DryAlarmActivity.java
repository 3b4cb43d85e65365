/*
 * Alarm screen that wakes the display and waits for the done button. It sends the
 * ORDER_DRY_RESEND_SET broadcast at most once per instance, either from the done click or from
 * onDestroy when the screen closes some other way.
 */
package com.spark.tim.imistnew.deviceSet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;

public class DryAlarmActivity extends Activity implements View.OnClickListener{

    private Button done_bt;
    /**
     * Guards the resend broadcast: whichever of onClick or onDestroy sends first sets it, so
     * pressing done and then being destroyed does not send twice.
     */
    private boolean isSendOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wakeUpAndUnlock(this);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dry_dailog_activity);
        done_bt = (Button) findViewById(R.id.dry_dialog_done);
        done_bt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        //如果没有发出过执行上次设置的指令，则强制发送一次
        if(!isSendOrder) {
            isSendOrder = true;
            Intent intent = new Intent(ConnBLEservice.ORDER_DRY_RESEND_SET);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dry_dialog_done:
                if(!isSendOrder) {
                    isSendOrder = true;
                    Intent intent = new Intent(ConnBLEservice.ORDER_DRY_RESEND_SET);
                    sendBroadcast(intent);
                }
                // 222 is returned to the caller only when done is pressed; other exits leave the
                // default result.
                setResult(222);//设置返回值
                break;
            default:
                break;
        }
        // Runs for every click, so any view wired to this listener closes the screen.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 唤醒屏幕
     */
    public void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
        // released at once, so the screen then follows its normal timeout.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        wl.release();
    }
}
