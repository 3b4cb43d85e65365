/*
 * Builds a four-tab screen in a TabHost whose tabs, added in order, are auto, manual, alarm and
 * music, each shown by a custom indicator layout holding a tagged text view and image view.
 * onCreate sets up the host, adds the tabs, registers this activity as the change listener and
 * then jumps to the tab named by the "curTab" intent extra. onTabChanged repaints every indicator:
 * all four get their off icon and black text, then the current one gets its on icon and white
 * text.
 */
package com.spark.tim.imistnew.control.tab_old;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.spark.tim.imistnew.R;

/*旧UI*/
public class ControlActivity extends FragmentActivity implements TabHost.OnTabChangeListener{

    /**
     * Set in onCreate and read by onTabChanged, which assumes all four tabs have already been
     * added.
     */
    TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_activity);
        //创建tabHost
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab on a TabHost found by findViewById, or adding a tab
        // throws.
        tabHost.setup();// 初始化TabHost容器

        //加载页面
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because TabHost attaches each view itself as a tab indicator.
        View viewHomeAuto = inflater.inflate(R.layout.ctrol_tab_auto, null);
        View viewHomeManual = inflater.inflate(R.layout.ctrol_tab_manual, null);
        View viewHomeAlarm = inflater.inflate(R.layout.ctrol_tab_alarm, null);
        View viewHomeMusic = inflater.inflate(R.layout.ctrol_tab_music, null);

        //添加页面
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(viewHomeAuto).setContent(R.id.fg_auto));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator(viewHomeManual).setContent(R.id.fg_manual));
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator(viewHomeAlarm).setContent(R.id.fg_alarm));
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator(viewHomeMusic).setContent(R.id.fg_music));

        // setup后的TabHost才可以监听到页面改变
        tabHost.setOnTabChangedListener(this);

        // An index outside 0..3 is ignored by TabHost. If curTab equals the tab already current (0
        // after addTab), the listener is not called, so onTabChanged does not run; the auto tab's
        // indicator layout starts with its icon on and its text white for that case.
        int curTab =  getIntent().getIntExtra("curTab",0);
        tabHost.setCurrentTab(curTab);
    }

    @Override
    public void onTabChanged(String tabId) {

        /** 重置每个Tab */
        for (int i = 0; i < 4; i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            // Relies on each indicator layout holding views tagged "tab_tv" and "tab_iv"; a
            // missing tag yields null and a crash here.
            TextView tv = (TextView) view.findViewWithTag("tab_tv");
            tv.setTextColor(getResources().getColor(R.color.black));
            ImageView iv = (ImageView) view.findViewWithTag("tab_iv");
            if (i == 0) {
                iv.setImageResource(R.mipmap.ctrol_auto_off_bt);
            } else if (i == 1) {
                iv.setImageResource(R.mipmap.ctrol_manual_off_bt);
            } else if (i == 2) {
                iv.setImageResource(R.mipmap.ctrol_alarm_off_bt);
            } else if (i == 3) {
                iv.setImageResource(R.mipmap.ctrol_music_off_bt);
            }
        }

        // The index, not tabId, picks the highlight; for example tabId "3" gives index 2 and so
        // the alarm on icon.
        int index = tabHost.getCurrentTab();

        /**设置每个Tab*/
        View view =  tabHost.getTabWidget().getChildAt(index);
        TextView tv = (TextView) view.findViewWithTag("tab_tv");
        ImageView iv = (ImageView) view.findViewWithTag("tab_iv");
        tv.setTextColor(Color.WHITE);

        switch (index) {
            case 0:
                iv.setImageResource(R.mipmap.ctrol_auto_on_bt);
                break;
            case 1:
                iv.setImageResource(R.mipmap.ctrol_manual_on_bt);
                break;
            case 2:
                iv.setImageResource(R.mipmap.ctrol_alarm_on_bt);
                break;
            case 3:
                iv.setImageResource(R.mipmap.ctrol_music_on_bt);
                break;
            default:
                break;
        }
    }
}
