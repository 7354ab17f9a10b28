/*
 * Hands out Retrofit service proxies for three base URLs, caching one Retrofit per URL string
 * while all of them share one OkHttpClient. The client's interceptor adds the stored token as the
 * yunshltoken header. It turns I/O failures into ConnectFailException and HTTP 401 into
 * UnauthorizedException, which ElroLorAction then reports to the listeners. setRetrofitNull drops
 * one cache entry, so the next getRetrofit for that URL builds a new instance.
 */
package com.elrolor.hdbaselibrary.retrofit;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.exception.ConnectFailException;
import com.elrolor.hdbaselibrary.exception.UnauthorizedException;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 工厂：每个服务器地址一个 Retrofit；请求头带上 token，401 转为 UnauthorizedException，连不上转为 ConnectFailException
 */
public class Network {

    /**
     * Keyed by the URL as it was passed in, before any trailing slash is added, and guarded by the
     * class lock of the synchronized methods.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * Created lazily; only getRetrofit, which holds the class lock, calls getClient.
     */
    private static OkHttpClient client;

    public static <T> T getApi(Class<T> service) {
        return getRetrofit(UrlConstants.URL).create(service);
    }

    public static <T> T getAioApi(Class<T> service) {
        return getRetrofit(UrlConstants.AIO_URL).create(service);
    }

    public static <T> T getAioCheckApi(Class<T> service) {
        return getRetrofit(UrlConstants.AIO_APP_CHECK_URL).create(service);
    }

    /**
     * 地址变了以后去掉缓存的 Retrofit，下次按新地址创建
     */
    public static synchronized void setRetrofitNull(String url) {
        retrofits.remove(url);
    }

    private static synchronized Retrofit getRetrofit(String url) {
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            // Retrofit needs a base URL ending in '/', so one is appended when it is missing,
            // while the cache key keeps the original string.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url.endsWith("/") ? url : url + "/")
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String token = ToKenUtil.getToken();
                            // A header already on the request wins over the stored token; an empty
                            // or missing token adds nothing.
                            if (TextUtil.isNotEmpty(token) && request.header("yunshltoken") == null) {
                                request = request.newBuilder().header("yunshltoken", token).build();
                            }
                            Response response;
                            try {
                                response = chain.proceed(request);
                            } catch (IOException e) {
                                // Wraps any network I/O failure, keeping its message and the
                                // original exception as the cause.
                                ConnectFailException exception = new ConnectFailException(e.getMessage());
                                exception.initCause(e);
                                throw exception;
                            }
                            if (response.code() == 401) {
                                // The 401 response is closed before throwing, because it is never
                                // returned to the caller.
                                response.close();
                                throw new UnauthorizedException(response.message());
                            }
                            return response;
                        }
                    })
                    .build();
        }
        return client;
    }
}
