/*
 * Lets the user pick an image from the gallery and returns the fields that the recognition kernel
 * reads from it. onCreate records the display size and mode, initialises the kernel, and opens the
 * picker. onActivityResult turns the returned URI into a file path and then works on a worker
 * thread. There, getSmallBitmap uses calculateInSampleSize to decode a downsampled bitmap near the
 * screen size, which is then recognised. The text list and the image path go back to the caller
 * under "listResult" and "imgPath". onDestroy dismisses any open dialog and releases the kernel.
 */
package com.minovel.vehicle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.utils.PhotoFromPhotoAlbum;
import com.minovel.vehicle.utils.VehicleConfig;

import java.util.ArrayList;

/**
 * 导入图片解析
 */
public class EtRecogImgActivity extends Activity {
    private VLCardAPI vlApi;

    /**
     * Request code that onActivityResult requires before it processes a reply.
     */
    private static final int IMPORT_PHOTO = 106;                                                        //相册导入图片识别
    private ArrayList<String> driveList = new ArrayList<>();                                            //识别内容结果表
    private ProgressDialog mProgressDialog;                                                             //图片读取中对话框

    private int recogMode = 1;                                                                          //识别方式，默认1
    /**
     * The display size is used as the target bounds when downsampling the picked image.
     */
    private int screenWidth;                                                                            //分辨率适配所需宽高
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read on the UI thread in onCreate so the worker thread can use the stored values later.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        Intent intent = getIntent();
        recogMode = intent.getIntExtra("recogMode", 1);                                 //设置识别方式，非1为行驶证正副页识别

        //初始化接口
        vlApi = VLCardAPI.getVlInstance();

        int result = vlApi.initVLKernal(this);

        //core init success MEANS could continue
        if (result == 0) {
            // Logs the licence end date that the kernel reports.
            Log.e("行驶证", "授权截止日期 ------------- " + vlApi.VLGetEndTime());

            //使用系统相册选取图片，并提交识别
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            // If no app can handle the pick, nothing is launched and the screen stays open with no
            // content.
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(photoPickerIntent, IMPORT_PHOTO);
            }

        } else {
            //核心初始化失败，显示错误信息
            LinearLayout layout = new LinearLayout(this);
            setContentView(layout);
            TextView text = new TextView(this);
            text.setText("OCR核心激活失败:" + result + "\r\n错误信息：" + VehicleConfig.getErrorInfo(result));
            text.setTextColor(Color.BLACK);
            layout.addView(text);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or a different request code closes the screen without setting a result.
        if (data == null || requestCode != IMPORT_PHOTO) {
            finish();
            return;
        }
        // Resolved on the UI thread and captured by the Runnable below. The same path is also
        // returned as "imgPath".
        String imageFilePath = PhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());

        mProgressDialog = ProgressDialog.show(EtRecogImgActivity.this, "", "正在识别...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Decoding happens on the worker thread, so large files do not block the UI.
                Bitmap bmp = getSmallBitmap(imageFilePath, screenWidth, screenHeight);
                int code;

                if (recogMode == 1) {
                    //识别行驶证
                    code = vlApi.VLRecognizeBitmapImage(bmp);
                    driveList.clear();
                    if (code == 0) {
                        for (int i = 0; i < 10; i++) {
                            driveList.add(vlApi.VLGetResult(i));
                        }
                    } else {
                        // On failure the list holds this single message with no error code.
                        driveList.add("图像不清晰或图像中未发现行驶证");
                    }
                } else {
                    //识别行驶证正副页
                    code = vlApi.VLRecognizeDPBitmapImage(bmp);
                    driveList.clear();
                    if (code == 0) {
                        // The front-and-back mode yields 9 fields instead of 10.
                        for (int i = 0; i < 9; i++) {
                            driveList.add(vlApi.VLGetDPResult(i));
                        }
                    } else {
                        driveList.add("图像不清晰或图像中未发现行驶证");
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("listResult", driveList);
                        // Lets the caller show or reuse the image that was recognised.
                        intent.putExtra("imgPath", imageFilePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /* * 给定一个文件路径解析为Bitmap，按width*height计算采样率缩小，防OOM
     * */
    public Bitmap getSmallBitmap(String filePath, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight. It allocates
        // no pixels and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // ARGB_8888 uses 4 bytes per pixel, so downsampling is what keeps memory use bounded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        // BitmapFactory treats any value of 1 or less as 1, and rounds other values down to a
        // power of two.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 计算InSampleSize，用于压缩图片给定宽和高，计算sampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outHeight and outWidth are set by the bounds-only decode in getSmallBitmap, which must
        // run first.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio keeps both sides at or above roughly the requested size.
            // For a 4000x3000 image and a 1080x1920 target, heightRatio is round(1.56)=2 and
            // widthRatio is round(3.70)=4, so 2 is used. A side far below its target can round to
            // 0, which the decoder treats as 1.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return sampleSize;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the screen is destroyed while recognition is still running.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // Pairs with initVLKernal in onCreate.
        vlApi.releaseKernal();
        super.onDestroy();
    }

}
