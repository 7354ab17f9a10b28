package com.elrolor.ysdinghuo.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.order.bean.OrderBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * 订单列表：单号和金额，下单客户和时间
 */
public class OrderListAdapter extends BaseRecyclerViewAdapter<OrderBean, OrderListAdapter.Holder> {

    public OrderListAdapter(Context context) {
        super(context);
    }

    /**
     * 该位置的订单，没有时为 null
     */
    public OrderBean getOrder(int position) {
        return position >= 0 && position < getItemCount() ? datas.get(position) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        OrderBean order = datas.get(position);
        holder.tvOrderNum.setText(context.getString(R.string.order_num_total, order.getOrder_num_(),
                String.format("%.2f", order.getOrder_total_())));
        holder.tvOrderInfo.setText(context.getString(R.string.order_client_time, order.getClient_name_(), order.getCreate_time_()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvOrderNum;
        TextView tvOrderInfo;

        Holder(View itemView) {
            super(itemView);
            tvOrderNum = itemView.findViewById(R.id.tv_order_num);
            tvOrderInfo = itemView.findViewById(R.id.tv_order_info);
        }
    }
}
