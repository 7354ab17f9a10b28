package com.elrolor.ysdhlibrary.provider.customer.bean;

/**
 * A customer type (grade); selected marks the row chosen in the filter list.
 */
public class CustomerTypeBean {
    private long id;
    private String name;
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
