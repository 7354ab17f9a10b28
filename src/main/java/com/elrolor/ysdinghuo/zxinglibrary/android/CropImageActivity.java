/*
 * Lets the user pick a photo, shows it under a fixed crop frame, and on tap sends the framed part
 * to the VIN core or to the license core. bindEvents configures the page and frame and launches
 * the picker. onActivityResult decodes the chosen file into the photo field. cropToFrame maps the
 * on-screen frame into that bitmap's pixels. recognize runs the selected core, builds a Vehicle
 * object as JSON with Gson, and either hands it to the web page through scanCallBack or finishes
 * with an error.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovel.VL.VLCardAPI;
import com.minovel.vehicle.utils.PhotoFromPhotoAlbum;
import com.minovel.vehicle.utils.VehicleConfig;
import com.minovel.vin.VINAPI;
import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.ysdinghuo.zxinglibrary.Vehicle;
import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.io.ByteArrayOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 导入图片识别：从相册选一张图，裁出框内部分交给识别核心（"isVin" 为 VIN 码，否则为行驶证正页），
 * 识别结果发给网页（"url"、"extra"）。识别失败时提示后带结果返回，网页调 backOrderCreate 时也带结果返回。
 */
@ContentView(R.layout.activity_crop_image)
public class CropImageActivity extends BaseWebActivity {
    /**
     * Request code that onActivityResult checks to tell the picker's result apart from any other.
     */
    private static final int PICK_PHOTO_CODE = 201;

    @ViewInject(R.id.ysdh_webview)
    YSDHWebView webView;

    @ViewInject(R.id.tpl_title)
    TitlePanelLayout layoutTitle;

    @ViewInject(R.id.iv_crop_image)
    ImageView ivCropImage;

    @ViewInject(R.id.v_crop_frame)
    View vCropFrame;

    @ViewInject(R.id.tv_crop_recog)
    TextView tvCropRecog;

