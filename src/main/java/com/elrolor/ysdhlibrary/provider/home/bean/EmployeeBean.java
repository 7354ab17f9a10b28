package com.elrolor.ysdhlibrary.provider.home.bean;

import com.elrolor.hdbaselibrary.common.sort.StringSortable;

/**
 * An employee (salesperson) of the company, sortable by name for the side bar.
 */
public class EmployeeBean extends StringSortable {
    private long id_;
    private String name_;
    private boolean selected;

    public long getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    @Override
    public String getName() {
        return name_;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
