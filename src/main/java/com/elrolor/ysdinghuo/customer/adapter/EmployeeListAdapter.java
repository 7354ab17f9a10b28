/*
 * Lists EmployeeBean rows sorted by pinyin, with at most one selected. setDatas sorts the given
 * list in place before passing it to the base class. getPosition finds the first row for a letter,
 * and onBindViewHolder uses it to decide which rows show a letter header. A tap toggles the tapped
 * bean, clears all others, redraws the list and reports the view and position.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.sort.PinyinComparator;
import com.elrolor.ysdhlibrary.provider.home.bean.EmployeeBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;

import java.util.Collections;
import java.util.List;

/**
 * 业务员列表：按拼音 A-Z 排，每个首字母的第一行带字母头；点一行选中它（再点取消），然后告诉监听者
 */
public class EmployeeListAdapter extends BaseRecyclerViewAdapter<EmployeeBean, EmployeeListAdapter.Holder> {

    /**
     * Kept here, and the base setter overridden, because the click handler below calls it
     * directly.
     */
    private OnItemClickListener onItemClickListener;

    public EmployeeListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setDatas(List<EmployeeBean> datas) {
        // Both sorts work on the caller's list itself, so the caller also sees the new order.
        PinyinComparator.sortTo(datas);
        if (datas != null) {
            Collections.sort(datas, new PinyinComparator());
        }
        super.setDatas(datas);
    }

    /**
     * 首字母为 letter 的第一行，没有则 -1
     */
    public int getPosition(String letter) {
        // A linear scan from the top, so it returns the first match; letter must not be null.
        // Example: rows starting A, A, B give 0 for A, 2 for B and -1 for C.
        for (int i = 0; i < datas.size(); i++) {
            if (letter.equals(datas.get(i).getFirstPinyinChar())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_employee_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final EmployeeBean bean = datas.get(position);
        holder.letter.setText(bean.getFirstPinyinChar());
        // With rows A, A, B, row 1 hides its header because getPosition("A") returns 0, not 1.
        holder.letter.setVisibility(position == getPosition(bean.getFirstPinyinChar()) ? View.VISIBLE : View.GONE);
        holder.name.setText(bean.getName_());
        holder.select.setSelected(bean.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the loop clears every flag. Read afterwards it would always be true,
                // and a second tap on the selected row could never unselect it.
                boolean select = !bean.isSelected();
                for (EmployeeBean e : datas) {
                    e.setSelected(false);
                }
                bean.setSelected(select);
                // Refreshes the whole list, since the previously selected row may be anywhere.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView letter;
        TextView name;
        ImageView select;

        Holder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.tv_letter);
            name = itemView.findViewById(R.id.tv_name);
            select = itemView.findViewById(R.id.iv_select);
        }
    }
}
