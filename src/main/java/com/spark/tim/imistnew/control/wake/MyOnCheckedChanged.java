/*
 * When an alarm's on/off switch flips, writes the alarm's fields back through WakeDao with the new
 * on state, keyed by the bean's id, and then sends the ORDER_WAKE_UP broadcast through the held
 * context. The bean itself is not modified.
 */
package com.spark.tim.imistnew.control.wake;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeService;

class MyOnCheckedChanged implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = MyOnCheckedChanged.class.getSimpleName();
	View view;
	WakeBean bean;
	Context context;

	public MyOnCheckedChanged(View view, WakeBean bean, Context context) {
		this.view = view;
		this.bean = bean;
		this.context = context;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateState(isChecked, bean);
		Log.e(TAG, "开关：" + isChecked);

		Intent intent = new Intent(ConnBLEservice.ORDER_WAKE_UP);
		context.sendBroadcast(intent);
	}

	// 更新闹钟
	private void updateState(boolean isOn, WakeBean bean) {
		// Every column is rebuilt from the bean, but only isStateOn takes the new switch value,
		// and userid is always written as the fixed "User".
		ContentValues values = new ContentValues();
		values.put("userid", "User");
		values.put("hour", bean.getHour());
		values.put("minute", bean.getMinute());
		values.put("repeatData", bean.getRepeatData());
		values.put("label", bean.getLabel());
		values.put("sound", bean.getSound());
		values.put("isCycle", bean.isCycle());
		values.put("isPre5Min", bean.isPre5Min());
		values.put("isBuzzer", bean.isBuzzer());
		WakeService wakeDao = new WakeDao(context);
		// 更新一条数据
		values.put("isStateOn", isOn);
		boolean isSuccess = wakeDao.updateOneWake(values, "id=?", new String[] { String.valueOf(bean.getId()) });
		Log.i(TAG, "wake update is successful?" + isSuccess);
	}
}
