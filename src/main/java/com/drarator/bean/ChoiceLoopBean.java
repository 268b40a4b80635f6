/*
 * Holds one named choice and whether it is selected. The name is fixed at construction, and only
 * the selection can change later.
 */
package com.drarator.bean;

public class ChoiceLoopBean {
    private String name;
    private boolean select;

    public ChoiceLoopBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
