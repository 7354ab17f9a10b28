/*
 * Runs a camera barcode scanner inside a web-backed screen, with an optional manual-entry field.
 * initViews reads a ZxingConfig from the intent extras or builds defaults, lays out views by
 * display mode, and starts a self-repeating autofocus task. The camera opens only once onResume
 * has run and the preview surface exists, whichever happens last, through initCamera. Decoded text
 * from either the live scan or a picked image passes through handleDecode to the web view's
 * scanCallBack, and decoding restarts 2000 ms later. onPause stops the decode handler before
 * closing the camera driver, and the handler, cameraManager and hasSurface fields carry this state
 * between the lifecycle and surface callbacks.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.zxing.Result;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.ysdinghuo.zxinglibrary.camera.CameraManager;
import com.elrolor.ysdinghuo.zxinglibrary.camera.SensorControler;
import com.elrolor.ysdinghuo.zxinglibrary.decode.DecodeImgCallback;
import com.elrolor.ysdinghuo.zxinglibrary.decode.DecodeImgThread;
import com.elrolor.ysdinghuo.zxinglibrary.decode.ImageUtil;
import com.elrolor.ysdinghuo.zxinglibrary.view.ViewfinderView;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.elrolor.yunshllibrary.view.ElroLorEditText;

import java.io.IOException;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
@ContentView(R.layout.layout_activity_scan_order1)
public class CaptureActivity extends BaseWebActivity implements SurfaceHolder.Callback {

    /**
     * Tag for the camera-initialisation warnings logged in initCamera.
     */
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Stays null until initCamera creates it, and is reset to null in both onResume and onPause;
     * continuePreview does nothing while it is null.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private SensorControler mSensorControler;
    @ViewInject(R.id.sv_ltda_preview)
    private SurfaceView previewView;
    @ViewInject(R.id.iv_scanning_wire)
    private ImageView mImageViewScanningWire;
    @ViewInject(R.id.iv_scanning_case)
    private ImageView mImageViewScanningCase;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;
    @ViewInject(R.id.edt_code)
    private ElroLorEditText edt_code;
    @ViewInject(R.id.tpl_title)
    private TitlePanelLayout layoutTitle;
    @ViewInject(R.id.viewfinder_view)
    private ViewfinderView viewfinderView;
    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;
    @ViewInject(R.id.ll_scan)
    private LinearLayout ll_scan;
    @ViewInject(R.id.ll_import_code)
    private LinearLayout ll_import_code;
    @ViewInject(R.id.textview2)
    private TextView textview2;
    @ViewInject(R.id.textview3)
    private TextView textview3;
    @ViewInject(R.id.viewfinder_view1)
    private View viewfinderView1;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether onResume opens the
     * camera at once or waits for the surface callback, and whether onPause removes that callback.
     */
    private boolean hasSurface;
    @ViewInject(R.id.btn_clean)
    private ImageView btn_clean;
    private SurfaceHolder surfaceHolder;
    /**
     * Flipped by the title bar's right image in display mode 1; false means the scanner layout is
     * showing, true means the code-entry layout is.
     */
    private boolean isImportCode;
    /**
     * Created in initViews on the main thread, so the focus task runs there; onDestroy removes any
     * pending run.
     */
    private Handler focusHandler;
    private Runnable focusRunnable;


    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Assigned in initViews and read later by bindEvents and onResume, so initViews must run
     * before either of them.
     */
    public ZxingConfig config;

    static {
        // Runs once per class load so AppCompat can inflate vector drawables from resources on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void initViews() {
        super.initViews();


        // Keeps the display awake while the scanner is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getExtras() returns null when there are no extras, and a value of the wrong type fails
        // the cast; either exception is only logged, config stays null, and the defaults below are
        // used.
        try {
            config = (ZxingConfig) getIntent().getExtras().get("zxingConfig");
        } catch (Exception e) {
            Log.i("config", e.toString());
        }
        // Default setup: no beep, vibrate on success, decode barcodes as well, white frame corners
        // and border, and scan inside the frame only.
        if (config == null) {
            config = new ZxingConfig();
            config.setPlayBeep(false);//是否播放扫描声音
            config.setShake(true);//是否震动
            config.setDecodeBarCode(true);//是否扫描条形码
            config.setReactColor(R.color.white);//设置扫描框四个角的颜色
            config.setFrameLineColor(R.color.white);//设置扫描框边框颜色
            config.setFullScreenScan(false);//是否全屏扫描
        }
        viewfinderView.setZxingConfig(config);

        // Registers a JSMethod with the web view, carrying the customer and the optional "extra"
        // string from the intent.
        JSMethod jsMethod = new JSMethod(baseUrl, 1, this);
        jsMethod.setCustomer(mCustomerBean);
        jsMethod.setExtraInfo(getIntent().getStringExtra("extra"));
        webView.addJsMethod(jsMethod);

        // No surface exists yet; surfaceCreated sets this to true once the SurfaceView is ready.
        hasSurface = false;
        focusHandler = new Handler();

        // Display mode 1 shows the framed scanner with a web view and a toggle for typing a code
        // by hand. Any other value stretches the viewfinder to full size and refocuses on
        // getCenterFramingRect instead.
        if (config.getDisplay() == 1) {
            // 每3秒对扫描框左上角对焦一次
            focusRunnable = new Runnable() {
                @Override
                public void run() {
                    // If cameraManager or the framing rect is null on a run, the task does not
                    // repost itself, so periodic focusing ends for the life of the activity.
                    if (cameraManager != null&&cameraManager.getFramingRect()!=null) {
                        cameraManager.handleFocus(CaptureActivity.this, cameraManager.getFramingRect().left, cameraManager.getFramingRect().top, new CameraManager.FocusCallback() {
                            @Override
                            public void focusSuccess() {
                                Log.i("focusSuccess", cameraManager.getFramingRect().centerX() +"     "+cameraManager.getFramingRect().centerY());
                            }
                        });
                        // Reschedules itself, so focus is requested every 3000 ms on the frame's
                        // top-left corner.
                        focusHandler.postDelayed(this, 3000);
                    }
                }
            };
            // The first run happens on a later turn of the main loop, after initViews returns, by
            // which time cameraManager has been assigned below.
            focusHandler.post(focusRunnable);
            layoutTitle.setAddViewRes(R.mipmap.top_icon_import_code, config.getIconColor());
            webView.setVisibility(View.VISIBLE);
            textview3.setVisibility(View.GONE);
            textview2.setVisibility(View.VISIBLE);
            // Switches between the two layouts on each tap and swaps the icon to show the other
            // mode; viewfinderView1 stays hidden in both states.
            layoutTitle.setOnClickRightImg(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isImportCode) {
                        isImportCode = false;
                        layoutTitle.setAddViewRes(R.mipmap.top_icon_import_code, config.getIconColor());
                        ll_scan.setVisibility(View.VISIBLE);
                        viewfinderView1.setVisibility(View.GONE);
                        viewfinderView.setVisibility(View.VISIBLE);
                        ll_import_code.setVisibility(View.GONE);
                        textview2.setVisibility(View.VISIBLE);
                    } else {
                        isImportCode = true;
                        layoutTitle.setAddViewRes(R.mipmap.top_icon_scan, config.getIconColor());
                        ll_scan.setVisibility(View.GONE);
                        viewfinderView.setVisibility(View.GONE);
                        textview2.setVisibility(View.GONE);
                        viewfinderView1.setVisibility(View.GONE);
                        ll_import_code.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // The viewfinder fills its parent. The web view is hidden but still loads the "url"
            // extra, so scanCallBack has a page to deliver to.
            viewfinderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
            textview2.setVisibility(View.GONE);
            webView.loadUrl(getIntent().getStringExtra("url"));
            textview3.setVisibility(View.VISIBLE);
            focusRunnable = new Runnable() {
                @Override
                public void run() {
                    if (cameraManager != null&&cameraManager.getCenterFramingRect()!=null) {
                        cameraManager.handleFocus(CaptureActivity.this, cameraManager.getCenterFramingRect().left, cameraManager.getCenterFramingRect().top, new CameraManager.FocusCallback() {
                            @Override
                            public void focusSuccess() {
                                Log.i("focusSuccess", cameraManager.getCenterFramingRect().centerX() +"     "+cameraManager.getCenterFramingRect().centerY());
                            }
                        });
                        focusHandler.postDelayed(this, 3000);
                    }
                }
            };
            focusHandler.post(focusRunnable);
        }

        // The timer is resumed and paused in step with the activity, and the beep manager takes
        // its sound and vibration settings from config.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        beepManager.setPlayBeep(config.isPlayBeep());
        beepManager.setVibrate(config.isShake());


        // Gives the focus tasks a manager before the first resume; onResume replaces it with a
        // fresh instance every time.
        cameraManager = new CameraManager(getApplication(), config);

    }


    @Override
    public void initData() {
        super.initData();

        // Tap-to-focus on ACTION_DOWN at the touch coordinates. Returning false leaves the event
        // unconsumed, so the view still gets it.
        viewfinderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cameraManager.handleFocus(CaptureActivity.this, event.getX(), event.getY(), new CameraManager.FocusCallback() {
                        @Override
                        public void focusSuccess() {
                            Log.i("focusSuccess", event.getX() + "     " + event.getY());
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    public void backOrderCreate() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread so setResult(101) and finish run there, whatever thread
                // calls this method.
                setResult(101);

                finish();
            }
        });
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // Each title-bar override applies only when its value is non-empty; Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        if (TextUtil.isNotEmpty(getIntent().getStringExtra("title"))) {
            layoutTitle.setTitle(getIntent().getStringExtra("title"));
        }
        if (TextUtil.isNotEmpty(config.getBgColor())) {
            layoutTitle.setTitleBg(Color.parseColor(config.getBgColor()));
        }
        if (TextUtil.isNotEmpty(config.getTitleColor())) {
            layoutTitle.setCenterTitleTextColor(Color.parseColor(config.getTitleColor()));
        }
        if (TextUtil.isNotEmpty(config.getIconColor())) {
            layoutTitle.changeColor(config.getIconColor());
        }
        layoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends the typed code to the web page the same way a camera scan does, or shows a toast
        // when the field is empty.
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtil.isNotEmpty(edt_code.getTextString())) {
                    if (webView != null) {
                        webView.scanCallBack(edt_code.getTextString());
                    }
                }else {
                    ToastManager.getInstance().showToast(CaptureActivity.this, "请输入条形码");
                }
            }
        });

        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_code.setText("");
            }
        });

        edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = edt_code.getText().toString();
                // Strips everything except ASCII letters and digits, so "AB-12 码" becomes "AB12".
                // setText fires this watcher again, but on that pass the text already matches, so
                // the recursion stops after one step.
                String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("").trim();//过滤掉汉字和特殊字符
                if (!editable.equals(str)) {
                    edt_code.setText(str);
                    //设置新的光标所在位置
                    edt_code.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Called for live scans and for decoded pictures. Every result counts as activity for the
     * inactivity timer and triggers beep or vibration, but only non-empty text reaches the web
     * view.
     */
    public void handleDecode(Result rawResult) {
        LogUtils.w("ScanOrderActivity", "scan restlt is : " + rawResult.getText());
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        String text = rawResult.getText();
        if (TextUtil.isNotEmpty(text)) {
            webView.scanCallBack(rawResult.getText());
        }else {
            ToastManager.getInstance().showToast(CaptureActivity.this, "这不是标准的商品二维码/条码");
        }

        // A new Handler is bound to the calling thread's looper. Decoding resumes after 2000 ms;
        // if onPause has cleared the handler by then, continuePreview does nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continuePreview();
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is built on every resume because onPause closed the previous driver, and
        // the viewfinder is pointed at the new instance.
        cameraManager = new CameraManager(getApplication(), config);
        viewfinderView.setCameraManager(cameraManager);

        // Forces initCamera to build a fresh CaptureActivityHandler for the newly opened camera.
        handler = null;
        surfaceHolder = previewView.getHolder();

        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
        }

        // Settings are re-read and the inactivity timer restarted, pairing with the close and
        // pause calls in onPause.
        beepManager.updatePrefs();
        inactivityTimer.onResume();

    }


    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    /**
     * Opens the camera driver on the given surface and then creates the decode handler, but only
     * if none exists yet. IOException and RuntimeException are logged and passed to
     * displayFrameworkBugMessageAndExit instead of being rethrown.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        if (cameraManager.isOpen()) {

            // Camera已经打开，略过
            return;
        }

        try {
            // 打开Camera硬件设备
            cameraManager.openDriver(surfaceHolder);

            // 创建一个handler来打开预览
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {

    }

    /**
     * Asks the decode handler to restart the preview and decoding; used by handleDecode's delayed
     * task.
     */
    public void continuePreview() {
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }

    }

    @Override
    protected void onPause() {
        // The handler is stopped and set to null before closeDriver, so a pending continuePreview
        // from handleDecode finds null and cannot restart a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // Without a surface, the callback added in onResume is removed. With one, it stays
        // registered so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the inactivity timer and cancels the repeating focus task, so it cannot run
        // once the activity is gone.
        inactivityTimer.shutdown();
        if (focusHandler != null && focusRunnable != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                focusHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the surface callback fires again before
        // surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of opening the camera on a
        // surface that no longer exists.
        hasSurface = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 解析选中的图片
        // The picture is decoded on its own thread; the outcome is shown on the UI thread.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            // Only a successful result for request code 10 gets here; the picked content URI is
            // resolved to a file path for the decoder.
            String picturePath = ImageUtil.getImageAbsolutePath(this, data.getData());

            // Both callbacks run on the decode thread. Success goes through handleDecode exactly
            // like a live scan, including the delayed preview restart, and failure shows a short
            // toast.
            DecodeImgThread decodeImgThread = new DecodeImgThread(picturePath, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(final Result result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(result);
                        }
                    });
                }

                @Override
                public void onImageDecodeFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CaptureActivity.this, "抱歉，解析失败,换个图片试试.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
            // Starts decoding asynchronously, so onActivityResult returns without waiting for the
            // result.
            decodeImgThread.start();

        }
    }

}
