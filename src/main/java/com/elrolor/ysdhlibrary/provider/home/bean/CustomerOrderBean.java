package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * One share of a ranking (customers by area or grade, goods by category or item): its name and
 * its value.
 */
public class CustomerOrderBean {
    private String name_;
    private double value_;

    public CustomerOrderBean(String name_, double value_) {
        this.name_ = name_;
        this.value_ = value_;
    }

    public String getName_() {
        return name_;
    }

    public double getValue_() {
        return value_;
    }
}
