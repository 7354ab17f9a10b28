/*
 * Uploads files strictly in order on the io scheduler. Each file is read whole, Base64-encoded and
 * sent by name through the API's uploadFile. All results are gathered into one list that is
 * delivered on the main thread. A result whose status is not 1 stops the joining and reports
 * onFailed with code 0. Thrown errors, including a failed file read or a 401, go to ElroLorAction.
 */
package com.elrolor.hdbaselibrary.userinfo;

import android.util.Base64;

import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.photovideo.bean.UploadFileBean;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uploads the user's files to the server one after another; the callback gets the uploaded files'
 * URLs, comma-joined (one file gives its URL).
 */
public class UserInfoServiceImp implements UserInfoService {

    @Override
    public void updataGetUploadToken(List<UploadFileBean> files, final YRequestCallback<String> callback) {
        // concatMap runs one upload at a time and keeps the results in file order; toList then
        // waits for all of them, so nothing is reported before the last one finishes.
        Observable.from(files)
                .concatMap(new Func1<UploadFileBean, Observable<ElroLorResult<String>>>() {
                    @Override
                    public Observable<ElroLorResult<String>> call(final UploadFileBean file) {
                        return Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // NO_WRAP keeps the Base64 text on a single line, with no line
                                // breaks.
                                return Base64.encodeToString(Files.readAllBytes(new File(file.getPath()).toPath()), Base64.NO_WRAP);
                            }
                        }).concatMap(new Func1<String, Observable<ElroLorResult<String>>>() {
                            @Override
                            public Observable<ElroLorResult<String>> call(String content) {
                                return Network.getApi(IYSDingHuoApi.class).uploadFile(new File(file.getPath()).getName(), content);
                            }
                        });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ElroLorResult<String>>>() {
                    @Override
                    public void call(List<ElroLorResult<String>> results) {
                        StringBuilder urls = new StringBuilder();
                        for (ElroLorResult<String> result : results) {
                            if (!result.isSuccess()) {
                                // The first failed result ends the loop; later successes are
                                // ignored and onSuccess is not called.
                                callback.onFailed(0, result.message);
                                return;
                            }
                            // A comma goes only before the second and later URLs, so two files
                            // give url1,url2, and an empty file list gives an empty string to
                            // onSuccess.
                            urls.append(urls.length() > 0 ? "," : "").append(result.data);
                        }
                        callback.onSuccess(urls.toString());
                    }
                }, new ElroLorAction(callback));
    }
}
