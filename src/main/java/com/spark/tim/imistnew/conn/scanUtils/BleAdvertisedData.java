package com.spark.tim.imistnew.conn.scanUtils;

/**
 * Description: what BleUtil reads from a BLE advertisement record
 */
public class BleAdvertisedData {
    private final String mName;

    public BleAdvertisedData(String name) {
        this.mName = name;
    }

    /**
     * The advertised local name, or null when the record carries none (or is malformed).
     */
    public String getName() {
        return mName;
    }
}
