/*
 * Binds ListAllTypeBean groups to one-text rows and passes taps to a listener of the setOnClick
 * type declared in ListSceneAreaorStyleAdapter.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;
import com.elrolor.yunshllibrary.utils.TextUtil;

/**
 * The goods tag groups of the products panel: each shows the tag chosen in it, or its own name while
 * none is; a tap tells setOnClick the group's position.
 */
public class ListAllTypeAdapter extends BaseRecyclerViewAdapter<ListAllTypeBean, ListAllTypeAdapter.Holder> {

    /**
     * Optional; with none set, taps do nothing.
     */
    private ListSceneAreaorStyleAdapter.setOnClick setOnClick;

    public ListAllTypeAdapter(Context context) {
        super(context);
    }

    public void setSetOnClick(ListSceneAreaorStyleAdapter.setOnClick setOnClick) {
        this.setOnClick = setOnClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ListAllTypeBean bean = datas.get(position);
        // Example: a group named Style whose child name is Modern shows Modern; if the child name
        // is empty it shows Style.
        holder.tvName.setText(TextUtil.isNotEmpty(bean.getChildName()) ? bean.getChildName() : bean.getName_());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setOnClick != null) {
                    // The position is read from the holder at tap time rather than captured at
                    // bind, so it stays correct after rows shift. It is RecyclerView.NO_POSITION
                    // (-1) if the row is no longer in the adapter.
                    setOnClick.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;

        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
