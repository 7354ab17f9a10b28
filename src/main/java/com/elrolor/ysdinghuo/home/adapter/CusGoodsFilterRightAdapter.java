package com.elrolor.ysdinghuo.home.adapter;

/**
 * 筛选面板右侧列表：行点击的监听
 */
public class CusGoodsFilterRightAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
