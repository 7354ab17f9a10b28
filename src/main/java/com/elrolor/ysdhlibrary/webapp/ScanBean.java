/*
 * Plain holder of four public string fields, with no methods.
 */
package com.elrolor.ysdhlibrary.webapp;

/**
 * 网页打开扫码/页面时传来的参数
 */
public class ScanBean {
    public String allPath;
    public String path;
    public String title;
    public String exInfo;
}
