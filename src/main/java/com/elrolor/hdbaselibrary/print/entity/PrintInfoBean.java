package com.elrolor.hdbaselibrary.print.entity;

/**
 * A saved label printer.
 */
public class PrintInfoBean {

    private String address;

    public String getAddress() {
        return address;
    }
}
