/*
 * Produces the 20-byte command frame sent to a device for a function code string, a state value
 * and a loop selector. build picks one of two layouts from the length of devId: more than four
 * characters gives the layout with the device ID and a serial number up front, otherwise the
 * layout with a fixed header. Each layout fills default bytes first, then a switch on the function
 * code overwrites a few of them, mostly bytes 18 and 19, and an unknown code returns the defaults
 * unchanged. devId and type are set once at construction and only read afterwards.
 */
package com.tools;

import com.drarator.activity.MyGattDetail;
import com.drarator.utils.CommonUtil;

/**
 * @ClassName ContentBuild
 * @description: 用于生成需要发给设备的数据
 */
public class ContentBuild {
    /**
     * type is read only by the longer-ID layout, and only for the on and off codes.
     */
    private String devId, type;

    public ContentBuild(String devId, String type) {
        this.devId = devId;
        this.type = type;
    }

    /**
     * 生成数据
     *
     * @param f     功能码
     * @param i     状态
     * @param level 需要控制的回路
     * @return 最终发出的数据
     */
    public byte[] build(String f, int i, int level) {
        // Only the longer-ID layout turns level 0 into 255, so its byte 16 becomes 0xFF; the other
        // layout receives 0 and records that case itself in byte 3.
        if(devId.length() > 4) {
            return buildNew(f, i, level == 0 ? 255 : level);
        }
        return buildOld(f, i, level);
    }

    private byte[] buildNew(String f, int i, int level) {
        // Only the low 32 bits of id reach the frame: for id 0x12345678 the next four lines write
        // 12 34 56 78, most significant first.
        long id = CommonUtil.hexStringToLong(devId);

        int sendLen = 20;
        byte[] content = new byte[sendLen];//发出去的数据
        // 前四字节为设备ID（高位在前）
        content[0] = (byte) (id >> 24);
        content[1] = (byte) (id >> 16);
        content[2] = (byte) (id >> 8);
        content[3] = (byte) (id);
        content[4] = (byte) 0x00;
        // The byte cast keeps only the low eight bits of the serial number.
        content[5] = (byte) MyGattDetail.getSerialNumber();
        content[6] = (byte) 0x30;
        content[7] = (byte) 0x0C;
        content[8] = (byte) 0x0C;
        content[9] = (byte) 0x00;
        content[10] = (byte) 0x12;
        content[11] = (byte) 0x06;
        content[12] = (byte) 0x00;
        content[13] = (byte) 0x00;
        content[14] = (byte) 0x01;
        content[15] = (byte) 0xFF;
        // Values over 255 wrap in the cast, so 256 would be sent as 0.
        content[16] = (byte) level;
        content[17] = (byte) 0x00;
        content[18] = (byte) 0xFF;
        content[19] = (byte) 0xFF;
        // A null f throws NullPointerException here, and a code with no case sends the default
        // bytes set above.
        switch (f) {

            case "on":
                content[13] = (byte) 0x19;
                // For type 8605, on and off also set byte 14 to 0x08 and put the state in bytes 18
                // and 19 (0x55 for on, 0x00 for off); other types change only byte 19. A null type
                // throws here, but only for these two codes.
                if(type.equals("8605")) {
                    content[14] = (byte) 0x08;
                    content[18] = (byte) 0x55;
                    content[19] = (byte) 0x55;
                }
                else {
                    content[19] = (byte) 0x6f;
                }
                break;
            case "off":
                content[13] = (byte) 0x19;
                if(type.equals("8605")) {
                    content[14] = (byte) 0x08;
                    content[18] = (byte) 0x00;
                    content[19] = (byte) 0x00;
                }
                else {
                    content[19] = (byte) 0x70;
                }
                break;
            case "temp_plus_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xca;
                break;
            case "temp_sub_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xcb;
                break;
            case "Color":
                content[18] = (byte) 0xe0;
                content[19] = (byte) i;
                break;
            case "Save":
                content[18] = (byte) 0x01;
                // i is offset by 17, so i = 1 sends 0x12; buildOld uses the same offset.
                content[19] = (byte) (i + 17);
                break;
            case "A":
                // A to E share byte 13 = 0x29 and send 0 to 4 in byte 19, while buildOld sends 1
                // to 5 in byte 19 with byte 18 set to 1.
                content[13] = (byte) 0x29;
                content[19] = (byte) 0x00;
                break;
            case "B":
                content[13] = (byte) 0x29;
                content[19] = (byte) 0x01;
                break;
            case "C":
                content[13] = (byte) 0x29;
                content[19] = (byte) 0x02;
                break;
            case "D":
                content[13] = (byte) 0x29;
                content[19] = (byte) 0x03;
                break;
            case "E":
                content[13] = (byte) 0x29;
                content[19] = (byte) 0x04;
                break;
            case "cut":
                content[18] = (byte) 0x00;
                content[19] = (byte) 0x01;
                break;
            case "light_plus_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xc8;
                break;
            case "light_sub_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xc9;
                break;
            case "light_num2":
            // Both codes give the same frame in this layout; only buildOld tells them apart.
            case "light_num2_1":
                content[13] = (byte) 0x19;
                content[19] = (byte) i;
                break;
            case "light_num":
                content[13] = (byte) 0x19;
                // i = 1 gives 0x68 in byte 19.
                content[19] = (byte) (i + 0x67);
                break;
            case "temp_num":
                content[13] = (byte) 0x19;
                // Unlike the other cases this writes byte 18 and leaves byte 19 at its 0xFF
                // default; i = 2 gives 0x32.
                content[18] = (byte) (i + 0x30);
                break;
        }
        return content;
    }

