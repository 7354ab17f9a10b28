/*
 * Shows a flat list of CustomerAreaBean names with a select marker. A tap rewrites every bean's
 * flag so only the tapped one is set, redraws all rows, then reports the tapped position. The
 * listener type is borrowed from CusGoodsFilterRightAdapter.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.home.adapter.CusGoodsFilterRightAdapter;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * 单选列表：区域（一级），以及按 CustomerAreaBean 排的各种状态；选中标记在每个 bean 上
 */
public class CustomerAreaAdapter extends BaseRecyclerViewAdapter<CustomerAreaBean, CustomerAreaAdapter.Holder> {

    /**
     * Optional; with none set, a tap still updates the selection.
     */
    private CusGoodsFilterRightAdapter.OnItemClickListener onItemClickListener;

    public CustomerAreaAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(CusGoodsFilterRightAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recv_goods_customer_filter_right, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.textViewContent.setText(datas.get(position).getName());
        holder.imageViewSelect.setSelected(datas.get(position).isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the tapped bean and clears every other one. For example, with three areas a
                // tap on index 1 leaves false, true, false. The listener runs after this, so it
                // already sees the new flags.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setSelected(i == position);
                }
                // Refreshes the whole list because the previously selected row, wherever it is,
                // must lose its marker.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Finds both views once per inflated row, so later binds reuse them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView textViewContent;
        ImageView imageViewSelect;

        Holder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.tv_content);
            imageViewSelect = itemView.findViewById(R.id.iv_select);
        }
    }
}