    /**
     * Read once from the intent; a missing "isVin" extra defaults to true, so VIN mode is used.
     */
    private boolean isVin;
    /**
     * Null until a photo decodes. The recognize button does nothing while it is null, because
     * cropToFrame reads its size.
     */
    private Bitmap photo;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void bindEvents() {
        isVin = getIntent().getBooleanExtra("isVin", true);
        JSMethod jsMethod = new JSMethod(baseUrl, 1, this);
        jsMethod.setExtraInfo(getIntent().getStringExtra("extra"));
        webView.addJsMethod(jsMethod);
        webView.loadUrl(getIntent().getStringExtra("url"));

        layoutTitle.setTitle(isVin ? "VIN码识别" : "行驶证识别");
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        // Colors are parsed only when non-empty. Color.parseColor throws IllegalArgumentException
        // for a string it cannot read.
        if (config != null && TextUtil.isNotEmpty(config.getBgColor())) {
            layoutTitle.setTitleBg(Color.parseColor(config.getBgColor()));
        }
        if (config != null && TextUtil.isNotEmpty(config.getTitleColor())) {
            layoutTitle.setCenterTitleTextColor(Color.parseColor(config.getTitleColor()));
        }
        layoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // VIN 框宽而扁，行驶证框与扫描界面的行驶证框同比例（宽:高 = 0.6818）
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example on a 1080 px wide screen: VIN gives 972 x 194 (width / 5). The license frame
        // gives 648 x 950, since 648 / 0.6818 ≈ 950.4 is truncated.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vCropFrame.getLayoutParams();
        params.width = (int) (metrics.widthPixels * (isVin ? 0.9 : 0.6));
        params.height = isVin ? params.width / 5 : (int) (params.width / 0.6818);
        vCropFrame.setLayoutParams(params);

        tvCropRecog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photo != null) {
                    recognize(cropToFrame());
                }
            }
        });

        // The picker opens as soon as the page is set up, and its answer arrives in
        // onActivityResult.
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_PHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO_CODE) {
            return;
        }
        // A null intent (picker cancelled) and a URI that cannot be resolved to a path both leave
        // photo null.
        String path = data == null ? null : PhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
        photo = path == null ? null : decode(path);
        if (photo == null) {
            // 没有选图（或读不出图）时回到扫描界面
            finish();
            return;
        }
        ivCropImage.setImageBitmap(photo);
    }

    @Override
    public void backOrderCreate() {
        // setResult and finish run on the UI thread, whatever thread the web page's call arrives
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * 按屏幕大小缩小采样后读图
     */
    private Bitmap decode(String path) {
        // A bounds-only pass reads the size without allocating pixels. The sample factor is the
        // smaller of the two integer-divided ratios, at least 1. Example on a 1080 x 2340 screen:
        // 4000 x 3000 gives min(3, 1) = 1, so full size; 6000 x 8000 gives min(5, 3) = 3.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / metrics.widthPixels, options.outHeight / metrics.heightPixels));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把框在图片上的位置换算成图片坐标后裁剪；框不在图片上时用整张图
     */
    private Bitmap cropToFrame() {
        // The frame's edges are made relative to the ImageView, then mapped through the inverse of
        // its image matrix, which undoes the view's scale and offset and yields bitmap pixels.
        // This relies on the frame and the ImageView sharing a parent, so their getLeft and getTop
        // values are in the same coordinates.
        Matrix inverse = new Matrix();
        ivCropImage.getImageMatrix().invert(inverse);
        RectF rect = new RectF(vCropFrame.getLeft() - ivCropImage.getLeft(), vCropFrame.getTop() - ivCropImage.getTop(),
                vCropFrame.getRight() - ivCropImage.getLeft(), vCropFrame.getBottom() - ivCropImage.getTop());
        inverse.mapRect(rect);
        // intersect clips rect to the bitmap in place, so the truncated left plus truncated width
        // stays within the photo when createBitmap runs. A clip thinner than one pixel also falls
        // back to the full image.
        if (!rect.intersect(0, 0, photo.getWidth(), photo.getHeight()) || rect.width() < 1 || rect.height() < 1) {
            return photo;
        }
        return Bitmap.createBitmap(photo, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    /**
     * ret holds the core's init result in both branches and picks the message below. Non-zero
     * means the core did not start; zero with json still null means it started but found nothing.
     */
    private void recognize(Bitmap image) {
        String json = null;
        int ret;
        if (isVin) {
            VINAPI vinApi = VINAPI.getVinInstance();
            ret = vinApi.initVinKernal(this);
            if (ret == 0) {
                vinApi.VinSetRecogParam(0);
                // Clearing the lowest bit makes both sizes even, which toNv21's 2x2 chroma blocks
                // need. For example, 1001 x 667 becomes 1000 x 666, dropping the last column and
                // row.
                int width = image.getWidth() & ~1;
                int height = image.getHeight() & ~1;
                vinApi.VinSetROI(new int[]{0, 0, width, height}, width, height);
                int recog = vinApi.VinRecognizeNV21Android(toNv21(image, width, height), width, height, new char[30], 30, new int[32000], 0);
                // Only a zero return reads the result; any other value leaves json null and falls
                // through to the "not found" message.
                if (recog == 0) {
                    Vehicle vehicle = new Vehicle();
                    vehicle.result = "" + vinApi.VinGetResult();
                    vehicle.DataType = "VIN_SCAN";
                    json = new Gson().toJson(vehicle);
                }
            }
        } else {
            VLCardAPI vlApi = VLCardAPI.getVlInstance();
            ret = vlApi.initVLKernal(this);
            if (ret == 0 && vlApi.VLRecognizeBitmapImage(image) == 0) {
                Vehicle vehicle = new Vehicle();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The cropped image is sent along as a JPEG data URL at quality 90, so the page
                // can show what was read.
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                vehicle.base64Img = "data:image/jpeg;base64," + MyEtopScanVinActivity.imageToBase64(out.toByteArray());
                // Results are read by fixed index 0 to 9; the assignment order here decides which
                // Vehicle field each index fills.
                vehicle.plateNo = vlApi.VLGetResult(0);
                vehicle.vehicleType = vlApi.VLGetResult(1);
                vehicle.owner = vlApi.VLGetResult(2);
                vehicle.address = vlApi.VLGetResult(3);
                vehicle.useCharacter = vlApi.VLGetResult(4);
                vehicle.model = vlApi.VLGetResult(5);
                vehicle.vin = vlApi.VLGetResult(6);
                vehicle.engineNo = vlApi.VLGetResult(7);
                vehicle.registerDate = vlApi.VLGetResult(8);
                vehicle.issueDate = vlApi.VLGetResult(9);
                json = new Gson().toJson(vehicle);
            }
            // The license core is released after every attempt, whether or not it started or found
            // anything.
            vlApi.releaseKernal();
        }
        // On success the activity stays open with the page showing the result; only failures and
        // backOrderCreate close it.
        if (json != null) {
            webView.scanCallBack(json);
            return;
        }
        String message = ret != 0
                ? "OCR核心激活失败 ------ " + ret + "\r\n错误信息：" + VehicleConfig.getErrorInfo(ret)
                : (isVin ? "图像不清晰或图像中未发现VIN码" : "图像不清晰或图像中未发现行驶证");
        ToastManager.getInstance().showToast(message);
        // The same text goes back to the caller in the "error" extra with RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent().putExtra("error", message));
        finish();
    }

    /**
     * ARGB 图转成识别核心要的 NV21（宽高取偶数）
     */
    private static byte[] toNv21(Bitmap image, int width, int height) {
        // Width and height must be even and no larger than the bitmap. Otherwise the chroma writes
        // below run past the array.
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        // One Y byte per pixel, then one V,U pair per 2x2 block, hence the 3/2. For example, 4 x 2
        // gives 8 Y bytes plus 2 pairs, 12 in all. Each block's top-left pixel supplies its
        // chroma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer form of the BT.601 RGB-to-YUV conversion. The >> 8 divides by 256, and
                // the clamps keep each value within 0..255 before the byte cast.
                nv21[j * width + i] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (j % 2 == 0 && i % 2 == 0) {
                    // V is written before U, the order NV21 uses.
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                }
            }
        }
        return nv21;
    }
}
