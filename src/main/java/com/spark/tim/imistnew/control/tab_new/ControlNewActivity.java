/*
 * Hosts the control screen as a TabHost of four tabs whose contents are activities started by
 * intent: auto, manual, alarm and music, added in that order so each tab index equals its mode
 * constant. onCreate reads the requested tab from the "curTab" extra, sets the static firstMode,
 * builds the tabs, registers itself as tab-change listener and then selects the requested tab.
 * onTabChanged repaints every indicator to its off icon with white text, then gives only the
 * current tab its on icon.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.Bean.ModeBean;

public class ControlNewActivity extends TabActivity implements TabHost.OnTabChangeListener {
    private static final String TAG = ControlNewActivity.class.getSimpleName();

    //一个TabHost的实例
    TabHost tabHost;
    /**
     * These values serve both as tab indices, matching the order in addTabPage, and as the mode
     * stored in firstMode.
     */
    public static final int AUTO_MODE = 0;
    public static final int MANUAL_MODE = 1;
    public static final int ALARM_MODE = 2;
    public static final int MUSIC_MODE = 3;
    /**
     * Static, so its value outlives this activity instance and is visible to other classes; every
     * onCreate overwrites it.
     */
    public static int firstMode = AUTO_MODE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_new_activity);// ControlNewActivity与TabHost关联

        Intent myIntent = getIntent();
        int curTab = myIntent.getIntExtra("curTab", AUTO_MODE);//传入当前Tab标签显示值;
        // Entering on the alarm or music tab names no mode, so firstMode comes from the saved mode
        // instead of from curTab.
        if(curTab==ALARM_MODE||curTab==MUSIC_MODE){//从定时或音乐标签进入时，根据保存的模式决定firstMode
            SharedPreferences sharePref = getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_MULTI_PROCESS);
            // A missing key reads as 0, which then goes through the same range test below.
            int savedMode = sharePref.getInt(ConnBLEservice.USER_TYPE_PROGRESS_MODE, 0);//从共享参数中获取当前模式
            // Saved modes from MODE_2H through MODE_ON inclusive count as manual; any other value
            // falls back to auto.
            if(savedMode>=ModeBean.MODE_2H&&savedMode<=ModeBean.MODE_ON){
                firstMode = MANUAL_MODE;
            }else{
                firstMode = AUTO_MODE;
            }
        }else{
            // For the auto or manual tab the tab index is the mode itself, e.g. curTab 1 gives
            // firstMode MANUAL_MODE.
            firstMode = curTab;
        }

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        addTabPage();

        // The listener is registered before setCurrentTab, so switching to the requested tab
        // updates the icons through onTabChanged. Tab 0 is already current, so curTab 0 calls no
        // onTabChanged; its indicator layout starts with the on icon.
        tabHost.setOnTabChangedListener(this);// 添加TabHost监听器,切换Tab标签时执行监听事件(当切换该Tab标签的时候,Tab标签对用的ImageView与TextView就会执行到此函数)
        tabHost.setCurrentTab(curTab);
    }

    // 初始化所有标签内容
    public void addTabPage() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewHomeAuto = inflater.inflate(R.layout.ctrol_tab_auto, null);
        View viewHomeManual = inflater.inflate(R.layout.ctrol_tab_manual, null);
        View viewHomeAlarm = inflater.inflate(R.layout.ctrol_tab_alarm, null);
        View viewHomeMusic = inflater.inflate(R.layout.ctrol_tab_music, null);

        //增加自动页面的标签
        tabHost.addTab(tabHost.newTabSpec("1")
                .setIndicator(viewHomeAuto)
                .setContent(new Intent().setClass(this, ct_AutoActivity.class)));//自定义标签,通过intent打开第一个标签对应的页面
        //增加手动页面的标签
        tabHost.addTab(tabHost.newTabSpec("2")
                .setIndicator(viewHomeManual)
                .setContent(new Intent().setClass(this, ct_ManualActivity.class)));//自定义标签,通过intent打开第二个标签对应的页面
        //增加定时页面的标签
        tabHost.addTab(tabHost.newTabSpec("3")
                .setIndicator(viewHomeAlarm)
                .setContent(new Intent().setClass(this, ct_AlarmActivity.class)));//自定义标签,通过intent打开第三个标签对应的页面
        //增加音乐页面的标签
        tabHost.addTab(tabHost.newTabSpec("4")
                .setIndicator(viewHomeMusic)
                .setContent(new Intent().setClass(this, ct_MusicActivity.class)));//自定义标签,通过intent打开第四个标签对应的页面

    }

    @Override
    //当切换该Tab标签的时候,Tab标签对用的ImageView与TextView就会执行到此函数
    public void onTabChanged(String tabId) {
        //设置未选中tab图标与文字颜色
        for (int i = 0; i < 4; i++) {
            // Each indicator layout is expected to hold children tagged "tab_iv" and "tab_tv"; the
            // calls below assume both are found.
            View view = tabHost.getTabWidget().getChildAt(i);
            ImageView iv = (ImageView) view.findViewWithTag("tab_iv");
            TextView tv = (TextView) view.findViewWithTag("tab_tv");
            tv.setTextColor(getResources().getColor(R.color.white));
            if (i == AUTO_MODE) {
                iv.setImageResource(R.mipmap.ctrol_auto_off_bt);
            } else if (i == MANUAL_MODE) {
                iv.setImageResource(R.mipmap.ctrol_manual_off_bt);
            } else if (i == ALARM_MODE) {
                iv.setImageResource(R.mipmap.ctrol_alarm_off_bt);
            } else if (i == MUSIC_MODE) {
                iv.setImageResource(R.mipmap.ctrol_music_off_bt);
            }
        }

        //设置选中tab图标
        int index = this.tabHost.getCurrentTab();
        // Only the selected icon changes here; its text keeps the white color set in the loop.
        ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(index).findViewWithTag("tab_iv");
        switch (index) {
            case AUTO_MODE:
                iv.setImageResource(R.mipmap.ctrol_auto_on_bt);
                break;
            case MANUAL_MODE:
                iv.setImageResource(R.mipmap.ctrol_manual_on_bt);
                break;
            case ALARM_MODE:
                iv.setImageResource(R.mipmap.ctrol_alarm_on_bt);
                break;
            case MUSIC_MODE:
                iv.setImageResource(R.mipmap.ctrol_music_on_bt);
                break;
        }
    }

}
