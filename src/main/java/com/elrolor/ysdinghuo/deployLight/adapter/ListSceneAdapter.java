/*
 * Loads the main image of each ListSceneBean into its row's ImageView with Glide.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * The scenes strip: each scene's picture; a tap goes to the OnItemClickListener.
 */
public class ListSceneAdapter extends BaseRecyclerViewAdapter<ListSceneBean, ListSceneAdapter.Holder> {

    public ListSceneAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide.with(context) ties the request to that context's lifecycle. Loading into a reused
        // ImageView replaces any earlier request for that view, so a recycled row drops its old
        // load.
        Glide.with(context).load(datas.get(position).getMain_img_()).into(holder.ivImg);
        super.onBindViewHolder(holder, position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so rebinding only starts a new image load.
         */
        ImageView ivImg;

        Holder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
