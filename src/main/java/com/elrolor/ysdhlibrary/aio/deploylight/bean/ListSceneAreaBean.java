package com.elrolor.ysdhlibrary.aio.deploylight.bean;

/**
 * A scene area (room) or scene style to filter scenes by; select marks the chosen one.
 */
public class ListSceneAreaBean {
    private long id_;
    private String name_;
    private boolean select;

    public long getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
