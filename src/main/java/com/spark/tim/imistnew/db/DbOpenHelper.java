/*
 * Creates and opens the local SQLite database that holds a user table and a wake table, and builds
 * both tables the first time the database file is created; tabbleIsExist looks a table up by name
 * in the sqlite_master schema catalogue.
 */
package com.spark.tim.imistnew.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = DbOpenHelper.class.getSimpleName();

    private static String name = "imist.db";
    /**
     * The framework compares this number with the version stored in an existing database file and
     * calls onUpgrade only when this one is higher.
     */
    private static int version = 1;

    // 1.重写构造函数（目的为了调用父类构造器）
    public DbOpenHelper(Context context) {
        super(context, name, null, version);
    }

    // 2.重写父类方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        String usersql = "create table user(id integer primary key autoincrement,userid varchar(20),username varchar(20),password varchar(20))";
        // WakeDao compares column names against these exact strings when it reads rows back, and
        // it treats only the text "1" in the BOOLEAN columns as true.
        String wakeSql = "create table wake(id integer primary key autoincrement,userid varchar(20),hour INTEGER,minute INTEGER,isStateOn BOOLEAN,repeatData INTEGER,label varchar(20),sound varchar(20),isCycle BOOLEAN,isPre5Min BOOLEAN,isBuzzer BOOLEAN,duration INTEGER)";

        if (!tabbleIsExist("user")) {
            db.execSQL(usersql);
        }

        if (!tabbleIsExist(WakeDao.TABLE)) {
            db.execSQL(wakeSql);
        }
    }

    // 判断数据表是否存在 public方法，其它类似同样可以访问
    public boolean tabbleIsExist(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master"
                    + " where type ='table' and name =? ";
            // The name is trimmed before it is bound, so " wake " finds the wake table; a null
            // name has already returned false above.
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) always yields exactly one row, so the count is 1 when the table exists and
            // 0 when it does not.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
