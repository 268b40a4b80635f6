/*
 * Holds one panel slot of a list. It is Serializable, so it can be written with Java
 * serialization, for example into a Bundle. The three constructors make a numbered slot, a type
 * choice, or a selected copy of another bean.
 */
package com.drarator.bean;

import java.io.Serializable;

public class PanelBean implements Serializable {
    /**
     * An explicit UID means the class's serial identity is not computed from its members.
     */
    private static final long serialVersionUID = 1L;

    private int type;        // 面板类型, 0 for an empty slot
    private int icon;        // 图标资源, 0 for none
    /**
     * Kept as a signed byte, so a set top loop bit makes it negative: 0xA3 reads back as -93, and
     * 0xFF masking gives 163 again.
     */
    private byte group;      // 回路组: loop bits high, group low
    private int enable;      // 1 enabled
    private int number;      // 面板编号, from 1
    private int position;    // 列表位置, from 0
    private boolean select;

    /**
     * The other fields keep their defaults, so type 0 marks the new slot as empty.
     */
    public PanelBean(int number, int position) {
        this.number = number;
        this.position = position;
    }

    /**
     * A choice in PanelChoiceActivity.
     */
    public PanelBean(int type, int icon, int enable) {
        this.type = type;
        this.icon = icon;
        this.enable = enable;
    }

    /**
     * A copy shown as the current choice, so it starts selected.
     */
    public PanelBean(PanelBean bean) {
        // Copies every field except select, which the copy sets to true. The source bean keeps its
        // own selection.
        this.type = bean.type;
        this.icon = bean.icon;
        this.group = bean.group;
        this.enable = bean.enable;
        this.number = bean.number;
        this.position = bean.position;
        this.select = true;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
