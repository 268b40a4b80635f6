/*
 * Checks that analyse_bool spreads a byte into eight flags with bit 0 first, so 0x05 gives true,
 * false, true and then five falses. It also checks that analyse_byte packs flags back into a byte,
 * so the two functions round-trip for all 256 values. Fewer than eight flags leave the high bits
 * zero.
 */
package com.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsAnalyseTest {

    @Test
    public void boolsAreBitsFromTheLowestAndByteIsTheirInverse() {
        Tools tools = Tools.getInstance();
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, false, false}, tools.analyse_bool((byte) 0x05));
        assertArrayEquals(new boolean[]{false, false, false, false, false, false, false, true}, tools.analyse_bool((byte) 0x80));
        for (int v = 0; v < 256; v++) {
            assertEquals(v, tools.analyse_byte(tools.analyse_bool((byte) v)) & 0xFF);
        }
        assertEquals((byte) 0x05, tools.analyse_byte(new boolean[]{true, false, true}));
        // a ninth flag falls off the byte
        assertEquals((byte) 0x01, tools.analyse_byte(new boolean[]{true, false, false, false, false, false, false, false, true}));
    }
}
