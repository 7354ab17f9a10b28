/*
 * Shows a camera preview with a scan frame for photographing a vehicle licence, reads either its
 * front or its secondary page through the VLCardAPI engine, and returns the recognised fields to
 * the caller. onCreate and initView size the scan frame and overlay views from the screen
 * dimensions and then add the camera view. onStart activates the engine before any recognition
 * runs, and onDestroy releases it. A shutter press or an album pick runs recognition on a worker
 * thread; the result list and image path are then handed back with RESULT_OK and the activity
 * finishes.
 */
package com.minovel.vehicle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.R;
import com.minovel.vehicle.utils.DensityUtil;
import com.minovel.vehicle.utils.FullScreenHeightUtil;
import com.minovel.vehicle.utils.PhotoFromPhotoAlbum;
import com.minovel.vehicle.utils.StatusBarUtil;
import com.minovel.vehicle.utils.StreamUtil;
import com.minovel.vehicle.utils.VehicleConfig;
import com.minovel.vehicle.view.CommonCameraView;
import com.minovel.vehicle.view.ScanRectView;

import java.io.File;
import java.util.ArrayList;

/**
 * 行驶证识别相机界面（正面/副页）
 */
public class VehicleCameraActivity extends Activity implements View.OnClickListener {
    private FrameLayout mFrameLayout;
    private  ScanRectView mSrvView;
    private  TextView mTvTishi;
    private  ImageView mIvFlash;
    private  TextView mTvHead;
    private  LinearLayout mLlFlashlight;
    private  LinearLayout mLlBottom;
    private RadioGroup rgView;
    private RelativeLayout rlGroup;
    /**
     * Starts as the display height; initView may replace it with the full physical height once the
     * navigation bar is hidden, and the camera view is sized from it.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean isFlashOn = false;
    /**
     * Set only when the screen is wider than a 0.5 width-to-height ratio and the device reports a
     * navigation bar; onStart then hides the bar again.
     */
    private boolean isExistNavig = false;
    private CommonCameraView mCameraView;
    private ProgressDialog progressDialog;

