/*
 * Shows each OrderBean as one text row built from the customer_order_row format string.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.order.bean.OrderBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * 客户详情里的订单：单号、金额、下单时间
 */
public class CustomerOrderAdapter extends BaseRecyclerViewAdapter<OrderBean, CustomerOrderAdapter.Holder> {

    public CustomerOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the row layout is itself the TextView, hence the cast; a layout with a
        // different root would fail here.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_customer_order, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        OrderBean order = datas.get(position);
        // The total is formatted to two decimals, so 12.5 becomes 12.50. The decimal mark follows
        // the device's default locale.
        holder.text.setText(context.getString(R.string.customer_order_row, order.getOrder_num_(),
                String.format("%.2f", order.getOrder_total_()), order.getCreate_time_()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
