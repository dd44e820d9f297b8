/*
 * Stand-in for MoPub's MoPubNative (an ad service that is not served). With a connected network
 * makeRequest() answers onNativeLoad with a StaticNativeAd whose texts name the ad unit id and
 * which has no image urls; with none onNativeFail with CONNECTION_ERROR. Answers come on the main
 * looper; destroy() drops the listener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.util.DeviceUtils;

public class MoPubNative {
    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        final boolean online = DeviceUtils.isNetworkAvailable(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (online) {
                    StaticNativeAd ad = new StaticNativeAd();
                    ad.setTitle("Test ad " + adUnitId);
                    ad.setText("Test ad text for ad unit " + adUnitId);
                    ad.setCallToAction("Open");
                    listener.onNativeLoad(new NativeAd(ad));
                } else {
                    listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
