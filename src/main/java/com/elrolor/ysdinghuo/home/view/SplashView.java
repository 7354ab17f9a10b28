/*
 * A RelativeLayout that runs a welcome pager: it inflates a pager, a start label and a strip of
 * page dots, and initData must be called after construction to build one page and one DotBean per
 * welcome image, with the first dot selected. The view listens to its own ViewPager. Each page
 * selection moves the selected flag to that page's dot and shows the start label only on the last
 * page, and clicking the label calls the registered ScallListener's onLast. The dot strip appears
 * only when there is more than one page, and its adapter reads the shared dbs list on every bind.
 */
package com.elrolor.ysdinghuo.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrolor.hdbaselibrary.common.viewpager.MViewPagerAdapter;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class SplashView extends RelativeLayout implements ViewPager.OnPageChangeListener{
    private Context mContext;
    private ViewPager mViewPager;
    private TextView textViewStart;
    private List<SplashViewData> dataList;
    private MViewPagerAdapter vpAdapter;
    private List<View> viewList;
    private RecyclerView mSuperRecyclerView;
    private DotViewAdapter mDotViewAdapter;
    private List<DotBean> dbs;
    private int count;
    private int lastPosi;
    private ScallListener listener;
    public SplashView(Context context) {
        super(context);
        init(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setScallListener(ScallListener listener){
        this.listener = listener;
    }

    /**
     * Every constructor calls this. It inflates view_splash with this view as root, so the
     * layout's children attach directly to the SplashView, and the findViewById lookups below
     * search that attached tree.
     */
    private void init(Context context){
        mContext = context;
        View v = LayoutInflater.from(context).inflate(R.layout.view_splash,this);
        mViewPager = v.findViewById(R.id.viewpager);
        textViewStart = v.findViewById(R.id.tv_start);
        mSuperRecyclerView = v.findViewById(R.id.recycle_view);
    }

    /**
     * Builds viewList and dbs in the same loop, so pager page i and dot i always share an index
     * and setCurrentDot can index dbs by page position.
     */
    public void initData(){
        dataList = new ArrayList<>();
        dataList.add(new SplashViewData(R.mipmap.welcome_page_1));
        dataList.add(new SplashViewData(R.mipmap.welcome_page_2));
        dataList.add(new SplashViewData(R.mipmap.welcome_page_3));
        if(dataList != null && dataList.size() > 0){
            mSuperRecyclerView.setVisibility(VISIBLE);
            int count = dataList.size();
            dbs = new ArrayList<>();
            viewList = new ArrayList<>();
            for(int i = 0; i < count; i++){
                View view = getView(dataList.get(i));
                viewList.add(view);
                DotBean db = new DotBean();
                // Only dot 0 starts selected, to match the pager's first page, because no
                // page-selected callback is received for the page shown at start.
                db.isSelect = i == 0 ? true : false;
                dbs.add(db);
            }
            vpAdapter = new MViewPagerAdapter(viewList, mContext);
            mViewPager.setAdapter(vpAdapter);
            mViewPager.addOnPageChangeListener(this);
            // With a single page no dot adapter is created and the strip is hidden.
            // setCurrentDot's size() > 1 guard keeps it from touching the null adapter in that
            // case.
            if(count > 1){
                mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
                mDotViewAdapter = new DotViewAdapter(getContext());
                mDotViewAdapter.setDatas(dbs);
                mSuperRecyclerView.setAdapter(mDotViewAdapter);
                mDotViewAdapter.notifyDataSetChanged();
            }else{
                mSuperRecyclerView.setVisibility(GONE);
            }
        }
    }

    /**
     * Inflates with a null parent, so the item layout's root layout params are not applied here.
     * The pager adapter receives the bare view and places it.
     */
    private View getView(SplashViewData data){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_splash, null);
        ImageView imageView = view.findViewById(R.id.iv_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),data.mainImage));
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * With three pages, positions 0 and 1 hide the start label and position 2 shows it. A new
     * click listener is attached on each arrival at the last page and replaces the previous one.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
        if(position == dataList.size() - 1){
            textViewStart.setVisibility(VISIBLE);
            textViewStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before setScallListener has been called do nothing.
                    if(listener != null)
                        listener.onLast();
                }
            });
        }else {
            textViewStart.setVisibility(GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears every flag before setting one, so exactly one dot is selected. It then rebinds the
     * whole strip, because each bind reads isSelect afresh.
     */
    private void setCurrentDot(int position) {
        if(dbs != null && dbs.size() > 1){
            for (DotBean db : dbs) {
                db.isSelect = false;
            }
            dbs.get(position).isSelect = true;
            mDotViewAdapter.notifyDataSetChanged();
        }
    }

    class SplashViewData{
        public int mainImage;

        public SplashViewData(int mainImage) {
            this.mainImage = mainImage;
        }
    }

    class DotBean{
        public boolean isSelect;
    }

    /**
     * Holds DotBean items in the base adapter's datas list and casts each one back on bind.
     */
    public class DotViewAdapter extends BaseRecyclerViewAdapter {
        public DotViewAdapter(Context context) {
            super(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dot_splash,parent,false);
            DotViewHolder holder = new DotViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            DotViewHolder viewHolder = (DotViewHolder)holder;
            DotBean db = (DotBean)datas.get(position);
            // Only the selected state is set here. How a selected dot looks is left to the dot
            // layout's drawable.
            viewHolder.iv_dot.setSelected(db.isSelect);
        }

        @Override
        public int getItemCount() {
            // An adapter whose data was never set reports zero items rather than failing.
            return datas != null ? datas.size() : 0;
        }
    }
    public class DotViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_dot;
        public DotViewHolder(View itemView) {
            super(itemView);
            iv_dot = itemView.findViewById(R.id.iv_dot);
            // Each dot cell is 22dp wide and fills the strip's height.
            // GridLayoutManager.LayoutParams is a RecyclerView.LayoutParams subclass, so the
            // horizontal LinearLayoutManager accepts it.
            itemView.setLayoutParams(new GridLayoutManager.LayoutParams(DensityUtil.dip2px(22),
                    GridLayoutManager.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * onLast fires only from a click on the start label while the last page is showing.
     */
    public interface ScallListener{
        void onLast();
    }
}
