/*
 * Stores and reads alarm entries in the wake table through a DbOpenHelper that each instance
 * creates once. Each method gets its own database handle, runs one insert, update, delete or
 * query, and closes the handle and any cursor in a finally block, so no connection stays open
 * between calls. The write methods build their boolean result from the new row id or the
 * affected-row count, and an exception is logged and returned as false. The query methods copy
 * each row into a WakeBean column by column, matching on the column name, and two of them keep
 * only rows whose userid is "User".
 */
package com.spark.tim.imistnew.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.spark.tim.imistnew.control.wake.WakeBean;

import java.util.ArrayList;
import java.util.List;

public class WakeDao implements WakeService {
    private static final String TAG = WakeDao.class.getSimpleName();

    /**
     * Built in the constructor and reused by every method, each of which asks it for a readable or
     * writable handle and closes that handle before returning.
     */
    DbOpenHelper dbOpenHelper = null;

    /**
     * DbOpenHelper uses this same name when it checks whether the wake table exists before
     * creating it.
     */
    public static final String TABLE = "wake";

    public WakeDao(Context context) {
        dbOpenHelper = new DbOpenHelper(context);
    }

    /*
     * 向wake表中插入一条数据
     */
    @Override
    public boolean insertOneWake(ContentValues values) {

        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = dbOpenHelper.getWritableDatabase();
            // insert returns the new row id, or -1 when the row could not be written, for example
            // when values names a column the table does not have.
            long num = database.insert(TABLE, null, values);
            if (num != -1) {
                flag = true;
            } else {
                flag = false;
            }
            // A return inside try still runs the finally block, so the handle is closed before the
            // caller receives the flag.
            return flag;
        } catch (Exception e) {
            Log.e(TAG, "insertOneWake error!");
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // Reached only after an exception has been caught, and flag is still false at that point.
        return flag;
    }

    /*
     * 根据条件更新wake表
     */
    @Override
    public boolean updateOneWake(ContentValues values, String idWhere,
                                 String[] idValue) {

        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = dbOpenHelper.getWritableDatabase();
            // The caller supplies both the where clause and its arguments, for example "id=?" with
            // {"3"}; a null where clause updates every row in the table.
            long num = database.update(TABLE, values, idWhere, idValue);
            // update returns the number of rows changed: true only when the where clause matched
            // a row.
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Exception e) {
            Log.e(TAG, "updateOneWake error!");
        } finally {
            if (database != null) {
                database.close();
            }
        }

