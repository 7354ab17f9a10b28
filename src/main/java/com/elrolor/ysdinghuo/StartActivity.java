/*
 * Launch screen that, on first run, shows a consent dialog with tappable agreement and privacy
 * titles and runs setup only after the user agrees. start() sets up the licence asset files, the
 * SDK, storage and logging, and clears the persisted first-run flag. It then waits on a one-second
 * timer and routes by the stored user: to login if there is none, otherwise to a web app or the
 * native home page depending on user type. Each routing branch writes the static
 * UrlConstants.BASE_WEBAPP_URL before launching, and each branch finishes this activity. onDestroy
 * cancels the timer subscription if it is still pending.
 */
package com.elrolor.ysdinghuo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.minovel.utils.StreamUtil;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.home.PrivacyWebActivity;
import com.elrolor.ysdinghuo.home.YinsiWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.storage.LogManager;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.storage.StorageManager;
import com.elrolor.yunshllibrary.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.xutils.common.util.DensityUtil;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;


public class StartActivity extends AppCompatActivity {
    ImageView iv_bg;
    ImageView iv_logo;

    /**
     * Kept so onDestroy can cancel the one-second timer; if the activity is destroyed before the
     * timer fires, no routing or navigation happens.
     */
    private Subscription subscription;
    /**
     * Read by both timer handlers; when false, routing skips the user lookup and goes straight to
     * login.
     */
    private boolean autoLoginSuccess = true;//是否自动登录成功
    /**
     * Loaded in initViews from the myWelcome preferences; true, which is also the default for a
     * missing key, means the consent dialog is shown.
     */
    private boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_start);
        bindEvents();
        initViews();
        initData();
    }


    public void bindEvents() {
    }

    public void initViews() {
        iv_bg = findViewById(R.id.iv_bg);
        iv_logo = findViewById(R.id.iv_logo);
        // Static app-wide flag, set to true on every launch, independent of the persisted
        // first-run preference read below.
        YSApplication.isFirstIn = true;

        iv_bg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.startup_page_bg));
        findViewById(R.id.iv_bg).setVisibility(View.VISIBLE);

        // These three keys are overwritten on every launch, before the consent check and whatever
        // its outcome; the third gets a fixed package name.
        ShareDataManager.getInstance().save(this, "device", "");
        ShareDataManager.getInstance().save(this, "deviceId", "");
        ShareDataManager.getInstance().save(this, "scan_list11", "com.elrolor.chefcp");


        // A missing isFirstIn key counts as a first run; only start() writes it to false, so it
        // stays true until setup has actually run once.
        final SharedPreferences preferences = getSharedPreferences("myWelcome", MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        //是第一次进入显示隐私协议界面 因此所有初始化操作都在对话框点确定后执行
        if (isFirstIn) {
            View agreementView = LayoutInflater.from(this)
                    .inflate(R.layout.view_dialog_customer_price_analyze1, null);
            //用户协议 隐私协议
            TextView tv_content = agreementView.findViewById(R.id.tv_content);
            // The spans below cover the two titles wherever they fall after the inserted app_name.
            SpannableStringBuilder builder = new SpannableStringBuilder("请您仔细阅读并确认" + getString(R.string.app_name) + "《服务协议》和《隐私政策》，我们将严格按照协议，为您提供更好的服务，如您同意，请点击“同意”并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");
            // Both titles are literal text in the builder, so indexOf finds them; setSpan needs
            // non-negative indexes. Example: the fixed prefix is 9 characters, so with a
            // 4-character app_name agreement is 13, its span covers 13..19, "和" sits at 19 and
            // privacy is 20 with span 20..26.
            int agreement = builder.toString().indexOf("《服务协议》"), privacy = builder.toString().indexOf("《隐私政策》");
            // The length 6 covers the title including its two book-title brackets, so the colour
            // span and the click span below share exactly the same range.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), agreement, agreement + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转到用户协议的h5界面
                    PrivacyWebActivity.start(StartActivity.this, "http://www.startapp.example/agreement.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline and paints the span background white, so
                    // each title appears only as coloured text.
                    ds.setUnderlineText(false);
                    ds.bgColor = ContextCompat.getColor(StartActivity.this, R.color.white);
                }
            };
            builder.setSpan(userAgreementSpan, agreement, agreement + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), privacy, privacy + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转到隐私协议的h5界面
                    YinsiWebActivity.start(StartActivity.this, "http://www.startapp.example/Privacy.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.bgColor = ContextCompat.getColor(StartActivity.this, R.color.white);
                }
            };
            builder.setSpan(privacySpan, privacy, privacy + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_content.setText(builder);
            // LinkMovementMethod is what passes taps to the ClickableSpans; without it the two
            // titles would be coloured but would not open their web pages.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());


            // The dialog is built as non-cancellable with agree on the right and refuse on the
            // left; its click listener alone decides whether setup runs or the activity closes.
            BaseDialogManager.getInstance().getBuilder(this)
                    .haveTitle(true)
                    .setCancleable(false)
                    .setMessageView(agreementView)
                    .setTitle("温馨提示")
                    .setTitleColor(ContextCompat.getColor(this, R.color.normal_name_value_name))
                    .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
                    .setRightButtonText("同意")
                    .setLeftButtonText("不同意")
                    .setButtonType(YunBaseDialog.Builder.DialogType.TYPE_RIGHT_BLUE)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        // Agreeing runs start(), which also clears the first-run flag; refusing
                        // only finishes, leaving the flag true so the dialog appears again on the
                        // next launch.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // BUTTON_POSITIVE is the agree button. Every other
                            // value is treated as a refusal.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //同意协议
                                start(preferences);

                            } else {
                                //不同意协议 关闭当前页面
                                finish();
                            }
                        }
                    }).create().show();
        } else {
            //不是第一次进入的直接初始化并跳转
            start(preferences);

        }
    }

    public void setProdOrTest() {
        Set<String> tags = new HashSet<>();
        if (UrlConstants.isDev) {
            tags.add("test");
        } else {
            tags.add("prod");
        }
    }

    /**
     * Reached either after consent or directly on later launches; all initialisation runs before
     * the timer is scheduled, so the SDK is set up before routing calls YSSDK.getService.
     */
    final void start(SharedPreferences preferences) {
        // Each named asset file is passed to StreamUtil for preparation before the SDK is
        // initialised.
        StreamUtil.initLicenseFile(this, "499FB9C1423C955FFA52.lic");
        StreamUtil.initLicenseFile(this, "nc_vin.bin");
        StreamUtil.initLicenseFile(this, "nc_vin.dic");
        StreamUtil.initLicenseFile(this, "nc_vin.param");
        YSSDK.init(this);
        YSSDK.initTencent("YOUR_TENCENT_APP_ID");
        YSSDK.initWeChat(getString(R.string.wx_id));
        StorageManager.initFilePath(this, "YSDHProvider");


        LogManager.init(this);

        setProdOrTest();

        // The flag is cleared only after setup has run; apply() stores the change in memory at
        // once and writes it to disk in the background.
        SharedPreferences.Editor editor = preferences.edit();
        //存入数据
        editor.putBoolean("isFirstIn", false);
        //提交修改
        editor.apply();
        // Emits a single value after 1000 ms on the io scheduler; the emitted Long is ignored and
        // only triggers the routing.
        subscription = Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long o) {
                        LogUtils.w("StartActivity", "3秒自动跳转" + autoLoginSuccess);
                        if (autoLoginSuccess) {
                            // Reads the current user from the OAuth service; a null result means
                            // there is no session to restore, so the user is sent to login.
                            UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
                            if (userInfoBean != null) {
                                setPushTag(userInfoBean);
                                // Type 3 goes to the buyer web app; type 4 goes to the supplier
                                // home; any other type goes to the manager web home when
                                // isManagerH5 is set, otherwise to the native home page. For
                                // example, type 4 sets BASE_WEBAPP_URL to WebURLManage plus
                                // "supplier/home".
                                if (userInfoBean.getType_() != 3) {
                                    if (userInfoBean.getType_() == 4) {
                                        // BASE_WEBAPP_URL is static, so it is set before the web
                                        // screen starts and the value stays visible to later
                                        // screens.
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "supplier/home";
                                        WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                        finish();
                                    } else if (UrlConstants.isManagerH5) {
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "home";
                                        WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                        finish();
                                    } else {

                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage;
                                        Intent intent = new Intent(StartActivity.this, HomePageActivity.class);
                                        // Passes the stored user_info value to the native home
                                        // page under the extra key data.
                                        intent.putExtra("data", ShareDataManager.getInstance().getPara("user_info"));
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;
                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                }
                            } else {
                                LogUtils.w("StartActivity", "userInfoBean = null");
                                goLogin();
                            }
                        } else {
                            goLogin();
                        }


                    }
                }, new Action1<Throwable>() {
                    // Repeats the onNext routing for the error path, so a timer error still leads
                    // the user to login or a home screen rather than leaving them on this screen.
                    @Override
                    public void call(Throwable e) {
                        LogUtils.w("StartActivity", "3秒自动跳转" + autoLoginSuccess);
                        if (autoLoginSuccess) {
                            UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
                            if (userInfoBean != null) {
                                setPushTag(userInfoBean);
                                if (userInfoBean.getType_() != 3) {
                                    if (userInfoBean.getType_() == 4) {
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "/supplier/home";
                                        WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                        finish();
                                    } else if (UrlConstants.isManagerH5) {
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "home";
                                        WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                        finish();
                                    } else {

                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage;
                                        Intent intent = new Intent(StartActivity.this, HomePageActivity.class);
                                        intent.putExtra("data", ShareDataManager.getInstance().getPara("user_info"));
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;
                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                }
                            } else {
                                LogUtils.w("StartActivity", "userInfoBean = null");
                                goLogin();
                            }
                        } else {
                            goLogin();
                        }


                    }
                });
    }

    /**
     * Opens the login web screen and finishes this activity, so pressing back does not return to
     * the launch screen.
     */
    private void goLogin() {
        Intent intent = new Intent(StartActivity.this, LoginWebActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Only logs screen width, height and density from DensityUtil; no state is read or changed for
     * later use.
     */
    public void initData() {
        LogUtils.w("SCREEN_INFO", "屏幕宽高 " + DensityUtil.getScreenWidth() + " X " + DensityUtil.getScreenHeight());
        LogUtils.w("SCREEN_INFO", "屏幕密度 " + DensityUtil.getDensity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void setPushTag(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            Set<String> tags = new HashSet<>();
            if (UrlConstants.isDev) {
                tags.add("test");
            } else {
                tags.add("prod");
            }
            tags.add(userInfoBean.getCompany_id_() + "");
        }
    }
}