    /**
     * Shared between the worker threads and the UI thread, and returned to the caller as the
     * "listResult" extra: one error message, or one string per recognised field.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    /**
     * Obtained in onStart, so recognition must not run before the activity has started.
     */
    private VLCardAPI vehicleApi;
    //导入相册照片行驶证识别
    private static final int IMPORT_PHOTO_CODE = 11111111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.activity_vehicle_camera);
        mFrameLayout = (FrameLayout) findViewById(R.id.avc_frame_layout);
        mSrvView = (ScanRectView) findViewById(R.id.avc_srv_view);
        mTvTishi = (TextView) findViewById(R.id.avc_tv_tishi);
        mIvFlash = (ImageView) findViewById(R.id.avc_iv_flashlight);
        mTvHead = (TextView) findViewById(R.id.evtl_title_tv_head);
        mLlFlashlight = (LinearLayout) findViewById(R.id.avc_ll_flashlight);//闪光灯
        mLlBottom = (LinearLayout) findViewById(R.id.avc_ll_bottom);//底部布局
        rgView = (RadioGroup) findViewById(R.id.avc_radiogroup);
        rlGroup = (RelativeLayout) findViewById(R.id.avc_rl_group);
        mTvHead.setText("请拍摄行驶证");//标题
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The directory is made here so the photo path can later save the captured image; if it
        // still does not exist then, the photo is not saved and imgPath is returned empty.
        File file = new File(VehicleConfig.saveImgPath);
        if (!file.exists() || !file.isDirectory()){
            file.mkdirs();
        }
        initView();
    }

    /**
     * Places the tip text, flash button and bottom bar in absolute pixels relative to the scan
     * frame, then creates the camera view; this must run after screenWidth and screenHeight are
     * set.
     */
    private void initView(){
        int rectMarTop = 0;
        // The ratio of width to full screen height picks the frame's top margin, e.g. 1080/2160 =
        // 0.5 gives 45dp, 1080/2340 ≈ 0.46 gives 65dp, and 1080/1920 = 0.5625 gives 25dp.
        if (((double)screenWidth/FullScreenHeightUtil.getHeightDpi(this)) == 0.5) {//宽高比为0.5
               rectMarTop = DensityUtil.dip2px(this,45);
        }else if (((double)screenWidth/FullScreenHeightUtil.getHeightDpi(this)) < 0.5){//宽高比小于0.5(一般为0.45,0.49...<0.5)
            rectMarTop = DensityUtil.dip2px(this,65);
        }else{//宽高比大于0.5(0.56,0.6...)
            rectMarTop = DensityUtil.dip2px(this,25);
            isExistNavig = FullScreenHeightUtil.checkDeviceHasNavigationBar(this);
            // At 0.5625 or wider with a navigation bar present, the bar is hidden and screenHeight
            // becomes the full height, so the preview created below covers the area the bar used.
            if ((double)screenWidth/FullScreenHeightUtil.getHeightDpi(this) >= 0.5625 && isExistNavig) {
                hideNavigationBar();
                screenHeight = FullScreenHeightUtil.getHeightDpi(this);
            }
        }
        mSrvView.setRectMarTop(rectMarTop);
        // The frame height scales with width, e.g. 1080px wide gives (int)(1.232 × 1080) = 1330px.
        int rectHH = (int) (1.232 * screenWidth);//扫描框高度
        // The flash row's top sits 50dp above the frame's bottom edge, and the bottom bar starts
        // at that edge; both use the same fixed 65dp offset below rectMarTop.
        int llFlashTop = rectMarTop + DensityUtil.dip2px(this,65) + rectHH - DensityUtil.dip2px(this,50);
        int llBottomTop = rectMarTop + DensityUtil.dip2px(this,65) + rectHH;
        Log.e("rectHH",""+rectHH);

        // Measuring with UNSPECIFIED specs gives the text's natural size before layout has run,
        // which the margin below needs.
        mTvTishi.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        int h = mTvTishi.getMeasuredHeight();//提示语高
        int w = mTvTishi.getMeasuredWidth();//提示语宽

        // The two terms add up to about (rectHH − h)/2, which centres the text vertically in the
        // frame, e.g. rectHH 1330, w 600, h 60 gives 365 + 270 = 635.
        int tvTishiTop = rectMarTop + DensityUtil.dip2px(this,65) + ((rectHH - w)/2) + ((w - h)/2);
        RelativeLayout.LayoutParams tishiLP = (RelativeLayout.LayoutParams) mTvTishi.getLayoutParams();
        tishiLP.topMargin = tvTishiTop;
        mTvTishi.setLayoutParams(tishiLP);

        RelativeLayout.LayoutParams flashLP = (RelativeLayout.LayoutParams) mLlFlashlight.getLayoutParams();
        flashLP.topMargin = llFlashTop;
        mLlFlashlight.setLayoutParams(flashLP);

        RelativeLayout.LayoutParams bottomLP = (RelativeLayout.LayoutParams) mLlBottom.getLayoutParams();
        bottomLP.topMargin = llBottomTop;
        mLlBottom.setLayoutParams(bottomLP);

        // Created after the navigation-bar check so that it receives the final screenHeight.
        mCameraView = new CommonCameraView(this,screenWidth,screenHeight,CommonCameraView.LOW);
        mFrameLayout.addView(mCameraView);
        findViewById(R.id.evtl_title_ib_back).setOnClickListener(this);
        findViewById(R.id.avc_ib_photograph).setOnClickListener(this);
        findViewById(R.id.avc_ll_album).setOnClickListener(this);
        mLlFlashlight.setOnClickListener(this);
    }


    /**
     * A non-zero activation code does not block the buttons; it is only shown in the tip text
     * together with its description.
     */
    @Override
    protected void onStart() {
        super.onStart();
        vehicleApi = VLCardAPI.getVlInstance();
        int errorCode = vehicleApi.initVLKernal(this);//激活行驶证SDK
        if (errorCode != 0){
            mTvTishi.setText("激活失败 -- " + errorCode + "\r\n" + "错误信息：" + VehicleConfig.getErrorInfo(errorCode));
        }
        if (isExistNavig){
            hideNavigationBar();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.evtl_title_ib_back) {//返回键
            finish();
        } else if (id == R.id.avc_ll_flashlight) {//闪光灯
            // The flag is flipped before the call so that the mode matches the new state.
            isFlashOn = !isFlashOn;
            // The flash modes are 3 for on and 2 for off. If the camera view reports failure, the
            // icon keeps its old image and isFlashOn is flipped back.
            if(mCameraView.alterFlash(isFlashOn ? 3 : 2)){
                mIvFlash.setBackgroundResource(isFlashOn ? R.mipmap.vehicle_flash_on : R.mipmap.vehicle_flash_off);
            }else{
                isFlashOn = !isFlashOn;
                Toast.makeText(this,"当前设备不支持闪光灯",Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.avc_ll_album) {//本地相册
            importAlbumRecog();
        } else if (id == R.id.avc_ib_photograph) {//拍照按钮
            // Capture is asynchronous; recognition continues in pictureCallback once the camera
            // delivers the image.
            mCameraView.setTakePicture(pictureCallback);
        }
    }

    /**
     * If no installed app handles the pick intent, nothing happens and the user gets no message.
     */
    private void importAlbumRecog(){
        Intent intentFromGallary = new Intent(Intent.ACTION_PICK);//跳转至系统相册
        intentFromGallary.setType("image/*"); // 设置文件类型
        if (intentFromGallary.resolveActivity(getPackageManager()) != null){
            startActivityForResult(intentFromGallary,IMPORT_PHOTO_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == IMPORT_PHOTO_CODE){
            final String imagePath = PhotoFromPhotoAlbum.getRealPathFromUri(this,data.getData());
            // An empty path from the picked URI leaves the activity open with no feedback.
            if (!TextUtils.isEmpty(imagePath)){
                progressDialog = ProgressDialog.show(this,"","正在识别...");
                progressDialog.show();
                // Recognition runs off the UI thread so the progress dialog stays responsive; the
                // outcome is posted back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {//导入照片，识别行驶证
                        long startTime = System.currentTimeMillis();
                        // The checked radio button chooses the engine call: the front yields
                        // fields 0–9 and the secondary page fields 0–8. Here the list is cleared
                        // inside each branch, so with neither button checked it is returned with
                        // whatever it already held.
                        if (rgView.getCheckedRadioButtonId() == R.id.avc_rb_front) {//行驶证正面
                            int errorCode = vehicleApi.VLRecognizeImageFileW(imagePath);
                            listResult.clear();
                            if (errorCode != 0) {//识别错误
                                listResult.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + errorCode);
                            } else {//识别成功
                                // The fields are read in index order, so a field's position in
                                // listResult equals its engine index.
                                for (int i = 0; i < 10; ++i) {
                                    listResult.add(vehicleApi.VLGetResult(i));
                                }
                            }
                        }else if (rgView.getCheckedRadioButtonId() == R.id.avc_rb_deputy) {//行驶证副页
                            int errorCode = vehicleApi.VLRecognizeDPImageFile(imagePath);
                            listResult.clear();
                            if (errorCode != 0) {//识别错误
                                listResult.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + errorCode);
                            } else {//识别成功
                                for (int i = 0; i < 9; ++i) {
                                    listResult.add(vehicleApi.VLGetDPResult(i));
                                }
                            }
                        }
                        long endTime = System.currentTimeMillis();
                        long time = endTime - startTime;
                        Log.e("识别时间", time + "ms");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss must happen before finish; both calls run on the UI
                                // thread because they touch views and the activity.
                                progressDialog.dismiss();
                                Log.e("listResult",listResult.toString());
                                Intent intent = new Intent();
                                intent.putExtra("imgPath",imagePath);
                                intent.putStringArrayListExtra("listResult",listResult);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        });
                    }
                }).start();
            }
        }

    }

    //拍照回调及处理
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Receives the captured image bytes and follows the same recognise-then-return flow as the
        // album path, except that it saves the image itself and returns the saved path.
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // The preview is stopped so the frame stays frozen while recognition runs; it is never
            // restarted because the activity finishes afterwards.
            camera.stopPreview();
            progressDialog = ProgressDialog.show(VehicleCameraActivity.this,"","正在识别...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // This list is cleared before the branch, unlike the album path, so with
                    // neither button checked an empty list is returned.
                    listResult.clear();
                    if (rgView.getCheckedRadioButtonId() == R.id.avc_rb_front) {//行驶证正面
                        // The buffer and its length go straight to the engine; no file is written
                        // before recognition.
                        int result = vehicleApi.VLRecognizePhoto(data,data.length);//行驶证正面
                        if (result != 0) {//识别错误
                            listResult.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + result);
                        }else{//识别成功
                            for (int i = 0; i < 10; ++i){
                                listResult.add(vehicleApi.VLGetResult(i));
                            }
                        }
                    }else if (rgView.getCheckedRadioButtonId() == R.id.avc_rb_deputy) {//行驶证副页
                        int result = vehicleApi.VLRecognizeDPPhoto(data,data.length);//行驶证副页
                        if (result != 0) {//识别错误
                            listResult.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + result);
                        }else{//识别成功
                            for (int i = 0; i < 9; ++i){
                                listResult.add(vehicleApi.VLGetDPResult(i));
                            }
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    long time = endTime - startTime;
                    Log.e("识别时间",time+"ms");
                    File file = new File(VehicleConfig.saveImgPath);
                    String vehiclePath = "";
                    // The saved file name is built by StreamUtil from the "Vehicle" prefix. If the
                    // directory is missing, vehiclePath stays "" and the caller receives an empty
                    // imgPath.
                    if (file.exists() && file.isDirectory()){
                        vehiclePath = new StreamUtil().saveBitmapFile(data,VehicleConfig.saveImgPath,"Vehicle");
                    }
                    // An effectively final copy is needed so the anonymous Runnable can capture
                    // the path.
                    final String finalImgPath = vehiclePath;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Log.e("listResult",listResult.toString());
                            Intent intent = new Intent();
                            intent.putExtra("imgPath",finalImgPath);
                            intent.putStringArrayListExtra("listResult",listResult);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    protected void onDestroy() {
        // Releasing the engine here pairs with the activation done in onStart.
        vehicleApi.releaseKernal();
        super.onDestroy();
    }

    private void hideNavigationBar(){
        int uiOptions;
        // From API 19 the sticky immersive flag keeps the bar hidden after the user swipes it
        // back; older versions only get low-profile mode together with the hide flag.
        if(Build.VERSION.SDK_INT >= 19){
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }else{
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // The flags are applied through rlGroup, so they depend on that view being attached when
        // this runs.
        rlGroup.setSystemUiVisibility(uiOptions);
    }

}
