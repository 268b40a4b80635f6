/*
 * Holds one row's label, its value text and two display flags. Both flags start false.
 */
package com.drarator.bean;

public class ScanBean {
    private String name;
    /**
     * Starts empty: switch rows are bound with getContent().equals("1") before any reply sets it.
     */
    private String content = "";
    private boolean noArrow;
    private boolean switchBtn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    /**
     * Keep content non-null, because rows call getContent().equals on it.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNoArrow() {
        return noArrow;
    }

    public void setNoArrow(boolean noArrow) {
        this.noArrow = noArrow;
    }

    public boolean isSwitchBtn() {
        return switchBtn;
    }

    public void setSwitchBtn(boolean switchBtn) {
        this.switchBtn = switchBtn;
    }
}
