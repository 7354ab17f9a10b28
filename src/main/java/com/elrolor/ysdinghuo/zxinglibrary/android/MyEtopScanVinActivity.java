/*
 * Runs a camera scanning screen beside a web page: preview frames from a camera view go either to
 * vehicle licence line detection or to VIN recognition, and results reach the page as JSON through
 * webView.scanCallBack. Each recognition kind has its own single-thread executor, and the boolean
 * flags isRecogVehicle, isRecogVin and isTakePhoto are shared between the preview callback, the
 * worker tasks and the UI thread, so that at most one task per kind is pending. When a licence is
 * detected, a still photo is taken and recognised on a separate thread, and its fields are copied
 * into a Vehicle. Two tabs switch between VIN and licence mode by flipping isVin and the visible
 * scan overlays. Importing an image opens CropImageActivity, and any returned data, like
 * backOrderCreate, closes this screen with VIN_RECOG_CODE.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.utils.VehicleConfig;
import com.minovel.vehicle.view.ScanRectView;
import com.minovel.vehicle.view.CommonCameraView;
import com.minovel.view.VinScanRectView;
import com.minovel.vin.VINAPI;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.ysdinghuo.zxinglibrary.Vehicle;
import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.yunshllibrary.utils.TextUtil;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ContentView(R.layout.my_etop_activity_scan_vin)
public class MyEtopScanVinActivity extends BaseWebActivity implements View.OnClickListener {
    private boolean isVertical = true;
    /**
     * Requested torch state, flipped on every tap of the flash button whether or not the camera
     * accepts the change.
     */
    private boolean isOpenFlash = false;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void bindEvents() {
        try {
            // If the intent has no extras, getExtras() returns null and the resulting exception is
            // only logged, so config keeps its previous value (null on first use) and the defaults
            // below are applied.
            config = (ZxingConfig) getIntent().getExtras().get("zxingConfig");
        } catch (Exception e) {
            Log.i("config", e.toString());
        }
        // The defaults apply only when no ZxingConfig arrived; the colours are passed as resource
        // ids, not parsed strings.
        if (config == null) {
            config = new ZxingConfig();
            config.setPlayBeep(false);//是否播放扫描声音
            config.setShake(true);//是否震动
            config.setDecodeBarCode(true);//是否扫描条形码
            config.setReactColor(R.color.white);//设置扫描框四个角的颜色
            config.setFrameLineColor(R.color.white);//设置扫描框边框颜色
            config.setFullScreenScan(false);//是否全屏扫描

        }

        // The JS bridge is registered before the page URL is loaded, so the page's scripts can use
        // it from the start.
        JSMethod jsMethod = new JSMethod(baseUrl, 1, this);
        jsMethod.setCustomer(mCustomerBean);
        jsMethod.setExtraInfo(getIntent().getStringExtra("extra"));
        webView.addJsMethod(jsMethod);
        webView.loadUrl(getIntent().getStringExtra("url"));

        if (TextUtil.isNotEmpty(getIntent().getStringExtra("title"))) {
            layoutTitle.setTitle(getIntent().getStringExtra("title"));
        }
        // The colour strings are optional; when present they go through Color.parseColor, which
        // throws on a malformed value.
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

        // The window size is taken in pixels. The camera-size callback may later shrink
        // screenHeight, but initVerticalView runs now with the full height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        initVerticalView();
        startAnimation();//开启动画
        // The directory for VehicleConfig.saveImgPath is created with its parents if it is missing
        // or exists only as a plain file path.
        File file = new File(VehicleConfig.saveImgPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        mLlFlashLight.setOnClickListener(this);
        findViewById(R.id.tv_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage permissions must be granted before CropImageActivity is opened. The
                // request code depends on the current mode, and only VIN mode also forwards
                // config.
                new RxPermissions(MyEtopScanVinActivity.this).request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            if (isVin){
                                Intent intent = new Intent(MyEtopScanVinActivity.this, CropImageActivity.class);
                                intent.putExtra("isVin", isVin);
                                intent.putExtra("url", getIntent().getStringExtra("url"));
                                intent.putExtra("zxingConfig", config);
                                intent.putExtra("extra", getIntent().getStringExtra("extra"));
                                startActivityForResult(intent, VIN_RECOG_CODE);
                            }else {
                                Intent intent = new Intent(MyEtopScanVinActivity.this, CropImageActivity.class);
                                intent.putExtra("isVin", isVin);
                                intent.putExtra("url", getIntent().getStringExtra("url"));
                                intent.putExtra("extra", getIntent().getStringExtra("extra"));
                                startActivityForResult(intent, VEHICLE_RECOG_CODE);
                            }
                        }else {
                            ToastManager.getInstance().showToast("权限被拒绝");
                        }
                    }
                });
            }
        });

        // The camera view is sized to the whole screen. Its size listener receives the chosen
        // preview size, or null, which this code treats as a missing camera permission.
        mCameraView = new CommonCameraView(this, screenWidth, screenHeight, CommonCameraView.LOW);
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(final int[] cameraSize) {
                if (cameraSize != null) {
                    // Both pairs start equal: preWidth1/preHeight1 feed licence detection and the
                    // aspect-ratio fit, while preWidth/preHeight feed the VIN kernel and its
                    // region of interest.
                    preWidth1 = cameraSize[0];
                    preHeight1 = cameraSize[1];
                    preWidth = cameraSize[0];
                    preHeight = cameraSize[1];
                    // The VIN region of interest can only be computed once the preview size is
                    // known, so it is set here rather than in onStart.
                    setIsVerticalRecog(true);
                    mCameraView.setOnPreviewFrameListener(new CommonCameraView.PreviewFrameListener() {
                        @Override
                        public void setPreviewFrame(final byte[] data) {
                            // Licence detection is checked first and is not gated by isVin. VIN
                            // frames are processed only while a licence task is in flight, or
                            // after a photo has been taken, because a failed detection sets
                            // isRecogVehicle back to true. Clearing the flag before submitting
                            // keeps at most one task per executor for each kind.
                            if (isRecogVehicle) {
                                isRecogVehicle = false;
                                detectLineTPE.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this) {
                                            recogVehicleLicense(data);
                                        }
                                    }
                                });
                            } else if (isRecogVin && isVin) {
                                isRecogVin = false;
                                recogTPE.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this) {
                                            processFrame(data);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Preview sizes are compared as height/width against screen width/height. For
                    // example, a 1920x1080 preview gives 0.5625 and a 1080x2340 screen gives about
                    // 0.4615. The preview is wider, so the root layout height becomes 1080/0.5625
                    // = 1920, and screenHeight follows it.
                    double previewRatio = (double) preHeight1 / (double) preWidth1;
                    double screenRatio = (double) screenWidth / (double) screenHeight;
                    if (Math.abs(previewRatio - screenRatio) > 0 && previewRatio > screenRatio) {
                        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
                        layoutParams.height = (int) (screenWidth / previewRatio);
                        mRootLayout.setLayoutParams(layoutParams);
                        screenHeight = layoutParams.height;
                    }

                } else {
                    Toast.makeText(MyEtopScanVinActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The camera view is placed in the frame layout only after its size listener is attached.
        mFrameLayout.addView(mCameraView);

        tv_vin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering VIN mode swaps the tab icons, shows the VIN frame, its cue and the
                // vertical scan line, hides the licence frame and its hint, and moves the
                // animation from the horizontal line to the vertical one.
                isVin = true;
                Drawable drawable= ContextCompat.getDrawable(MyEtopScanVinActivity.this,R.mipmap.icon_vin_s);
                // TextView.setCompoundDrawables draws nothing useful unless bounds are set, so
                // each drawable gets its intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_vin.setCompoundDrawables(null,drawable,null,null);
                Drawable drawable1= ContextCompat.getDrawable(MyEtopScanVinActivity.this,R.mipmap.icon_driving_license_n);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xsz.setCompoundDrawables(null,drawable1,null,null);

                mRectview.setVisibility(View.VISIBLE);
                aevs_tv_cue.setVisibility(View.VISIBLE);
                mIvvScanLine.setVisibility(View.VISIBLE);
                mSrvView.setVisibility(View.GONE);
                mIvScanLine.setVisibility(View.GONE);
                avs_tv_tishi.setVisibility(View.GONE);
                mIvvScanLine.startAnimation(verticalAnimation);
                mIvScanLine.clearAnimation();

            }
        });


        tv_xsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Licence mode mirrors the VIN tab: it shows the licence frame, hint and
                // horizontal scan line, and stops the vertical animation. From then on the preview
                // callback no longer sends frames to VIN recognition.
                isVin = false;
                Drawable drawable= ContextCompat.getDrawable(MyEtopScanVinActivity.this,R.mipmap.icon_vin_n);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_vin.setCompoundDrawables(null,drawable,null,null);
                Drawable drawable1= ContextCompat.getDrawable(MyEtopScanVinActivity.this,R.mipmap.icon_driving_license_s);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xsz.setCompoundDrawables(null,drawable1,null,null);

                mRectview.setVisibility(View.GONE);
                aevs_tv_cue.setVisibility(View.GONE);
                mIvvScanLine.setVisibility(View.GONE);
                mSrvView.setVisibility(View.VISIBLE);
                mIvScanLine.setVisibility(View.VISIBLE);
                avs_tv_tishi.setVisibility(View.VISIBLE);
                mIvvScanLine.clearAnimation();
                mIvScanLine.startAnimation(horizontalAnimation);
            }
        });

    }


    /**
     * Only the presence of returned data matters; the child's resultCode is not checked. Both
     * request codes close this screen with VIN_RECOG_CODE as its own result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == VIN_RECOG_CODE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(VIN_RECOG_CODE);
                    finish();
                }
            });
        } else if (data!=null && requestCode==VEHICLE_RECOG_CODE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(VIN_RECOG_CODE);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both kernels are initialised on every start, and the gating flags are reset so that
        // scanning resumes after returning to the screen. The VIN recognition parameter is set
        // only if its kernel initialised with code 0.
        isRecogVin = true;
        //初始化VIN识别核心
        vinApi = VINAPI.getVinInstance();
        int ret = vinApi.initVinKernal(this);
        if (ret == 0) {
            vinApi.VinSetRecogParam(0);
        }

        // Clearing isTakePhoto lets a new licence detection take a picture again after the screen
        // comes back.
        isTakePhoto = false;
        isRecogVehicle = true;
        vlApi = VLCardAPI.getVlInstance();
        ret = vlApi.initVLKernal(this);
        if (ret != 0) {
            // mTvCue and aevs_tv_cue are bound to the same view, so a licence kernel failure
            // message appears in the VIN cue text. The kernel is released right away, but vlApi
            // stays non-null.
            mTvCue.setText("OCR核心激活失败 ------ " + ret + "\r\n错误信息：" + VehicleConfig.getErrorInfo(ret));
            vlApi.releaseKernal();
        }
    }




    @Override
    protected void onDestroy() {
        // The recognition threads and the licence kernel set up for this screen end with it.
        recogTPE.shutdown();
        detectLineTPE.shutdown();
        if (vlApi != null) {
            vlApi.releaseKernal();
        }
        super.onDestroy();
    }

    @Override
    public void backOrderCreate() {
        // finish is posted to the UI thread, so this override can be called from any thread,
        // including the web bridge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(VIN_RECOG_CODE);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.etop_title_ib_left) {
            finish();
        } else if (id == R.id.aevs_ll_flashlight) {
            // The flash icon is selected only while the torch is on.
            isOpenFlash = !isOpenFlash;
            // alterFlash receives 3 to turn the torch on and 2 to turn it off. If the change to on
            // fails, the icon stays unselected while isOpenFlash is still true, so the next tap
            // asks for off.
            if (mCameraView.alterFlash(isOpenFlash ? 3 : 2) && isOpenFlash) {
                mLlFlashLight.setSelected(true);
            } else {
                mLlFlashLight.setSelected(false);
            }
        }
    }





    /**
     * VIN_RECOG_CODE is used both as the request code for the VIN import and as the result code
     * this screen hands back to its caller.
     */
    private static final int VIN_RECOG_CODE = 101;
    private static final int VEHICLE_RECOG_CODE = 1010;

    private static final int SCAN_PERMISSION_CODE = 102;
    private static final int IMPORT_PERMISSION_CODE = 103;


    @ViewInject(R.id.ysdh_webview)
    YSDHWebView webView;

    /**
     * config is public and is forwarded in the CropImageActivity intent, so it has to remain an
     * intent-extra-compatible type.
     */
    public ZxingConfig config;

    @ViewInject(R.id.tpl_title)
    TitlePanelLayout layoutTitle;

    @ViewInject(R.id.aevs_ll_flashlight)
    ImageView mLlFlashLight;


    /**
     * mTvCue and aevs_tv_cue refer to the same view id and therefore the same TextView.
     */
    @ViewInject(R.id.aevs_tv_cue)
    TextView mTvCue;

    @ViewInject(R.id.aevs_tv_cue)
    TextView aevs_tv_cue;

    @ViewInject(R.id.aevs_ivv_scanline)
    ImageView mIvvScanLine;

    @ViewInject(R.id.aevs_vsrv_rectview)
    VinScanRectView mRectview;

    @ViewInject(R.id.aevs_vin_frame_layout)
    FrameLayout mFrameLayout;

    @ViewInject(R.id.tv_vin)
    TextView tv_vin;

    @ViewInject(R.id.tv_xsz)
    TextView tv_xsz;


    @ViewInject(R.id.avs_iv_scanline)
    ImageView mIvScanLine;

    @ViewInject(R.id.avs_srv_view)
    ScanRectView mSrvView;

    @ViewInject(R.id.tv_add_image)
    ImageView tv_add_image;

    @ViewInject(R.id.etop_vin_root_layout)
    RelativeLayout mRootLayout;

    @ViewInject(R.id.avs_tv_tishi)
    TextView avs_tv_tishi;

    private CommonCameraView mCameraView;
    private int screenWidth;
    private int screenHeight;
    private int orientation;
    private Bitmap bitmap;
    private VINAPI vinApi;
    /**
     * Set from the camera's preview size and passed to the VIN kernel as the NV21 frame dimensions
     * and as the basis for the region of interest.
     */
    public int preWidth = 0;                             //预览图像宽度
    public int preHeight = 0;                            //预览图像高度
    public int preWidth1 = 0;                             //预览图像宽度
    public int preHeight1 = 0;                            //预览图像高度
    /**
     * Four region-of-interest values in preview pixels, filled by setIsVerticalRecog and handed to
     * VinSetROI.
     */
    private int[] borders;
    private TranslateAnimation horizontalAnimation;
    private TranslateAnimation verticalAnimation;
    /**
     * Cleared before each VIN task is queued; processFrame sets it back to true only after a
     * failed recognition.
     */
    private boolean isRecogVin = true;


    private boolean isVin = true;

    ////////////////////////////行驶证相关//////////////////////////////////////////
    private VLCardAPI vlApi;

    /**
     * Labels for the front page (11 entries) and the secondary page (10 entries). The first ten
     * front labels follow the same order as result indices 0 to 9, which the photo callback copies
     * into Vehicle.
     */
    private String[] arrFront = new String[]{"号牌号码：", "车辆类型：", "所有人：", "住址：", "使用性质：", "品牌型号：", "车辆识别代号：", "发动机号码：", "注册日期：", "发证日期：", "识别时间："};
    private String[] arrDeputy = new String[]{"号牌号码：", "条码编号：", "档案编号：", "核载人数：", "总质量：", "整备质量：", "核载质量：", "外廓尺寸：", "准牵引质量：", "识别时间："};

    private int recogMode = 1;//1是竖拍行驶证，2是横拍行驶证
    /**
     * Output buffers for the four detected border points, overwritten by each VLDetectLine or
     * VLDPDetectLine call.
     */
    private int[] m_lineX = new int[4];
    private int[] m_lineY = new int[4];
    private boolean isTakePhoto = false;      //是否拍照
    private boolean isRecogVehicle = true;//是否可检测行驶证

    /**
     * One core thread with an unbounded queue; the 1 ms keep-alive does not affect the core
     * thread, so the worker stays until shutdown.
     */
    private ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());


    /**
     * recogval is a fixed 30-character output buffer, and its length buffl is passed with it so
     * the kernel knows the capacity.
     */
    private int buffl = 30;
    private char[] recogval = new char[buffl];
    /**
     * Work buffer for the endpoints of the rectangle to be recognised, passed to
     * VinRecognizeNV21Android on every frame.
     */
    private int[] pLineWarp = new int[32000];   //待识别矩形的端点数组
    //检测行驶证线程池
    private ThreadPoolExecutor detectLineTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());



    private ProgressDialog progressDialog;
    /**
     * Shared between the recognition thread and the UI runnable it posts. It is cleared at the
     * start of each photo recognition, so each run sees only its own results.
     */
    private ArrayList<String> listResult = new ArrayList<>();

    /**
     * Called with the captured picture. Preview is stopped so that no more frames arrive, a modal
     * progress dialog is shown, and recognition runs on a new plain thread so the UI stays
     * responsive.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            camera.stopPreview();
            progressDialog = ProgressDialog.show(MyEtopScanVinActivity.this, "", "正在识别...");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    listResult.clear();
                    if (recogMode == 1) {
                        int res = vlApi.VLRecognizePhoto(data, data.length);
                        if (res == 0) {
                            // On success, front-page results are read by index 0 to 9 before
                            // switching to the UI thread, so listResult is complete when the
                            // Vehicle is filled.
                            for (int i = 0; i < 10; i++) {
                                listResult.add(vlApi.VLGetResult(i));
                            }
                            Log.e("listResult",listResult.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog!=null){
                                        progressDialog.dismiss();
                                    }

                                    if (data!=null){
                                        Vehicle vehicle = new Vehicle();
                                        // The photo bytes are encoded without line breaks so that
                                        // the data URI stays a single string for the page.
                                        vehicle.base64Img="data:image/png;base64,"+imageToBase64(data);
                                        // Index order fixes the mapping: 0 is the plate number, 6
                                        // the VIN and 9 the issue date, matching the arrFront
                                        // label order.
                                        vehicle.plateNo = listResult.get(0);
                                        vehicle.vehicleType = listResult.get(1);
                                        vehicle.owner = listResult.get(2);
                                        vehicle.address = listResult.get(3);
                                        vehicle.useCharacter = listResult.get(4);
                                        vehicle.model = listResult.get(5);
                                        vehicle.vin = listResult.get(6);
                                        vehicle.engineNo = listResult.get(7);
                                        vehicle.registerDate = listResult.get(8);
                                        vehicle.issueDate = listResult.get(9);
                                        String json = new Gson().toJson(vehicle);
                                        webView.scanCallBack(json);
                                    }
                                }
                            });



                        } else {
                            // A failed photo recognition closes the screen instead of returning to
                            // scanning, on the UI thread and after the progress dialog is gone.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastManager.getInstance().showToast("图像不清晰或图像中未发现行驶证");
                                    finish();
                                }
                            });
                            Log.e("listResult", "识别失败");
                        }

                    } else if (recogMode == 2) {
                        int res = vlApi.VLRecognizeDPPhoto(data, data.length);
                        if (res == 0) {
                            for (int i = 0; i < 9; i++) {
                                listResult.add(vlApi.VLGetDPResult(i));
                            }
                            Log.e("listResult",listResult.toString());

                        } else {
                            listResult.add("图像不清晰或图像中未发现行驶证");
                            Log.e("listResult", "识别失败");
                        }
                    }
                }
            }).start();


        }
    };
    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which keeps
     * line breaks. A null bitmap or an IOException yields null. Closing the ByteArrayOutputStream
     * twice has no effect, so the finally block is harmless after a normal close.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty path, and also when opening, reading or encoding throws.
     * The buffer is sized from available(), and a single read fills it before it is encoded with
     * Base64 DEFAULT flags.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    /**
     * Base64.DEFAULT wraps lines, so every newline is stripped to give one continuous string. A
     * null array throws inside encodeToString; the exception is caught, and null is returned.
     */
    public static String imageToBase64(byte[] image) {
        String result = null;
        try {
            //获取byte[]数组的Base64编码字符

            result = Base64.encodeToString(image,Base64.DEFAULT);
            result = result.replace("\n","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 开始左右循环扫描动画
     */
    private void startAnimation() {
        // The line slides from 41% left to 41% right of its parent's width over 2 seconds, then
        // reverses, and repeats indefinitely.
        horizontalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.41f,
                Animation.RELATIVE_TO_PARENT, +0.41f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        horizontalAnimation.setDuration(2000);
        horizontalAnimation.setRepeatMode(Animation.REVERSE);
        horizontalAnimation.setRepeatCount(Animation.INFINITE);
        mIvScanLine.startAnimation(horizontalAnimation);
    }

    /**
     * Runs on the VIN executor for one NV21 preview frame, using the preview size and the
     * orientation chosen by setIsVerticalRecog.
     */
    private void processFrame(byte[] data) {

        int ret = vinApi.VinRecognizeNV21Android(data, preWidth, preHeight, recogval, buffl, pLineWarp, orientation);//orientation 竖立摆放，为1，水平摆放，为0
        // On success the VIN is wrapped as a Vehicle with DataType "VIN_SCAN" and posted to the
        // page on the UI thread. isRecogVin, already false since the task was queued, is set false
        // again after a 4 ms timer on the main thread, so VIN scanning stays stopped until onStart
        // resets it.
        if (ret == 0) {
            //识别成功
            String recogResult = vinApi.VinGetResult();
            Log.e("recogResult", recogResult);

                Vehicle vehicle = new Vehicle();
                vehicle.result = ""+recogResult;
                vehicle.DataType = "VIN_SCAN";
                final String  json  = new Gson().toJson(vehicle);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.scanCallBack(json);
                }
            });
            Observable.timer(4, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    isRecogVin = false;

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } else {
            // A failed frame re-opens the gate, so the next eligible preview frame is queued for
            // recognition.
            isRecogVin = true;
        }
    }

    /**
     * Turns the preview size into a region of interest and records the orientation later passed to
     * the VIN kernel (1 vertical, 0 horizontal). For a 1920x1080 preview, vertical mode gives {0,
     * 710, 1080, 979} and horizontal mode gives {230, 432, 1574, 648}, since the last value is
     * height minus the second.
     */
    public void setIsVerticalRecog(boolean isVerticalRecog) {
        if (isVerticalRecog) {
            orientation = 1;
            borders = new int[4];
            int width = preWidth;
            int height = preHeight;
            borders[0] = 0;
            borders[1] = (int) (width * 0.37);
            borders[2] = height;
            borders[3] = (int) (width * 0.51);
            vinApi.VinSetROI(borders, width, height);
        } else {
            orientation = 0;
            borders = new int[4];
            int width = preWidth;
            int height = preHeight;
            borders[0] = (int) (width * 0.12);
            borders[1] = (int) (height * 0.4);
            borders[2] = (int) (width * 0.82);
            borders[3] = height - borders[1];
            vinApi.VinSetROI(borders, width, height);
        }
    }


    /**
     * 竖拍
     */
    private void initVerticalView() {
        mRectview.setIsVertical(true);//竖直方向的扫描框
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvvScanLine.getLayoutParams();
        layoutParams.topMargin = (int) (screenHeight * 0.417);
        mIvvScanLine.setLayoutParams(layoutParams);
        verticalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.07f,
                Animation.RELATIVE_TO_PARENT, 0.07f);
        verticalAnimation.setDuration(1000);
        verticalAnimation.setRepeatMode(Animation.REVERSE);
        verticalAnimation.setRepeatCount(Animation.INFINITE);
        mIvvScanLine.startAnimation(verticalAnimation);
    }


    /**
     * 识别行驶证
     *
     * @param data 预览帧数据
     */
    private void recogVehicleLicense(byte[] data) {
        /******************************************行驶证识别*******************************************************/
        if (vlApi != null) {
            // ret starts at 1 so that a mode other than 1 or 2 counts as no detection, and the
            // flag is simply re-opened.
            int ret = 1;
            if (recogMode == 1) {
                ret = vlApi.VLDetectLine(data, preWidth1, preHeight1, m_lineX, m_lineY);//竖拍
            } else if (recogMode == 2) {
                ret = vlApi.VLDPDetectLine(data, preWidth1, preHeight1, m_lineX, m_lineY);//横拍
            }
            // A detection triggers a picture only once: isTakePhoto blocks repeats, and
            // isRecogVehicle stays false, so licence frames are not processed again until onStart
            // resets both flags.
            if (ret == 0 && !isTakePhoto) {
                isRecogVehicle = false;
                isTakePhoto = true;
                // Taking the picture and stopping the horizontal scan line are done on the UI
                // thread, because this method runs on the detection executor.
                runOnUiThread(new Runnable() {//在主线程执行拍照
                    @Override
                    public void run() {
                        mCameraView.setTakePicture(pictureCallback);//拍照
                        if (horizontalAnimation != null){
                            horizontalAnimation.cancel();
                            mIvScanLine.clearAnimation();
                            mIvScanLine.invalidate();
                            mIvScanLine.setVisibility(View.GONE);
                        }

                    }
                });

            } else {
                // No lines found, or a picture is already being taken: licence detection is
                // re-enabled for the next preview frame.
                isRecogVehicle = true;
            }

        }
    }

}
