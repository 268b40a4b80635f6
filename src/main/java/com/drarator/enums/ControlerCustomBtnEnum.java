/*
 * Lists the custom controller buttons, each tying a drawable for its normal state, a drawable for
 * its selected state and a display label. The five scene constants all share one label.
 */
package com.drarator.enums;

import com.drarator.draggridview.R;

/**
 * 控制器的自定义按钮枚举
 */
public enum ControlerCustomBtnEnum {
    /**
     * Declaration order sets each constant's ordinal() and its position in values().
     */
    open(R.drawable.image_open_off, R.drawable.image_open_on, "开"),
    bright(R.drawable.image_lig_off, R.drawable.image_lig_on, "亮"),
    cold(R.drawable.color_temperature_up, R.drawable.image_colup_on, "冷"),
    close(R.drawable.image_close_off, R.drawable.image_close_on, "关"),
    dark(R.drawable.image_ligdown_off, R.drawable.image_ligdown_on, "暗"),
    warm(R.drawable.image_coldown_off, R.drawable.image_coldown_on, "暖"),
    sceneA(R.drawable.image_a_off, R.drawable.image_a_on, "场景"),
    sceneB(R.drawable.image_b_off, R.drawable.image_b_on, "场景"),
    sceneC(R.drawable.image_c_off, R.drawable.image_c_on, "场景"),
    sceneD(R.drawable.image_d_off, R.drawable.image_d_on, "场景"),
    sceneE(R.drawable.image_e_off, R.drawable.image_e_on, "场景");

    private int defImgId;//默认图片ID
    private int selectedImgId;//选中图片ID
    private String name;//名称

    ControlerCustomBtnEnum(int defImgId, int selectedImgId, String name) {
        this.defImgId = defImgId;
        this.selectedImgId = selectedImgId;
        this.name = name;
    }

    public int getDefImgId() {
        return defImgId;
    }

    /**
     * Enum constants are single shared instances, so this and the other setters change the value
     * for every user of that constant for the rest of the process.
     */
    public void setDefImgId(int defImgId) {
        this.defImgId = defImgId;
    }

    public int getSelectedImgId() {
        return selectedImgId;
    }

    public void setSelectedImgId(int selectedImgId) {
        this.selectedImgId = selectedImgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
