package com.elrolor.ysdinghuo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.home.bean.SalemanPerformanceBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Salesperson performance rows: name, order count and amount paid.
 */
public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.Holder> {

    private final Context context;
    private List<SalemanPerformanceBean> datas = new ArrayList<>();

    public PerformanceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<SalemanPerformanceBean> datas) {
        this.datas = datas == null ? new ArrayList<SalemanPerformanceBean>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SalemanPerformanceBean bean = datas.get(position);
        holder.name.setText(bean.getName_());
        holder.count.setText(NumberUtil.double2String(bean.getOrder_count_()));
        holder.amount.setText(NumberUtil.double2String(bean.getOrder_total_()));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, count, amount;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            count = view.findViewById(R.id.tv_count);
            amount = view.findViewById(R.id.tv_amount);
        }
    }
}
