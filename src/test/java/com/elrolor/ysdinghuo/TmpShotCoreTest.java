package com.elrolor.ysdinghuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elrolor.testsupport.Backend;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.home.PrivacyWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotCoreTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/core-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        Backend.start();
        Activity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot(a.getWindow().getDecorView(), "start");
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog");
        Activity p = Robolectric.buildActivity(PrivacyWebActivity.class, new Intent().putExtra("url", "http://x/")).setup().get();
        shot(p.getWindow().getDecorView(), "privacy");
        Activity h = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        shot(h.getWindow().getDecorView(), "home");
    }
}
