package com.elrolor.ysdhlibrary.aio.home.bean;

/**
 * The latest release of an AIO app.
 */
public class AppBean {
}
