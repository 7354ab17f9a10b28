/*
 * Wraps an employee list under data, which getData returns unchanged.
 */
package com.elrolor.ysdhlibrary.provider.home.bean;

import java.util.List;

public class GetEmployeeResult {
    private List<EmployeeBean> data;

    public List<EmployeeBean> getData() {
        return data;
    }
}
