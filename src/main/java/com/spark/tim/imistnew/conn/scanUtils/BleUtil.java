package com.spark.tim.imistnew.conn.scanUtils;

import java.nio.charset.Charset;

/**
 * Description: parses the scan record of a BLE advertisement
 */
public class BleUtil {
    private static final int TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    private BleUtil() {
    }

    /**
     * The record is a run of [length][type][data] structures, where length counts the type byte and
     * the data. A zero length ends the significant part. The name is the data of a complete (0x09)
     * or, failing that, a shortened (0x08) local name. A null record, a record without a name or one
     * whose structure runs past its end gives a null name; this never throws.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
        if (scanRecord == null) {
            return new BleAdvertisedData(null);
        }
        String completeName = null;
        String shortName = null;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0) {
                break;
            }
            // The structure is the length byte plus 'length' bytes.
            if (i + length >= scanRecord.length) {
                return new BleAdvertisedData(null);
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == TYPE_COMPLETE_LOCAL_NAME && completeName == null) {
                completeName = decodeName(scanRecord, i + 2, length - 1);
            } else if (type == TYPE_SHORTENED_LOCAL_NAME && shortName == null) {
                shortName = decodeName(scanRecord, i + 2, length - 1);
            }
            i += length + 1;
        }
        return new BleAdvertisedData(completeName != null ? completeName : shortName);
    }

    /**
     * UTF-8 text of the data, without trailing zero bytes; null when nothing is left.
     */
    private static String decodeName(byte[] record, int start, int count) {
        while (count > 0 && record[start + count - 1] == 0) {
            count--;
        }
        if (count <= 0) {
            return null;
        }
        return new String(record, start, count, Charset.forName("UTF-8"));
    }
}
