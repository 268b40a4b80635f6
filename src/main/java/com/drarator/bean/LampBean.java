/*
 * A plain mutable holder for one lamp slot. Every field starts at its Java default (0, null,
 * false) until a setter fills it, so an unfilled bean reads as a free, offline slot.
 */
package com.drarator.bean;

public class LampBean {
    private int number;     // 灯序号, from 0
    private int page;       // 页码, byte 0 of the reply
    private int addr;       // 页内地址 0-15
    private String id;      // 灯ID, null for a free slot
    private boolean normal; // 灯在线
    /**
     * normal and check are separate flags, so a lamp can be offline while fault detection is on.
     */
    private boolean check;  // 故障检测开

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
