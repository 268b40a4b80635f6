/*
 * Pins Tools.formatLoop's label for a loop-and-group byte and getNameByType's panel names; a type
 * with no name gets the update prompt.
 */
package com.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void formatLoopNamesTheLoopMaskInTheHighFiveBitsAndTheGroupInTheLowThree() {
        Tools tools = Tools.getInstance();
        assertEquals("全回路,全组", tools.formatLoop(0xF8));
        // -8 has the same low eight bits as 0xF8. The value 0 also gives the all-loops, all-groups
        // label, so an empty mask and group 0 both read as "all".
        assertEquals("全回路,全组", tools.formatLoop(-8));
        assertEquals("全回路,全组", tools.formatLoop(0));
        assertEquals("全回路,七组", tools.formatLoop(0xFF));
        assertEquals("一回路,二组", tools.formatLoop(0x0A));
        // 0x80 sets only bit 7, the fifth loop. 0x0A sets bit 3, the first loop, and puts group 2
        // in bits 0 to 2. 0xFF sets every loop bit, with group 7.
        assertEquals("五回路,全组", tools.formatLoop(0x80));
        // The trailing separator is dropped only for a single loop.
        assertEquals("一、三、回路,二组", tools.formatLoop(0x2A));
    }

    @Test
    public void getNameByTypeNamesKnownPanelsAndAsksForAnUpdateOtherwise() {
        Tools tools = Tools.getInstance();
        assertEquals("单键总开关", tools.getNameByType(11));
        assertEquals("两键场景面板1", tools.getNameByType(21));
        assertEquals("两键灯组面板", tools.getNameByType(29));
        assertEquals("四键亮度色温面板", tools.getNameByType(44));
        assertEquals("四键灯组面板", tools.getNameByType(49));
        // Type numbers with no panel name, such as 12 and 0, get the update prompt.
        assertEquals("暂不支持，请更新。", tools.getNameByType(12));
        assertEquals("暂不支持，请更新。", tools.getNameByType(0));
    }
}
