package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * User fields sent to the server as JSON when the user edits the profile.
 */
public class UploadUserParams {
    private String name_;
    private String phone_;
    private String head_img_;

    public String getName_() {
        return name_;
    }

    public String getPhone_() {
        return phone_;
    }

    public String getHead_img_() {
        return head_img_;
    }
}
