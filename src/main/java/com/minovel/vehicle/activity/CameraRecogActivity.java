/*
 * Takes a photo with the system camera app and returns the fields that the recognition kernel
 * reads from it. onCreate makes sure the image folder exists, initialises the kernel, and launches
 * the camera with a target file. onActivityResult checks that the file was written, recognises it
 * on a worker thread, and hands the text list back under "listResult". cameraFilePath is what
 * links the two callbacks, since the photo comes back as a file and not in the Intent. onDestroy
 * releases the kernel.
 */
package com.minovel.vehicle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.utils.StreamUtil;
import com.minovel.vehicle.utils.VehicleConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 调用相机拍摄图片并识别行驶证
 */
public class CameraRecogActivity extends Activity {

    /**
     * Request code used to match the camera's reply in onActivityResult.
     */
    private static final int CAMERA_PHOTO = 104;
    private VLCardAPI vlApi;
    /**
     * Set in onCreate before launching the camera and read in onActivityResult to find the photo.
     * Both callbacks must see the same path.
     */
    private String cameraFilePath;                                                                      //相机拍照保存到本地的图片路径
    private ProgressDialog progress;                                                                    //识别等待提示框
    /**
     * A value of 1 uses VLRecognizeImageFileW with 10 fields. Any other value uses
     * VLRecognizeDPImageFile with 9 fields.
     */
    private int recogMode = 1;                                                                          //识别方式，默认1

    /**
     * Filled on the worker thread and only read on the UI thread after filling ends. It is sent
     * back as the result.
     */
    private ArrayList<String> driveList = new ArrayList<>();                                            //识别内容结果表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建存储图片目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(VehicleConfig.saveImgPath);
            // Also covers the case where the path exists as a plain file rather than a folder.
            if (!folder.exists() || !folder.isDirectory()) {        //判断了两次  先判断文件是否存在 再判断目录是否存在
                folder.mkdirs();                                    //创建目录
            }
        } else {
            Toast.makeText(getApplicationContext(), "sd卡不可用！无法拍照", Toast.LENGTH_LONG).show();
            // finish() only asks for the screen to close. The rest of onCreate still runs, and the
            // folder check below then decides what is shown.
            finish();
        }

        // Falls back to 1 when the caller passed no "recogMode" extra.
        recogMode = getIntent().getIntExtra("recogMode", 1);                                 //设置识别方式，非1为行驶证正副页识别

        //初始化接口
        vlApi = VLCardAPI.getVlInstance();
        // A return of 0 means the kernel is usable. Any other code is shown to the user through
        // VehicleConfig.getErrorInfo.
        int activiResult = vlApi.initVLKernal(this);

        //core init success MEANS could continue
        if (activiResult == 0) {
            /**********************************调用系统Camera程序********************************************/
            File folder = new File(VehicleConfig.saveImgPath);
            // Checked again because mkdirs may not have created the folder, which is the case the
            // error text below blames on storage permission.
            if (folder.exists() && folder.isDirectory()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The path is kept in a field so that onActivityResult can test whether the camera
                // wrote the file.
                cameraFilePath = VehicleConfig.saveImgPath + StreamUtil.pictureName("VL");
                File file = new File(cameraFilePath);
                Uri photoUri = null;
                //适配android7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoUri = Uri.fromFile(file);
                }
                // With EXTRA_OUTPUT set, the full-size photo is written to cameraFilePath and not
                // returned in the Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The reply arrives in onActivityResult with CAMERA_PHOTO.
                startActivityForResult(intent, CAMERA_PHOTO);
            } else {
                // The screen stays open showing only this message, with no result set.
                LinearLayout layout = new LinearLayout(this);
                setContentView(layout);
                TextView text = new TextView(this);
                text.setText("保存图片的目录不存在，请开启存储权限");
                text.setTextColor(Color.BLACK);
                layout.addView(text);
            }

        } else {
            //核心初始化失败，显示错误信息
            LinearLayout layout = new LinearLayout(this);
            setContentView(layout);
            TextView text = new TextView(this);
            text.setText("OCR核心激活失败:" + activiResult + "\r\n错误信息：" + VehicleConfig.getErrorInfo(activiResult));
            text.setTextColor(Color.BLACK);
            layout.addView(text);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相机拍照结果处理
        if (requestCode == CAMERA_PHOTO) {

            // The file exists only if a photo was taken. If the user cancelled, the screen closes
            // without a result.
            if (!new File(cameraFilePath).exists()) {
                finish();
                return;
            }

            // Shown on the UI thread before work starts, and dismissed from the runOnUiThread
            // block once the list is ready.
            progress = ProgressDialog.show(this, "", "正在识别...");
            // Recognition runs off the UI thread so the dialog can stay responsive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int result;
                    if (recogMode == 1) {
                        result = vlApi.VLRecognizeImageFileW(cameraFilePath);
                        driveList.clear();
                        if (result == 0) {
                            // Field reads are valid only after a successful recognize call, which
                            // is why they sit inside the code == 0 branch.
                            for (int i = 0; i < 10; i++) {
                                driveList.add(vlApi.VLGetResult(i));
                            }
                        } else {
                            // On failure the caller gets a one-element list holding the message
                            // and the error code.
                            driveList.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + result);
                        }
                    } else {

                        result = vlApi.VLRecognizeDPImageFile(cameraFilePath);
                        driveList.clear();
                        if (result == 0) {
                            // The front-and-back mode yields 9 fields instead of 10.
                            for (int i = 0; i < 9; i++) {
                                driveList.add(vlApi.VLGetDPResult(i));
                            }
                        } else {
                            driveList.add("图像不清晰或图像中未发现行驶证,ErrorCode：" + result);
                        }
                    }
                    // setResult and finish must run on the UI thread, after driveList is complete.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) progress.dismiss();
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("listResult", driveList);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }).start();
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with initVLKernal in onCreate. vlApi is assigned on every path through onCreate,
        // so it is set here.
        vlApi.releaseKernal();
        super.onDestroy();
    }
}
