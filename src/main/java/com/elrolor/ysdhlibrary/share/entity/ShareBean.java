package com.elrolor.ysdhlibrary.share.entity;

/**
 * What to share: an image (img_) or a link card (url_ with title_, content_ and the image img_).
 */
public class ShareBean {
    public enum Type {
        TYPE_IMAGE, TYPE_URL
    }

    public Type type;
    public String img_;
    public String title_;
    public String content_;
    public String url_;
}
