/*
 * RxJava value callback that ignores the emitted Long, opens SplashActivity from the StartActivity
 * it holds, then finishes it so it leaves the back stack.
 */
package com.elrolor.ysdinghuo;

import android.content.Intent;

import com.elrolor.ysdinghuo.home.SplashActivity;

import rx.functions.Action1;


class OpenSplashOnNext implements Action1<Long> {
    final StartActivity activity;

    OpenSplashOnNext(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Long aLong) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }
}
