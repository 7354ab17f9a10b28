/*
 * Reports a screen's playback totals and MAC identity to the all-in-one API and returns the
 * server's screen data through a YRequestCallback. The request is subscribed on the io scheduler
 * and observed on the Android main thread. A successful ElroLorResult goes to onSuccess and any
 * other result to onFailed with code 0. Errors raised by the stream go to an ElroLorAction built
 * from the same callback.
 */
package com.elrolor.ysdhlibrary.screen;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.screen.entity.GetScreenDataResult;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScreenServiceImp implements ScreenService {

    @Override
    public void updateInfo(long totalTime, int totalCount, String mac, long macId, final YRequestCallback<GetScreenDataResult> callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("play_count_", totalCount);
        args.put("total_playtime_", totalTime);
        args.put("mac_", mac);

        // Play count and total play time are sent as decimal strings, so 12 and 3600000L become
        // "12" and "3600000". The mac and macId values pass through unchanged.
        Network.getApi(IYSDingHuoAioAPI.class).getTvScreenData(totalCount + "", totalTime + "", mac, macId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GetScreenDataResult>>() {
                    @Override
                    public void call(ElroLorResult<GetScreenDataResult> result) {
                        // A result that is not successful reaches the callback as a failure.
                        // Callback is not null-checked here, unlike the order service.
                        if (result.isSuccess()) {
                            callback.onSuccess(result.data);
                        } else {
                            callback.onFailed(0, result.message);
                        }
                    }
                }, new ElroLorAction(callback));

    }
}
