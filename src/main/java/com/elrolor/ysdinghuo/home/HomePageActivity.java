/*
 * Builds the four-page native home: fragments in a ViewPager and a row of text tabs, one per page,
 * kept in step in both directions. initViews fills the parallel titles and fragments lists, and
 * bindEvents builds the pager adapter and tab bar from them. So index i of each list, of the pager
 * and of the tab bar refers to the same page.
 */
package com.elrolor.ysdinghuo.home;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.customer.CustomerFragment;
import com.elrolor.ysdinghuo.goods.GoodsFragment;
import com.elrolor.ysdinghuo.order.OrderFragment;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 原生首页：页签（首页、商品、客户、订单）和底部页签栏；网页发来事件 5 时隐藏/显示页签栏
 */
@ContentView(R.layout.layout_activity_home_page)
public class HomePageActivity extends BaseActivity {

    @ViewInject(R.id.ll_root)
    private LinearLayout llRoot;

    @ViewInject(R.id.vp_home)
    private ViewPager vpHome;

    @ViewInject(R.id.ll_tab_bar)
    private LinearLayout llTabBar;

    private final List<String> titles = new ArrayList<>();

    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Keeps titles and fragments at the same length and in the same order, which the tab bar and
     * pager depend on.
     */
    private void addTab(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public String getName() {
        return "HomePageActivity";
    }

    @Override
    public void initViews() {
        // The order here sets both page order and tab order. These lists must be filled before
        // bindEvents reads them, or the pager and tab bar come out empty.
        addTab("首页", new HomeFragment());
        addTab("商品", new GoodsFragment());
        addTab("客户", new CustomerFragment());
        addTab("订单", new OrderFragment());
    }

    @Override
    public void bindEvents() {
        vpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // With four pages the limit is 4, so every page stays alive once created while swiping.
        // max keeps the limit at least 1 even for an empty list.
        vpHome.setOffscreenPageLimit(Math.max(1, fragments.size()));
        vpHome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch is not animated. onPageSelected then recolours the tabs, so the
                    // click itself does not call selectTab.
                    vpHome.setCurrentItem(position, false);
                }
            });
            llTabBar.addView(tab);
        }
        // onPageSelected does not fire for the page shown first, so the first tab is coloured
        // here.
        selectTab(0);
        addSubscription(RxBus.getInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SubscriptionBean>() {
                    @Override
                    public void call(SubscriptionBean bean) {
                        if (bean.getCode() == 5) {
                            // Only a Boolean true content hides the bar; false, null or any other
                            // value shows it again. The bus is observed on the main thread because
                            // this line changes a view's visibility.
                            llTabBar.setVisibility(Boolean.TRUE.equals(bean.getContent()) ? View.GONE : View.VISIBLE);
                        }
                    }
                }));
    }

    private void selectTab(int position) {
        // Every child is cast to TextView, which holds because bindEvents adds only TextViews to
        // the bar.
        for (int i = 0; i < llTabBar.getChildCount(); i++) {
            ((TextView) llTabBar.getChildAt(i)).setTextColor(i == position
                    ? ContextCompat.getColor(this, R.color.colorPrimary) : Color.GRAY);
        }
    }

    @Override
    public void initData() {
    }

    public View getRootView() {
        return llRoot;
    }
}