    private byte[] buildOld(String f, int i, int level) {
        // Bytes not set below stay 0, whereas the longer-ID layout starts several positions at
        // 0xFF.
        byte[] content = new byte[20];
        content[0] = (byte) 160;
        content[1] = (byte) 6;
        content[2] = (byte) 0;
        // Byte 3 records whether a loop was chosen: 0x80 with byte 16 = 0 when level is 0,
        // otherwise 0xC0 with the level in byte 16.
        if (level == 0) {
            content[16] = (byte) 0;
            content[3] = (byte) 0x80;
        } else {
            content[3] = (byte) 0xC0;
            content[16] = (byte) level;
        }
        switch (f) {
            case "A":
                content[18] = (byte) 1;
                content[19] = (byte) 1;
                break;
            case "B":
                content[18] = (byte) 1;
                content[19] = (byte) 2;
                break;
            case "C":
                content[18] = (byte) 1;
                content[19] = (byte) 3;
                break;
            case "D":
                content[18] = (byte) 1;
                content[19] = (byte) 4;
                break;
            case "E":
                content[18] = (byte) 1;
                content[19] = (byte) 5;
                break;
            case "Save":
                content[18] = (byte) 1;
                content[19] = (byte) (i + 17);
                break;

            case "light_num":
                content[18] = (byte) 0;
                content[19] = (byte) (i + 3);
                break;
            case "light_num2_1":
                content[18] = (byte) 0xd4;
                // This case sends level rather than i, so with level 0 byte 19 is 0.
                content[19] = (byte) level;
                break;
            case "light_num2":
                content[18] = (byte) 0xd5;
                content[19] = (byte) i;
                break;
            case "temp_num":
                content[18] = (byte) 0;
                // i = 3 gives 48 (0x30); i = 16 gives 256, which the cast turns into 0.
                content[19] = (byte) (i * 16);
                break;
            case "temp_plus_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xca;
                break;
            case "temp_sub_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xcb;
                break;
            case "Color":
                content[18] = (byte) 0xe0;
                content[19] = (byte) i;
                break;
            case "cut":
                content[18] = (byte) 0;
                content[19] = (byte) 1;
                break;
            case "on":
                content[18] = (byte) 0;
                // In this layout on and off ignore type and send 11 and 12 in byte 19.
                content[19] = (byte) 11;
                break;
            case "off":
                content[18] = (byte) 0;
                content[19] = (byte) 12;
                break;
            case "light_plus_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xc8;
                break;
            case "light_sub_1":
                content[18] = (byte) 0xe0;
                content[19] = (byte) 0xc9;
                break;
        }
        return content;
    }
}
