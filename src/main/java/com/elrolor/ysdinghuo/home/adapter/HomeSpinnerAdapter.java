package com.elrolor.ysdinghuo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrolor.ysdinghuo.home.bean.TimeFilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The period choices of a card's picker popup, one label a row.
 */
public class HomeSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private List<TimeFilterBean> datas = new ArrayList<>();

    public HomeSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<TimeFilterBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public TimeFilterBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView;
        text.setText(getItem(position).getName());
        return text;
    }
}
