package com.elrolor.ysdhlibrary.provider.customer.bean;

import java.util.List;

/**
 * A customer area with its child areas (childIds lists their ids, comma separated). The filter
 * lists reuse it for fixed choices built from a status id and a name. The area list reply is one
 * of these holding the areas in customerArea.
 */
public class CustomerAreaBean {
    private long id;
    private String name;
    private String status_id;
    private String childIds;
    private List<CustomerAreaBean> children;
    private List<CustomerAreaBean> customerArea;
    private boolean selected;

    public CustomerAreaBean(String status_id, String name, boolean selected) {
        this.status_id = status_id;
        this.name = name;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getChildIds() {
        return childIds;
    }

    public List<CustomerAreaBean> getChildren() {
        return children;
    }

    public List<CustomerAreaBean> getCustomerArea() {
        return customerArea;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
