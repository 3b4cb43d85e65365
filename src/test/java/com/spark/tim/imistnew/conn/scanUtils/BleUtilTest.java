/*
 * Checks how BleUtil.parseAdertisedData finds the device name in raw advertising bytes. The bytes
 * are read as length-type-data structures, where each length counts the type byte and the data
 * after it.
 */
package com.spark.tim.imistnew.conn.scanUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BleUtilTest {

    private static String name(int... record) {
        byte[] bytes = new byte[record.length];
        for (int i = 0; i < record.length; i++) {
            // The records are written as ints for ease; each is cast to a byte, so 0xf5 becomes
            // the byte -11.
            bytes[i] = (byte) record[i];
        }
        return BleUtil.parseAdertisedData(bytes).getName();
    }

    @Test
    public void theNameIsTheDataOfALocalNameStructure() {
        // flags, then a complete name, then zero padding
        assertEquals("IMISTA", name(2, 0x01, 0x06, 7, 0x09, 'I', 'M', 'I', 'S', 'T', 'A', 0, 0));
        // a shortened name after a 16-bit service list
        assertEquals("IMI", name(3, 0x03, 0x01, 0xf5, 4, 0x08, 'I', 'M', 'I'));
    }

    @Test
    public void aMissingOrBrokenNameIsNull() {
        assertNull(name(2, 0x01, 0x06));
        // A zero length byte at the start gives null, even though a name structure follows it.
        assertNull(name(0, 6, 0x09, 'I', 'M', 'I', 'S', 'T'));
        // Length 9 asks for eight name bytes after the type, but only two remain.
        assertNull(name(2, 0x01, 0x06, 9, 0x09, 'I', 'M'));
        assertNull(name());
    }
}
