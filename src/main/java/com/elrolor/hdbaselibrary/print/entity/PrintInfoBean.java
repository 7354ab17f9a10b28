package com.elrolor.hdbaselibrary.print.entity;

/**
 * A saved label printer.
 */
public class PrintInfoBean {
}
