/*
 * Binds each CustomerRankingBean to a row with its name and two lines built from the
 * customer_contact_phone and customer_type_area format strings.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * 客户列表：名称，联系人和手机，类型和区域
 */
public class CustomerListAdapter extends BaseRecyclerViewAdapter<CustomerRankingBean, CustomerListAdapter.Holder> {

    public CustomerListAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_customer_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The base class binds first, then the three text views are filled from the bean at this
        // position.
        super.onBindViewHolder(holder, position);
        CustomerRankingBean bean = datas.get(position);
        holder.name.setText(bean.getName_());
        // Each value passes through text, so a customer with contact A and no phone shows A and an
        // empty slot, not the word null.
        holder.contact.setText(context.getString(R.string.customer_contact_phone, text(bean.getContact_()), text(bean.getPhone_())));
        holder.typeArea.setText(context.getString(R.string.customer_type_area, text(bean.getType_name_()), text(bean.getArea_name_())));
    }

    /**
     * Turns null into an empty string; other values pass through unchanged.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView contact;
        TextView typeArea;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            contact = itemView.findViewById(R.id.tv_contact);
            typeArea = itemView.findViewById(R.id.tv_type_area);
        }
    }
}
