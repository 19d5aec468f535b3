/*
 * Round-trips values through ParsePlistUtils: each put method's output, read by the matching get
 * method, must give back the input text.
 */
package com.velrevio.autoexpense.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plist blobs in ZATTRIBUTE columns carry the electric flag, repeat rules and dates. */
@RunWith(RobolectricTestRunner.class)
public class ParsePlistUtilsTest {
    private final ParsePlistUtils plist = new ParsePlistUtils();

    @Test
    public void numbersStringsAndDatesReadBackAsWritten() {
        assertEquals("0", plist.getPlistNum(plist.putPlistNum("0")));
        assertEquals("2.5", plist.getPlistNum(plist.putPlistNum("2.5")));
        assertEquals("month#3", plist.getPlistString(plist.putPlistString("month#3")));
        // A date written from a long reads back through getPlistDicNum as the same digits, without
        // a decimal part.
        assertEquals("631152000", plist.getPlistDicNum(plist.putPlistDicDate(631152000L)));
    }
}
