/*
 * Holds one Bluetooth device entry: MAC, id, alias, type code, group, top and select flags, an
 * online counter and a delay option. It passes between components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Getters cover
 * missing data: the MAC falls back to the alias, and an empty group name or type comes back as "".
 * Certain type codes are rewritten to others both when set and when read.
 */
package com.drarator.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DeviceBean implements Parcelable {
    private String mac;            // 用于确定设备唯一序列ID
    private String id="";          // 设备ID(0-255)
    private String name="";        // 别名
    private String type;           // 设备类型
    private String groupName;      // 分组名称
    private boolean top;           // 是否置顶
    private boolean select;        // 是否选择(仅用于设备选择Dialog显示)
    private BluetoothDevice device;// 蓝牙设备
    private int reachability;      // 在线计数: 2 when just scanned, counted down to 0 (offline)
    private boolean delay=false;   // 是否使用延时关闭

    public DeviceBean() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to go in at
     * the same position in both.
     */
    protected DeviceBean(Parcel in) {
        mac = in.readString();
        id = in.readString();
        name = in.readString();
        type = in.readString();
        groupName = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        top = in.readByte() != 0;
        select = in.readByte() != 0;
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        reachability = in.readInt();
        delay = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays on the receiving
     * side.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getMac() {
        // With no MAC set the alias is returned, so callers that key on the MAC get the name
        // instead, possibly "".
        if(TextUtils.isEmpty(mac)) {
            return getName();
        }
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        if(TextUtils.isEmpty(type)) {
            return "";
        }
        // Same mapping as setType, applied again here because the Parcel constructor assigns type
        // directly; a parceled "8261" is stored back and returned as "8320".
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
        // Null or empty input is ignored, leaving the previous type in place.
        if(TextUtils.isEmpty(type)) {
            return;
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

    public String getGroupName() {
        // A null group name is returned as "".
        return TextUtils.isEmpty(groupName)?"":groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getReachability() {
        return reachability;
    }

    public void setReachability(int reachability) {
        this.reachability = reachability;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(groupName);
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeByte((byte) (select ? 1 : 0));
        // The BluetoothDevice is Parcelable itself and is written with the same flags.
        dest.writeParcelable(device, flags);
        dest.writeInt(reachability);
        dest.writeByte((byte) (delay ? 1 : 0));
    }
}
