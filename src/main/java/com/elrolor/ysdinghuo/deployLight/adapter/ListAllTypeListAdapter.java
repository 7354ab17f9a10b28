/*
 * Binds the tags of one group as one-text rows and colours each by its select flag. A tap moves
 * the flag to the tapped tag, redraws the list and reports the position, so the flag on the beans
 * is the group's selection state.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * The tags of one goods tag group: a tap marks that tag as the group's only chosen one, then tells
 * setOnClick its position. lastitem is 1 while the group shown is the last one (the brands).
 */
public class ListAllTypeListAdapter extends BaseRecyclerViewAdapter<ListAllTypeBean, ListAllTypeListAdapter.Holder> {

    private ListSceneAreaorStyleAdapter.setOnClick setOnClick;
    private int lastitem;

    public ListAllTypeListAdapter(Context context) {
        super(context);
    }

    public void setSetOnClick(ListSceneAreaorStyleAdapter.setOnClick setOnClick) {
        this.setOnClick = setOnClick;
    }

    public int getLastitem() {
        return lastitem;
    }

    public void setLastitem(int lastitem) {
        this.lastitem = lastitem;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ListAllTypeBean bean = datas.get(position);
        holder.tvName.setText(bean.getName_());
        // The colour depends only on the flag, so the rebind after notifyDataSetChanged is what
        // moves it. The chosen tag gets the first colour and all others get the second.
        holder.tvName.setTextColor(Color.parseColor(bean.isSelect() ? "#F8B600" : "#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the index matches the current data. If the row has left the
                // adapter it is -1, and the loop below then clears every flag.
                int p = holder.getAdapterPosition();
                // Example: with four tags, a tap on index 2 leaves only index 2 flagged, whatever
                // was flagged before.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setSelect(i == p);
                }
                // Refreshes the whole list so the previously chosen tag loses its colour too.
                notifyDataSetChanged();
                if (setOnClick != null) {
                    setOnClick.onClick(p);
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
