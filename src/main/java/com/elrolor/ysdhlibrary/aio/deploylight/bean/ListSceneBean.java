package com.elrolor.ysdhlibrary.aio.deploylight.bean;

/**
 * A scene picture to compose goods on.
 */
public class ListSceneBean {
    private String main_img_;

    public String getMain_img_() {
        return main_img_;
    }
}
