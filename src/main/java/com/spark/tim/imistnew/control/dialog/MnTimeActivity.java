/*
 * Shows six time options, highlights the one the caller passed in, and returns the tapped option
 * to the caller as the activity result code. onCreate inflates the layout and wires each option
 * and the close button to onClick through initUI. It then reads the "selectTime" extra and lets
 * preSetView mark that option. A tap stores the matching ModeBean constant with setResult and
 * finishes, so the caller gets the choice as the result code itself, with no result Intent.
 */
package com.spark.tim.imistnew.control.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.library.MyFonts_TextView;

/**
 * Dialog for selecting a time; the chosen value is returned as the result code.
 */

public class MnTimeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Option rows, one per ModeBean time constant; preSetView and onClick both map each row to its
     * constant.
     */
    private MyFonts_TextView dlg_2_tv;
    private MyFonts_TextView dlg_4_tv;
    private MyFonts_TextView dlg_8_tv;
    private MyFonts_TextView dlg_16_tv;
    private MyFonts_TextView dlg_24_tv;
    private MyFonts_TextView dlg_on_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_time_activity);
        initUI();
        Intent intent = getIntent();
        // A missing extra falls back to TIME_2H, so the two-hour row is highlighted by default.
        int selectTime = intent.getIntExtra("selectTime", ModeBean.TIME_2H);
        preSetView(selectTime);
    }

    private void initUI(){
        dlg_2_tv = (MyFonts_TextView) findViewById(R.id.dlg_2_tv);
        dlg_2_tv.setOnClickListener(this);
        dlg_4_tv = (MyFonts_TextView) findViewById(R.id.dlg_4_tv);
        dlg_4_tv.setOnClickListener(this);
        dlg_8_tv = (MyFonts_TextView) findViewById(R.id.dlg_8_tv);
        dlg_8_tv.setOnClickListener(this);
        dlg_16_tv = (MyFonts_TextView) findViewById(R.id.dlg_16_tv);
        dlg_16_tv.setOnClickListener(this);
        dlg_24_tv = (MyFonts_TextView) findViewById(R.id.dlg_24_tv);
        dlg_24_tv.setOnClickListener(this);
        dlg_on_tv = (MyFonts_TextView) findViewById(R.id.dlg_on_tv);
        dlg_on_tv.setOnClickListener(this);
        // The close button shares the listener but has no case in onClick, so tapping it only
        // finishes.
        findViewById(R.id.dlg_close_ib).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts all six rows in the unselected look (white text, off background), so preSetView only
     * has to change the chosen row.
     */
    private void resetItem(){
        Resources resource = getResources();
        dlg_2_tv.setTextColor(resource.getColor(R.color.white));
        dlg_4_tv.setTextColor(resource.getColor(R.color.white));
        dlg_8_tv.setTextColor(resource.getColor(R.color.white));
        dlg_16_tv.setTextColor(resource.getColor(R.color.white));
        dlg_24_tv.setTextColor(resource.getColor(R.color.white));
        dlg_on_tv.setTextColor(resource.getColor(R.color.white));

        dlg_2_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
        dlg_4_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
        dlg_8_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
        dlg_16_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
        dlg_24_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
        dlg_on_tv.setBackgroundResource(R.drawable.mn_dlg_off_selector);
    }

    private void preSetView(int selectTime){
        // Resetting first leaves exactly one row highlighted, or none when selectTime matches no
        // case below.
        resetItem();
        Resources resource = getResources();
        switch (selectTime) {
            case ModeBean.TIME_2H:
                dlg_2_tv.setTextColor(resource.getColor(R.color.black));
                dlg_2_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;

            case ModeBean.TIME_4H:
                dlg_4_tv.setTextColor(resource.getColor(R.color.black));
                dlg_4_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;

            case ModeBean.TIME_8H:
                dlg_8_tv.setTextColor(resource.getColor(R.color.black));
                dlg_8_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;

            case ModeBean.TIME_16H:
                dlg_16_tv.setTextColor(resource.getColor(R.color.black));
                dlg_16_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;

            case ModeBean.TIME_24H:
                dlg_24_tv.setTextColor(resource.getColor(R.color.black));
                dlg_24_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;

            case ModeBean.TIME_ON:
                dlg_on_tv.setTextColor(resource.getColor(R.color.black));
                dlg_on_tv.setBackgroundResource(R.drawable.mn_dlg_on_selector);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to its constant; tapping dlg_8_tv, for example, returns TIME_8H as the
        // result code.
        switch (v.getId()) {
            case R.id.dlg_2_tv:
                setResult(ModeBean.TIME_2H);
                break;
            case R.id.dlg_4_tv:
                setResult(ModeBean.TIME_4H);
                break;
            case R.id.dlg_8_tv:
                setResult(ModeBean.TIME_8H);
                break;
            case R.id.dlg_16_tv:
                setResult(ModeBean.TIME_16H);
                break;
            case R.id.dlg_24_tv:
                setResult(ModeBean.TIME_24H);
                break;
            case R.id.dlg_on_tv:
                setResult(ModeBean.TIME_ON);
                break;
        }
        // Runs for every click, including the close button; that button sets no result, so the
        // caller gets the activity's default code, RESULT_CANCELED.
        finish();
    }
}
