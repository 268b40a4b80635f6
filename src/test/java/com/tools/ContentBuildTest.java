/*
 * Pins the bytes of the command frames ContentBuild makes for a device id and type, from an action
 * name, a value i and a level. A four-character id gets a 20-byte frame that starts A0 06 00. A
 * longer id gets a 20-byte frame that starts with the id's hex as four bytes, and its byte 5 is
 * the serial number MyGattDetail holds. The second test therefore fixes that byte with
 * setSerialNumber, or zeroes it with masked, before comparing.
 */
package com.tools;

import static com.drarator.standin.Screens.hex;
import static org.junit.Assert.assertEquals;

import com.drarator.activity.MyGattDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentBuildTest {

    @Test
    public void fourCharacterIdsUseTheOldLayoutWithTheLoopInByte16AndTheCommandInBytes18And19() {
        // With level 0, byte 3 is 80 and byte 16 is 00; with a nonzero level, byte 3 is C0 and
        // byte 16 carries the level. light_num2 sends i itself (50 is 0x32) after D5, while
        // light_num2_1 sends the level 0x2A after D4. An unknown action sends 00 00.
        ContentBuild build = new ContentBuild("1234", "8710");
        // f, i, level, byte 3, byte 16, bytes 18-19
        Object[][] cases = {
                {"on", 0, 0, "80", "00", "00 0B"}, {"off", 0, 0x2A, "C0", "2A", "00 0C"},
                {"A", 0, 0xF8, "C0", "F8", "01 01"}, {"E", 0, 0xF8, "C0", "F8", "01 05"},
                {"Save", 2, 0, "80", "00", "01 13"}, {"light_num", 7, 0, "80", "00", "00 0A"},
                {"light_num2_1", 50, 0x2A, "C0", "2A", "D4 2A"}, {"light_num2", 50, 0x2A, "C0", "2A", "D5 32"},
                {"temp_num", 8, 0, "80", "00", "00 80"}, {"temp_plus_1", 0, 0, "80", "00", "E0 CA"},
                {"temp_sub_1", 0, 0, "80", "00", "E0 CB"}, {"Color", 0xE5, 0, "80", "00", "E0 E5"},
                {"cut", 0, 0, "80", "00", "00 01"}, {"light_plus_1", 0, 0, "80", "00", "E0 C8"},
                {"light_sub_1", 0, 0, "80", "00", "E0 C9"}, {"unknown", 5, 0, "80", "00", "00 00"}};
        for (Object[] c : cases) {
            // In this layout only bytes 3, 16, 18 and 19 vary; every other byte after the A0 06 00
            // header is zero.
            assertEquals((String) c[0], "A0 06 00 " + c[3] + " 00 00 00 00 00 00 00 00 00 00 00 00 " + c[4] + " 00 " + c[5],
                    hex(build.build((String) c[0], (int) c[1], (int) c[2])));
        }
    }

    @Test
    public void longerIdsUseTheNewLayoutAddressedByTheIdsLow32BitsWithLevel0SentAs255() {
        MyGattDetail.setSerialNumber(0x40);
        // After setSerialNumber(0x40), the built frame carries 0x41 in byte 5. The level 0xF8
        // lands in byte 16.
        assertEquals("12 34 56 78 00 41 30 0C 0C 00 12 06 00 19 01 FF F8 00 FF 6F",
                hex(new ContentBuild("12345678", "8710").build("on", 0, 0xF8)));
        // A ten-digit id keeps only its low 32 bits, so AB12345678 addresses 12 34 56 78. Level 0
        // is sent as FF in byte 16.
        assertEquals("12 34 56 78 00 00 30 0C 0C 00 12 06 00 19 01 FF FF 00 FF 70",
                hex(masked(new ContentBuild("AB12345678", "8710").build("off", 0, 0))));
        // A five-digit id is read as hex 0x12345 and padded on the left to 00 01 23 45.
        assertEquals("00 01 23 45 00 00 30 0C 0C 00 12 06 00 29 01 FF FF 00 FF 04",
                hex(masked(new ContentBuild("12345", "8710").build("E", 0, 0))));
        // Type 8605 gives other command bytes for the same action: on is 55 55 here but FF 6F for
        // type 8710 above.
        ContentBuild build = new ContentBuild("12345678", "8605");
        // f, i, bytes 13-14, bytes 18-19 (the other bytes keep their defaults)
        Object[][] cases = {
                {"on", 0, "19 08", "55 55"}, {"off", 0, "19 08", "00 00"}, {"A", 0, "29 01", "FF 00"},
                {"light_num", 1, "19 01", "FF 68"}, {"temp_num", 5, "19 01", "35 FF"},
                {"light_num2", 50, "19 01", "FF 32"}, {"light_num2_1", 50, "19 01", "FF 32"},
                {"Save", 1, "00 01", "01 12"}, {"Color", 0xE1, "00 01", "E0 E1"}, {"cut", 0, "00 01", "00 01"},
                {"temp_plus_1", 0, "00 01", "E0 CA"}, {"temp_sub_1", 0, "00 01", "E0 CB"},
                {"light_plus_1", 0, "00 01", "E0 C8"}, {"light_sub_1", 0, "00 01", "E0 C9"},
                {"unknown", 9, "00 01", "FF FF"}};
        for (Object[] c : cases) {
            assertEquals((String) c[0], "12 34 56 78 00 00 30 0C 0C 00 12 06 00 " + c[2] + " FF 2A 00 " + c[3],
                    hex(masked(build.build((String) c[0], (int) c[1], 0x2A))));
        }
    }

    /** Byte 5 is the running serial number. */
    private static byte[] masked(byte[] frame) {
        // Zeroes the byte in place and returns the same array, so only the command's bytes remain
        // to differ.
        frame[5] = 0;
        return frame;
    }
}
