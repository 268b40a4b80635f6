/*
 * Plain holder that pairs a device MAC with five scene strings, A through E, each read and written
 * through its own getter and setter. Only the MAC has a default, an empty string; the scene
 * strings read as null until they are set.
 */
package com.drarator.bean;

public class SceneBean {
    private String mac = "";
    private String sceneA;
    private String sceneB;
    private String sceneC;
    private String sceneD;
    private String sceneE;


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSceneA() {
        return sceneA;
    }

    public void setSceneA(String sceneA) {
        this.sceneA = sceneA;
    }

    public String getSceneB() {
        return sceneB;
    }

    public void setSceneB(String sceneB) {
        this.sceneB = sceneB;
    }

    public String getSceneC() {
        return sceneC;
    }

    public void setSceneC(String sceneC) {
        this.sceneC = sceneC;
    }

    public String getSceneD() {
        return sceneD;
    }

    public void setSceneD(String sceneD) {
        this.sceneD = sceneD;
    }

    public String getSceneE() {
        return sceneE;
    }

    public void setSceneE(String sceneE) {
        this.sceneE = sceneE;
    }
}
