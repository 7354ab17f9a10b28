/*
 * Lists customer types as single-choice rows, each with a check icon. Each row shows the type's
 * name and draws its icon as selected from the bean's own selected flag. A tap makes that row the
 * only selected one through setSelect and reports its position to a listener. The selection lives
 * in the data beans, so a caller reads it from the list.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerTypeBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.home.adapter.CusGoodsFilterRightAdapter;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

public class CustomerTypeAdapter extends BaseRecyclerViewAdapter<CustomerTypeBean, CustomerTypeAdapter.CGFilterHolder> {


    /**
     * Typed as CusGoodsFilterRightAdapter's listener rather than the nested interface below. When
     * it is null, a tap only changes the selection.
     */
    private CusGoodsFilterRightAdapter.OnItemClickListener onItemClickListener ;

    public void setOnItemClickListener(CusGoodsFilterRightAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CustomerTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public CGFilterHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The row is inflated without a parent, so its width and height are set by hand to full
        // width and wrapped height.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_recv_goods_customer_filter_right, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CGFilterHolder(view);
    }

    @Override
    public void onBindViewHolder(CGFilterHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.textViewContent.setText(datas.get(position).getName());
        // The drawable is a selector, so the selected state set below picks which look it draws.
        holder.imageViewSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_normal_checkbox_2));

        if (datas.get(position).isSelected()) {
            holder.imageViewSelect.setSelected(true);
        } else {
            holder.imageViewSelect.setSelected(false);
        }

        // The click uses the position captured at bind time. A tap on an unselected row selects it
        // and notifies once; a tap on a selected row only notifies. Row 0 is then selected and
        // reported again, so a tap on row 0 reaches the listener twice.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!datas.get(position).isSelected()) {

                    setSelect(position);

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }else if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
                if (position == 0) {
                    setSelect(position);

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            }
        });
    }

    /**
     * Sets the flag at position and clears every other one. An out-of-range position changes no
     * flags, but the list is redrawn either way. Example: with rows 0 to 3 and row 2 selected,
     * setSelect(1) leaves only row 1 selected.
     */
    public void setSelect(int position) {
        if (getItemCount() > position) {
            for (int i = 0; i < datas.size(); i++) {
                if (i == position) {
                    datas.get(i).setSelected(true);
                } else {
                    datas.get(i).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    class CGFilterHolder extends RecyclerView.ViewHolder {
        TextView textViewContent;
        ImageView imageViewSelect;

        public CGFilterHolder(View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.tv_content);
            imageViewSelect = itemView.findViewById(R.id.iv_select);
            // Replaces the params set in onCreateViewHolder with GridLayoutManager ones of the
            // same size.
            itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    @Override
    public int getItemCount() {
        return datas.size() < 0 ? 0 : datas.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
