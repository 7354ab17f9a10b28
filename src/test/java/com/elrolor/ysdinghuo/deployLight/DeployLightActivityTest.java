/*
 * Drives the lighting composer, which is opened from the web app's JavaScript bridge with one
 * product, against the stub server. It checks the guide, the scene and product panels and their
 * filters, album and camera crops, sticker gestures and handles, the brightness sliders, and
 * sharing and saving the picture. open builds the web page, calls its bridge, starts the composer
 * from the intent the page fires and waits until the product's sticker is laid out. Pictures load
 * on Glide's own threads, so waitFor repeatedly advances the main looper and sleeps in real time
 * until a condition holds, failing after ten seconds. Sticker handles are reached through corners,
 * which maps the picture's corners through the sticker's image matrix into view coordinates.
 */
package com.elrolor.ysdinghuo.deployLight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.DeployLightBean;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView1;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.YSApplication;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeployLightActivityTest {

    /**
     * Started in setUp, and edited by tests before open so that the composer loads different data.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        // WeChat is registered with the app's own id, so that the share buttons get as far as
        // checking whether the client is installed.
        YSSDK.initWeChat(RuntimeEnvironment.getApplication().getString(R.string.wx_id));
        YSApplication.isFirstIn = false;
        // These static values carry the scene scale and brightness across activities. Resetting
        // them gives each test the starting values it asserts, for example 275 as the first slider
        // position.
        DeployLightBean.scale_sences = 1f;
        DeployLightBean.brightness_sences = 275;
    }

    /** The goods the page hands over, as the server has it. */
    private String goods(int id) {
        // Deep-copies the server row so that the absolute image URL is not written back into the
        // table, then turns the stored relative image path into a full URL on the stub server.
        JsonObject goods = StubServer.find(server.table("deploy_goods"), "id_", String.valueOf(id)).deepCopy();
        goods.addProperty("product_img_", StubServer.url() + goods.get("product_img_").getAsString());
        return goods.toString();
    }

    /** The web app's page calls distributing(goods): the composer opens with it. */
    private DeployLightActivity open() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity web = Robolectric.buildActivity(WebNoTitleActivity.class, page).setup().get();
        ((JSMethod) shadowOf(web.getWebView()).getJavascriptInterface("ysDingHuo")).distributing(goods(101));
        DeployLightActivity screen = Robolectric.buildActivity(DeployLightActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        final RelativeLayout content = screen.findViewById(R.id.rl_content);
        // The composer is ready once rl_content has a third child, the product's sticker, and it
        // has a width. That only happens after its picture has arrived and been laid out.
        waitFor(() -> content.getChildCount() == 3 && content.getChildAt(2).getWidth() > 0);
        return screen;
    }

    /** Lets the main thread run until the condition holds (pictures come from the server on Glide's threads). */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is real time: ten seconds measured by the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the fake main-looper clock by 20 ms and then sleeps 10 ms in real
            // time, which gives Glide's threads a chance to post their results to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A tap on the list's row, once the list has laid it out. */
    private static void tap(RecyclerView list, int position) {
        // A row only gets a view holder once the list has laid it out, which may need several
        // looper rounds after a data change.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails straight away if the latest popup has already been dismissed, so a stale panel is
        // never read.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void opensWithTheGoodsAsStickerShowsGuideOnceAndTogglesControlsAndMenu() {
        DeployLightActivity screen = open();
        RelativeLayout content = screen.findViewById(R.id.rl_content);
        assertTrue(content.getChildAt(2) instanceof StickerView1);
        // The sticker already holds the product's picture, which open waited for.
        assertNotNull(((StickerView1) content.getChildAt(2)).getDrawable());

        View guide = screen.findViewById(R.id.rl_guide);
        // The guide shows on the first composer of the run and hides on a tap. A second composer
        // built later in the same test opens without it.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        View back = screen.findViewById(R.id.iv_back);
        // Tapping the scene picture hides the top controls, and tapping it again brings them back.
        screen.findViewById(R.id.iv_scenes).performClick();
        assertEquals(View.GONE, back.getVisibility());
        screen.findViewById(R.id.iv_scenes).performClick();
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_share).getVisibility());

        View menu = screen.findViewById(R.id.ll_with_light_menu);
        screen.findViewById(R.id.iv_with_light_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        screen.findViewById(R.id.iv_with_light_menu).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        DeployLightActivity again = Robolectric.buildActivity(DeployLightActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_guide).getVisibility());
    }

    @Test
    public void scenesPageFilterByRoomAndStyleAndBecomeTheBackground() {
        // Points scene 5 at an image path the server does not hold.
        StubServer.find(server.table("deploy_scenes"), "id_", "5").addProperty("main_img_", "/deploylight/none.png");
        DeployLightActivity screen = open();
        screen.findViewById(R.id.ll_Scenes).performClick();
        View panel = popup();
        SuperRecyclerView scenes = panel.findViewById(R.id.rlv_sencens);
        // Both panels load 10 rows per page. Scrolling to row 9 loads the next page, bringing each
        // list to 12.
        assertEquals(10, scenes.getAdapter().getItemCount());
        panel.findViewById(R.id.iv_close).performClick();
        // The product panel is opened and closed between scene actions, which checks that the
        // scene panel keeps its list when it is opened again.
        screen.findViewById(R.id.ll_product).performClick();
        SuperRecyclerView goods = popup().findViewById(R.id.rlv_sencens);
        goods.getRecyclerView().scrollToPosition(9);
        waitFor(() -> goods.getAdapter().getItemCount() == 12);
        popup().findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_Scenes).performClick();
        scenes.getRecyclerView().scrollToPosition(9);
        waitFor(() -> scenes.getAdapter().getItemCount() == 12);

        // The room tab fills the shared filter strip, and its second entry leaves 4 scenes.
        panel.findViewById(R.id.tv_sences_rooms).performClick();
        RecyclerView strip = panel.findViewById(R.id.ll_rlview);
        tap(strip, 1);
        assertEquals(4, scenes.getAdapter().getItemCount());

        tap(scenes.getRecyclerView(), 0);
        // Picking a scene hides the default placeholder and puts the scene picture behind the
        // stickers.
        waitFor(() -> screen.findViewById(R.id.iv_default).getVisibility() == View.GONE);
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_scenes)).getDrawable());
        tap(scenes.getRecyclerView(), 1);
        // Picking another scene shows a loading dialog. The test only waits until the latest
        // dialog has closed again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        panel.findViewById(R.id.tv_sences_style).performClick();
        // Switching to the style tab reuses the same strip. Its second entry leaves 1 scene, and
        // the third room entry leaves none, which shows the empty-state text.
        tap(strip, 1);
        assertEquals(1, scenes.getAdapter().getItemCount());
        panel.findViewById(R.id.tv_sences_rooms).performClick();
        tap(strip, 2);
        TextView empty = panel.findViewById(R.id.tv_null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无场景", empty.getText().toString());

        panel.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_product).performClick();
        popup().findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_Scenes).performClick();
        // After the panel is closed and opened again, the second room entry brings the list back
        // and hides the empty-state text.
        tap(strip, 1);
        assertEquals(View.VISIBLE, scenes.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        panel.findViewById(R.id.ll_tv_cose).performClick();
        // The panel's own close row keeps the scene dialog layout visible, which the last check
        // confirms.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_sences_dialog).getVisibility());
    }

    @Test
    public void albumAndCameraPicturesGoThroughTheSystemCrop() {
        DeployLightActivity screen = open();
        // Both permissions are granted up front, so the album and camera buttons start their
        // activities directly instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.ll_Scenes).performClick();
        View panel = popup();

        panel.findViewById(R.id.tv_select_photo).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked album picture goes straight on to the system crop activity with the same URI.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        int w = screen.getResources().getDisplayMetrics().widthPixels, h = screen.getResources().getDisplayMetrics().heightPixels;
        // The crop asks for the screen's exact width and height as both the aspect ratio and the
        // output size.
        assertEquals(List.of(w, h, w, h), List.of(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", 0), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)));

        panel.findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A camera shot goes to the crop using the URI that was passed as the camera's output
        // target.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // A crop result with no data ends in the "not found" toast rather than a new scene.
        assertEquals("找不到照片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productsFilterByTagBrandAndKeywordAndAddAtMostTenStickers() {
        DeployLightActivity screen = open();
        screen.findViewById(R.id.ll_product).performClick();
        View panel = popup();
        SuperRecyclerView goods = panel.findViewById(R.id.rlv_sencens);
        RecyclerView strip = panel.findViewById(R.id.ll_rlview);
        assertEquals(10, goods.getAdapter().getItemCount());
        goods.getRecyclerView().scrollToPosition(9);
        waitFor(() -> goods.getAdapter().getItemCount() == 12);

        // The product strip is a set of tags. Tapping entry 1 twice leaves 4 products, and then
        // entries 2 and 1 together leave 2.
        tap(strip, 1);
        tap(strip, 1);
        assertEquals(4, goods.getAdapter().getItemCount());
        tap(strip, 2);
        tap(strip, 1);
        assertEquals(2, goods.getAdapter().getItemCount());

        ((EditText) panel.findViewById(R.id.edt_search)).setText("台灯");
        panel.findViewById(R.id.tv_search).performClick();
        // The keyword search also gives 4 products.
        assertEquals(4, goods.getAdapter().getItemCount());
        RelativeLayout content = screen.findViewById(R.id.rl_content);
        tap(goods.getRecyclerView(), 0);
        // Tapping a product adds a sticker, taking the content from 3 children to 4.
        waitFor(() -> content.getChildCount() == 4);
        for (int i = 0; i < 8; i++) {
            // Adds 8 stickers directly, skipping the picture download. The content then holds its
            // 2 base children and 10 stickers, 12 children in all.
            screen.addStickerView(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new GoodsBean());
        }
        tap(goods.getRecyclerView(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        // At 10 stickers a further product tap is refused with a toast, and the child count stays
        // at 12.
        assertEquals("最多添加10个", ShadowToast.getTextOfLatestToast());
        assertEquals(12, content.getChildCount());

        panel.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_Scenes).performClick();
        screen.findViewById(R.id.ll_product).performClick();
        ((EditText) panel.findViewById(R.id.edt_search)).setText("壁灯");
        panel.findViewById(R.id.tv_search).performClick();
        assertEquals("暂无产品", ((TextView) panel.findViewById(R.id.tv_null)).getText().toString());
    }

    @Test
    public void anEmptyRoomListAndAGroupWithoutTagsLeaveTheFiltersWorking() {
        // Moving every room to another company leaves the room tab with no entries.
        server.table("deploy_scene_areas").forEach(a -> a.getAsJsonObject().addProperty("company_id_", 2));
        JsonObject bare = new JsonObject();
        bare.addProperty("id_", 4);
        bare.addProperty("name_", "风格");
        bare.addProperty("company_id_", 1);
        // Adds a tag group that has no tags. Its presence must not stop the style and product
        // filters from working.
        server.table("deploy_tag_groups").add(bare);
        DeployLightActivity screen = open();
        screen.findViewById(R.id.ll_Scenes).performClick();
        View panel = popup();
        RecyclerView strip = panel.findViewById(R.id.ll_rlview);
        panel.findViewById(R.id.tv_sences_style).performClick();
        panel.findViewById(R.id.tv_sences_rooms).performClick();
        // The strip stays empty on the room tab even after switching back and forth between the
        // tabs.
        assertEquals(0, strip.getAdapter().getItemCount());
        panel.findViewById(R.id.tv_sences_style).performClick();
        tap(strip, 1);
        assertEquals(3, ((SuperRecyclerView) panel.findViewById(R.id.rlv_sencens)).getAdapter().getItemCount());

        panel.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_product).performClick();
        View goods = popup();
        tap(goods.findViewById(R.id.ll_rlview), 0);
        tap(goods.findViewById(R.id.ll_rlview), 1);
        // On the product panel, tapping strip entries 0 and 1 in turn leaves 6 products.
        assertEquals(6, ((SuperRecyclerView) goods.findViewById(R.id.rlv_sencens)).getAdapter().getItemCount());
    }

    @Test
    public void aFormatHasEnoughStockUpToItsLastUnit() {
        // A product with one format, id 1001, with 10 units in stock.
        GoodsBean goods = new Gson().fromJson("{\"productList\": [{\"id_\": 1001, \"enable_stock_\": 10}]}", GoodsBean.class);
        // Stock is enough up to and including the full 10 units. One unit more is refused.
        assertTrue(goods.haveEnoughStock(1001, 10d));
        assertTrue(goods.haveEnoughStock(1001, 9d));
        assertFalse(goods.haveEnoughStock(1001, 11d));
    }

    /** The sticker's picture corners on screen: top left, top right, bottom left, bottom right. */
    private static float[] corners(StickerView1 sticker) {
        int w = sticker.getDrawable().getIntrinsicWidth();
        int h = sticker.getDrawable().getIntrinsicHeight();
        // The intrinsic picture corners in drawable coordinates, in the order listed in the doc
        // comment. They are mapped in place into the view's coordinate space.
        float[] points = {0, 0, w, 0, 0, h, w, h};
        sticker.getImageMatrix().mapPoints(points);
        return points;
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event uses the same zero times and a single pointer, which is enough for the
        // sticker's one-finger handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void press(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void stickerMovesScalesAndTurnsAndItsHandlesShowDetailsAndDelete() {
        DeployLightActivity screen = open();
        RelativeLayout content = screen.findViewById(R.id.rl_content);
        StickerView1 sticker = (StickerView1) content.getChildAt(2);
        float[] c = corners(sticker);
        // The midpoint of the top-left and bottom-right corners is the picture's centre. The
        // target is that centre moved by (20, 10), and the drag starts at the old centre.
        float cx = (c[0] + c[6]) / 2 + 20;
        float cy = (c[1] + c[7]) / 2 + 10;
        touch(sticker, MotionEvent.ACTION_DOWN, cx - 20, cy - 10);
        touch(sticker, MotionEvent.ACTION_MOVE, cx, cy);
        touch(sticker, MotionEvent.ACTION_UP, cx, cy);
        c = corners(sticker);
        // After the drag the centre should follow the finger to the target, within half a pixel.
        assertEquals(cx, (c[0] + c[6]) / 2, 0.5f);

        // Let (dx, dy) be the vector from the centre to the bottom-right corner. The target is the
        // centre plus 2 × (−dy, dx): the same corner turned a quarter turn clockwise on screen and
        // twice as far away. Dragging that corner handle there must rotate and scale the picture
        // so the corner lands under the finger.
        float tx = cx - 2 * (c[7] - cy);
        float ty = cy + 2 * (c[6] - cx);
        touch(sticker, MotionEvent.ACTION_DOWN, c[6], c[7]);
        touch(sticker, MotionEvent.ACTION_MOVE, tx, ty);
        touch(sticker, MotionEvent.ACTION_UP, tx, ty);
        c = corners(sticker);
        assertEquals(tx, c[6], 0.5f);
        assertEquals(ty, c[7], 0.5f);

        // The top-right handle opens the product details dialog, whose list holds 2 rows.
        press(sticker, c[2], c[3]);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("水晶吊灯1号", ((TextView) details.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals(2, ((SuperRecyclerView) details.findViewById(R.id.ll_rlview)).getAdapter().getItemCount());
        details.findViewById(R.id.tv_look_more).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebNoTitleActivity.class.getName(), page.getComponent().getClassName());
        // "Look more" opens the web product page for company 1 and product 101.
        assertEquals(UrlConstants.WebURLBuyer + "/GoodsDetail?companyId=1&id=101", page.getStringExtra("url"));
        details.findViewById(R.id.iv_dismiss).performClick();

        // The bottom-left handle opens a brightness popup. Moving its slider to 400 changes the
        // shared scale to 1.1.
        press(sticker, c[4], c[5]);
        ((SeekBar) popup().findViewById(R.id.sb_brightness)).setProgress(400);
        assertEquals(1.1f, DeployLightBean.scale_sences, 0.001f);
        // The top-left handle deletes the sticker, which leaves the 2 base children and sets the
        // shared scale back to 1.
        press(sticker, c[0], c[1]);
        assertEquals(2, content.getChildCount());
        assertEquals(1f, DeployLightBean.scale_sences, 0.001f);
    }

    private static float gain(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        // Element 0 of a ColorMatrix is the red channel's scale, which is read here as the
        // brightness gain the view applies.
        return matrix.getArray()[0];
    }

    /** Moves the slider and lets go of it. */
    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // The change is only applied when the finger lifts, so stopping the touch is called by
        // hand after moving the slider.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void sceneAndStickerSlidersChangeTheirColoursAndAreRemembered() {
        DeployLightActivity screen = open();
        ImageView scene = screen.findViewById(R.id.iv_scenes);
        screen.findViewById(R.id.ll_brightness).performClick();
        SeekBar bar = popup().findViewById(R.id.sb_brightness);
        // The scene slider starts at the value set in setUp. Moving it to 375 gives the scene a
        // gain of 1.25, and the value is kept the next time the popup opens.
        assertEquals(275, bar.getProgress());
        slide(bar, 375);
        assertEquals(1.25f, gain(scene), 0.001f);
        popup().findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.ll_brightness).performClick();
        assertEquals(375, ((SeekBar) popup().findViewById(R.id.sb_brightness)).getProgress());

        StickerView1 sticker = (StickerView1) ((RelativeLayout) screen.findViewById(R.id.rl_content)).getChildAt(2);
        float[] c = corners(sticker);
        // The first press selects the sticker, and the press on the bottom-left handle then opens
        // that sticker's own slider, which starts at 0.
        press(sticker, (c[0] + c[6]) / 2, (c[1] + c[7]) / 2);
        press(sticker, c[4], c[5]);
        bar = popup().findViewById(R.id.sb_brightness);
        assertEquals(0, bar.getProgress());
        slide(bar, 300);
        assertEquals(1f, gain(sticker), 0.001f);
        // A sticker slider at 300 gives that sticker a gain of 1 and raises the scene's gain to
        // 1.325. Reopening the sticker's popup shows 300 again.
        assertEquals(1.325f, gain(scene), 0.001f);
        press(sticker, c[4], c[5]);
        assertEquals(300, ((SeekBar) popup().findViewById(R.id.sb_brightness)).getProgress());
    }

    @Test
    public void productShareShowsItsQrCodeAndSaysWhenWeChatOrQqIsMissing() {
        DeployLightActivity screen = open();
        StickerView1 sticker = (StickerView1) ((RelativeLayout) screen.findViewById(R.id.rl_content)).getChildAt(2);
        float[] c = corners(sticker);
        // The sticker is first selected by a press on its centre, and the top-right handle then
        // opens the details dialog, whose share button opens the share dialog.
        press(sticker, (c[0] + c[6]) / 2, (c[1] + c[7]) / 2);
        press(sticker, c[2], c[3]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_goods).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) share.findViewById(R.id.iv_)).getDrawable());

        View card = share.findViewById(R.id.rl_share_address);
        // Sharing renders the card to a picture, so the test waits until the card has been laid
        // out.
        waitFor(() -> card.getWidth() > 0);
        share.findViewById(R.id.tv_wxpy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No WeChat client is installed on the test device, so the share stops with this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        ((RadioButton) share.findViewById(R.id.rb_request_success)).setChecked(true);
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_request_success).getVisibility());
        assertEquals("规格：12W", ((TextView) share.findViewById(R.id.tv_guige)).getText().toString());
        share.findViewById(R.id.tv_qqpy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compositionIsSharedUploadedAsQrCodeAndSavedOnceAllowed() throws Exception {
        DeployLightActivity screen = open();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_share).performClick();
        View panel = popup();
        panel.findViewById(R.id.tv_wxpy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.tv_qqpy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        panel.findViewById(R.id.tv_wx).performClick();
        // The moment-style share uploads the composition once, adding one row on the server, and
        // then shows a dialog with the resulting picture.
        assertEquals(1, server.table("deploy_uploads").size());
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image_content)).getDrawable());

        // Write access is withdrawn before saving, so the save first asks for both storage
        // permissions.
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_scenes).performClick();
        screen.findViewById(R.id.iv_with_light_menu).performClick();
        screen.findViewById(R.id.ll_save).performClick();
        // The permission request arrives as an activity for result, with the permission names as
        // an extra. Answering it with both denied yields the "permission denied" toast.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(asked, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());

        app.grantPermissions(asked);
        // With both permissions granted and storage marked as mounted, saving writes exactly one
        // file into that folder of external storage and reports it with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.ll_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存到系统相册", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "com.elrolor.chefcp/Icon");
        assertEquals(1, saved.list().length);
    }
}
