/*
 * Shows the stored wake-up alarms in a list whose rows slide open to expose a delete control.
 * Records come from the WakeService database and are reloaded into listWake and a fresh
 * WakeAdapter on both start and resume, so edits made in WakeAddActivity appear on return. Tapping
 * a closed row opens WakeAddActivity in update mode with every field of that alarm, while the add
 * button opens it with defaults. Deleting removes the record from the database and the list, then
 * sends the ORDER_WAKE_UP broadcast. onSlide keeps at most one row open by shrinking the previous
 * one.
 */
package com.spark.tim.imistnew.control.tab_old;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.wake.MyListViewCompat;
import com.spark.tim.imistnew.control.wake.WakeAdapter;
import com.spark.tim.imistnew.control.wake.WakeAddActivity;
import com.spark.tim.imistnew.control.wake.WakeBean;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeService;
import com.spark.tim.library.SlideView;

import java.util.ArrayList;
import java.util.List;

public class TabAlarmFm extends Fragment implements View.OnClickListener,SlideView.OnSlideListener, AdapterView.OnItemClickListener{

    private static final String TAG = TabAlarmFm.class.getSimpleName();

    private ImageButton back_ib;
    private ImageButton ctrol_ble_bt;

    private MyListViewCompat listView;
    private WakeAdapter adapter;
    /**
     * The row last reported as slid open; onItemClick reads its scroll offset to refuse edits
     * while a row is still open.
     */
    private SlideView mLastSlideViewWithStatusOn;

    /**
     * Indexed by list position in onItemClick and onClick, so it must stay the same list the
     * adapter shows.
     */
    List<WakeBean> listWake = new ArrayList<WakeBean>();
    WakeService wakeDb = null;//数据库

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.ctrol_fg_alarm, container, false);
        initUI(view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
         /*适配器*/
        listWake = wakeDb.findAllWakeRecord();//查询所有数据从数据库
        // This fragment is passed twice so the adapter's rows can report clicks and slides back to
        // onClick and onSlide.
        adapter = new WakeAdapter(getActivity(),listWake,this,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();//刷新适配器
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onResume");
         /*适配器*/
        listWake = wakeDb.findAllWakeRecord();//查询所有数据从数据库
        adapter = new WakeAdapter(getActivity(),listWake,this,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();//刷新适配器
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private void initUI(View view) {

        back_ib = (ImageButton)view.findViewById(R.id.back_bt);
        back_ib.setOnClickListener(this);

        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.wakeup_title));

        ctrol_ble_bt = (ImageButton)view.findViewById(R.id.ctrol_ble_ib);
        ctrol_ble_bt.setBackgroundResource(R.mipmap.wake_add_bg);
        ctrol_ble_bt.setOnClickListener(this);
        // Gives the add button 120 pixels of right padding.
        ctrol_ble_bt.setPadding(0,0,120,0);

        wakeDb = new WakeDao(getActivity());
        listView = (MyListViewCompat) view.findViewById(R.id.wake_lv);
        listView.setOnItemClickListener(this);
    }

    /**
     * WakeAdapter回调使SlideView监听到状态变化
     */
    @Override
    public void onSlide(View view, int status) {
        // A different row sliding collapses the row left open before, so only one stays open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            Log.w(TAG, " mLastSlideViewWithStatusOn.shrink();" + status);
            mLastSlideViewWithStatusOn.shrink();
        }

        // An opened status marks this row as opened, and it is remembered so it can be shrunk later.
        if (status == SlideView.SLIDE_STATUS_ON) {
            Log.w(TAG, "status;" + status);
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }

    /**
     * ListView监听点击，进行跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        // Rows without a SlideView, or whose touch was a move rather than a tap, are ignored.
        SlideView slideView = listWake.get(position).getSlideView();

        if (slideView == null || slideView.ismIsMoveClick()) {
            return;
        }

        Log.d(TAG, "onItemClick  slideView:" + slideView.close() + "  "
                + slideView.getScrollX() + " "
                + (mLastSlideViewWithStatusOn == null ? "True" : mLastSlideViewWithStatusOn.getScrollX() + "")
        );

        // The editor opens only when this row is closed with no scroll and no other row is left
        // scrolled open; a remembered row back at scrollX 0 still allows the tap.
        if (slideView.close() && slideView.getScrollX() == 0 && ((mLastSlideViewWithStatusOn == null)||(mLastSlideViewWithStatusOn.getScrollX() == 0))) {

            WakeBean bean = listWake.get(position);

            Intent intent = new Intent(getActivity(),WakeAddActivity.class);
            Bundle bundle = new Bundle();
            // isUpdate true plus the id tells the editor which record to change; the remaining
            // keys copy the alarm as it stands.
            bundle.putBoolean("isUpdate",true);//更新标签
            bundle.putInt("id",bean.getId());
            bundle.putBoolean("isStateOn",bean.isStateOn());
            bundle.putInt("hour",bean.getHour());
            bundle.putInt("minute",bean.getMinute());
            bundle.putInt("repeat",bean.getRepeatData());
            bundle.putString("label", bean.getLabel());
            bundle.putString("sound",bean.getSound());
            bundle.putBoolean("isCycle",bean.isCycle());
            bundle.putBoolean("is5Min",bean.isPre5Min());
            bundle.putBoolean("isBuzzer",bean.isBuzzer());
            intent.putExtra("bundle", bundle);

            startActivity(intent);

            Log.d(TAG, "ItemClick");
        }
    }

    /**
     * ListView中孩子的点击事件监听
     */
    @Override
    public void onClick(View v) {

        Resources res = getResources();

        switch (v.getId()) {
            case R.id.right_holder:
                // The position comes from the list view and is tied to the row whose delete holder
                // was tapped.
                int position = listView.getPosition();
                int id = listWake.get(position).getId();
                // The delete result is only logged; the entry is removed from the list whether or
                // not the database delete succeeded.
                boolean deleteTrue = wakeDb.delectOneWake(String.valueOf(id));
                Log.i(TAG, "deleteTrue:" + deleteTrue);

                listWake.remove(position);
                adapter.notifyDataSetChanged();
                getActivity().sendBroadcast(new Intent(ConnBLEservice.ORDER_WAKE_UP));

                break;

            case R.id.back_bt:
                getActivity().onBackPressed();
                break;

            case R.id.ctrol_ble_ib:
                //添加
                Intent intent = new Intent(getActivity(),WakeAddActivity.class);
                Bundle bundle = new Bundle();
                // isUpdate false means a new alarm, prefilled at 08:30 with repeat 0x7F, label
                // "Wakeup", no sound and every flag off.
                bundle.putBoolean("isUpdate",false);
                bundle.putInt("hour",8);
                bundle.putInt("minute",30);
                bundle.putInt("repeat", 0x7F);
                bundle.putString("label", "Wakeup");
                bundle.putString("sound",res.getString(R.string.wake_music_none));
                bundle.putBoolean("isCycle",false);
                bundle.putBoolean("is5Min",false);
                bundle.putBoolean("isBuzzer",false);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
        }
    }
}
