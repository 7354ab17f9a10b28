/*
 * Holds a logged-in user's account, company and client details and auth tokens, as a plain data
 * object with getters and setters. Most fields are protected so that subclasses can read them
 * directly; the private ones can only be reached through their accessors. Two methods work out
 * answers from the fields: isBuyer checks the numeric type, and havePermission looks for a tag in
 * the comma-separated role_json_. The getName override hands name_ to the StringSortable base.
 */
package com.elrolor.hdbaselibrary.userinfo.bean;

import com.elrolor.hdbaselibrary.common.sort.StringSortable;
import com.elrolor.yunshllibrary.utils.TextUtil;

/**
 * Description : 用户基本信息
 */
public class UserInfoBean extends StringSortable {

    protected long id_;
    protected String name_;
    protected String login_;
    protected String password_;
    protected String device_;
    protected String login_ip_;
    protected String user_agent_;
    protected String last_login_;
    protected String create_time_;
    protected String mod_time_;
    protected long creator;
    protected long moder_;
    protected String remark_;
    protected int status_;
    protected int type_;
    protected int count_scale_;
    protected int price_scale_;
    /**
     * Private, unlike the fields around it, so subclasses must go through getAuth_code_ and
     * setAuth_code_.
     */
    private String auth_code_;
    protected String role_json_;
    protected String token_;
    protected String refresh_token_;
    protected String phone_;
    protected long company_id_;
    protected String company_code_;
    protected int company_version_;
    protected String company_valid_time_;
    protected String company_name_;
    protected String company_link_phone_;
    protected long client_id_;
    protected String head_img_;
    protected int login_count_;
    protected String client_name_;
    protected String bind_phone_;
    protected String duty_name_;
    private String company_theme_;
    protected String code_;
    protected String tags_;
    protected String email_;
    /**
     * The boolean field and its getter share the name isExperience, while the setter is called
     * setExperience.
     */
    private boolean isExperience;
    private String color;
    private int titleColor;
    private String direction;

    /**极光推送语音广播**/
    public String jpush_voice_notice_;

    public String getAuth_code_() {
        return auth_code_;
    }

    public void setAuth_code_(String auth_code_) {
        this.auth_code_ = auth_code_;
    }

    public String getCompany_theme_() {
        return company_theme_;
    }

    public void setCompany_theme_(String company_theme_) {
        this.company_theme_ = company_theme_;
    }

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public long getCompany_id_() {
        return company_id_;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public void setCompany_id_(long company_id_) {
        this.company_id_ = company_id_;
    }

    public String getCompany_name_() {
        return company_name_;
    }

    /**
     * The name breaks the underscore style used by the other accessors, but it still returns
     * company_link_phone_.
     */
    public String getCompanyLinkPhone() {
        return company_link_phone_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public void setCreate_time_(String create_time_) {
        this.create_time_ = create_time_;
    }

    public String getHead_img_() {
        return head_img_;
    }

    public long getId_() {
        return id_;
    }

    public void setId_(long id_) {
        this.id_ = id_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public void setPhone_(String phone_) {
        this.phone_ = phone_;
    }

    public void setHead_img_(String head_img_) {
        this.head_img_ = head_img_;
    }

    public String getMod_time_() {
        return mod_time_;
    }

    public void setMod_time_(String mod_time_) {
        this.mod_time_ = mod_time_;
    }

    public long getModer_() {
        return moder_;
    }

    public void setModer_(long moder_) {
        this.moder_ = moder_;
    }

    public String getName_() {
        return name_;
    }

    public String getPhone_() {
        return phone_;
    }

    public String getRefresh_token_() {
        return refresh_token_;
    }

    public void setRefresh_token_(String refresh_token_) {
        this.refresh_token_ = refresh_token_;
    }

    public int getStatus_() {
        return status_;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }

    public String getToken_() {
        return token_;
    }

    public void setToken_(String token_) {
        this.token_ = token_;
    }

    public int getType_() {
        return type_;
    }

    public void setType_(int type_) {
        this.type_ = type_;
    }

    public boolean isExperience() {
        return isExperience;
    }

    public String getLogin_() {
        return login_;
    }

    /**
     * The only accessor for duty_name_. It is named after the position, not the field.
     */
    public String getPosition() {
        return duty_name_;
    }

    public void setExperience(boolean experience) {
        this.isExperience = experience;
    }

    /**
     * 判断是否为买家角色
     * <p>
     * 返回true"为买家角色"，false"非买家角色"
     */
    public boolean isBuyer() {
        // Only type_ 3 counts as a buyer. The default 0 of a new object gives false.
        return type_ == 3;
    }

    public int getLogin_count_() {
        return login_count_;
    }

    public boolean havePermission(int appTag){
        // No roles means no permission. TextUtil.isEmpty decides what counts as empty here.
        if(TextUtil.isEmpty(role_json_)){
            return false;
        }
        // role_json_ is split as a comma-separated list of integer tags and is not parsed as JSON.
        String[] ss=role_json_.split(",");
        for (String s : ss) {
            // Each piece must exactly equal the tag's decimal text. With "3,12", tag 12 matches
            // "12" and returns true, and tag 1 matches nothing and returns false. A piece with a
            // space, such as " 12", would not match 12.
            if(s.equals(Integer.toString(appTag))){
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return name_;
    }

    public String getBind_phone_() {
        return bind_phone_;
    }

    public void setBind_phone_(String bind_phone_) {
        this.bind_phone_ = bind_phone_;
    }

    /**
     * color is stored as a String and titleColor as an int. Each has its own accessors, and
     * nothing here converts one into the other.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
