package com.elrolor.ysdhlibrary.provider.home.bean;

import com.elrolor.yunshllibrary.utils.NumberUtil;

/**
 * One period of the revenue trend. Types follow the chart tabs: 1 order amount, 2 received
 * amount, 3 order count. The node label is set by the service from the period's position.
 */
public class RevenueTrendBean extends BaseStatisticsData {
    private double order_total_;
    private double income_total_;
    private double order_count_;
    private String nodeStr;
    private boolean drawPoint = true;

    @Override
    public double getValue(int type) {
        if (type == 2) {
            return income_total_;
        } else if (type == 3) {
            return order_count_;
        }
        return order_total_;
    }

    public String getAboveContent(int type) {
        return NumberUtil.double2String(getValue(type));
    }

    public String getUnderContent(int type) {
        return nodeStr;
    }

    public void setNodeStr(String nodeStr) {
        this.nodeStr = nodeStr;
    }

    public boolean isDrawPoint() {
        return drawPoint;
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }
}
