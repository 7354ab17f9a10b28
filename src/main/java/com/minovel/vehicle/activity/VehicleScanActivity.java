/*
 * Shows a camera preview under a scan frame and sends preview frames one at a time to a
 * single-thread executor, which asks the VLCardAPI engine to find the card's edges for the
 * selected page (mode 1 or 2). Once edges are found, it takes a full picture, recognizes it on a
 * background thread, saves the JPEG bytes and returns the fields and image path through setResult.
 * Frame handling is gated by the shared flags isRecogVehicle and isTakePhoto. Preview sizes come
 * from the camera size callback before any frame is delivered. onStart initializes the engine, and
 * onDestroy releases it.
 */
package com.minovel.vehicle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.R;
import com.minovel.vehicle.utils.DensityUtil;
import com.minovel.vehicle.utils.FullScreenHeightUtil;
import com.minovel.vehicle.utils.MonthNumberUtil;
import com.minovel.vehicle.utils.StatusBarUtil;
import com.minovel.vehicle.utils.StreamUtil;
import com.minovel.vehicle.utils.VehicleConfig;
import com.minovel.vehicle.view.CommonCameraView;
import com.minovel.vehicle.view.ScanRectView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VehicleScanActivity extends Activity implements View.OnClickListener, CommonCameraView.PreviewFrameListener {

	private VLCardAPI vlApi;//VL核心接口类
	private CommonCameraView mCameraView;
	private FrameLayout mFrameLayout;
	private ScanRectView mSrvView;//扫描区域视图
	private ImageView mIvScanLine;//扫描区域的移动的线
	private TextView mTvTishi;//提示文字
	private LinearLayout mLlFlashlight;
	private ImageView mIvFlash;
	private TextView mTvHead;
	private TranslateAnimation animation;//线的来回滚动动画

	private RadioGroup mRadioGroup;
	private RadioButton mRbFront;
	private RadioButton mRbDeputy;
	private RelativeLayout mRootLayout;

	private boolean isFlashOn = false;
	/**
	 * 1 selects the page scanned by VLDetectLine/VLRecognizePhoto and 2 the page using the DP
	 * calls; the intent sets it first, and the radio group can change it at any time.
	 */
	private int recogMode = 1;
	/**
	 * preWidth and preHeight are filled by the camera size callback and passed to every detection
	 * call; picWidth and picHeight are stored but not read here.
	 */
	private int preWidth;//预览图宽
	private int preHeight;//预览图高
	private int picWidth;//截图宽
	private int picHeight;//截图高
	private int screenWidth;//屏幕宽
	private int screenHeight;//屏幕高
	/**
	 * Filled by the recognition thread and handed to the result intent under "listResult".
	 */
	private ArrayList<String> listResults = new ArrayList<String>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucent(VehicleScanActivity.this);
		setContentView(R.layout.activity_vehicle_scan);
		// SDCard图片文件夹
		File pathFile = new File(VehicleConfig.saveImgPath);
		// Created up front so the picture callback's existence check can pass; if creation fails,
		// the image is skipped and imgPath stays empty.
		if (!pathFile.exists() || !pathFile.isDirectory())
			pathFile.mkdirs();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mFrameLayout = (FrameLayout) this.findViewById(R.id.avs_frame_layout);
		mCameraView = new CommonCameraView(this, screenWidth, screenHeight, CommonCameraView.LOW);
		mFrameLayout.addView(mCameraView);
		recogMode = getIntent().getIntExtra("recogMode", 1);//1-正页 2-副页
		initView();
		startAnimation();

		// Frames are only requested once sizes are known, so detection never runs with zero
		// preview dimensions; a null size array is treated as the camera being unavailable.
		mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {

			@Override
			public void setCameraSize(int[] cameraSize) {
				if(cameraSize != null) {
					preWidth = cameraSize[0];
					preHeight = cameraSize[1];
					picWidth = cameraSize[2];
					picHeight = cameraSize[3];
					mCameraView.setOnPreviewFrameListener(VehicleScanActivity.this); // 开始获取预览帧
					// ratio1 compares preview height to width and ratio2 compares screen width to
					// height. Example: a 1280x720 preview gives 0.5625 and a 1080x2160 screen
					// gives 0.5, so the root is cut to 1080/0.5625 = 1920 px; when ratio1 is
					// smaller, nothing changes.
					double ratio1 = (double) preHeight / (double) preWidth;
					double ratio2 = (double) screenWidth / (double) screenHeight;
					if (Math.abs(ratio1 - ratio2) > 0) { // 预览比例与屏幕比例不相等
						if (ratio1 > ratio2) {
							ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
							int screenHH = (int) (screenWidth / ratio1);
							params.height = screenHH;
							mRootLayout.setLayoutParams(params);
							screenHeight = screenHH;
						}
					}
				}else {
					mTvTishi.setText("请开启相机权限！");
				}
			}
		});
	}

	private void initView() {
		mSrvView = (ScanRectView) this.findViewById(R.id.avs_srv_view);
		mIvScanLine = (ImageView) this.findViewById(R.id.avs_iv_scanline);
		mTvTishi = (TextView) this.findViewById(R.id.avs_tv_tishi);
		mIvFlash = (ImageView) this.findViewById(R.id.avs_iv_flashlight);
		mTvHead = (TextView) this.findViewById(R.id.evtl_title_tv_head);
		mLlFlashlight = (LinearLayout) this.findViewById(R.id.avs_ll_flashlight);
		mRadioGroup = (RadioGroup) this.findViewById(R.id.avs_radiogroup);
		mRbFront = (RadioButton) this.findViewById(R.id.avs_rb_front);
		mRbDeputy = (RadioButton) this.findViewById(R.id.avs_rb_deputy);
		mRootLayout = (RelativeLayout) this.findViewById(R.id.etop_vehicle_root_layout);
		mTvHead.setText("请扫描行驶证");

		// A width/height ratio of exactly 0.5 (e.g. 1080x2160) gives a 45dp top margin, taller
		// screens (below 0.5) 65dp, and wider ones 25dp.
		double ratio = (double) screenWidth / (double) FullScreenHeightUtil.getHeightDpi(VehicleScanActivity.this);
		int recMarTop;
		if (ratio == 0.5) {
			recMarTop = DensityUtil.dip2px(VehicleScanActivity.this, 45);
		}else if(ratio < 0.5){
			recMarTop = DensityUtil.dip2px(VehicleScanActivity.this, 65);
		}else {
			recMarTop = DensityUtil.dip2px(VehicleScanActivity.this, 25);
		}

		mSrvView.setRectMarTop(recMarTop);
		// Frame height is 1.232 times the screen width, e.g. 1080 gives 1330 px; rbMarTop is the
		// frame's top edge and rectBottom its bottom.
		int rectHH = (int) (screenWidth * 1.232); // 扫描框高度
		int rbMarTop = recMarTop + DensityUtil.dip2px(VehicleScanActivity.this, 65);
		int rectBottom = rectHH + rbMarTop;
		Log.e("rectHH", rectHH + "");
		//提示文字高度
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTvTishi.measure(widthSpec, widthSpec);
		int textViewWidth = mTvTishi.getMeasuredWidth();
		int textViewHeight = mTvTishi.getMeasuredHeight();
		// Centering uses the text's measured width as its span. Example: frame 1330, width 400,
		// height 60 gives (1330-400)/2 = 465 below the frame top, and textPadding adds (400-60)/2
		// = 170 more.
		int textMarTop = (rectHH - textViewWidth) / 2 + rbMarTop;//文字水平顶部位置
		int textPadding = (textViewWidth - textViewHeight) / 2;//文字前后部空白
		RelativeLayout.LayoutParams paramsTishi = (RelativeLayout.LayoutParams) mTvTishi.getLayoutParams();
		paramsTishi.topMargin = textMarTop + textPadding;
		mTvTishi.setLayoutParams(paramsTishi);
		//线
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvScanLine.getLayoutParams();
		// The line is 30dp shorter than the frame and starts 15dp below its top, leaving equal
		// gaps at both ends.
		params.height = rectHH - DensityUtil.dip2px(VehicleScanActivity.this, 30);
		params.topMargin = rbMarTop + DensityUtil.dip2px(VehicleScanActivity.this, 15);
		mIvScanLine.setLayoutParams(params);
		//闪光灯
		RelativeLayout.LayoutParams paramsFlash = (RelativeLayout.LayoutParams) mLlFlashlight.getLayoutParams();
		// The flashlight button sits 50dp above the frame's bottom edge, and the radio group
		// starts right at that edge.
		paramsFlash.topMargin = rectBottom - DensityUtil.dip2px(VehicleScanActivity.this, 50);
		mLlFlashlight.setLayoutParams(paramsFlash);

		this.findViewById(R.id.evtl_title_ib_back).setOnClickListener(this);
		mLlFlashlight.setOnClickListener(this);

		if (recogMode == 1) {
			mRbFront.setChecked(true);
			mRbDeputy.setChecked(false);
		}else {
			mRbFront.setChecked(false);
			mRbDeputy.setChecked(true);
		}
		//调整RadioGroup的top
		RelativeLayout.LayoutParams mRBLayoutParams = (RelativeLayout.LayoutParams) mRadioGroup.getLayoutParams();
		mRBLayoutParams.topMargin = rectBottom;
		mRadioGroup.setLayoutParams(mRBLayoutParams);
		// The new mode takes effect from the next frame that reaches recogVehicleLicense.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.avs_rb_front) {
					recogMode = 1;
				}else if (checkedId == R.id.avs_rb_deputy) {
					recogMode = 2;
				}
			}
		});
	}

	/**
	 * Four corner coordinates are written by the detection calls, reused for every frame and drawn
	 * by the scan overlay.
	 */
	private int[] m_lineX = new int[4];
	private int[] m_lineY = new int[4];
	/**
	 * isTakePhoto becomes true once a picture is requested; isRecogVehicle is true while the next
	 * frame may be processed.
	 */
	private boolean isTakePhoto = false;
	private boolean isRecogVehicle = true;
	/**
	 * A single worker with an unbounded queue; combined with the isRecogVehicle gate, frames that
	 * arrive during a detection are dropped instead of queued.
	 */
	private ThreadPoolExecutor detectLineTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on each start so scanning resumes after the activity returns to the foreground.
		isTakePhoto = false;
		isRecogVehicle = true;
		vlApi = VLCardAPI.getVlInstance();
		int initRet = vlApi.initVLKernal(this);
		// A nonzero code is shown along with VehicleConfig's message for it, and the engine is
		// released at once.
		if (initRet != 0) {
			mTvTishi.setText("OCR核心激活失败 ------ " + initRet + "\r\n错误信息："+VehicleConfig.getErrorInfo(initRet));
			vlApi.releaseKernal();
		}else {
			// Runs only after a successful init, because it queries the engine for the licence end
			// date.
			getStopData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.avs_ll_flashlight) {
			isFlashOn = !isFlashOn;
			// 切换闪光灯
			if(mCameraView.alterFlash(isFlashOn ? 3 : 2)) {
				mIvFlash.setBackgroundResource(isFlashOn ? R.mipmap.vehicle_flash_on : R.mipmap.vehicle_flash_off);
			}else {
				Toast.makeText(VehicleScanActivity.this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
			}

		}else if (id == R.id.evtl_title_ib_back) {
			finish();
		}
	}

	// 动画，让线不停的移动
	private void startAnimation() {
		// Moves the line from -41% to +41% of the parent's width in 2 s, reversing forever, with
		// no vertical movement.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.41f, Animation.RELATIVE_TO_PARENT, 0.41f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(2000);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		mIvScanLine.startAnimation(animation);
		mIvScanLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPreviewFrame(final byte[] data) {
		// The flag is cleared before the task is submitted, so later frames are ignored until the
		// task sets it back.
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
		}
	}

	@SuppressWarnings("resource")
	private void recogVehicleLicense(byte[] data) {
		if (vlApi == null) {
			return;
		}
		// Starts as a failure code, so a mode other than 1 or 2 counts as not detected and the
		// gate is re-armed.
		int detectLineRet = 1;
		if (recogMode == 1) {
			detectLineRet = vlApi.VLDetectLine(data, preWidth, preHeight, m_lineX, m_lineY);
		}else if (recogMode == 2) {
			detectLineRet = vlApi.VLDPDetectLine(data, preWidth, preHeight, m_lineX, m_lineY);
		}

		// The overlay gets the corners on every frame, including failed ones, with height passed
		// before width.
		mSrvView.setLines(preHeight, preWidth, m_lineX, m_lineY);
		// isTakePhoto stops a second picture; isRecogVehicle stays false after success, so no more
		// frames are analysed.
		if (detectLineRet == 0 && !isTakePhoto) {
			// 扫描成功
			isRecogVehicle = false;
			isTakePhoto = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 拍照
					mCameraView.setTakePicture(pictureCallback);
					if (animation != null) {
						animation.cancel();
						mIvScanLine.clearAnimation();
						mIvScanLine.invalidate();
						mIvScanLine.setVisibility(View.GONE);
					}
				}
			});
		}else {
			// 没有扫描到
			isRecogVehicle = true;
		}
	}

	/**
	 * Stops the preview and shows a progress dialog, then on a new thread recognizes the JPEG
	 * bytes for the current mode, saves them and finishes with RESULT_OK.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			camera.stopPreview();
			progressDialog = ProgressDialog.show(VehicleScanActivity.this, "", "正在识别...");
			new Thread(new Runnable() {

				@SuppressWarnings("resource")
				@Override
				public void run() {
					// Cleared first so entries from an earlier attempt do not mix with this one.
					listResults.clear();
					if (recogMode == 1) {
						//识别
						int iRecognizePhoto = vlApi.VLRecognizePhoto(data, data.length);
						if (iRecognizePhoto == 0) {
							String primaryResult = "";
							// Mode 1 always reads ten fields and mode 2 nine; on failure the list
							// holds one message instead.
							for (int i = 0; i < 10; i++) {
								primaryResult = vlApi.VLGetResult(i);
								listResults.add(primaryResult);
							}
							Log.e("listResult", listResults.toString());
						}else {
							listResults.add("图像不清晰或图像中未发现行驶证");
							Log.e("listResult", "识别失败");
						}
					}else if (recogMode == 2) {
						//识别
						int iRecognizePhoto = vlApi.VLRecognizeDPPhoto(data, data.length);
						if (iRecognizePhoto == 0) {
							String primaryResult = "";
							for (int i = 0; i < 9; i++) {
								primaryResult = vlApi.VLGetDPResult(i);
								listResults.add(primaryResult);
							}
							Log.e("listResult", listResults.toString());
						}else {
							listResults.add("图像不清晰或图像中未发现行驶证");
							Log.e("listResult", "识别失败");
						}
					}
					// Stays empty when the image folder is missing, so callers get an empty
					// "imgPath".
					String imgPath = "";
					// SDCard图片文件夹
					File pathFile = new File(VehicleConfig.saveImgPath);
					if (pathFile.exists() && pathFile.isDirectory()) {
						imgPath = new StreamUtil().saveBitmapFile(data, VehicleConfig.saveImgPath, "Vehicle");
					}

					final String finalImgPath = imgPath;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Intent intent = new Intent();
							intent.putStringArrayListExtra("listResult", listResults);
							intent.putExtra("imgPath", finalImgPath);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}).start();
		}
	};

	@Override
	protected void onDestroy() {
		// The engine is released here as well as after a failed init; shutdown lets a running
		// detection finish but accepts no new frames.
		vlApi.releaseKernal();// 释放内存
		if (detectLineTPE != null && !detectLineTPE.isShutdown()) {
			detectLineTPE.shutdown();
		}
		super.onDestroy();
	}

	// 授权即将到期时提示剩余天数
	private void getStopData() {
		// The end date is split on '-' and read as year, month and day, so any other format throws
		// here during onStart.
		String vlReceiveDate = vlApi.VLGetEndTime();
		String[] vlService = vlReceiveDate.split("-");
		int vlYear = Integer.parseInt(vlService[0]);
		int vlMonth = Integer.parseInt(vlService[1]);
		int vlDate = Integer.parseInt(vlService[2]);
		Time time = new Time();
		time.setToNow();
		int iYear = time.year;
		// Time.month counts from zero, hence the +1.
		int iMonth = time.month + 1;
		int iDate = time.monthDay;
		// Counting is inclusive, so an end date of today gives 1. Example: today is the 5th and
		// the end is the 10th of this month, giving 10-5+1 = 6.
		if (vlYear == iYear && vlMonth == iMonth) {
			int iResult = vlDate - iDate + 1;
			if (iResult <= 7 && iResult >= 0)
				Toast.makeText(VehicleScanActivity.this, "授权将于" + iResult + "天后到期", Toast.LENGTH_SHORT).show();
		}else if (vlYear == iYear && vlMonth - iMonth == 1 && vlDate < 7) {
			int iThisMonthDays = new MonthNumberUtil().getDays(iYear, iMonth);
			int iResult = iThisMonthDays + vlDate - iDate + 1;
			if (iResult <= 7 && iResult >= 0)
				Toast.makeText(VehicleScanActivity.this, "授权将于" + iResult + "天后到期", Toast.LENGTH_SHORT).show();
		}else if (vlYear - iYear == 1 && vlMonth == 1 && vlDate < 7) {
			// A January end date is compared against December, hence the fixed 31 days. Example:
			// December 30 with a January 2 end gives 2+31+1-30 = 4.
			int iResult = vlDate + 31 + 1 - iDate;
			if (iResult <= 7 && iResult >= 0)
				Toast.makeText(VehicleScanActivity.this, "授权将于" + iResult + "天后到期", Toast.LENGTH_SHORT).show();
		}
	}
}
