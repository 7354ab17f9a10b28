/*
 * An abstract base for the app's activities that fixes the order of setup and shares status-bar,
 * subscription, keyboard and session handling. onCreate drops a launch that only brought an
 * existing instance to the front, then injects views, reads the signed-in user and styles the
 * status bar. It then calls the subclass hooks initViews, bindEvents and initData in that order.
 * The activity registers with YSSDK as a ShouldProcessListener on each resume, and on destroy it
 * unregisters and releases its Rx subscriptions. A successful REQUEST_LOGIN result triggers the
 * refreshData hook.
 */
package com.elrolor.ysdinghuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;
import com.elrolor.hdbaselibrary.common.toast.OsInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.yunshllibrary.manager.MActivityManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.HashSet;
import java.util.Set;

import org.xutils.x;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity implements ShouldProcessListener {

    /**
     * Status-bar colour text used by setStatus; applyColors replaces it with the user's colour.
     */
    private String colors = "#20ade5";
    /**
     * A value of 1 selects the status-bar call with its last flag off; any other value turns it
     * on.
     */
    private int titleColor = 1;


    public abstract boolean isBar();

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving other window flags as they were: OR
     * with the bit to set it, AND with its complement to clear it. Below KitKat nothing happens.
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    public abstract String getName();

    /**
     * 初始化
     */
    public abstract void initViews();

    /**
     * 添加监听
     */
    public abstract void bindEvents();

    /**
     * 请求数据
     */
    public abstract void initData();

    public static final int REQUEST_LOGIN = 2222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was resumed, so
        // this copy finishes before any setup or subclass hook runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        connection();
        // Injection runs before the subclass hooks so the fields it fills are ready for them.
        x.view().inject(this);

        TextUtil.isNotEmpty(getName());
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();

        setTranslucentStatus(this, isBar());
        // Styling failures are only logged. API 23 and later, and Lollipop devices on Meizu or
        // MIUI ROMs, get a white bar, with the last flag true and false respectively. Other
        // versions only request light status-bar icons.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (userInfoBean != null && !userInfoBean.isBuyer())
                    StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
                else {
                    StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
                }

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && (OsInfoUtil.checkIsMeizuRom() || OsInfoUtil.isMIUI())) {
                if (userInfoBean != null && !userInfoBean.isBuyer())
                    StatusBarCompat.setStatusBarColor(this, Color.WHITE, false);
                else {
                    StatusBarCompat.setStatusBarColor(this, Color.WHITE, false);

                }
            } else {
                StatusBarCompat.setLightStatusBar(getWindow(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hooks run in this fixed order, so bindEvents may use views from initViews and initData
        // may rely on both.
        initViews();
        bindEvents();
        initData();
    }

    /**
     * userInfoBean must not be null. A titleColor of 0 from the user keeps the previous value, so
     * only nonzero values replace the default 1.
     */
    public void applyColors(UserInfoBean userInfoBean) {
        colors = userInfoBean.getColor();
        if (userInfoBean.getTitleColor() != 0)
            titleColor = userInfoBean.getTitleColor();
        setStatus();
    }

    /**
     * Color.parseColor throws on colour text it cannot read; the exception is caught and logged,
     * and the bar is left as it was.
     */
    public void setStatus() {
        try {
            if (titleColor == 1)
                StatusBarCompat.setStatusBarColor(this, Color.parseColor(colors), false);
            else
                StatusBarCompat.setStatusBarColor(this, Color.parseColor(colors), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void connection() {
    }

    public void refreshData() {
    }

    protected CompositeSubscription mSubscriptions;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        YSSDK.removeShouldProcessListener(this);
        unSub();
        TextUtil.isNotEmpty(getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lets YSSDK invoke this activity's ShouldProcessListener methods.
        YSSDK.addShouldProcessListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void addSubscription(Subscription subscription) {
        // The composite is created on first use; once unSub has run, RxJava's
        // CompositeSubscription unsubscribes anything added later straight away.
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    /**
     * 取消订阅
     */
    protected synchronized void unSub() {
        // Releases every added subscription at once; a repeated call does nothing because of the
        // isUnsubscribed check.
        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
        }
    }

    /**
     * 获取用户信息
     */

    protected UserInfoBean userInfoBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a REQUEST_LOGIN launch reloads data through the
        // refreshData hook.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            refreshData();
        }
    }

    @Override
    public void unlogin(int type) {
        // Session loss opens the login screen, closes this activity and removes the home page
        // activity through the manager, whatever the type argument.
        Intent intent = new Intent(this, LoginWebActivity.class);
        startActivity(intent);
        finish();
        MActivityManager.getInstance().delACT(HomePageActivity.class);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and the event always continues to super, so taps still
        // reach their views. The flag 2 passed below is InputMethodManager.HIDE_NOT_ALWAYS.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldHideKeyboard(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window bounds. Example: a field at (40, 100) sized 200x50 spans x 40 to 240 and y 100 to
        // 150, so a touch at (250, 120) hides the keyboard and one at (100, 120) does not. The
        // comparisons are strict, so a touch exactly on an edge counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void setPushTag(UserInfoBean userInfoBean) {
        // The tag set holds the environment, test when UrlConstants.isDev is set and prod
        // otherwise, plus the company id as text; null user info builds nothing.
        if (userInfoBean != null) {
            Set<String> tags = new HashSet<>();
            if (UrlConstants.isDev)
                tags.add("test");
            else
                tags.add("prod");
            tags.add(userInfoBean.getCompany_id_() + "");

        }
    }

    @Override
    public void networkAvailable() {

    }

    @Override
    public void networkLost() {


    }
}
