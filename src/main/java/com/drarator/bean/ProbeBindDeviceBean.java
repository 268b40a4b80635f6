/*
 * Serializable record that holds a device id and group with two check flags and a number. The
 * strings start empty and the flags start false.
 */
package com.drarator.bean;

import java.io.Serializable;

public class ProbeBindDeviceBean implements Serializable {
    private String id = "";
    private String group = "";
    private boolean lightChecked = false;
    private boolean personChecked = false;
    /**
     * Starts at -1 rather than 0, so an unset num reads as -1.
     */
    private int num = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isLightChecked() {
        return lightChecked;
    }

    public void setLightChecked(boolean lightChecked) {
        this.lightChecked = lightChecked;
    }

    public boolean isPersonChecked() {
        return personChecked;
    }

    public void setPersonChecked(boolean personChecked) {
        this.personChecked = personChecked;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
