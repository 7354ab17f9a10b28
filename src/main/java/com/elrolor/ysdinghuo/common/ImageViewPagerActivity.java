/*
 * Full-screen image pager. initViews takes the URL list from the intent and installs an adapter
 * that builds one ImageView per page, loads it with Glide and closes the activity on tap. initData
 * then jumps to the clamped start page. Both initData and page changes update the "n/total"
 * counter.
 */
package com.elrolor.ysdinghuo.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：extra "bundle" 里的 "list_image"（图片地址）从第 "index" 张开始，左右滑动翻页，点图片关闭
 */
@ContentView(R.layout.layout_activity_image_view_pager)
public class ImageViewPagerActivity extends BaseActivity {

    @ViewInject(R.id.vp_image)
    private ViewPager vpImage;

    @ViewInject(R.id.tv_index)
    private TextView tvIndex;

    /**
     * Starts empty, so the adapter reports zero pages when the intent has no list.
     */
    private List<String> images = new ArrayList<>();

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public String getName() {
        return "ImageViewPagerActivity";
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle or list leaves the empty default in place.
        if (bundle != null && bundle.getStringArrayList("list_image") != null) {
            images = bundle.getStringArrayList("list_image");
        }
        vpImage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The ImageView itself is the key that instantiateItem returns, so a view matches
                // only its own page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is built for each page and removed in destroyItem, so only the pages
                // the ViewPager keeps alive hold images.
                ImageView imageView = new ImageView(ImageViewPagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(ImageViewPagerActivity.this).load(images.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpImage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void initData() {
        int index = getIntent().getBundleExtra("bundle") == null ? 0 : getIntent().getBundleExtra("bundle").getInt("index");
        // Clamped to the list: index 7 with 3 images becomes 2, and a negative index becomes 0.
        // With no images, min gives -1 and max raises it to 0.
        index = Math.max(0, Math.min(index, images.size() - 1));
        // false jumps to the page without a scroll animation.
        vpImage.setCurrentItem(index, false);
        // Called directly, because setting the already-current page 0 fires no onPageSelected.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Example: position 0 of 3 shows "1/3". An empty list shows nothing.
        tvIndex.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }
}
