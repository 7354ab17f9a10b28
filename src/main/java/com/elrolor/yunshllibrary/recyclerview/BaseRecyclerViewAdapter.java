/*
 * Base adapter that holds the rows in datas and forwards row taps, with their bound position, to
 * one OnItemClickListener.
 */
package com.elrolor.yunshllibrary.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of rows: setDatas keeps the caller's list itself, addDatas appends to it.
 * Subclasses call super.onBindViewHolder so that a tap on the row reaches the
 * OnItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * Starts as an empty list so that addDatas works before any setDatas.
     */
    protected List<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // A new listener replaces the old one on each bind, so a recycled holder reports the
        // position it was last bound to, captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so a listener set after binding still receives taps.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to setDatas counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    public void setDatas(List<T> datas) {
        // The caller's list is kept, not copied, so later changes the caller makes to it appear
        // after the next notify.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        // Appends to whichever list is held, which after setDatas is the caller's own list.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    public T getItem(int position) {
        return datas.get(position);
    }
}
