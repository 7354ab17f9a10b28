package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * A point of a statistics series: its value for the series the chart shows (the chart's data
 * type, 1-based tab position).
 */
public abstract class BaseStatisticsData {

    public abstract double getValue(int type);
}
