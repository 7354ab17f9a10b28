package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPropsBean;
import com.elrolor.ysdinghuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods' properties in the details dialog: name and value per row.
 */
public class GoodsDetailAdapter extends RecyclerView.Adapter<GoodsDetailAdapter.Holder> {

    private final Context context;
    private List<GoodsPropsBean> datas = new ArrayList<>();

    public GoodsDetailAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<GoodsPropsBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_prop, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tvName.setText(datas.get(position).getName_());
        holder.tvValue.setText(datas.get(position).getValue_());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvValue;

        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }
}
