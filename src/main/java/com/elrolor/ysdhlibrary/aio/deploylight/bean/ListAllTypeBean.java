package com.elrolor.ysdhlibrary.aio.deploylight.bean;

import java.util.List;

/**
 * A goods category group with its tags (tagList), or one tag. select marks chosen tags; childName
 * is the tag name a group shows once one of its tags is chosen.
 */
public class ListAllTypeBean {
    private int id_;
    private String name_;
    private List<ListAllTypeBean> tagList;
    private boolean select;
    private String childName;

    public ListAllTypeBean(int id_, String name_) {
        this.id_ = id_;
        this.name_ = name_;
    }

    public int getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    public List<ListAllTypeBean> getTagList() {
        return tagList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }
}
