/*
 * OkHttp interceptor that rewrites each outgoing request URL so it carries the user id, app id,
 * app version code, Android API level, device model and a fixed library version string as query
 * parameters, then passes the rewritten request on down the chain. All values are captured once in
 * the constructor, so a different user id needs a new interceptor.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds query parameters to every URI.
 */
public class QueryParamsInterceptor implements Interceptor {

    private String mUserId;
    private String mAppId;
    private int mAppVersionCode;
    private int mAndroidVersion;
    private String mDeviceModel;
    private String mSdkVersion;

    private Tracer mTracer = new Tracer(TAG);

    private static final String TAG = "QueryParamsInterceptor";

    public QueryParamsInterceptor(final QuinoaContext quinoaContext,
                                  final String userId) {
        mAppId = quinoaContext.getAppId();
        mUserId = userId;
        mAppVersionCode = quinoaContext.getAppVersionCode();
        mAndroidVersion = Build.VERSION.SDK_INT;
        mDeviceModel = Build.MODEL;
        mSdkVersion = "2.1.2";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();


        // addQueryParameter appends rather than replaces, so the new parameters follow any the URL
        // already has, e.g. base?p=2&ts=5 becomes base?p=2&ts=5&user_id=U&app_id=A&v=7&a=..., and
        // a name already present appears twice.
        HttpUrl url = originalRequest.httpUrl().newBuilder()
                .addQueryParameter("user_id", mUserId)
                .addQueryParameter("app_id", mAppId)
                .addQueryParameter("v", String.valueOf(mAppVersionCode))
                .addQueryParameter("a", String.valueOf(mAndroidVersion))
                .addQueryParameter("m", mDeviceModel)
                .addQueryParameter("sdkV", mSdkVersion)
                .build();

        // The traced URL is the rewritten one, with all added parameters.
        mTracer.trace("Executing request: " + url);

        // Only the URL is swapped; newBuilder keeps the original method, headers and body.
        Request requestWithQueryParams = originalRequest.newBuilder()
                .url(url)
                .build();

        return chain.proceed(requestWithQueryParams);
    }
}
