/*
 * Plain holder of five public string fields, with no methods or defaults.
 */
package com.elrolor.ysdhlibrary.webapp;

/**
 * 网页 jsCallAppParam 传来的参数
 */
public class JSCallAppParams {
    public String pathname;
    public String query;
    public String title;
    public String exInfo;
    public String message;
}
