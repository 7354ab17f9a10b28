package com.elrolor.ysdinghuo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods sales ranking rows: place, goods name and sales amount.
 */
public class GoodsSaleAdapter extends RecyclerView.Adapter<GoodsSaleAdapter.Holder> {

    private final Context context;
    private List<CustomerOrderBean> datas = new ArrayList<>();

    public GoodsSaleAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<CustomerOrderBean> datas) {
        this.datas = datas == null ? new ArrayList<CustomerOrderBean>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CustomerOrderBean bean = datas.get(position);
        holder.rank.setText(String.valueOf(position + 1));
        holder.name.setText(bean.getName_());
        holder.value.setText(NumberUtil.double2String(bean.getValue_()));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView rank, name, value;

        Holder(View view) {
            super(view);
            rank = view.findViewById(R.id.tv_rank);
            name = view.findViewById(R.id.tv_name);
            value = view.findViewById(R.id.tv_value);
        }
    }
}
