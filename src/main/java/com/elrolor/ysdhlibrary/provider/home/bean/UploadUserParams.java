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

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getPhone_() {
        return phone_;
    }

    public void setPhone_(String phone_) {
        this.phone_ = phone_;
    }

    public String getHead_img_() {
        return head_img_;
    }
}
