package com.elrolor.ysdinghuo.home.bean;

/**
 * One choice of a dashboard card's period picker: the period code sent to the server
 * (1 today, 2 this week, 3 this month, 5 this year) and its label.
 */
public class TimeFilterBean {
    private int type;
    private String name;

    public TimeFilterBean(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
