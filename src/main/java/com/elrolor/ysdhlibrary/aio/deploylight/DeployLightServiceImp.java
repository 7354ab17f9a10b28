/*
 * Changes the brightness of a product sticker and its scene image with diagonal color matrices,
 * and keeps the two in step through static fields on DeployLightBean (scale, scale_sences,
 * brightness_sences). It renders a RelativeLayout into a bitmap and stores it either as a JPEG in
 * the public DCIM folder or through BitmapUtil.insertImage. It starts the camera, album and system
 * crop activities with request codes 3, 4 and 5, and startCamera stores photoUri so that a later
 * cropPhoto call can reuse it. The remaining methods call the backend API on the io scheduler and
 * deliver results on the main thread. A success goes to callback.onSuccess, a failed result goes
 * to onFailed(0, message), and stream errors go to ElroLorAction.
 */
package com.elrolor.ysdhlibrary.aio.deploylight;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.DeployLightBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneAreaBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneBean;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView1;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPageDataBean;
import com.elrolor.ysdhlibrary.aio.thomenew.PageDataBean;
import com.elrolor.yunshllibrary.permission.MPermission;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.BitmapUtil;
import com.elrolor.yunshllibrary.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.common.util.DensityUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeployLightServiceImp implements DeployLightService {
    /**
     * Product slider handler. The product gain is (seekProgress + 400) / 700, so 300 gives 1.0 and
     * 0 gives about 0.571. The scene gain is not recomputed from scratch. It moves by the change
     * in progress since the last call, divided by 4000. For example, going from 300 to 400 adds
     * 100 / 4000 = 0.025, so a scene gain of 1.0 becomes 1.025 and brightness_sences becomes 410 -
     * 125 = 285.
     */
    @Override
    public void changeLight_product(ImageView sourceImg, StickerView goodsImg, int seekProgress) {
        ColorMatrix cm = new ColorMatrix();
        ColorMatrix cm_sences = new ColorMatrix();

        // Dividing by 5 and then by 800 is the same as dividing by 4000, so a progress of 400
        // stores 0.1 in DeployLightBean.scale and on the sticker.
        float chanage_size = (float) seekProgress / 5 / 800;
        DeployLightBean.scale = chanage_size;
        // This must read getLastScale before setLastScale below overwrites it. Otherwise the
        // difference would always be zero and the scene would never follow the product slider.
        float scaleDelta = (float) (seekProgress - (goodsImg.getLastScale())) / 5 / 800;
        goodsImg.setScale(chanage_size);
        goodsImg.setLastScale(seekProgress);
        // A gain of exactly 1.0 (colors unchanged) falls at progress 300.
        float scale = (float) (seekProgress + 400) / 700;

        // Only the RGB diagonal holds the gain. Alpha stays 1, and the offset column is zero, so
        // pure black stays black.
        cm.set(new float[] { scale, 0, 0, 0, 0,
                0, scale, 0, 0, 0,
                0, 0, scale, 0, 0,
                0, 0, 0, 1, 0 });
        // Adding to the gain instead of overwriting it keeps whatever scene level
        // changeLight_sences last set, and shifts it by the same amount as the product moved.
        DeployLightBean.scale_sences += scaleDelta;
        cm_sences.set(new float[]{ DeployLightBean.scale_sences, 0, 0, 0, 0,
                0, DeployLightBean.scale_sences, 0, 0, 0,
                0, 0, DeployLightBean.scale_sences, 0, 0,
                0, 0, 0, 1, 0 });
        if(null != goodsImg) {
            // This is the inverse of changeLight_sences's formula, (seekProgress + 125) / 400. A
            // gain of 1.0 gives 275, so the scene slider can be put back where the gain now sits.
            DeployLightBean.brightness_sences = (int) (DeployLightBean.scale_sences * 400) - 125 ;
            LogUtils.d("========",DeployLightBean.scale +"     "+seekProgress+"      "+ goodsImg.getLastScale() +"    "+ DeployLightBean.scale_sences+"    "+ DeployLightBean.brightness_sences);
            // Hands the product matrix to the sticker. The float setScale call above is a
            // different overload.
            goodsImg.setScale(cm);
        }
        if(null != sourceImg){
            // The scene image gets the accumulated scene gain, not the product gain.
            sourceImg.setColorFilter(new ColorMatrixColorFilter(cm_sences));
        }
    }

    /**
     * Follows the same steps as changeLight_product, for a StickerView1. Any change to the
     * formulas there has to be repeated here, or the two sticker types will drift apart.
     */
    @Override
    public void changeLight_product1(ImageView sourceImg, StickerView1 goodsImg, int seekProgress) {
        ColorMatrix cm = new ColorMatrix();
        ColorMatrix cm_sences = new ColorMatrix();

        float chanage_size = (float) seekProgress / 5 / 800;
        DeployLightBean.scale = chanage_size;
        float scaleDelta = (float) (seekProgress - (goodsImg.getLastScale())) / 5 / 800;
        goodsImg.setScale(chanage_size);
        goodsImg.setLastScale(seekProgress);
        float scale = (float) (seekProgress + 400) / 700;

        cm.set(new float[] { scale, 0, 0, 0, 0,
                0, scale, 0, 0, 0,
                0, 0, scale, 0, 0,
                0, 0, 0, 1, 0 });
        DeployLightBean.scale_sences += scaleDelta;
        cm_sences.set(new float[]{ DeployLightBean.scale_sences, 0, 0, 0, 0,
                0, DeployLightBean.scale_sences, 0, 0, 0,
                0, 0, DeployLightBean.scale_sences, 0, 0,
                0, 0, 0, 1, 0 });
        if(null != goodsImg) {
            // Converts back to the scene slider's scale using the same inverse as
            // changeLight_product.
            DeployLightBean.brightness_sences = (int) (DeployLightBean.scale_sences * 400) - 125 ;
            LogUtils.d("========",DeployLightBean.scale +"     "+seekProgress+"      "+ goodsImg.getLastScale() +"    "+ DeployLightBean.scale_sences+"    "+ DeployLightBean.brightness_sences);
            goodsImg.setScale(cm);
        }
        if(null != sourceImg){
            sourceImg.setColorFilter(new ColorMatrixColorFilter(cm_sences));
        }
    }

    /**
     * Scene slider handler. It sets the shared scene gain outright to (seekProgress + 125) / 400,
     * so 275 gives 1.0 and 0 gives 0.3125. The product handlers then shift this value by deltas.
     */
    @Override
    public void changeLight_sences(ImageView box, StickerView goodsImg, int seekProgress) {
        ColorMatrix colorMatrix = new ColorMatrix();

        DeployLightBean.scale_sences = (seekProgress + 125) / 400.0F;

        colorMatrix.set(new float[] { DeployLightBean.scale_sences, 0, 0, 0, 0,
                0, DeployLightBean.scale_sences, 0, 0, 0,
                0, 0, DeployLightBean.scale_sences, 0, 0,
                0, 0, 0, 1, 0 });

        // The shared gain is updated even when box is null. Only the filter is skipped.
        if(null != box){
            box.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        }
    }

    /**
     * Saves through BitmapUtil.insertImage and returns its result unchanged. Only a non-null
     * result starts the delayed close of the loading dialog and the success toast. A null result
     * is returned straight away, and the dialog is left as it is.
     */
    @Override
    public String saveBitmapToLocal(Bitmap bitmap,  Activity context) {
        String insertImage = BitmapUtil.insertImage(context.getContentResolver(), bitmap, "", "");
        if(null != insertImage){
            // The timer runs on the io scheduler and switches to the main thread because the
            // dialog and the toast touch the UI. The 1.5 s delay keeps the saving dialog visible
            // briefly before it closes.
            Observable.timer(1500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            LoadingDialog.dismissDialog();
                            ToastManager.getInstance().showToast("保存成功");
                        }
                    }, new Action1<Throwable>() {
                        // Giving an error action keeps RxJava 1 from raising
                        // OnErrorNotImplementedException. Any timer error is simply ignored.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

        }
        return insertImage;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given path. It returns the absolute path,
     * or null after closing the loading dialog and showing a failure toast if the file cannot be
     * opened or written.
     */
    public String saveBitmapToLocal(Bitmap resultBitmap, String imgPath){
        FileOutputStream fos = null;
        String imagePath = "";
        try {
            File file = new File(imgPath);
            fos = new FileOutputStream(file);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the path is taken, so the JPEG is complete
            // on disk before success is reported.
            fos.flush();
            fos.close();
            imagePath = file.getAbsolutePath();
            // The success toast is delayed in the same way as the Activity overload. This
            // subscription has no error action.
            Observable.timer(1500, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            LoadingDialog.dismissDialog();
                            ToastManager.getInstance().showToast("保存成功");
                        }
                    });
        } catch (FileNotFoundException e) {
            // Raised when the target directory does not exist or cannot be opened for writing.
            LoadingDialog.dismissDialog();
            ToastManager.getInstance().showToast("保存失败");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            LoadingDialog.dismissDialog();
            ToastManager.getInstance().showToast("保存失败");
            e.printStackTrace();
            return null;
        }



        return imagePath;
    }

    /**
     * Renders the layout and saves it as a JPEG in DCIM. Without write permission it only requests
     * the permissions with code 100 and saves nothing, so the caller has to trigger the save again
     * after the permission is granted.
     */
    @Override
    public void generateBitmap(RelativeLayout viewRoot, Activity context) {
        if(MPermission.havePermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            LoadingDialog.Build(context).setContent("正在保存").show();
            Bitmap bitmap = null;
            try {
                // The size is the view's current laid-out size, so this must run after layout. For
                // example, 1080 × 1920 at 4 bytes per pixel needs 8,294,400 bytes.
                bitmap = Bitmap.createBitmap(
                        viewRoot.getWidth(), viewRoot.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // keep retrying after forcing a garbage collection
                while (bitmap == null) {
                    System.gc();
                    System.runFinalization();
                    bitmap = Bitmap.createBitmap(
                            viewRoot.getWidth(), viewRoot.getHeight(),
                            Bitmap.Config.ARGB_8888);
                }
            }
            Canvas canvas = new Canvas(bitmap);
            // Drawing the view draws its children with their current color filters, so the
            // brightness settings appear in the saved image.
            viewRoot.draw(canvas);
            // The millisecond timestamp gives each save its own name, such as IMG_<millis>.jpg, so
            // earlier captures are not overwritten.
            saveBitmapToLocal(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + "/"+ "IMG_" + System.currentTimeMillis() + ".jpg");

        }else {
            MPermission.with(context).addRequestCode(100).permissions(DeployLightBean.WRITE_PERMISSIONS)
                    .request();
        }

    }

    /**
     * Set by startCamera and read by cropPhoto when it is given a null uri. Both calls must go
     * through the same instance.
     */
    private Uri photoUri;
    /**
     * The request codes are passed to startActivityForResult, and the launching Activity's
     * onActivityResult receives them back to tell camera, album and crop results apart.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 3;
    private static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;
    private static final int CROP_PHOTO_REQUEST_CODE = 5;
    /**
     * Recreates an empty image.jpg in the app's external cache and asks the camera app to write
     * the full-size photo into it. EXTRA_OUTPUT makes the camera save to that URI instead of
     * returning only a thumbnail.
     */
    @Override
    public void startCamera(Activity context) {
        //创建file对象，用于存储拍照后的图片
        File outputImage = new File(context.getExternalCacheDir(), "image.jpg");
        // An IOException here is only printed, and the camera is launched anyway.
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }

        // The authority is the package name plus ".provider". It has to match a FileProvider
        // declared in the manifest, or getUriForFile throws.
        String authority = YSLibrary.getLibrary().getContext().getPackageName() + ".provider";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(context, authority, outputImage);
        }
        else{
            photoUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        context.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * Opens a picker for any image type. The chosen item's URI comes back in the result Intent
     * under request code 4.
     */
    @Override
    public void choiceFromAlbum(Activity context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        context.startActivityForResult(intent, CHOICE_FROM_ALBUM_REQUEST_CODE);
    }


    /**
     * Launches the system crop action on the given URI, or on the last camera photoUri when uri is
     * null. That way a photo taken with startCamera can be cropped without passing its URI.
     */
    @Override
    public void cropPhoto(Uri uri, Activity context) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(null == uri){
            intent.setDataAndType(photoUri, "image/*");

        }else {
            intent.setDataAndType(uri, "image/*");
        }

        intent.putExtra("crop", "true");
        int height = DensityUtil.getScreenHeight();
        int width = DensityUtil.getScreenWidth();
        // The crop is screen-shaped: the width goes to X and the height to Y.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // The crop app needs this grant to read a FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The output is a file URI under /sdcard built from the stored "scan_list11" value. No
        // separator is added between that value and "image_output.jpg".
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + "/sdcard/" + ShareDataManager.getInstance().getPara("scan_list11") + "image_output.jpg"));
        context.startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
    }


    /**
     * Fetches the scene areas for the current company, passing the company id as a string. Results
     * arrive on the main thread. A failed result reaches onFailed with code 0 and the server
     * message, and thrown errors go to ElroLorAction.
     */
    @Override
    public void listSceneArea(final YRequestCallback<List<ListSceneAreaBean>> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .listSceneArea(String.valueOf(YSSDK.COMPANY_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<List<ListSceneAreaBean>>>() {
                    @Override
                    public void call(ElroLorResult<List<ListSceneAreaBean>> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * Unlike the other calls, this one uses Network.getAioApi, and it passes COMPANY_ID without
     * converting it to a string. The page and filters are passed straight through.
     */
    @Override
    public void listScene(long sceneAreaId, long sceneStyle, int page, final YRequestCallback<PageDataBean<ListSceneBean>> callback) {
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .listScene(sceneAreaId, sceneStyle, page, YSSDK.COMPANY_ID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<PageDataBean<ListSceneBean>>>() {
                    @Override
                    public void call(ElroLorResult<PageDataBean<ListSceneBean>> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }


    /**
     * Scene styles come back in the same bean type as scene areas, ListSceneAreaBean.
     */
    @Override
    public void listSceneStyle(final YRequestCallback<List<ListSceneAreaBean>> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .listSceneStyle(String.valueOf(YSSDK.COMPANY_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<List<ListSceneAreaBean>>>() {
                    @Override
                    public void call(ElroLorResult<List<ListSceneAreaBean>> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * Calls the API method named lisstAllType. The success and failure mapping is the same as in
     * the other list calls.
     */
    @Override
    public void listAllType(final YRequestCallback<List<ListAllTypeBean>> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .lisstAllType(String.valueOf(YSSDK.COMPANY_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<List<ListAllTypeBean>>>() {
                    @Override
                    public void call(ElroLorResult<List<ListAllTypeBean>> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * The arguments go to the API in the order keyword, page, pageSize, company id, tag_id, which
     * differs from this method's own parameter order.
     */
    @Override
    public void searchGoodsList(String keyword, int page, int pageSize, String tag_id, final YRequestCallback<GoodsPageDataBean> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .searchGoodsList(keyword, page, pageSize, YSSDK.COMPANY_ID, tag_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPageDataBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsPageDataBean> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * Renders the layout like generateBitmap, but stores it through saveBitmapToLocal1 and returns
     * that result. It has no out-of-memory retry and returns an empty string when permission is
     * missing. Neither this method nor saveBitmapToLocal1 dismisses the loading dialog shown here.
     */
    @Override
    public String generateBitmap1(RelativeLayout viewRoot, Activity context) {
        if(MPermission.havePermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            LoadingDialog.Build(context).setContent("正在保存").show();
            Bitmap bitmap ;

            bitmap = Bitmap.createBitmap(
                    viewRoot.getWidth(), viewRoot.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            viewRoot.draw(canvas);
            return saveBitmapToLocal1(bitmap,  context);

        }else {
            MPermission.with(context).addRequestCode(100).permissions(DeployLightBean.WRITE_PERMISSIONS)
                    .request();
        }

        return "";
    }

    /**
     * Returns the insertImage result directly, including null, and shows no toast.
     */
    public String saveBitmapToLocal1(Bitmap bitmap, Activity context) {
        String insertImage = BitmapUtil.insertImage(context.getContentResolver(), bitmap, "", "");
        Observable.timer(1500, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                               @Override
                               public void call(Long aLong) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        return insertImage;
    }

    /**
     * Only the size is sent, with no company id.
     */
    @Override
    public void searchRecentlyUseGoodsList(int size, final YRequestCallback<GoodsPageDataBean> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .searchRecentlyUseGoodsList(size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPageDataBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsPageDataBean> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }


    /**
     * Requests the most recent scenes, capped at size.
     */
    @Override
    public void searchRecentlyUseScene(int size, final YRequestCallback<PageDataBean<ListSceneBean>> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .searchRecentlyUseScene(size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<PageDataBean<ListSceneBean>>>() {
                    @Override
                    public void call(ElroLorResult<PageDataBean<ListSceneBean>> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * Unlike the other calls, onSuccess receives the whole result object, not its data field.
     */
    @Override
    public void addRecentlyUse(int type, long id, final YRequestCallback<Object> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .addRecentlyUse(type,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }

    /**
     * On success the callback receives the share URL string from the result's data.
     */
    @Override
    public void getGoodsShareUrl(long goodsId, long shop_id, final YRequestCallback<String> callback) {
        Network.getApi(IYSDingHuoAioAPI.class)
                .getGoodsShareUrl(goodsId,shop_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<String>>() {
                    @Override
                    public void call(ElroLorResult<String> bean) {
                        if(bean.isSuccess()){
                            callback.onSuccess(bean.data);
                        }else{
                            callback.onFailed(0,bean.message);
                        }
                    }
                },new ElroLorAction(callback));
    }






}
