/*
 * Holds stateless helpers behind one lazily created instance: packing bits between a byte and a
 * boolean array, describing a loop byte as Chinese text, converting between scene numbers and
 * two-byte codes, and naming device types by number. getInstance creates the instance under a
 * class lock, and only when both null checks find it unset.
 */
package com.tools;

import com.drarator.utils.CommonUtil;

/**
 * @ClassName Tools
 * @description: 工具库
 */
public class Tools {
    private static Tools instance = null;

    public static Tools getInstance() {

        if (instance == null) {
            synchronized (Tools.class) {
                if (instance == null) {
                    instance = new Tools();
                }
            }
        }
        return instance;
    }

    /**
     * byte 解析成 boolean[]
     */
    public boolean[] analyse_bool(byte value) {
        boolean[] b = new boolean[]{false, false, false, false, false, false, false, false};
        byte d = 1;
        for (int i = 0; i < 8; i++) {
            // Index 0 holds the least significant bit, so 0x05 sets b[0] and b[2]; for a negative
            // byte b[7] is true, since d reaches (byte) 0x80 on the last pass.
            b[i] = (d & value) != 0;
            d = (byte) (d << 1);
        }
        return b;
    }

    /**
     * @return byte的值 .
     */
    public byte analyse_byte(boolean[] arrays) {

        int value = 0;

        for (int i = 0; i < arrays.length; i++) {

            if (arrays[i]) {
                // Index i adds 2^i, so {true, false, true} gives 5; an empty array gives 0, and
                // bits from index 8 up are lost in the final cast.
                value += Math.pow(2, i);
            }

        }
        return (byte) value;

    }

    public String formatLoop(int loop){
        loop &= 0xFF;
        // The upper five bits select loops and the lower three a group: 0x0B gives loop_byte 1
        // (loop one only) and group_index 3.
        byte loop_byte = (byte) (loop >> 3);
        byte group_index = (byte) (loop & 0x07);
        StringBuilder stringBuilder = new StringBuilder();
        // 31 has all five loop bits set, so it reads the same as no loop bits at all.
        if (loop_byte == 0x00 || loop_byte == 31) stringBuilder.append("全回路,");
        else {
            byte temp = 0x01;
            for(int j = 0; j < 5; j++) {
                if ((loop_byte & temp) != 0) {
                    stringBuilder.append(CommonUtil.numToChinese(j + 1));
                    stringBuilder.append("、");
                }
                temp = (byte) (temp << 1);

            }
            // 只有一个回路时去掉末尾的顿号
            if (stringBuilder.length() == 2) {
                stringBuilder.setLength(1);
            }

            stringBuilder.append("回路,");
        }

        // Group index 0 means every group.
        if(group_index == 0) stringBuilder.append("全组");
        else {
            stringBuilder.append(CommonUtil.numToChinese(group_index));
            stringBuilder.append("组");
        }
        return stringBuilder.toString();
    }

    public int byteToScene(byte byte1, byte byte2) {
        // The first byte is only tested against zero for scenes 2 to 6, so any nonzero value
        // matches; the scene 0 code 0x00 0x0B and any unmatched pair both return 0.
        if(byte1 == 0 && byte2 == 3) return 1;
        else if(byte1 != 0 && byte2 == 1) return 2;
        else if(byte1 != 0 && byte2 == 2) return 3;
        else if(byte1 != 0 && byte2 == 3) return 4;
        else if(byte1 != 0 && byte2 == 4) return 5;
        else if(byte1 != 0 && byte2 == 5) return 6;
        return 0;
    }

    public byte[] sceneToByte(int i) {
        byte[] b = new byte[2];
        // An i outside 0 to 6 leaves both bytes at 0.
        switch(i) {
            case 1:
               b[0] = 0x00;
               b[1] = 0x03;
               break;
            case 2:
                b[0] = 0x01;
                b[1] = 0x01;
                break;
            case 3:
                b[0] = 0x01;
                b[1] = 0x02;
                break;
            case 4:
                b[0] = 0x01;
                b[1] = 0x03;
                break;
            case 5:
                b[0] = 0x01;
                b[1] = 0x04;
                break;
            case 6:
                b[0] = 0x01;
                b[1] = 0x05;
                break;
            case 0:
                b[0] = 0x00;
                b[1] = 0x0B;
                break;
        }
        return b;
    }

    public String getNameByType(int type) {
        switch (type) {
            case 11:
                return "单键总开关";
            case 21:
                return "两键场景面板1";
            case 22:
                return "两键场景面板2";
            case 23:
                return "两键场景面板3";
            case 24:
                return "两键亮度加减面板";
            case 25:
                return "两键开关面板";
            case 26:
                return "两键窗帘开关面板";
            case 29:
                return "两键灯组面板";
            case 31:
                return "三键阅读灯控面板";
            case 39:
                return "三键灯组面板";
            case 41:
                return "四键客控面板";
            case 42:
                return "四键窗帘面板";
            case 43:
                return "四键场景面板";
            case 44:
                return "四键亮度色温面板";
            case 49:
                return "四键灯组面板";
        }
        // Any type number without a case above gets this prompt.
        return "暂不支持，请更新。";
    }
}
