package com.spark.tim.imistnew.db;

import android.content.ContentValues;

/** Test help: a wake row as the editor stores it, at hour:00. */
public class WakeRows {

    public static ContentValues row(int hour, int repeat, boolean on) {
        ContentValues values = new ContentValues();
        values.put("userid", "User");
        values.put("hour", hour);
        values.put("minute", 0);
        values.put("repeatData", repeat);
        values.put("isCycle", false);
        values.put("isPre5Min", false);
        values.put("isBuzzer", false);
        values.put("duration", 6);
        values.put("isStateOn", on);
        return values;
    }
}
