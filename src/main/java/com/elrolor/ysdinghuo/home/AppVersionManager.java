/*
 * Checks for a newer app version at most once per process launch and shows an update dialog when
 * one exists. checkUpdate is gated by the static YSApplication.isFirstIn flag, which it always
 * clears, and can delay the request with an RxJava timer. ConfigManager fetches the version info,
 * compares versions and opens the download link. showUpdateDialog inflates a custom layout that
 * shows either an optional two-button row or a single forced-update button. Every button records
 * the click time in shared storage, and the download buttons open the link through the system.
 */
package com.elrolor.ysdinghuo.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.appinfo.AppInfoBean;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.ysdhlibrary.common.ConfigManager;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.YSApplication;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppVersionManager {

    /**
     * Handles the version request, the version comparison and opening the download link.
     */
    private ConfigManager configManager;

    /**
     * Returns a new instance on every call; nothing is cached between calls.
     */
    public static AppVersionManager get(Activity context) {
        return new AppVersionManager(context);
    }

    private Activity context;

    public AppVersionManager(Activity context) {
        this.configManager = new ConfigManager(context);
        this.context = context;
    }


    /**
     * The timeout is in milliseconds; for example 3000 waits three seconds before asking the
     * server, while zero or a negative value asks at once.
     */
    public void checkUpdate(long timeout) {
        if (YSApplication.isFirstIn) {
            if (timeout > 0) {
                // The timer fires on the IO scheduler, and observeOn moves the callback to the
                // main thread, so the request and the dialog start from there.
                Observable.timer(timeout, TimeUnit.MILLISECONDS, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        configManager.checkAppVersion(new YRequestCallback<AppInfoBean>() {
                            // Exceptions and failed responses are ignored, so no dialog appears
                            // and nothing is retried.
                            @Override
                            public void onException(Throwable e) {

                            }

                            @Override
                            public void onFailed(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(AppInfoBean entity) {
                                showUpdateDialog(entity);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
            } else {
                configManager.checkAppVersion(new YRequestCallback<AppInfoBean>() {
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(AppInfoBean entity) {
                        showUpdateDialog(entity);
                    }
                });
            }
        }
        // The flag is cleared straight away, even while a delayed check is still waiting, so a
        // second call during the delay does not start another check.
        YSApplication.isFirstIn = false;

    }

    private void showUpdateDialog(final AppInfoBean appInfoBean) {
        // A null response shows nothing.
        if (appInfoBean == null) return;

        ShareDataManager.getInstance().getParaLong("app_version_show_time");


        // The dialog appears only when the server version is newer than the installed one.
        if (configManager.haveNew(appInfoBean.getVersion())) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_app_update, null);
            final Button butLeft = view.findViewById(R.id.but_left);
            final Button butRight = view.findViewById(R.id.but_right);
            ImageView closeButton = view.findViewById(R.id.iv_close);
            final TextView contentView = view.findViewById(R.id.tv_content);
            LinearLayout ll_bottom = view.findViewById(R.id.ll_bottom);
            Button buOne = view.findViewById(R.id.but_one);

            // A forced update hides the two-button row and the close icon and shows only the single
            // button, with no "later" choice.
            if (appInfoBean.isNeed_update_()) {
                ll_bottom.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                buOne.setVisibility(View.VISIBLE);
            } else {
                ll_bottom.setVisibility(View.VISIBLE);
                buOne.setVisibility(View.GONE);
            }


            // The dialog is built before the button listeners below so that each of them can
            // dismiss it.
            final YunBaseDialog dialog = BaseDialogManager.getInstance().getBuilder(context)
                    .haveTitle(false)
                    .setView(view)
                    .create();
            // If the server sends no message, the text falls back to the version; for example
            // version "2.1.0" shows "已更新到v2.1.0".
            if (TextUtil.isNotEmpty(appInfoBean.getUpdateMessage()))
                contentView.setText(appInfoBean.getUpdateMessage());
            else contentView.setText("已更新到v" + appInfoBean.getVersion());


            butLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every way of closing the dialog stores the current time under
                    // "app_version_show_time".
                    ShareDataManager.getInstance().save(context, "app_version_show_time", System.currentTimeMillis());
                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDataManager.getInstance().save(context, "app_version_show_time", System.currentTimeMillis());
                    dialog.dismiss();
                }
            });

            butRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDataManager.getInstance().save(context, "app_version_show_time", System.currentTimeMillis());
                    // The download link is opened only when the URL is non-empty; the dialog is
                    // dismissed either way.
                    if (!TextUtil.isEmpty(appInfoBean.getDownLoadUrl())) {
                        configManager.openLinkBySystem(appInfoBean.getDownLoadUrl(), context);
                    }
                    dialog.dismiss();
                }
            });
            // The forced-update button behaves exactly like the right button of the optional row.
            buOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDataManager.getInstance().save(context, "app_version_show_time", System.currentTimeMillis());
                    if (!TextUtil.isEmpty(appInfoBean.getDownLoadUrl())) {
                        configManager.openLinkBySystem(appInfoBean.getDownLoadUrl(), context);
                    }
                    dialog.dismiss();
                }
            });

            // Touching outside the dialog does not dismiss it, so the user must pick a button or,
            // unless the update is forced, the close icon.
            dialog.showCanceledOnTouchOutside(false);

        }
    }

}
