/*
 * Shows goods as picture-and-name cells from the adapter's data list, loading each picture with
 * Glide into the cell's image view. Tap handling is left to the base adapter, whose bind runs
 * after the row is filled.
 */
package com.elrolor.ysdinghuo.deployLight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;
import com.elrolor.yunshllibrary.utils.TextUtil;

/**
 * The goods strip of the products panel: picture (the product's, else the goods' main one) and name;
 * a tap goes to the OnItemClickListener.
 */
public class SearchGoodsListAdapter extends BaseRecyclerViewAdapter<GoodsBean, SearchGoodsListAdapter.Holder> {

    public SearchGoodsListAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_deploylight_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GoodsBean goods = datas.get(position);
        // The product picture is used whenever TextUtil.isNotEmpty accepts it. A goods whose
        // product image is empty but whose main image is set shows the main image.
        String img = TextUtil.isNotEmpty(goods.getProduct_img_()) ? goods.getProduct_img_() : goods.getMain_img_();
        Glide.with(context).load(img).into(holder.ivImg);
        holder.tvName.setText(goods.getName());
        // Runs after the cell is filled, so the base adapter's own binding for this row still
        // takes place.
        super.onBindViewHolder(holder, position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;

        Holder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
