/*
 * Provides an abstract screen base that runs a fixed setup order in onCreate. It inflates the
 * subclass layout, applies the translucent-status setting chosen by isBar, runs initViews, colours
 * the status bar, and then calls bindEvents and initData. Subclasses can therefore rely on their
 * views existing before events are bound and data is loaded. Rx subscriptions passed to
 * addSubscription are gathered into one composite that onDestroy unsubscribes. A login result
 * carrying REQUEST_LOGIN and RESULT_OK triggers refreshData, which does nothing unless a subclass
 * overrides it, like the network and login callbacks.
 */
package allelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;
import com.elrolor.ysdhlibrary.R;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity implements ShouldProcessListener, YSContext.OnCallBack {

    protected CompositeSubscription mSubscriptions;
    public static final int REQUEST_LOGIN = 2222;

    public abstract void initViews();

    public abstract void bindEvents();

    public abstract int getLayout();

    public abstract void initData();

    public abstract boolean isBar();

    /**
     * Sets or clears only the translucent-status bit and leaves every other window flag as it was.
     * On API levels below 19 the window is not touched at all.
     */
    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        Window win = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = 1 << 26; // FLAG_TRANSLUCENT_STATUS
            if (translucent) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initViews so that view lookups made there find the
        // inflated layout.
        setContentView(getLayout());
        setStatus();
        initViews();
        // Status bar colouring errors are caught and printed, so they cannot stop onCreate before
        // bindEvents and initData run.
        try {
            // From API 23 (M) the bar is given the primary colour; on older levels only the
            // light-status-bar call is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), false);
            } else {
                StatusBarCompat.setLightStatusBar(getWindow(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindEvents();
        initData();
    }

    public void setStatus() {
        setTranslucentStatus(this, isBar());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unSub();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates the composite on first use. After unSub the same composite remains, and RxJava
     * unsubscribes anything added to it at once.
     */
    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    /**
     * Returns early when nothing was ever added or the composite is already unsubscribed, so a
     * repeated call does nothing.
     */
    protected synchronized void unSub() {
        if (mSubscriptions == null || mSubscriptions.isUnsubscribed()) {
            return;
        }
        mSubscriptions.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a screen started with REQUEST_LOGIN reloads data; other
        // request codes and cancelled results are ignored here.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            refreshData();
        }
    }

    public void refreshData() {

    }

    @Override
    public void networkAvailable() {

    }

    @Override
    public void networkLost() {

    }

    @Override
    public void onNoLogin() {
    }

    @Override
    public void unlogin(int flag) {

    }

    public abstract String getName();

    /**
     * The cast target is inferred from the caller's assignment, so a mismatched type shows up as a
     * ClassCastException where the result is used.
     */
    public <T> T findView(int id) {
        return (T) findViewById(id);
    }

}
