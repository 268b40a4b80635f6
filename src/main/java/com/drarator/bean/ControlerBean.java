/*
 * Serializable holder for a controller's id, name, loop and type values, plus the associated
 * device MAC and a delete flag, all reached through plain getters and setters.
 */
package com.drarator.bean;

import java.io.Serializable;

/**
 * Serializable, so every field here, the delete flag included, is written by Java serialization.
 */
public class ControlerBean implements Serializable {
    private int controlerId;
    /**
     * The MAC and the name start empty rather than null, so their getters return "" until they are
     * set.
     */
    private String deviceMac="";
    private String controlerName="";
    private int controlerLoop;
    private int controlerType;
    private boolean delete;

    public int getControlerId() {
        return controlerId;
    }

    public void setControlerId(int controlerId) {
        this.controlerId = controlerId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getControlerName() {
        return controlerName;
    }

    public void setControlerName(String controlerName) {
        this.controlerName = controlerName;
    }

    public int getControlerLoop() {
        return controlerLoop;
    }

    public void setControlerLoop(int controlerLoop) {
        this.controlerLoop = controlerLoop;
    }

    public int getControlerType() {
        return controlerType;
    }

    public void setControlerType(int controlerType) {
        this.controlerType = controlerType;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
