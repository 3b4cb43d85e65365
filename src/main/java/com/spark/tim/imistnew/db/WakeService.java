package com.spark.tim.imistnew.db;

import android.content.ContentValues;

import com.spark.tim.imistnew.control.wake.WakeBean;

import java.util.List;

public interface WakeService {

    /**
     * 插入一个wake
     */
    boolean insertOneWake(ContentValues values);

    /**
     * 根据条件更新wake表
     */
    boolean updateOneWake(ContentValues values, String idWhere, String[] idValue);

    /**
     * 根据id查找wake
     */
    WakeBean findOneWakeRecord(String id);

    /**
     * 查找所有的wake
     */
    List<WakeBean> findAllWakeRecord();

    /**
     * 根据id删除指定wake
     */
    boolean delectOneWake(String id);

    /**
     * 删除所有wake
     */
    boolean delectAllWake();

    /**
     * WakeDao answers this with the wake rows whose userid is "User" and whose isStateOn is on.
     */
    List<WakeBean> findStateOnWakeRecord();

}
