/*
 * Binds scene areas or styles as a single-choice row of names, with the chosen one in the
 * highlight colour. The selection lives on the beans themselves (select), so the adapter and
 * whoever holds the list see the same state. A tap rewrites every bean's flag, redraws the whole
 * list, and only then reports the position to the registered listener. type only tells callers
 * whether this is a room strip or a style strip; binding does not use it.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneAreaBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * The room (type_area) or style (type_style) strip that filters the scenes: a tap marks that entry
 * as the only chosen one, then tells setOnClick its position.
 */
public class ListSceneAreaorStyleAdapter extends BaseRecyclerViewAdapter<ListSceneAreaBean, ListSceneAreaorStyleAdapter.Holder> {

    public static int type_area = 1;
    public static int type_style = 2;

    /** Told the position of a tapped entry; the tag strips of the goods panel use it too. */
    public interface setOnClick {
        void onClick(int position);
    }

    private setOnClick setOnClick;
    private int type;

    public ListSceneAreaorStyleAdapter(Context context) {
        super(context);
    }

    public void setSetOnClick(setOnClick setOnClick) {
        this.setOnClick = setOnClick;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ListSceneAreaBean bean = datas.get(position);
        holder.tvName.setText(bean.getName_());
        holder.tvName.setTextColor(Color.parseColor(bean.isSelect() ? "#F8B600" : "#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from onBindViewHolder,
                // because rows can move without being rebound. While a row is being removed it is
                // RecyclerView.NO_POSITION (-1); every entry then ends up unselected and the
                // listener gets -1.
                int p = holder.getAdapterPosition();
                // Exactly one flag is left true. For example, tapping the third of four entries
                // gives false, false, true, false.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setSelect(i == p);
                }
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
