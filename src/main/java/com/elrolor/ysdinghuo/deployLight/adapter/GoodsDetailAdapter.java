/*
 * Binds each GoodsPropsBean to a row of two text views, name and value, with no click handling.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPropsBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * The goods' properties in the details dialog: name and value per row.
 */
public class GoodsDetailAdapter extends BaseRecyclerViewAdapter<GoodsPropsBean, GoodsDetailAdapter.Holder> {

    public GoodsDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_prop, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Values are set as returned. A null shows as an empty view, because TextView.setText
        // treats null as empty text.
        holder.tvName.setText(datas.get(position).getName_());
        holder.tvValue.setText(datas.get(position).getValue_());
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvValue;

        /**
         * Looks up both views once per inflated row, so rebinding a reused row only sets text.
         */
        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }
}
