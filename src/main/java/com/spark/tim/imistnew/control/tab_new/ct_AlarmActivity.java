/*
 * Lists the stored wake-up records from WakeDao and lets the user edit, add or delete them. The
 * list is reloaded from the database in every onResume, so changes made in WakeAddActivity show on
 * return. Rows are SlideViews that reveal a delete control; onSlide collapses the previously
 * opened row when another slides open, and onItemClick opens a row only once no row is slid open.
 * Edit and add both start WakeAddActivity with a Bundle under the "bundle" extra, told apart by
 * "isUpdate"; delete removes the record from the database and the list, then broadcasts
 * ORDER_WAKE_UP.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.tutorial.TutorialActivity;
import com.spark.tim.imistnew.control.wake.MyListViewCompat;
import com.spark.tim.imistnew.control.wake.WakeAdapter;
import com.spark.tim.imistnew.control.wake.WakeAddActivity;
import com.spark.tim.imistnew.control.wake.WakeBean;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeService;
import com.spark.tim.library.SlideView;

import java.util.ArrayList;
import java.util.List;

public class ct_AlarmActivity extends AppCompatActivity implements View.OnClickListener, SlideView.OnSlideListener, AdapterView.OnItemClickListener {
    private static final String TAG = ct_AlarmActivity.class.getSimpleName();
    private ImageButton back_ib, ctrol_ble_bt;
    private MyListViewCompat listView;
    /**
     * Positions from the list view index into this list, so it must hold the same records in the
     * same order as the rows shown.
     */
    List<WakeBean> listWake = new ArrayList<WakeBean>();
    private WakeAdapter adapter;
    /**
     * Assigned in initUI during onCreate, which runs before onResume first queries it.
     */
    WakeService wakeDb = null;
    /**
     * Not cleared when that row closes again, so onItemClick checks its scroll offset rather than
     * only whether it is null.
     */
    private SlideView mLastSlideViewWithStatusOn; //上一次展开的SlideView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrol_fg_alarm);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        listWake = wakeDb.findAllWakeRecord();
        // A fresh adapter is built on each resume and given this activity, which implements both
        // the click and the slide callbacks.
        adapter = new WakeAdapter(this, listWake, this, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private void initUI() {
        back_ib = (ImageButton) findViewById(R.id.back_bt);
        back_ib.setOnClickListener(this);
        //标题栏
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.wakeup_title));


        ctrol_ble_bt = (ImageButton) findViewById(R.id.ctrol_ble_ib);
        ctrol_ble_bt.setBackgroundResource(R.mipmap.wake_add_bg);
        ctrol_ble_bt.setOnClickListener(this);
        // Right padding of 120 pixels, since setPadding takes pixel values.
        ctrol_ble_bt.setPadding(0,0,120,0);

        wakeDb = new WakeDao(this);
        listView = (MyListViewCompat) findViewById(R.id.wake_lv);
        listView.setOnItemClickListener(this);

        Bitmap bitmapBg = TutorialActivity.readBitMap(this,R.mipmap.control_title_bg);
        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        title_rl.setBackground(new BitmapDrawable(bitmapBg));
    }

    //收起上次展开的SlideView，记录当前展开的SlideView
    @Override
    public void onSlide(View view, int status) {
        Log.w(TAG, "onSlide");
        // Sliding a different row collapses the one opened before; the same row sliding again is
        // left alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // Only an opening slide is recorded; a closing one keeps the old reference.
        if (status == SlideView.SLIDE_STATUS_ON) {//展开状态
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    //防止滑动过程中点击进入更改界面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SlideView slideView = listWake.get(position).getSlideView();
        // A touch that moved the row is ignored, so a swipe does not also open the editor.
        if (slideView != null && !slideView.ismIsMoveClick()) {
            // The editor opens only if close() returns true and both this row and the last opened
            // row report a scroll offset of 0.
            if (slideView.close()) {
                //确认当前项及上次展开的项均已收起
                if (slideView.getScrollX() == 0) {
                    if (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0) {
                        WakeBean bean = listWake.get(position);
                        Intent intent = new Intent(this, WakeAddActivity.class);
                        Bundle bundle = new Bundle();
                        // isUpdate true together with the record id marks an edit of this record;
                        // the remaining keys carry its current values.
                        bundle.putBoolean("isUpdate", true);//是更新还是添加
                        bundle.putInt("id", bean.getId());
                        bundle.putBoolean("isStateOn", bean.isStateOn());
                        bundle.putInt("hour", bean.getHour());
                        bundle.putInt("minute", bean.getMinute());
                        bundle.putInt("repeat", bean.getRepeatData());
                        bundle.putString("label", bean.getLabel());
                        bundle.putString("sound", bean.getSound());
                        bundle.putBoolean("isCycle", bean.isCycle());
                        bundle.putBoolean("is5Min", bean.isPre5Min());
                        bundle.putBoolean("isBuzzer", bean.isBuzzer());
                        bundle.putInt("duration", bean.getDurationTime());
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        Log.d(TAG, "ItemClick");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final Resources res = getResources();
        switch (v.getId()) {
            case R.id.right_holder://定时Slide点击删除按钮
                // The row index comes from the list view rather than from the clicked view, and
                // serves both for the record id and for the removal below.
                int position = listView.getPosition();
                int id = listWake.get(position).getId();
                // The flag returned by the database call is only logged; the row is removed from
                // the list either way.
                boolean deleteTrue = wakeDb.delectOneWake(String.valueOf(id));
                Log.i(TAG, "deleteTrue:" + deleteTrue);
                listWake.remove(position);//先删除原位置元素
                adapter.notifyDataSetChanged();//列表刷新
                // Broadcast once the record is gone from both the database and the list.
                sendBroadcast(new Intent(ConnBLEservice.ORDER_WAKE_UP));
                break;
            case R.id.back_bt:
                onBackPressed();
                break;
            case R.id.ctrol_ble_ib://添加定时按钮
                Intent intent = new Intent(this, WakeAddActivity.class);
                Bundle bundle = new Bundle();
                // No id is sent for a new record; the values below are the initial settings handed
                // to WakeAddActivity, e.g. hour 8 and minute 30, duration 6 and the none sound.
                bundle.putBoolean("isUpdate", false);//添加
                bundle.putInt("hour", 8);
                bundle.putInt("minute", 30);
                bundle.putInt("repeat", 127);
                bundle.putString("label",res.getString(R.string.wakeup_title));
                bundle.putString("sound", res.getString(R.string.wake_music_none));
                bundle.putBoolean("isCycle", false);
                bundle.putBoolean("is5Min", false);
                bundle.putBoolean("isBuzzer", false);
                bundle.putInt("duration", 6);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
