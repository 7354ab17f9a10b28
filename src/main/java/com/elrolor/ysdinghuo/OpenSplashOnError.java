/*
 * RxJava error callback that ignores which throwable arrived, opens SplashActivity from the
 * StartActivity it holds, and then finishes that activity.
 */
package com.elrolor.ysdinghuo;

import android.content.Intent;

import com.elrolor.ysdinghuo.home.SplashActivity;

import rx.functions.Action1;


class OpenSplashOnError implements Action1<Throwable> {
    final StartActivity activity;

    OpenSplashOnError(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }
}
