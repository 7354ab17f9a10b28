/*
 * Composes a scene picture with product images: the user picks or photographs a background for
 * iv_scenes, overlays product bitmaps as StickerView1 children of rl_content, adjusts brightness,
 * then saves or shares a snapshot of rl_content. Scene, product, recent and brightness panels are
 * bottom PopupWindows whose lists are filled by DeployLightService callbacks and paged through
 * SuperRecyclerView more-listeners, each asking for the page after its list's last. Stickers
 * are tracked in mViews, with mCurrentView marking the one last selected. Scene brightness lives
 * in static DeployLightBean fields and the shared sencesMatrix filter, which new stickers also
 * receive. Most click ids funnel into onClick.
 */
package com.elrolor.ysdinghuo.deployLight;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.photovideo.bean.UploadFileBean;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.hdbaselibrary.userinfo.UserInfoService;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.aio.deploylight.DeployLightService;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.DeployLightBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneAreaBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneBean;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView1;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPageDataBean;
import com.elrolor.ysdhlibrary.aio.thomenew.PageDataBean;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.share.ShareService;
import com.elrolor.ysdhlibrary.share.entity.ShareBean;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.deployLight.adapter.GoodsDetailAdapter;
import com.elrolor.ysdinghuo.deployLight.adapter.ListAllTypeAdapter;
import com.elrolor.ysdinghuo.deployLight.adapter.ListAllTypeListAdapter;
import com.elrolor.ysdinghuo.deployLight.adapter.ListSceneAdapter;
import com.elrolor.ysdinghuo.deployLight.adapter.ListSceneAreaorStyleAdapter;
import com.elrolor.ysdinghuo.deployLight.adapter.SearchGoodsListAdapter;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.permission.MPermission;
import com.elrolor.yunshllibrary.permission.annotation.OnMPermissionDenied;
import com.elrolor.yunshllibrary.permission.annotation.OnMPermissionGranted;
import com.elrolor.yunshllibrary.permission.annotation.OnMPermissionNeverAskAgain;
import com.elrolor.yunshllibrary.permission.util.MPermissionUtil;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.BitmapUtil;
import com.elrolor.yunshllibrary.utils.ImageUtil;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.NumberUtil;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.elrolor.yunshllibrary.utils.ZxingUtils;
import com.elrolor.yunshllibrary.view.ElroLorEditText;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_with_light)
public class DeployLightActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initViews and then used as the Context for Glide loads, dialogs and
     * service calls; it stays null until initViews has run, so nothing that uses it may be reached
     * earlier.
     */
    public Activity activity;
    private Context context;

    /**
     * Hidden as soon as any scene bitmap is placed in iv_scenes, so it is only visible before the
     * first scene is chosen.
     */
    @ViewInject(R.id.iv_default)
    private ImageView iv_default;

    /**
     * Background scene picture; it always carries a ColorMatrixColorFilter built from
     * sencesMatrix, and tapping it toggles the back button and menu button through onClick.
     */
    @ViewInject(R.id.iv_scenes)
    private ImageView iv_scenes;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.iv_with_light_menu)
    private ImageView iv_with_light_menu;

    /**
     * Panel holding the scene, save, recent, product and brightness entries; opened and closed by
     * iv_with_light_menu and hidden by hideview.
     */
    @ViewInject(R.id.ll_with_light_menu)
    private LinearLayout ll_with_light_menu;
    /**
     * First-start guide overlay; initData shows it once and a tap on it hides it again.
     */
    @ViewInject(R.id.rl_guide)
    private RelativeLayout rl_guide;

    /**
     * Holds iv_scenes and every sticker; its drawn content is what save, share and the upload QR
     * code capture, so anything added here appears in those images.
     */
    @ViewInject(R.id.rl_content)
    private RelativeLayout rl_content;


    /**
     * Every sticker currently on rl_content, in the order added; the list clicks refuse to add
     * more once it holds 10, and onDeleteClick removes entries.
     */
    private List<View> mViews = new ArrayList<>();
    /**
     * Scene popup, built once on first open and then reused, so its adapters, listeners and loaded
     * data survive between openings.
     */
    private PopupWindow sencensView;
    private PopupWindow shareAndBrightnessView;//底部透明PopupWindow
    private Dialog ProductDetailDialog;//靠左透明背景
    /**
     * Reassigned by both showSencensPopWindow and showGoodsPopWindow, so it points at the list of
     * whichever of those two popups was shown most recently; listScene and searchGoodsList write
     * to whatever it refers to when their callbacks arrive.
     */
    private SuperRecyclerView recyclerView;//场景列表
    /**
     * Replaced on a refresh and appended to on a load-more; showSencensPopWindow only requests
     * page 1 again while it is null or empty.
     */
    private List<ListSceneBean> listScene;//场景列表加载数据
    private List<ListSceneBean> RecentlyUseSceneList;//最近使用场景列表加载数据
    /**
     * Product category groups, each with its own getTagList children; cached after the first
     * listAllType call and shared by the parent strip, the child strip and the type_ids builder.
     */
    private List<ListAllTypeBean> TagListBean;
    /**
     * Area and style lists are fetched once on demand and then cached; which of them is null
     * decides how a filter tap in the scene popup is turned into a listScene call.
     */
    private List<ListSceneAreaBean> listSceneAreaBeanList;//房屋列表
    private List<ListSceneAreaBean> listSceneStyleBeanList;//风格列表
    private ListSceneAdapter listSceneAdapter, listRecentSceneAdapter;//适配器
    private ListSceneAreaorStyleAdapter listSceneAreaorStyleAdapter;//适配器
    /**
     * Sticker most recently selected; showSharePopwindow and setCurrentEdit switch its edit state
     * off before another view takes over.
     */
    private StickerView1 mCurrentView;
    /**
     * Category strip of the scene popup; the goods popup uses a local variable of the same name,
     * so this field always refers to the scene popup's strip.
     */
    private RecyclerView ll_rlview;//房间列表
    private LinearLayout ll_sences_dialog, ll_recyclerView;
    private ImageView ll_tv_cose;
    private PopupWindow goodsView;
    private GoodsDetailAdapter goodsDetailAdapter;
    private SearchGoodsListAdapter searchGoodsListAdapter, searchRecentGoodsListAdapter;
    private ListAllTypeListAdapter listAllTypeListAdapter;
    private ListAllTypeAdapter listAllTypeAdapter;
    private ListAllTypeBean parentListAllTypeBean;
    private ElroLorEditText edt_search;
    private List<GoodsBean> searchGoodsListPdListBean, searchRecentlyUseGoodsList;
    /**
     * Empty-state label, reassigned by both the scene and the goods popup in the same way as
     * recyclerView.
     */
    private TextView tv_null;
    /**
     * A 4x5 ColorMatrix whose three colour diagonals hold the scene scale factor; the same
     * instance feeds the filter of iv_scenes and of every new sticker.
     */
    private ColorMatrix sencesMatrix;
    /**
     * Child categories of the parent group last opened in the goods popup; the child click handler
     * indexes it with the tapped position.
     */
    private List<ListAllTypeBean> childTagList;
    private boolean isShowGoods;
    private static final String TAG = "ReceiveMoneyViewModel";
    /**
     * Camera and storage permission results come back through onRequestPermissionsResult with
     * these codes, while photo and album results are matched in onActivityResult together with
     * CROP_PHOTO_REQUEST_CODE declared further down.
     */
    private static final int TAKE_PHOTO_PERMISSION_REQUEST_CODE = 0;
    private static final int TAKE_PHOTO_REQUEST_CODE = 3;
    private static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;
    private static final int WRITE_SDCARD_PERMISSION_REQUEST_CODE = 1;

    private Dialog ShareDialog;
    /**
     * Brightness popup, created anew on every showBrightnessPopwindow call, so this field only
     * tracks the last one for the iv_close handler.
     */
    private PopupWindow brightnessView, recentView;
    //当前界面类型，如果为1则为二级场景列表，为2则为二级产品列表
    private int ll_type_goodsorsenecns;
    /**
     * Location in the public DCIM folder that shareToQQ deletes whenever a share finishes,
     * succeeds, fails or throws.
     */
    private String filepath;
    private String goodsdetail;
    /**
     * Comma-joined ids of the selected child categories, or null when none are chosen; it keeps
     * its value between child taps and is reused when the brand group is tapped.
     */
    private String type_ids;
    private String url;


    /**
     * Passed as the type argument of every list loader: 1 replaces the list and shows the empty
     * label when needed, 2 appends the new page.
     */
    private final int TYPE_PULL_REFRESH = 1;
    private final int TYPE_PULL_MORE = 2;

    @Override
    public String getName() {
        // Returns the fully qualified class name.
        return DeployLightActivity.class.getName();
    }

    @Override
    public void initViews() {
        // Only the path string is built here; nothing in this class creates the file.
        filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/IMG_share_huideng.png";
        activity = DeployLightActivity.this;
        context = DeployLightActivity.this;
        sencesMatrix = new ColorMatrix();
        // An identity colour matrix, so the scene is first drawn unchanged; onDeleteClick later
        // rewrites the diagonal with DeployLightBean.scale_sences.
        sencesMatrix.set(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
        iv_scenes.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));//设置彩色滤镜
        // The "data" extra, when present, is a GoodsBean in JSON whose product image becomes the
        // first sticker.
        goodsdetail = getIntent().getStringExtra("data");
        url = getIntent().getStringExtra("url");
        // Both storage permissions are requested together, but only READ_EXTERNAL_STORAGE is
        // checked; a denial only shows a toast in onRequestPermissionsResult and the screen stays
        // usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, WRITE_SDCARD_PERMISSION_REQUEST_CODE);
            }
        }
        // Adapters are created before any popup exists, because the popups and the network
        // callbacks attach listeners to these same instances.
        searchGoodsListAdapter = new SearchGoodsListAdapter(this);
        listSceneAreaorStyleAdapter = new ListSceneAreaorStyleAdapter(this);
        listSceneAdapter = new ListSceneAdapter(this);
        listAllTypeListAdapter = new ListAllTypeListAdapter(this);
        listAllTypeAdapter = new ListAllTypeAdapter(this);
        //添加传入的产品
        if (TextUtil.isNotEmpty(goodsdetail)) {
            try {
                final GoodsBean pdlistBean = new Gson().fromJson(goodsdetail, GoodsBean.class);
                if (pdlistBean != null) {
                    // The loading dialog is dismissed once the bitmap has arrived and the sticker
                    // is placed, or once the download has failed.
                    LoadingDialog.Build(this).setContent("正在更换").show();
                    Glide.with(activity).load(pdlistBean.getProduct_img_()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // No ten-sticker check is made on this path.
                            addStickerView(resource, pdlistBean);
                            LoadingDialog.dismissDialog();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            LoadingDialog.dismissDialog();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindEvents() {
        // Every view here shares onClick and is told apart by id; rl_content has no case there, so
        // its tap falls through the switch.
        rl_content.setOnClickListener(this);
        iv_with_light_menu.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        findViewById(R.id.ll_Scenes).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.ll_recent).setOnClickListener(this);
        findViewById(R.id.ll_product).setOnClickListener(this);
        findViewById(R.id.ll_brightness).setOnClickListener(this);
        iv_scenes.setOnClickListener(this);
        // The guide overlay has its own listener that only hides it.
        rl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuide(View.GONE);
            }
        });
    }


    @Override
    public void initData() {
        // The guide shows only while the first_start key is absent; saving any value on first open
        // keeps it hidden on every later start.
        if (ShareDataManager.getInstance().getPara("first_start") == null) {
            ShareDataManager.getInstance().save(this, "first_start", "first_start");
            hideGuide(View.VISIBLE);
        }

    }

    /**
     * Takes a visibility constant, so it also shows the guide when called with View.VISIBLE.
     */
    private void hideGuide(int visble) {
        rl_guide.setVisibility(visble);
    }

    /**
     * Hides the menu, back, share and menu-button views together; tapping iv_scenes brings back
     * the back, share and menu buttons.
     */
    private void hideview() {
        ll_with_light_menu.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        iv_with_light_menu.setVisibility(View.GONE);
    }

    /**
     * 场景列表
     */
    private void showSencensPopWindow() {
        // A fresh layout is inflated on every call, but it becomes the popup content only on the
        // first call; later calls use it only as the view passed to showAtLocation.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_product_with_light, null);
        if (sencensView == null) {
            sencensView = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            recyclerView = (SuperRecyclerView) view.findViewById(R.id.rlv_sencens);
            ll_recyclerView = (LinearLayout) view.findViewById(R.id.ll_recyclerView);
            ll_sences_dialog = (LinearLayout) view.findViewById(R.id.ll_sences_dialog);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ll_rlview = (RecyclerView) view.findViewById(R.id.ll_rlview);
            ll_rlview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ll_tv_cose = (ImageView) view.findViewById(R.id.ll_tv_cose);
            recyclerView.setAdapter(listSceneAdapter);
            ll_rlview.setAdapter(listSceneAreaorStyleAdapter);
            // The adapter type decides which remembered index the tap updates, and the other keeps
            // its old value: a last area of 2 and a style tap at 1 send style[1] with area[2].
            // With no areas loaded area 0 is sent; with no styles loaded style 0 is sent.
            listSceneAreaorStyleAdapter.setSetOnClick(new ListSceneAreaorStyleAdapter.setOnClick() {
                @Override
                public void onClick(int position) {
                    // Every filter change starts again from page 1 of the shared page counter.
                    currentPage = 1;
                    if (listSceneAreaorStyleAdapter.getType() == ListSceneAreaorStyleAdapter.type_area) {
                        position_area = position;
                    } else {
                        position_style = position;
                    }
                    if (listSceneAreaBeanList == null || listSceneAreaBeanList.isEmpty()) {
                        listScene(TYPE_PULL_REFRESH, listSceneStyleBeanList.get(position).getId_(), 0, currentPage);
                    } else if (listSceneStyleBeanList == null || listSceneStyleBeanList.isEmpty()) {
                        listScene(TYPE_PULL_REFRESH, 0, listSceneAreaBeanList.get(position).getId_(), currentPage);
                    } else {
                        listScene(TYPE_PULL_REFRESH, listSceneStyleBeanList.get(position_style).getId_(), listSceneAreaBeanList.get(position_area).getId_(), currentPage);
                    }
                }
            });
            view.findViewById(R.id.tv_select_photo).setOnClickListener(this);//选择照片
            view.findViewById(R.id.tv_sences_rooms).setOnClickListener(this);//选择房间
            view.findViewById(R.id.tv_sences_style).setOnClickListener(this);//选择风格
            view.findViewById(R.id.tv_take_photo).setOnClickListener(this);//选择拍照
            // A scene tap downloads the scene's main image, replaces the background, reapplies the
            // current sencesMatrix and sets the brightness value that the next brightness popup
            // starts from.
            listSceneAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    LoadingDialog.Build(DeployLightActivity.this).setContent("正在更换").show();
                    Glide.with(activity).load(listSceneAdapter.getDatas().get(position).getMain_img_()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_default.setVisibility(View.GONE);
                            iv_scenes.setImageBitmap(resource);
                            iv_scenes.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));
                            // Only the stored slider value changes; sencesMatrix keeps whatever
                            // diagonal it had.
                            DeployLightBean.brightness_sences = 250;
                            LoadingDialog.dismissDialog();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            LoadingDialog.dismissDialog();
                        }
                    });
                }
            });
            view.findViewById(R.id.iv_close).setOnClickListener(this);
            ll_tv_cose.setOnClickListener(this);
            // Focusable plus a background drawable plus outside-touchable is the usual PopupWindow
            // setup that lets a touch outside the popup dismiss it; the same four calls are
            // repeated for every popup here.
            sencensView.setFocusable(true);
            sencensView.setAnimationStyle(R.style.dialog_animation);
            sencensView.setBackgroundDrawable(new BitmapDrawable());
            sencensView.setOutsideTouchable(true);
            sencensView.setTouchable(true);
        }
        // The shown popup's list and label take the loads; mode 1 is the scene list.
        recyclerView = (SuperRecyclerView) sencensView.getContentView().findViewById(R.id.rlv_sencens);
        tv_null = (TextView) sencensView.getContentView().findViewById(R.id.tv_null);
        ll_type_goodsorsenecns = 1;
        // Page 1 is fetched only when nothing is cached, so reopening the popup keeps the earlier
        // results and filter.
        if (listScene == null || listScene.size() == 0) {
            currentPage = 1;
            listScene(TYPE_PULL_REFRESH, 0, 0, currentPage);
        }
        sencensView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 最近使用
     */
    private void showRecentView() {
        // This local shadows the recyclerView field, so the recent popup's loaders get their own
        // list and label passed in and never touch the field.
        final SuperRecyclerView recyclerView;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_product_with_light, null);
        if (recentView == null) {
            recentView = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            recyclerView = (SuperRecyclerView) view.findViewById(R.id.rlv_sencens);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            final TextView tv_null = (TextView) view.findViewById(R.id.tv_null);
            final ImageView iv_is_select_product = (ImageView) view.findViewById(R.id.iv_is_select_product);
            final ImageView iv_is_select_sences = (ImageView) view.findViewById(R.id.iv_is_select_sences);
            // Created only on the first build of the recent popup; the later list loaders fill
            // this same instance.
            searchRecentGoodsListAdapter = new SearchGoodsListAdapter(this);
            searchRecentGoodsListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // Products without an image URL are ignored on tap.
                    String imgurl = searchRecentGoodsListAdapter.getDatas().get(position).getProduct_img_();
                    if (TextUtil.isNotEmpty(imgurl)) {
                        LoadingDialog.Build(DeployLightActivity.this).setContent("正在添加").show();
                        Glide.with(activity).load(imgurl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The ten-sticker limit is checked only after the image has
                                // downloaded; the goods popup checks it before starting the
                                // download.
                                if (mViews.size() < 10) {
                                    LoadingDialog.dismissDialog();
                                    addStickerView(resource, searchRecentGoodsListAdapter.getDatas().get(position));
                                } else {
                                    LoadingDialog.dismissDialog();
                                    ToastManager.getInstance().showToast("最多添加10个");
                                }

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialog.dismissDialog();
                            }
                        });
                    }


                }
            });
            // A separate scene adapter keeps recent scenes apart from the main scene list; its tap
            // handling matches the scene popup's.
            listRecentSceneAdapter = new ListSceneAdapter(this);
            listRecentSceneAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    LoadingDialog.Build(DeployLightActivity.this).setContent("正在更换").show();
                    Glide.with(activity).load(listRecentSceneAdapter.getDatas().get(position).getMain_img_()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_default.setVisibility(View.GONE);
                            iv_scenes.setImageBitmap(resource);
                            iv_scenes.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));
                            DeployLightBean.brightness_sences = 250;
                            LoadingDialog.dismissDialog();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            LoadingDialog.dismissDialog();
                        }
                    });
                }
            });
            // The products tab is the initial one, so page 1 of recent products loads as soon as
            // the popup is first built.
            recyclerView.setAdapter(searchRecentGoodsListAdapter);
            searchRecentlyUseGoodsList(TYPE_PULL_REFRESH, 1, recyclerView, tv_null);
            // The scene popup's layout is reused: its recent tab bar is shown and its scene filter
            // header hidden.
            view.findViewById(R.id.ll_recent).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_sences_dialog).setVisibility(View.GONE);
            view.findViewById(R.id.tv_product).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching tabs moves the selection marker, swaps the adapter on the shared
                    // list and reloads page 1.
                    iv_is_select_sences.setVisibility(View.INVISIBLE);
                    iv_is_select_product.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(searchRecentGoodsListAdapter);
                    currentPage = 1;
                    searchRecentlyUseGoodsList(TYPE_PULL_REFRESH, currentPage, recyclerView, tv_null);
                }
            });
            view.findViewById(R.id.tv_sences).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_is_select_product.setVisibility(View.INVISIBLE);
                    iv_is_select_sences.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(listRecentSceneAdapter);
                    currentPage = 1;
                    searchRecentlyUseScene(TYPE_PULL_REFRESH, currentPage, recyclerView, tv_null);
                }
            });
            // Closing here only dismisses this popup, unlike the shared iv_close case in onClick.
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recentView != null) {
                        recentView.dismiss();
                    }
                }
            });
            recentView.setFocusable(true);
            recentView.setAnimationStyle(R.style.dialog_animation);
            recentView.setBackgroundDrawable(new BitmapDrawable());
            recentView.setOutsideTouchable(true);
            recentView.setTouchable(true);
            // Resets the page counter only on the first build; reopening leaves it at whatever the
            // last load set.
            currentPage = 1;
        }
        recentView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 产品列表
     */
    private void showGoodsPopWindow() {
        // As in the scene popup, a new layout is inflated each call but used as content only when
        // goodsView is still null.
        View view = LayoutInflater.from(this).inflate(R.layout.view_deploylight_goods_new, null);
        if (goodsView == null) {
            goodsView = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            edt_search = (ElroLorEditText) view.findViewById(R.id.edt_search);
            // Searching by keyword drops any category or brand filter and starts again from page
            // 1.
            view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPage = 1;
                    searchGoodsList(TYPE_PULL_REFRESH, null, 0, currentPage, edt_search.getTextString());
                }
            });
            // Local strip that toggles between the parent category adapter and the child adapter;
            // its listeners capture this local.
            final RecyclerView ll_rlview = (RecyclerView) view.findViewById(R.id.ll_rlview);
            ll_rlview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ll_rlview.setAdapter(listAllTypeAdapter);
            recyclerView = (SuperRecyclerView) view.findViewById(R.id.rlv_sencens);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(searchGoodsListAdapter);
            // Opening a parent group shows its children. If none is marked, the first child is
            // marked; for groups whose name lacks 品牌 that is the 全部 entry inserted when the
            // categories loaded. The last group is flagged through setLastitem(1): with three
            // groups, tapping index 2 sets 1 and index 0 or 1 sets 0.
            listAllTypeAdapter.setSetOnClick(new ListSceneAreaorStyleAdapter.setOnClick() {
                @Override
                public void onClick(int position) {
                    if (TagListBean.get(position).getTagList() != null && TagListBean.get(position).getTagList().size() > 0) {
                        parentListAllTypeBean = TagListBean.get(position);
                        ll_rlview.setAdapter(listAllTypeListAdapter);
                        childTagList = TagListBean.get(position).getTagList();
                        if (!isHaveSelect(childTagList)) {
                            childTagList.get(0).setSelect(true);
                        }
                        if (position == TagListBean.size() - 1) {
                            listAllTypeListAdapter.setLastitem(1);
                        } else {
                            listAllTypeListAdapter.setLastitem(0);
                        }
                        listAllTypeListAdapter.setDatas(childTagList);
                    } else {
                        ToastManager.getInstance().showToast("暂无分类");
                    }

                }
            });
            // A child tap in an ordinary group rebuilds type_ids from all groups and names the
            // chosen child on its parent; in the last group the child's id is sent as brand_id_
            // instead, with the earlier type_ids kept.
            listAllTypeListAdapter.setSetOnClick(new ListSceneAreaorStyleAdapter.setOnClick() {
                @Override
                public void onClick(int position) {
                    currentPage = 1;
                    if (listAllTypeListAdapter.getLastitem() == 0) {
                        StringBuilder typeIdsBuilder = new StringBuilder();
                        // Groups with id_ -1 or without tags are skipped entirely; in each other
                        // group every marked child whose name lacks 全部 contributes ",id".
                        for (int i = 0; i < TagListBean.size(); i++) {
                            if (TagListBean.get(i).getId_() != -1 && TagListBean.get(i).getTagList() != null) {
                                for (int j = 0; j < TagListBean.get(i).getTagList().size(); j++) {
                                    if (parentListAllTypeBean != null && TagListBean.get(i).getName_().contains(parentListAllTypeBean.getName_())) {
                                        TagListBean.get(i).setChildName(childTagList.get(position).getName_());
                                    }
                                    if (TagListBean.get(i).getTagList().get(j).isSelect() && !TagListBean.get(i).getTagList().get(j).getName_().contains("全部")) {
                                        typeIdsBuilder.append("," + TagListBean.get(i).getTagList().get(j).getId_());
                                    }
                                }
                            }
                        }
                        if (TextUtil.isNotEmpty(typeIdsBuilder)) {
                            // Drops the leading comma: children 12 and 15 give ",12,15" and so
                            // "12,15"; if only 全部 entries are marked the builder stays empty and
                            // type_ids becomes null.
                            type_ids = typeIdsBuilder.toString().substring(1, typeIdsBuilder.length());
                        } else {
                            type_ids = null;
                        }
                    } else {
                        TagListBean.get(TagListBean.size() - 1).setChildName(childTagList.get(position).getName_());
                    }
                    // brand_id_ is 0 for a tap outside the last group and the tapped child's id
                    // inside it; the keyword is null, so a category search ignores any search
                    // text.
                    searchGoodsList(TYPE_PULL_REFRESH, type_ids, listAllTypeListAdapter.getLastitem() == 0 ? 0 : childTagList.get(position).getId_(), currentPage, null);
                    LogUtils.d("searchGoodsList :", "type_ids = " + type_ids + "brand_id_ =" + (listAllTypeListAdapter.getLastitem() == 0 ? 0 : childTagList.get(position).getName_()));
                    // After a child is chosen the strip returns to the parent groups, whose child
                    // names were just updated.
                    ll_rlview.setAdapter(listAllTypeAdapter);
                    listAllTypeAdapter.setDatas(TagListBean);

                }
            });
            // The product image is preferred and the main image used as a fallback; an item with
            // neither is ignored.
            searchGoodsListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    String imgurl;
                    if (TextUtil.isNotEmpty(searchGoodsListAdapter.getDatas().get(position).getProduct_img_())) {
                        imgurl = searchGoodsListAdapter.getDatas().get(position).getProduct_img_();
                    } else {
                        imgurl = searchGoodsListAdapter.getDatas().get(position).getMain_img_();
                    }
                    if (TextUtil.isNotEmpty(imgurl)) {
                        // Here the ten-sticker limit is checked before the download starts.
                        if (mViews.size() < 10) {
                            LoadingDialog.Build(DeployLightActivity.this).setContent("正在添加").show();
                            Glide.with(activity).load(imgurl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    LoadingDialog.dismissDialog();
                                    addStickerView(resource, searchGoodsListAdapter.getDatas().get(position));
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    LoadingDialog.dismissDialog();
                                }
                            });
                        } else {
                            ToastManager.getInstance().showToast("最多添加10个");
                        }

                    }
                }
            });
            view.findViewById(R.id.iv_close).setOnClickListener(this);
            goodsView.setFocusable(true);
            goodsView.setAnimationStyle(R.style.dialog_animation);
            goodsView.setBackgroundDrawable(new BitmapDrawable());
            goodsView.setOutsideTouchable(true);
            goodsView.setTouchable(true);
        }
        // Mode 2 marks the goods list; it and the list and label follow each showing.
        recyclerView = (SuperRecyclerView) goodsView.getContentView().findViewById(R.id.rlv_sencens);
        tv_null = (TextView) goodsView.getContentView().findViewById(R.id.tv_null);
        ll_type_goodsorsenecns = 2;
        // Page 1 is requested only when no results are cached, using the search box text if there
        // is any.
        if (searchGoodsListPdListBean == null || searchGoodsListPdListBean.size() == 0) {
            currentPage = 1;
            searchGoodsList(TYPE_PULL_REFRESH, null, 0, currentPage, TextUtil.isNotEmpty(edt_search.getTextString()) ? edt_search.getTextString() : null);
        }
        goodsView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 产品分类，判断一级列表中是否存在选中的分类
     *
     * @param tagList
     * @return
     */
    private boolean isHaveSelect(List<ListAllTypeBean> tagList) {
        // Returns true on the first marked entry and false for a null or empty list.
        if (tagList != null && tagList.size() != 0) {
            for (ListAllTypeBean listAllTypeBean : tagList) {
                if (listAllTypeBean.isSelect()) {
                    return true;
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * 增加最近使用
     *
     * @param type
     * @param typeid
     */
    private void addRecentlyUse(int type, long typeid) {
        // A success is ignored; failures and exceptions only show a toast with their message.
        YSSDK.getService(DeployLightService.class).addRecentlyUse(type, typeid, new YRequestCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
    }

    /**
     * style_ and area_ are filter ids; the first load passes 0 for both, and load-more calls reuse
     * the values of the request that built the listener.
     */
    private void listScene(final int type, long style_, long area_, final int page) {
        YSSDK.getService(DeployLightService.class).listScene(area_, style_, page, new YRequestCallback<PageDataBean<ListSceneBean>>() {
            @Override
            public void onSuccess(PageDataBean<ListSceneBean> listSceneBeanPageDataBean) {
                // On an empty refresh the method returns before touching the adapter, so the
                // hidden list keeps its old items and its earlier more-listener.
                if (type == TYPE_PULL_REFRESH) {
                    listScene = listSceneBeanPageDataBean.getPdList();
                    if (listScene.size() > 0) {
                        tv_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_null.setVisibility(View.VISIBLE);
                        tv_null.setText("暂无场景");
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    listScene.addAll(listSceneBeanPageDataBean.getPdList());
                }
                listSceneAdapter.setDatas(listScene);
                // Paging continues while fewer items are held than the server's total: with 20 of
                // 45 loaded a more-listener is attached, and its trigger asks for the page after
                // this one and appends it.
                if (listSceneAdapter.getDatas().size() < listSceneBeanPageDataBean.getTotalResult()) {
                    recyclerView.setupMoreListener(new OnMoreListener() {
                        @Override
                        public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                            currentPage = page + 1;
                            listScene(TYPE_PULL_MORE, style_, area_, currentPage);
                        }
                    }, 1);
                } else {
                    recyclerView.removeMoreListener();
                    recyclerView.hideMoreProgress();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
    }

    /**
     * Unlike listScene, an empty refresh does not return, so the adapter is cleared and the
     * more-listener removed unless the server still reports a larger total.
     */
    private void searchGoodsList(final int type, final String type_ids, final int brand_id_, final int page, final String keywords) {
        YSSDK.getService(DeployLightService.class).searchGoodsList(keywords, page, 10, brand_id_ == 0 ? type_ids : (TextUtil.isEmpty(type_ids) ? "" : type_ids + ",") + brand_id_, new YRequestCallback<GoodsPageDataBean>() {
            @Override
            public void onSuccess(GoodsPageDataBean goodsPageDataBeanPageDataBean) {
                if (type == TYPE_PULL_REFRESH) {
                    searchGoodsListPdListBean = goodsPageDataBeanPageDataBean.getPdList();
                    if (searchGoodsListPdListBean.size() > 0) {
                        tv_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_null.setVisibility(View.VISIBLE);
                        tv_null.setText("暂无产品");
                        recyclerView.setVisibility(View.GONE);
                    }

                } else {

                    searchGoodsListPdListBean.addAll(goodsPageDataBeanPageDataBean.getPdList());
                }

                searchGoodsListAdapter.setDatas(searchGoodsListPdListBean);
                if (searchGoodsListAdapter.getDatas().size() < goodsPageDataBeanPageDataBean.getTotalResult()) {
                    recyclerView.setupMoreListener(new OnMoreListener() {
                        @Override
                        public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                            currentPage = page + 1;
                            // The load-more listener reuses the filters and keyword of the request
                            // that attached it.
                            searchGoodsList(TYPE_PULL_MORE, type_ids, brand_id_, currentPage, keywords);
                        }
                    }, 1);
                } else {
                    recyclerView.hideMoreProgress();
                    recyclerView.removeMoreListener();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
    }

    /**
     * 点击分享时的弹窗
     */
    public void showSharePopwindow(int type) {
        // The selected sticker leaves edit mode before the share buttons capture rl_content.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_brightness, null);
        // A new popup is built on every call and replaces the field, so iv_close only dismisses
        // the most recent one.
        shareAndBrightnessView = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout rl_brightness = (LinearLayout) view.findViewById(R.id.rl_brightness);//亮度调节
        LinearLayout rl_rgb = (LinearLayout) view.findViewById(R.id.rl_rgb);//RGB调节
        LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share);//分享
        // The brightness layout is reused with only its share section visible; the type argument
        // is not read.
        rl_brightness.setVisibility(View.GONE);
        rl_rgb.setVisibility(View.GONE);
        ll_share.setVisibility(View.VISIBLE);
        // These buttons go through onClick, where each case first dismisses this popup and then
        // shares a snapshot of rl_content.
        view.findViewById(R.id.tv_wxpy).setOnClickListener(this);
        view.findViewById(R.id.tv_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_qqpy).setOnClickListener(this);
        // The on-screen controls are hidden while the share panel is open; tapping iv_scenes
        // brings them back.
        hideview();
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        shareAndBrightnessView.setFocusable(true);
        shareAndBrightnessView.setAnimationStyle(R.style.dialog_animation);
        shareAndBrightnessView.setBackgroundDrawable(new BitmapDrawable());
        shareAndBrightnessView.setOutsideTouchable(true);
        shareAndBrightnessView.setTouchable(true);
        shareAndBrightnessView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * stickerView is only read in PRODUCT mode, which is why the scene brightness entry passes
     * null.
     */
    public void showBrightnessPopwindow(final StickerView1 stickerView, final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_brightness, null);
        brightnessView = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        SeekBar sb_brightness = (SeekBar) view.findViewById(R.id.sb_brightness);
        // SENCES and PRODUCT are mutable static ints compared by value; any other type shows a
        // slider with no listener.
        if (type == SENCES) {
            LogUtils.d("sb_brightness_SENCES.setProgress", "    " + DeployLightBean.brightness_sences);
            // The slider resumes from the last saved scene value, which a scene change resets to
            // 250.
            sb_brightness.setProgress(DeployLightBean.brightness_sences);
            sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each slider move recomputes the scene lighting live through the service.
                    YSSDK.getService(DeployLightService.class).changeLight_sences(iv_scenes, null, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is stored only on release, so the next popup opens where the
                    // slider was left.
                    DeployLightBean.brightness_sences = seekBar.getProgress();
                }
            });
        } else if (type == PRODUCT) {
            LogUtils.d("sb_brightness——PRODUCT.setProgress", "    " + DeployLightBean.brightness_sences);
            // Product mode keeps its brightness on the sticker itself, so each sticker remembers
            // its own slider position.
            sb_brightness.setProgress(stickerView.getBright_product());
            sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    YSSDK.getService(DeployLightService.class).changeLight_product1(iv_scenes, stickerView, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    stickerView.setBright_product(seekBar.getProgress());
                }
            });
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        brightnessView.setFocusable(true);
        brightnessView.setAnimationStyle(R.style.dialog_animation);
        brightnessView.setBackgroundDrawable(new BitmapDrawable());
        brightnessView.setOutsideTouchable(true);
        brightnessView.setTouchable(true);
        brightnessView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void shareToQQ(ShareBean shareBean) {
        // The shared file is deleted on every outcome, including failure and exception; only
        // success shows a toast.
        YSSDK.getService(ShareService.class).shareToQQ(this, shareBean, new YRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
                ToastManager.getInstance().showToast("分享成功");
            }

            @Override
            public void onFailed(int code, String message) {
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onException(Throwable e) {
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }


    private void showProductDetailDialog(StickerView1 stickerView1) {
        // Uses the GoodsBean attached by onTop.
        final GoodsBean goodsBean = stickerView1.getPdListBean();
        // The property adapter is created once and reused, while the dialog and its view are
        // rebuilt on each call.
        if (goodsDetailAdapter == null) {
            goodsDetailAdapter = new GoodsDetailAdapter(this);
        }
        ProductDetailDialog = new Dialog(activity, R.style.my_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_goods_details, null);
        SuperRecyclerView ll_rlview = (SuperRecyclerView) view.findViewById(R.id.ll_rlview);
        ll_rlview.setLayoutManager(new LinearLayoutManager(this));
        ll_rlview.setAdapter(goodsDetailAdapter);
        goodsDetailAdapter.setDatas(goodsBean.getPropertyList());
        view.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        view.findViewById(R.id.tv_look_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details page URL is built from the buyer web base, the company id resource
                // and the goods id.
                WebNoTitleActivity.start(DeployLightActivity.this, UrlConstants.WebURLBuyer + "/GoodsDetail?companyId=" + getString(R.string.company_id) + "&id=" + goodsBean.getId_());
            }
        });
        view.findViewById(R.id.tv_share_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details dialog closes before the share dialog for the same goods opens.
                if (ProductDetailDialog != null) {
                    ProductDetailDialog.dismiss();
                }
                showShareDialog(goodsBean);
            }
        });
        TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
        tvGoodsName.setText(goodsBean.getName());
        ProductDetailDialog.setContentView(view);
        Window dialogWindow = ProductDetailDialog.getWindow();
        if (dialogWindow != null) {
            // The dialog sits on the left at a fixed 900 pixels wide and as tall as the display in
            // pixels.
            dialogWindow.setGravity(Gravity.LEFT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = 900;
            view.measure(0, 0);
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            lp.height = metric.heightPixels;
            dialogWindow.setAttributes(lp);
        }
        ProductDetailDialog.setCanceledOnTouchOutside(true);
        ProductDetailDialog.show();
    }

    private void showShareDialog(final GoodsBean goodsBean) {
        // Single-element arrays act as mutable holders that the click listeners capture; they stay
        // null until getGoodsShareUrl succeeds, so a share tapped earlier sends a null URL.
        final String[] shareUrl = new String[1];
        final Bitmap[] bitmapQR = new Bitmap[1];
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_goods, null);
        final RelativeLayout rlShareAddress = (RelativeLayout) view.findViewById(R.id.rl_share_address);
        final LinearLayout llRequestSuccess = (LinearLayout) view.findViewById(R.id.ll_request_success);
        final RadioButton rbRequestSuccess = (RadioButton) view.findViewById(R.id.rb_request_success);
        final RadioButton rbShareAddress = (RadioButton) view.findViewById(R.id.rb_share_address);
        TextView tvShareGoodsName = (TextView) view.findViewById(R.id.tv_share_goods_name);
        TextView tvShareGuige = (TextView) view.findViewById(R.id.tv_share_guige);
        TextView tvShareGoodsPrice = (TextView) view.findViewById(R.id.tv_share_goods_price);
        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        final TextView tvGuige = (TextView) view.findViewById(R.id.tv_guige);
        final ImageView ivMainIng = (ImageView) view.findViewById(R.id.iv_main_ing);
        final ImageView ivQr = (ImageView) view.findViewById(R.id.iv_);
        ImageView ivGoodsMain = (ImageView) view.findViewById(R.id.iv_goods_main);
        Glide.with(activity).load(goodsBean.getProduct_img_()).into(ivMainIng);
        Glide.with(activity).load(goodsBean.getProduct_img_()).into(ivGoodsMain);
        tvShareGoodsName.setText(goodsBean.getName());
        tv_goods_name.setText(goodsBean.getName());
        tvShareGuige.setText(goodsBean.getFormat_());
        // The original price is shown when it is above 0, otherwise the current price.
        if (goodsBean.getOriginal_price_() > 0) {
            tvShareGoodsPrice.setText(NumberUtil.double2String(goodsBean.getOriginal_price_()));
        } else {
            tvShareGoodsPrice.setText(NumberUtil.double2String(goodsBean.getPrice()));
        }
        view.findViewById(R.id.tv_wxpy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareDialog != null) {
                    ShareDialog.dismiss();
                }
                ShareBean shareBean = new ShareBean();
                // share_product 1 shares a rendered image of the rlShareAddress card, inserted
                // through BitmapUtil.insertImage1; any other value shares a link card with the
                // main image, name, brand and share URL.
                if (share_product == 1) {
                    shareBean.type = ShareBean.Type.TYPE_IMAGE;
                    shareBean.img_ = BitmapUtil.insertImage1(activity.getContentResolver(), loadBitmapFromViewBySystem(rlShareAddress), "", "", activity);
                    YSSDK.getService(ShareService.class).shareToWX(shareBean, null);
                } else {
                    shareBean.type = ShareBean.Type.TYPE_URL;
                    shareBean.img_ = goodsBean.getMain_img_();
                    shareBean.title_ = goodsBean.getName();
                    shareBean.content_ = goodsBean.getBrand_name_();
                    shareBean.url_ = shareUrl[0];
                    YSSDK.getService(ShareService.class).shareToWX(shareBean, null);
                }
            }
        });
        // Mirrors the tv_wxpy handler but calls shareToWXPY for both share styles.
        view.findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareDialog != null) {
                    ShareDialog.dismiss();
                }
                ShareBean shareBean = new ShareBean();
                if (share_product == 1) {
                    shareBean.type = ShareBean.Type.TYPE_IMAGE;
                    shareBean.img_ = BitmapUtil.insertImage1(activity.getContentResolver(), loadBitmapFromViewBySystem(rlShareAddress), "", "", activity);
                    YSSDK.getService(ShareService.class).shareToWXPY(shareBean, null);
                } else {
                    shareBean.type = ShareBean.Type.TYPE_URL;
                    shareBean.img_ = goodsBean.getMain_img_();
                    shareBean.title_ = goodsBean.getName();
                    shareBean.content_ = goodsBean.getBrand_name_();
                    shareBean.url_ = shareUrl[0];
                    YSSDK.getService(ShareService.class).shareToWXPY(shareBean, null);
                }
            }
        });
        view.findViewById(R.id.tv_qqpy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBean shareBean = new ShareBean();
                if (ShareDialog != null) {
                    ShareDialog.dismiss();
                }
                // In image mode the image is built only after the QR bitmap exists; without it an
                // empty ShareBean still goes to shareToQQ, and a share_product outside 1 and 2
                // also sends an empty bean.
                if (share_product == 1) {
                    if (bitmapQR[0] != null) {
                        shareBean.type = ShareBean.Type.TYPE_IMAGE;
                        String imageUri = BitmapUtil.insertImage1(activity.getContentResolver(), loadBitmapFromViewBySystem(rlShareAddress), "", "", activity);
                        shareBean.img_ = imageUri;
                    }
                } else if (share_product == 2) {
                    shareBean.type = ShareBean.Type.TYPE_URL;
                    shareBean.img_ = goodsBean.getMain_img_();
                    shareBean.title_ = goodsBean.getName();
                    shareBean.content_ = goodsBean.getBrand_name_();
                    shareBean.url_ = shareUrl[0];
                }
                shareToQQ(shareBean);
            }
        });
        YSSDK.getService(DeployLightService.class).getGoodsShareUrl(goodsBean.getId_(), goodsBean.getCompany_id_(), new YRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                shareUrl[0] = s;
                // The QR bitmap is sized to ivQr's current measured width and height and kept in
                // the holder that the QQ image check reads.
                bitmapQR[0] = ZxingUtils.createQRImage(s, ivQr.getWidth(), ivQr.getHeight());
                if (bitmapQR[0] != null) {
                    ivQr.setImageBitmap(bitmapQR[0]);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
        view.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        final RadioGroup rgShareBystatus = (RadioGroup) view.findViewById(R.id.rg_share_by_status);
        // Switching tabs swaps which preview card is visible and its text colours and sets
        // share_product; the visibility check skips a tab that is already showing.
        rgShareBystatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_request_success) {
                    if (llRequestSuccess.getVisibility() != View.VISIBLE) {
                        rbRequestSuccess.setTextColor(Color.parseColor("#F8B600"));
                        rbShareAddress.setTextColor(Color.parseColor("#333333"));
                        rlShareAddress.setVisibility(View.GONE);
                        llRequestSuccess.setVisibility(View.VISIBLE);
                        tvGuige.setText("规格：" + goodsBean.getFormat_());
                        // share_product is a field, so a later share dialog starts in whatever
                        // style was selected last.
                        share_product = 2;
                    }
                } else if (checkedId == R.id.rb_share_address) {
                    if (rlShareAddress.getVisibility() != View.VISIBLE) {
                        rbShareAddress.setTextColor(Color.parseColor("#F8B600"));
                        rbRequestSuccess.setTextColor(Color.parseColor("#333333"));
                        rlShareAddress.setVisibility(View.VISIBLE);
                        llRequestSuccess.setVisibility(View.GONE);
                        share_product = 1;
                    }
                }
            }
        });
        // The share dialog is rebuilt each time and stored so the share buttons and iv_dismiss can
        // close it.
        ShareDialog = new Dialog(activity, R.style.my_dialog);
        ShareDialog.setContentView(view);
        ShareDialog.setCanceledOnTouchOutside(true);
        ShareDialog.show();
    }

    // 绘制的图片加入到贴纸视图中
    public void addStickerView(Bitmap resource, final GoodsBean pdlistBean) {
        // Each product bitmap becomes its own StickerView1, sized to fill rl_content.
        final StickerView1 stickerView = new StickerView1(activity);
        //设置初始大小
        stickerView.setBITMAP_SCALE(1.2f);
        stickerView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_tl_br_enter_anim));
        stickerView.setBitmap(resource);
        stickerView.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick(StickerView1 view) {
                // The sticker is dropped from both mViews and rl_content before the scene values
                // are touched.
                mViews.remove(stickerView);
                rl_content.removeView(stickerView);
                hideview();
                //重置场景的大小和亮度
                if (view.getScale() == 0) return;
                // Worked example: with scale_sences 1.0 and a sticker scale of 0.1, scale_sences
                // becomes 0.9, brightness becomes 0.9 × 400 − 125 = 235, and the red, green and
                // blue diagonals of sencesMatrix become 0.9.
                DeployLightBean.scale_sences -= view.getScale();
                DeployLightBean.brightness_sences = (int) (DeployLightBean.scale_sences * 400f) - 125;
                LogUtils.d("++++++++++", DeployLightBean.scale + "            " + DeployLightBean.scale_sences);
                sencesMatrix.set(new float[]{DeployLightBean.scale_sences, 0, 0, 0, 0, 0, DeployLightBean.scale_sences, 0, 0, 0, 0, 0, DeployLightBean.scale_sences, 0, 0, 0, 0, 0, 1, 0});
                iv_scenes.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));//设置彩色滤镜
            }

            @Override
            public void onEdit(StickerView1 stickerView, Boolean i) {
                // Edit focus moves to the touched sticker, and the previous one leaves edit mode
                // first.
                hideview();
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(i);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                hideview();
                // The goods bean is attached only when the detail action fires, right before the
                // dialog reads it back.
                stickerView.setPdListBean(pdlistBean);
                showProductDetailDialog(stickerView);
            }

            @Override
            public void onBrightness(StickerView1 stickerView) {
                hideview();
                showBrightnessPopwindow(stickerView, PRODUCT);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // New stickers get the current scene filter, so their colours match the background at the
        // moment they are added.
        stickerView.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));//设置初始彩色滤镜
        rl_content.addView(stickerView, lp);
        mViews.add(stickerView);
        LogUtils.d("addStickerView:  ", String.valueOf(mViews.size()));
        // Must follow addView so the new sticker becomes mCurrentView once it is on screen.
        setCurrentEdit(stickerView);
    }

    /**
     * The previous sticker's edit mode is cleared and the new one becomes current but is also left
     * out of edit mode.
     */
    private void setCurrentEdit(StickerView1 stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches run on the request code alone and do not check resultCode.
        switch (requestCode) {
            case CROP_PHOTO_REQUEST_CODE:
                // The crop output is read from a fixed path, shown in place of the placeholder
                // with the scene filter and then deleted, so each crop result is read at most once.
                Uri imageUri = Uri.parse("file:////sdcard/com.elrolor.chefcp" + "image_output" + ".jpg");
                File f = new File(imageUri.getPath());
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                    iv_default.setVisibility(View.GONE);
                    iv_scenes.setImageBitmap(bitmap);
                    iv_scenes.setColorFilter(new ColorMatrixColorFilter(sencesMatrix));
                    f.delete();
                } else {
                    Toast.makeText(this, "找不到照片", Toast.LENGTH_SHORT).show();
                }
                break;
            case TAKE_PHOTO_REQUEST_CODE:
                // A camera result passes a null Uri to cropPhoto, and an album result passes the
                // chosen Uri; a missing Uri skips the crop.
                YSSDK.getService(DeployLightService.class).cropPhoto(null, activity);
                break;

            case CHOICE_FROM_ALBUM_REQUEST_CODE:
                if (data != null && data.getData() != null) {
                    YSSDK.getService(DeployLightService.class).cropPhoto(data.getData(), activity);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO_PERMISSION_REQUEST_CODE:
                // A granted camera permission starts the camera at once, finishing the tap that
                // asked for it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    YSSDK.getService(DeployLightService.class).startCamera(activity);
                } else {
                    Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            case WRITE_SDCARD_PERMISSION_REQUEST_CODE:
                // Only a denial is acted on; a grant just lets the user tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "读写内存卡内容权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private static final int CROP_PHOTO_REQUEST_CODE = 5;

    /**
     * 保存权限被拒绝时，做相关的回调操作
     */
    @OnMPermissionDenied(100)
    public void onsavePermissionDenied() {
        // Runs when request code 100 is denied and lists which of
        // DeployLightBean.WRITE_PERMISSIONS are still missing.
        List<String> deniedPermissions = MPermission.getDeniedPermissions(this, DeployLightBean.WRITE_PERMISSIONS);
        String message = "您拒绝了权限" + MPermissionUtil.toString(deniedPermissions) + "，无法开启保存";
        ToastManager.getInstance().showToast(message);
    }


    /**
     * 保存权限授予时的回调
     */
    @OnMPermissionGranted(100)
    public void onsavePermissionGranted() {
    }

    /**
     * 保存权限被永久拒绝时做相关回调
     */
    @OnMPermissionNeverAskAgain(100)
    public void onsavePermissionDeniedAsNeverAskAgain() {


        // Splits the missing permissions into those blocked for good, which must be enabled in
        // system settings, and those that may still be asked for next time.
        List<String> deniedPermission = MPermission.getDeniedPermissionsWithoutNeverAskAgain(this, DeployLightBean.WRITE_PERMISSIONS);
        List<String> neverAskAgainPermission = MPermission.getNeverAskAgainPermissions(this, DeployLightBean.WRITE_PERMISSIONS);
        StringBuilder sb = new StringBuilder();
        sb.append("无法开启保存，请到系统设置页面开启权限");
        sb.append(MPermissionUtil.toString(neverAskAgainPermission));
        if (deniedPermission != null && !deniedPermission.isEmpty()) {
            sb.append(",下次询问请授予权限");
            sb.append(MPermissionUtil.toString(deniedPermission));
        }
        ToastManager.getInstance().showToast(sb.toString());
    }


    @Override
    public boolean isBar() {
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Several popups share the iv_close id, so every popup that exists is dismissed, open
            // or not.
            case R.id.iv_close:
                if (recentView != null) {
                    recentView.dismiss();
                }
                if (goodsView != null) {
                    goodsView.dismiss();
                }
                if (shareAndBrightnessView != null) {
                    shareAndBrightnessView.dismiss();
                }
                if (sencensView != null) {
                    sencensView.dismiss();
                }
                if (brightnessView != null) {
                    brightnessView.dismiss();
                }
                break;
            // Without the camera permission the request result continues in
            // onRequestPermissionsResult; with it the camera starts right away.
            case R.id.tv_take_photo:
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_PERMISSION_REQUEST_CODE);
                } else {
                    YSSDK.getService(DeployLightService.class).startCamera(activity);
                }
                break;
            case R.id.tv_select_photo:
                // The album needs WRITE_EXTERNAL_STORAGE; after a grant the user has to tap again,
                // since the result handler only reports denial.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_SDCARD_PERMISSION_REQUEST_CODE);
                } else {
                    YSSDK.getService(DeployLightService.class).choiceFromAlbum(activity);
                }
                break;
            case R.id.tv_sences_rooms:
                // The close icon becomes the way back from the filter list to the scene header.
                ll_tv_cose.setVisibility(View.VISIBLE);
                ll_rlview.setAdapter(listSceneAreaorStyleAdapter);
                // Setting the type first lets the filter tap handler know that positions now index
                // areas.
                listSceneAreaorStyleAdapter.setType(ListSceneAreaorStyleAdapter.type_area);
                if (listSceneAreaBeanList != null) {
                    listSceneAreaorStyleAdapter.setDatas(listSceneAreaBeanList);
                } else {
                    YSSDK.getService(DeployLightService.class).listSceneArea(new YRequestCallback<List<ListSceneAreaBean>>() {
                        @Override
                        public void onSuccess(List<ListSceneAreaBean> listSceneAreaBeen) {
                            listSceneAreaBeanList = listSceneAreaBeen;
                            // The first area, if any, is marked on the first fetch only; cached
                            // lists keep their existing marks.
                            if (listSceneAreaBeanList.size() > 0) {
                                listSceneAreaBeanList.get(0).setSelect(true);
                            }
                            listSceneAreaorStyleAdapter.setDatas(listSceneAreaBeanList);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            ToastManager.getInstance().showToast(message);
                        }

                        @Override
                        public void onException(Throwable e) {
                            ToastManager.getInstance().showToast(e.getMessage());
                        }
                    });
                }
                // The header is hidden and the filter list shown at once, before any fetch
                // returns.
                ll_sences_dialog.setVisibility(View.GONE);
                ll_recyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sences_style:
                ll_tv_cose.setVisibility(View.VISIBLE);
                ll_rlview.setAdapter(listSceneAreaorStyleAdapter);
                listSceneAreaorStyleAdapter.setType(ListSceneAreaorStyleAdapter.type_style);
                if (listSceneStyleBeanList != null) {
                    listSceneAreaorStyleAdapter.setDatas(listSceneStyleBeanList);
                } else {
                    YSSDK.getService(DeployLightService.class).listSceneStyle(new YRequestCallback<List<ListSceneAreaBean>>() {
                        @Override
                        public void onSuccess(List<ListSceneAreaBean> listSceneAreaBeen) {
                            listSceneStyleBeanList = listSceneAreaBeen;
                            if (listSceneStyleBeanList.size() > 0) {
                                listSceneStyleBeanList.get(0).setSelect(true);
                            }
                            listSceneAreaorStyleAdapter.setDatas(listSceneStyleBeanList);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            ToastManager.getInstance().showToast(message);
                        }

                        @Override
                        public void onException(Throwable e) {
                            ToastManager.getInstance().showToast(e.getMessage());
                        }
                    });
                }
                ll_sences_dialog.setVisibility(View.GONE);
                ll_recyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_tv_cose:
                // In scene mode the header comes back; otherwise, if product categories have been
                // loaded, the close icon is hidden again and ll_rlview gets the category adapter.
                if (ll_type_goodsorsenecns == 1) {
                    ll_sences_dialog.setVisibility(View.VISIBLE);
                    ll_recyclerView.setVisibility(View.GONE);
                } else if (TagListBean != null) {
                    ll_tv_cose.setVisibility(View.GONE);
                    ll_rlview.setAdapter(listAllTypeAdapter);
                    listAllTypeAdapter.setDatas(TagListBean);
                } else {
                    ll_sences_dialog.setVisibility(View.VISIBLE);
                    ll_recyclerView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_wxpy:
                if (shareAndBrightnessView != null) {
                    shareAndBrightnessView.dismiss();
                }
                // A snapshot of rl_content is inserted through BitmapUtil.insertImage1 and sent as
                // an image share.
                YSSDK.getService(ShareService.class).shareToWX(getShareBean(), null);
                break;
            case R.id.tv_wx:
                if (shareAndBrightnessView != null) {
                    shareAndBrightnessView.dismiss();
                }
                // The snapshot is stored by the service, which returns a URI string; an empty
                // result closes the loading dialog and ends the tap.
                String url = YSSDK.getService(DeployLightService.class).generateBitmap1(rl_content, activity);
                if (TextUtil.isEmpty(url)) {
                    LoadingDialog.dismissDialog();
                    return;
                }
                // The URI is turned into a file path, and only a non-empty path is uploaded.
                String path = ImageUtil.getRealFilePath(this, Uri.parse(url));
                if (TextUtil.isNotEmpty(path)) {
                    ArrayList<UploadFileBean> list = new ArrayList<>();
                    List<String> imgpath = new ArrayList<>();
                    imgpath.add(path);
                    list.addAll(UploadFileBean.create(imgpath));
                    // On success the returned string is drawn as a 250 × 250 QR code in a dialog;
                    // failures and exceptions close the loading dialog and show their message.
                    YSSDK.getService(UserInfoService.class).updataGetUploadToken(list, new YRequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if (s != null) {
                                LoadingDialog.dismissDialog();
                                View view = LayoutInflater.from(activity).inflate(R.layout.view_show_qrcode, null);
                                ImageView qrContent = (ImageView) view.findViewById(R.id.iv_image_content);
                                ThrottleButton save = (ThrottleButton) view.findViewById(R.id.tv_save);
                                // The save button's listener does nothing.
                                save.setOnThrottleClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }
                                );
                                Bitmap bitmap = ZxingUtils.createQRImage(s, 250, 250);
                                qrContent.setImageBitmap(bitmap);
                                YunBaseDialog yunBaseDialog = BaseDialogManager.getInstance().getBuilder(activity).setView(view).create();
                                yunBaseDialog.setCanceledOnTouchOutside(true);
                                yunBaseDialog.show();
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            LoadingDialog.dismissDialog();
                            ToastManager.getInstance().showToast(message);
                        }

                        @Override
                        public void onException(Throwable e) {
                            LoadingDialog.dismissDialog();
                            ToastManager.getInstance().showToast("网络异常，请稍后再试");
                        }
                    });
                }

                break;
            case R.id.tv_qqpy:
                if (shareAndBrightnessView != null) {
                    shareAndBrightnessView.dismiss();
                }
                shareToQQ(getShareBean());
                break;
            case R.id.iv_scenes:
                // A visible back button means the controls are showing, so the tap hides them;
                // otherwise back, share and menu buttons return.
                if (iv_back.getVisibility() == View.VISIBLE) {
                    hideview();
                } else {
                    iv_back.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.VISIBLE);
                    iv_with_light_menu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_share:
                showSharePopwindow(SHARE);
                break;
            case R.id.iv_with_light_menu:
                if (ll_with_light_menu.getVisibility() == View.VISIBLE) {
                    ll_with_light_menu.setVisibility(View.GONE);
                } else {
                    // Both branches hide ll_recent, so the recent entry stays hidden whether or
                    // not the user is logged in.
                    if (YSSDK.getService(OAuthService.class).isLogin()) {
                        findViewById(R.id.ll_recent).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_recent).setVisibility(View.GONE);
                    }
                    ll_with_light_menu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_Scenes:
                ll_with_light_menu.setVisibility(View.GONE);
                showSencensPopWindow();
                break;
            case R.id.ll_product:
                // Cached categories are reused; otherwise they are fetched while the popup opens
                // straight away.
                if (TagListBean != null) {
                    listAllTypeAdapter.setDatas(TagListBean);
                } else {
                    YSSDK.getService(DeployLightService.class).listAllType(new YRequestCallback<List<ListAllTypeBean>>() {
                        @Override
                        public void onSuccess(List<ListAllTypeBean> listAllTypeBeen) {
                            TagListBean = listAllTypeBeen;
                            ListAllTypeBean listAllTypeBean;
                            // Every non-empty group whose name lacks 品牌 gets a synthetic first
                            // child with id 0 named 全部 plus the group name, so a group X with 3
                            // tags ends up with 4, 全部X first.
                            for (ListAllTypeBean typeGroup : TagListBean) {
                                if (typeGroup.getTagList() != null && typeGroup.getTagList().size() > 0) {
                                    if (!typeGroup.getName_().contains("品牌")) {
                                        listAllTypeBean = new ListAllTypeBean(0, "全部" + typeGroup.getName_());
                                        typeGroup.getTagList().add(0, listAllTypeBean);
                                    }
                                }
                            }
                            listAllTypeAdapter.setDatas(TagListBean);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            ToastManager.getInstance().showToast(message);
                        }

                        @Override
                        public void onException(Throwable e) {
                            ToastManager.getInstance().showToast(e.getMessage());
                        }
                    });
                }
                hideview();
                showGoodsPopWindow();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_recent:
                ll_with_light_menu.setVisibility(View.GONE);
                showRecentView();
                break;
            case R.id.ll_brightness:
                hideview();
                showBrightnessPopwindow(null, SENCES);
                break;
            // The controls are hidden before capture so they do not end up in the saved image.
            case R.id.ll_save:
                hideview();
                RxPermissions rxPermissions = new RxPermissions(this);
                // RxPermissions emits one Boolean for the whole request, true only if both
                // permissions are granted.
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    LoadingDialog.Build(DeployLightActivity.this).setContent("正在保存").show();
                                    // Drawing rl_content must happen on the UI thread, so the
                                    // capture is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            generateBitmap(rl_content);
                                        }
                                    });
                                } else {
                                    ToastManager.getInstance().showToast("权限被拒绝");
                                }
                            }
                        });
                break;
            case R.id.iv_dismiss:
                if (ProductDetailDialog != null) {
                    ProductDetailDialog.dismiss();
                }
                if (ShareDialog != null) {
                    ShareDialog.dismiss();
                }
                break;
        }
    }

    /**
     * An ARGB_8888 bitmap uses 4 bytes per pixel, so a 1080 × 1920 layout needs 8,294,400 bytes;
     * if that allocation runs out of memory, the loop forces collection and finalization and tries
     * again until it succeeds.
     */
    public void generateBitmap(RelativeLayout layout) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(layout.getWidth(),
                    layout.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            while (bitmap == null) {
                System.gc();
                System.runFinalization();
                bitmap = Bitmap.createBitmap(layout.getWidth(),
                        layout.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // Drawing the whole layout captures the scene and every sticker exactly as displayed.
        layout.draw(canvas);
        savebitmap(bitmap);
    }

    public void savebitmap(Bitmap bitmap) {
        // Nothing is saved unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "com.elrolor.chefcp");    //创建保存用户图片的文件夹
            File file_photo = new File(path, "Icon");
            if (!file_photo.exists()) {
                if (!file_photo.mkdirs()) {
                    Log.d(TAG, "in setPicToView->文件夹创建失败");
                } else {
                    Log.d(TAG, "in setPicToView->文件夹创建成功");
                }
            }
            // The time in milliseconds in the name keeps repeated saves from overwriting each
            // other.
            String fileName = "onepay_" + System.currentTimeMillis() + ".jpg";
            /*将图像文件保存到SDcard卡中*/
            File file = new File(file_photo, fileName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // JPEG quality 100 keeps the most detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                //将文件插入系统图库
                MediaStore.Images.Media.insertImage(this.getContentResolver(),
                        bitmap, file.getAbsolutePath(), null);
                //通知图库更新
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan broadcast makes the new file appear in the gallery without waiting for
                // a system rescan.
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                this.sendBroadcast(intent);
                LoadingDialog.dismissDialog();
                ToastManager.getInstance().showToast("保存到系统相册");
            } catch (Exception e) {
                LoadingDialog.dismissDialog();
                ToastManager.getInstance().showToast("保存失败");
                e.printStackTrace();
            } finally {
                //文件保存后如果bitmap不再利用则回收
                LoadingDialog.dismissDialog();
                // Recycling waits for finally, after MediaStore has read the bitmap, since a
                // recycled bitmap can no longer be drawn or compressed.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                // The stream is closed on every outcome; after a save it is already closed.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * @param view
     * @return bitmap 绘制完成的view
     */
    public static Bitmap loadBitmapFromViewBySystem(RelativeLayout view) {
        // The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private ShareBean getShareBean() {
        ShareBean shareBean = new ShareBean();
        shareBean.type = ShareBean.Type.TYPE_IMAGE;
        // The snapshot is inserted through BitmapUtil.insertImage1, and the string it returns
        // becomes the image to share.
        String imageUri = BitmapUtil.insertImage1(activity.getContentResolver(), loadBitmapFromViewBySystem(rl_content), "", "", activity);
        shareBean.img_ = imageUri;
        return shareBean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs how many children rl_content holds, the scene plus its stickers.
        LogUtils.d("onResume", String.valueOf(rl_content.getChildCount()));
    }

    /**
     * The page last asked for, by any paged list; each refresh resets it to 1 and a load-more
     * sets it to the page after the one that list loaded last.
     */
    private int currentPage = 1;
    public static int SENCES = 1;
    public static int PRODUCT = 2;
    public static int SHARE = 3;
    public static int RECENT = 4;
    private int type_goods = 1;
    private int type_sencens = 2;
    /**
     * Read by the share dialog's buttons and changed by its radio group; as a field it keeps the
     * last choice across dialogs.
     */
    private int share_product = 1;//默认分享样式1,产品图分享；2：官网分享；
    /**
     * Both remembered indices start at 0, the first area and style, until the filter tap handler
     * updates them.
     */
    private int position_area;//房间列表上一次选中的地址
    private int position_style;//风格列表上一次选择的样式

    /**
     * 最近使用的场景
     * type：加载样式，1：刷新；2：加载更多
     */
    public void searchRecentlyUseScene(final int type, final int page, final SuperRecyclerView recyclerView, final TextView tv_null) {
        // Works like listScene but checks the page list for null and fills the recent popup's own
        // list and label passed in by the caller.
        YSSDK.getService(DeployLightService.class).searchRecentlyUseScene(page, new YRequestCallback<PageDataBean<ListSceneBean>>() {
            @Override
            public void onSuccess(PageDataBean<ListSceneBean> listSceneBeenPageDataBean) {
                if (type == TYPE_PULL_REFRESH) {
                    RecentlyUseSceneList = listSceneBeenPageDataBean.getPdList();
                    if (RecentlyUseSceneList != null && RecentlyUseSceneList.size() > 0) {
                        tv_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_null.setVisibility(View.VISIBLE);
                        tv_null.setText("暂无场景");
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    RecentlyUseSceneList.addAll(listSceneBeenPageDataBean.getPdList());
                }
                listRecentSceneAdapter.setDatas(RecentlyUseSceneList);
                if (listRecentSceneAdapter.getDatas().size() < listSceneBeenPageDataBean.getTotalResult()) {
                    recyclerView.setupMoreListener(new OnMoreListener() {
                        @Override
                        public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                            currentPage = page + 1;
                            // The listener keeps the same list and label, so appended pages go to
                            // the recent popup.
                            searchRecentlyUseScene(TYPE_PULL_MORE, currentPage, recyclerView, tv_null);
                        }
                    }, 1);
                } else {
                    recyclerView.removeMoreListener();
                    recyclerView.hideMoreProgress();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
    }

    /**
     * 最近使用的产品
     * type：加载样式，1：刷新；2：加载更多
     */
    public void searchRecentlyUseGoodsList(final int type, final int page, final SuperRecyclerView recyclerView, final TextView tv_null) {
        // Mirrors searchRecentlyUseScene for products, filling searchRecentGoodsListAdapter.
        YSSDK.getService(DeployLightService.class).searchRecentlyUseGoodsList(page, new YRequestCallback<GoodsPageDataBean>() {
            @Override
            public void onSuccess(GoodsPageDataBean goodsPageDataBeanPageDataBean) {
                if (type == TYPE_PULL_REFRESH) {
                    searchRecentlyUseGoodsList = goodsPageDataBeanPageDataBean.getPdList();
                    if (searchRecentlyUseGoodsList != null && searchRecentlyUseGoodsList.size() > 0) {
                        tv_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tv_null.setVisibility(View.VISIBLE);
                        tv_null.setText("暂无产品");
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    // Pages are appended to the list kept from the last refresh, so a load-more
                    // assumes a refresh has already filled it.
                    searchRecentlyUseGoodsList.addAll(goodsPageDataBeanPageDataBean.getPdList());
                }
                searchRecentGoodsListAdapter.setDatas(searchRecentlyUseGoodsList);
                if (searchRecentGoodsListAdapter.getDatas().size() < goodsPageDataBeanPageDataBean.getTotalResult()) {
                    recyclerView.setupMoreListener(new OnMoreListener() {
                        @Override
                        public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                            currentPage = page + 1;
                            searchRecentlyUseGoodsList(TYPE_PULL_MORE, currentPage, recyclerView, tv_null);
                        }
                    }, 1);
                } else {
                    recyclerView.hideMoreProgress();
                    recyclerView.removeMoreListener();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastManager.getInstance().showToast(message);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast(e.getMessage());
            }
        });
    }
}
