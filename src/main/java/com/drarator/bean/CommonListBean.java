/*
 * Holds one list row's shown name and its action. Both stay null until their setters run.
 */
package com.drarator.bean;

public class CommonListBean {
    private String name;
    /**
     * Intent action of the screen the row opens.
     */
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
