/*
 * Tracks live activities through the application lifecycle callbacks, so every activity of a given
 * class can be finished from anywhere. An activity joins the list in onActivityCreated and leaves
 * it in onActivityDestroyed. The list fills only once the shared instance is registered with the
 * Application.
 */
package com.elrolor.yunshllibrary.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下打开着的界面，按类关闭
 */
public class MActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final MActivityManager instance = new MActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static MActivityManager getInstance() {
        return instance;
    }

    /**
     * 关闭这个类的所有界面
     */
    public void delACT(Class<?> cls) {
        // Iterates over a copy, so entries removed by onActivityDestroyed while finishing cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match: subclasses of cls are left open.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
