/*
 * Describes one custom button by a name plus two image ids, one for the default state and one for
 * the selected state, each read and written through a plain getter and setter.
 */
package com.drarator.bean;

/**
 * 控制器自定义按钮存储类
 */

public class ControlerCustomBtnBean {
    private int defImageId;
    private int selectedImageId;
    private String name;

    public int getDefImageId() {
        return defImageId;
    }

    public void setDefImageId(int defImageId) {
        this.defImageId = defImageId;
    }

    public int getSelectedImageId() {
        return selectedImageId;
    }

    public void setSelectedImageId(int selectedImageId) {
        this.selectedImageId = selectedImageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