        // Reached only after an exception, with flag still false.
        return flag;
    }

    /*
     * 根据id查询指定记录
     */
    @Override
    public WakeBean findOneWakeRecord(String id) {

        // The bean is created before the query runs, so an id that matches nothing, or an
        // exception before the first row, returns it with only the values its constructor sets.
        WakeBean wakeBean = new WakeBean();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbOpenHelper.getReadableDatabase();
            // A null column list selects every column, and id is the integer primary key, so at
            // most one row matches and the loop below runs once or not at all.
            cursor = database.query(true, TABLE, null, "id=?",
                    new String[]{id}, null, null, null, null);
            // Columns are matched by name rather than by position, so a reordered or added column
            // does not shift the mapping, and a column with no branch below is skipped.
            int columncount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for (int i = 0; i < columncount; i++) {
                    String col_name = cursor.getColumnName(i);
                    // For this table's distinct column names, getColumnIndex resolves to i itself;
                    // every value is read as text and converted below, so hour 7 arrives as "7"
                    // for Integer.valueOf.
                    String col_value = cursor.getString(cursor
                            .getColumnIndex(col_name));

                    if (col_name.equals("id")) {
                        // A NULL column comes back as a null string, which makes Integer.valueOf
                        // or equals throw; the catch then leaves the remaining columns of the bean
                        // unset.
                        wakeBean.setId(Integer.valueOf(col_value));
                    } else if (col_name.equals("userid")) {
                        wakeBean.setUserId(col_value);
                    } else if (col_name.equals("hour")) {
                        wakeBean.setHour(Integer.valueOf(col_value));
                    } else if (col_name.equals("minute")) {
                        wakeBean.setMinute(Integer.valueOf(col_value));
                    } else if (col_name.equals("isStateOn")) {
                        boolean isStateOn;
                        // Only the exact text "1" counts as true, so "0" and any other text,
                        // "true" among them, give false.
                        if (col_value.equals("1"))
                            isStateOn = true;
                        else
                            isStateOn = false;
                        wakeBean.setStateOn(isStateOn);
                    } else if (col_name.equals("repeatData")) {
                        wakeBean.setRepeatData(Integer.valueOf(col_value));
                    } else if (col_name.equals("label")) {
                        wakeBean.setLabel(col_value);
                    } else if (col_name.equals("sound")) {
                        wakeBean.setSound(col_value);
                    } else if (col_name.equals("isCycle")) {
                        boolean isCycle;
                        if (col_value.equals("1"))
                            isCycle = true;
                        else
                            isCycle = false;
                        wakeBean.setCycle(isCycle);
                    } else if (col_name.equals("isPre5Min")) {
                        boolean isPre5Min;
                        if (col_value.equals("1"))
                            isPre5Min = true;
                        else
                            isPre5Min = false;
                        wakeBean.setPre5Min(isPre5Min);
                    } else if (col_name.equals("isBuzzer")) {
                        boolean isBuzzer;
                        if (col_value.equals("1"))
                            isBuzzer = true;
                        else
                            isBuzzer = false;
                        wakeBean.setBuzzer(isBuzzer);
                    } else if (col_name.equals("duration")) {
                        wakeBean.setDurationTime(Integer.valueOf(col_value));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "findOneSleepRecord ERROR!");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // Returned even after a logged exception, carrying whatever columns were set before it.
        return wakeBean;
    }

    /*
     * 查询userid为User的所有记录
     */
    @Override
    public List<WakeBean> findAllWakeRecord() {

        // Stays empty when no row matches or the query fails before the first row.
        List<WakeBean> listWakes = new ArrayList<WakeBean>();

        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = dbOpenHelper.getReadableDatabase();

            // Only rows whose userid is exactly "User" are returned, so alarms saved under any
            // other userid never appear in this list.
            String userId = "User";
            String[] conditionArgs = {userId};
            cursor = database.query(true, TABLE, null, "userid=?",
                    conditionArgs, null, null, null, null);
            int columncount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                // A new bean is made for each row and added only after all its columns have been
                // copied, so when a column throws, that row is dropped and the list keeps just the
                // rows read before it.
                WakeBean wakeBean = new WakeBean();
                for (int i = 0; i < columncount; i++) {
                    String col_name = cursor.getColumnName(i);
                    String col_value = cursor.getString(cursor
                            .getColumnIndex(col_name));
                    if (col_name.equals("id")) {
                        wakeBean.setId(Integer.valueOf(col_value));
                    } else if (col_name.equals("userid")) {
                        wakeBean.setUserId(col_value);
                    } else if (col_name.equals("hour")) {
                        wakeBean.setHour(Integer.valueOf(col_value));
                    } else if (col_name.equals("minute")) {
                        wakeBean.setMinute(Integer.valueOf(col_value));
                    } else if (col_name.equals("isStateOn")) {
                        boolean isStateOn;
                        if (col_value.equals("1"))
                            isStateOn = true;
                        else
                            isStateOn = false;
                        wakeBean.setStateOn(isStateOn);
                    } else if (col_name.equals("repeatData")) {
                        wakeBean.setRepeatData(Integer.valueOf(col_value));
                    } else if (col_name.equals("label")) {
                        wakeBean.setLabel(col_value);
                    } else if (col_name.equals("sound")) {
                        wakeBean.setSound(col_value);
                    } else if (col_name.equals("isCycle")) {
                        boolean isCycle;
                        if (col_value.equals("1"))
                            isCycle = true;
                        else
                            isCycle = false;
                        wakeBean.setCycle(isCycle);
                    } else if (col_name.equals("isPre5Min")) {
                        boolean isPre5Min;
                        if (col_value.equals("1"))
                            isPre5Min = true;
                        else
                            isPre5Min = false;
                        wakeBean.setPre5Min(isPre5Min);
                    } else if (col_name.equals("isBuzzer")) {
                        boolean isBuzzer;
                        if (col_value.equals("1"))
                            isBuzzer = true;
                        else
                            isBuzzer = false;
                        wakeBean.setBuzzer(isBuzzer);
                    } else if (col_name.equals("duration")) {
                        wakeBean.setDurationTime(Integer.valueOf(col_value));
                    }
                }
                listWakes.add(wakeBean);
            }
        } catch (Exception e) {
            Log.e(TAG, "findAllWakeRecord ERROR!");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // Returned after errors as well, holding the rows completed up to the failure.
        return listWakes;
    }

    /*
     * 删除指定闹钟
     */
    @Override
    public boolean delectOneWake(String id) {
        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = dbOpenHelper.getWritableDatabase();
            // id has integer affinity, so the text "5" is compared as the number 5 and deletes
            // that row, giving 1 and true, while an id with no row gives 0 and false.
            int delNum = database.delete(TABLE, "id=?", new String[]{id});
            if (delNum != 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "delectAllWake ERROR!");

        } finally {
            if (database != null) {
                database.close();
            }
        }

        return flag;
    }


    /**
     * 删除闹钟表中所有记录
     */
    @Override
    public boolean delectAllWake() {
        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = dbOpenHelper.getWritableDatabase();
            // A null where clause deletes every row and returns how many were removed, so a table
            // that is already empty yields false even though nothing failed.
            int delNum = database.delete(TABLE, null, null);
            if (delNum != 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "delectAllWake ERROR!");

        } finally {
            if (database != null) {
                database.close();
            }
        }

        return flag;
    }


    /**
     * 查询userid为User且已打开（isStateOn）的记录
     */
    @Override
    public List<WakeBean> findStateOnWakeRecord() {
        List<WakeBean> listWakes = new ArrayList<WakeBean>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = dbOpenHelper.getReadableDatabase();

            String userId = "User";

            // isStateOn has numeric affinity, so the bound text "1" is compared as the number 1
            // and matches rows whose flag was stored as true.
            String[] conditionArgs = {userId, "1"};
            // This uses the same column mapping as findAllWakeRecord, and keeps only the rows
            // whose isStateOn is on.
            cursor = database.query(true, TABLE, null, "userid=? and isStateOn=?",
                    conditionArgs, null, null, null, null);
            int columncount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                WakeBean wakeBean = new WakeBean();
                for (int i = 0; i < columncount; i++) {
                    String col_name = cursor.getColumnName(i);
                    String col_value = cursor.getString(cursor
                            .getColumnIndex(col_name));

                    if (col_name.equals("id")) {
                        wakeBean.setId(Integer.valueOf(col_value));
                    } else if (col_name.equals("userid")) {
                        wakeBean.setUserId(col_value);
                    } else if (col_name.equals("hour")) {
                        wakeBean.setHour(Integer.valueOf(col_value));
                    } else if (col_name.equals("minute")) {
                        wakeBean.setMinute(Integer.valueOf(col_value));
                    } else if (col_name.equals("isStateOn")) {
                        boolean isStateOn;
                        if (col_value.equals("1"))
                            isStateOn = true;
                        else
                            isStateOn = false;
                        wakeBean.setStateOn(isStateOn);
                    } else if (col_name.equals("repeatData")) {
                        wakeBean.setRepeatData(Integer.valueOf(col_value));
                    } else if (col_name.equals("label")) {
                        wakeBean.setLabel(col_value);
                    } else if (col_name.equals("sound")) {
                        wakeBean.setSound(col_value);
                    } else if (col_name.equals("isCycle")) {
                        boolean isCycle;
                        if (col_value.equals("1"))
                            isCycle = true;
                        else
                            isCycle = false;
                        wakeBean.setCycle(isCycle);
                    } else if (col_name.equals("isPre5Min")) {
                        boolean isPre5Min;
                        if (col_value.equals("1"))
                            isPre5Min = true;
                        else
                            isPre5Min = false;
                        wakeBean.setPre5Min(isPre5Min);
                    } else if (col_name.equals("isBuzzer")) {
                        boolean isBuzzer;
                        if (col_value.equals("1"))
                            isBuzzer = true;
                        else
                            isBuzzer = false;
                        wakeBean.setBuzzer(isBuzzer);
                    } else if (col_name.equals("duration")) {
                        wakeBean.setDurationTime(Integer.valueOf(col_value));
                    }
                }
                // Each bean is added only after all its columns have been copied; an exception
                // mid-row drops that row and ends the loop.
                listWakes.add(wakeBean);
            }
        } catch (Exception e) {
            Log.e(TAG, "findAllWakeRecord ERROR!");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // Empty when no switched-on alarm belongs to "User" or when the query fails.
        return listWakes;
    }
}
