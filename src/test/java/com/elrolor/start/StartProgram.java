package com.elrolor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolor.testsupport.Views;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The program's start (README): launches StartActivity from the launcher intent under Robolectric, with the backend
 * stand-in running, and follows the screens a user reaches: the first-run agreement, the login page, and after a
 * manager logs in, the manager web app and (native home build) HomePageActivity. Prints each screen and saves a PNG
 * of it in target/screens/ (where Robolectric's native graphics runtime exists: pom profile native-graphics). Run: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartProgram {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        StubServer server = Backend.start();
        // the seed data's orders are dated around this day: the dashboard's periods then hold figures
        server.advanceClock(LocalDateTime.of(2025, 6, 18, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                - server.now());
        Application app = RuntimeEnvironment.getApplication();

        Activity start = launch(app);
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("agreement dialog", agreement.getWindow().getDecorView());
        Views.find(agreement.getWindow().getDecorView(), "同意").performClick();
        follow(start);

        System.out.println("== a manager logs in (the login page's part) and the app is launched again");
        YSSDK.getService(OAuthService.class).login("13800000001", "123456", null);
        follow(launch(app));

        System.out.println("== the native home build (UrlConstants.isManagerH5 = false), launched again");
        UrlConstants.isManagerH5 = false;
        follow(launch(app));
    }

    private Activity launch(Application app) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Lets the launch screen's timer run, then opens each screen it starts, in turn. */
    private void follow(Activity from) throws Exception {
        Backend.advance(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // a system request (e.g. for a permission) has no screen of the app to open
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName() + (activity.getIntent().hasExtra("url")
                ? " url=" + activity.getIntent().getStringExtra("url") : ""), activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + (++count) + ": " + name + " " + texts);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY) {
            return; // no PNG: Robolectric's native graphics runtime is not built for this machine
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = String.format("%02d-%s.png", count, name.split(" ")[0].replaceAll("[^A-Za-z]", ""));
        try (FileOutputStream out = new FileOutputStream(new File(screens, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            texts.add(text.length() > 30 ? text.substring(0, 30) + "…" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
