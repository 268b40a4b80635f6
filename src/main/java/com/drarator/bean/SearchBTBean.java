/*
 * Holds one Bluetooth scan result: a Bluetooth name, a device name, MAC, type code and the
 * BluetoothDevice itself. Type handling matches DeviceBean: setType ignores empty input. "0010"
 * and "8261" become "8320", "6601" becomes "8760", and "1501" becomes "8552", both when set and
 * when read.
 */
package com.drarator.bean;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.vise.log.ViseLog;

public class SearchBTBean {
    private String bluetoothName;
    private String deviceName;
    private String mac;
    private String type;
    private BluetoothDevice device;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getType() {
        // A null type reads as "" instead of null.
        if(TextUtils.isEmpty(type)) {
            return "";
        }
        // Rewrites the stored field as well as the returned value.
        switch (type) {
            case "0010":
            case "8261":
                type = "8320";
                break;
            case "6601":
                type = "8760";
                break;
            case "1501":
                type = "8552";
                break;
        }
        return type;
    }

    public void setType(String type) {
        // Null or empty input leaves the current type unchanged.
        if(TextUtils.isEmpty(type)) {
            return;
        }
        if("5904".equals(deviceName)) {
            ViseLog.d("sss");
        }
        switch (type) {
            case "0010":
            case "8261":
                type = "8320";
                break;
            case "6601":
                type = "8760";
                break;
            case "1501":
                type = "8552";
                break;
        }
        this.type = type;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
