package com.elrolor.ysdinghuo.deployLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.DeployLightBean;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView1;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.YSApplication;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeployLightActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        YSApplication.isFirstIn = false;
        DeployLightBean.scale_sences = 1f;
        DeployLightBean.brightness_sences = 275;
    }

    /** The goods the page hands over, as the server has it. */
    private String goods(int id) {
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
        waitFor(() -> content.getChildCount() == 3);
        return screen;
    }

    /** Lets the main thread run until the condition holds (pictures come from the server on Glide's threads). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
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
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void opensWithTheGoodsAsStickerShowsGuideOnceAndTogglesControlsAndMenu() {
        DeployLightActivity screen = open();
        RelativeLayout content = screen.findViewById(R.id.rl_content);
        assertTrue(content.getChildAt(2) instanceof StickerView1);
        assertNotNull(((StickerView1) content.getChildAt(2)).getDrawable());

        View guide = screen.findViewById(R.id.rl_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        View back = screen.findViewById(R.id.iv_back);
        screen.findViewById(R.id.iv_scenes).performClick();
        assertEquals(View.GONE, back.getVisibility());
        screen.findViewById(R.id.iv_scenes).performClick();
        assertEquals(View.VISIBLE, back.getVisibility());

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
        DeployLightActivity screen = open();
        screen.findViewById(R.id.ll_Scenes).performClick();
        View panel = popup();
        SuperRecyclerView scenes = panel.findViewById(R.id.rlv_sencens);
        assertEquals(10, scenes.getAdapter().getItemCount());
        scenes.getRecyclerView().scrollToPosition(9);
        waitFor(() -> scenes.getAdapter().getItemCount() == 12);

        panel.findViewById(R.id.tv_sences_rooms).performClick();
        RecyclerView strip = panel.findViewById(R.id.ll_rlview);
        tap(strip, 1);
        assertEquals(4, scenes.getAdapter().getItemCount());

        tap(scenes.getRecyclerView(), 0);
        waitFor(() -> screen.findViewById(R.id.iv_default).getVisibility() == View.GONE);
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_scenes)).getDrawable());

        panel.findViewById(R.id.tv_sences_style).performClick();
        tap(strip, 1);
        panel.findViewById(R.id.tv_sences_rooms).performClick();
        tap(strip, 2);
        TextView empty = panel.findViewById(R.id.tv_null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无场景", empty.getText().toString());
    }
}
