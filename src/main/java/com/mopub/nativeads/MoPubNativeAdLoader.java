/*
 * Keeps a list of native ads filled up to count by chaining requests through one MoPubNative.
 * loadAds starts the chain. Each onNativeLoad stores the ad, then either asks for the next one or,
 * once count is reached, destroys the requester and clears the field. The moPubNative field also
 * marks a chain in flight, so it is cleared when the chain completes, when it fails and in
 * destroy. destroy drops the requester, the held ads and the listener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own loader over MoPubNative: it requests native ads until it holds count of them,
 * keeps them, and tells the listener each time one arrives.
 */
public class MoPubNativeAdLoader {
    private static final String TAG = MoPubNativeAdLoader.class.getSimpleName();

    public interface NativeAdsListener {
        void onAdsAvailable();
    }

    private final Context context;
    private final int count;
    /**
     * Grows by one on each onNativeLoad and is emptied only by destroy.
     */
    private final List<NativeAd> nativeAds = new ArrayList<NativeAd>();
    private NativeAdsListener listener;
    /**
     * Non-null exactly while a request chain is running, which lets loadAds refuse to start a
     * second chain.
     */
    private MoPubNative moPubNative;

    public MoPubNativeAdLoader(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    public void setNativeAdsListener(NativeAdsListener listener) {
        this.listener = listener;
    }

    /**
     * With refresh false an ad already held is reported again without a new request. A request
     * already under way is not doubled.
     */
    public void loadAds(String adUnitId, boolean refresh) {
        // Example: with count 3 and one ad held, loadAds(id, false) only calls the listener again,
        // while loadAds(id, true) goes on to request the missing two.
        if (!refresh && !nativeAds.isEmpty()) {
            if (listener != null) {
                listener.onAdsAvailable();
            }
            return;
        }
        // Once count ads are held, even a refresh makes no request; the listener is not called
        // either.
        if (moPubNative != null || nativeAds.size() >= count) {
            return;
        }
        moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                nativeAds.add(nativeAd);
                if (nativeAds.size() < count) {
                    // The next request goes out only after the previous answer, so ads arrive one
                    // at a time until the list size reaches count.
                    moPubNative.makeRequest();
                } else {
                    moPubNative.destroy();
                    moPubNative = null;
                }
                if (listener != null) {
                    listener.onAdsAvailable();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.w(TAG, "Native ad failed: " + errorCode);
                // A failure ends the chain with no retry and no listener call; clearing the field
                // lets a later loadAds start a new chain.
                moPubNative.destroy();
                moPubNative = null;
            }
        });
        moPubNative.makeRequest();
    }

    public StaticNativeAd getStaticNativeAd() {
        // Always the first ad, even when more are held, and null before any ad has loaded.
        return nativeAds.isEmpty() ? null : nativeAds.get(0).getBaseNativeAd();
    }

    public void prepare(View view, StaticNativeAd staticNativeAd) {
        staticNativeAd.prepare(view);
    }

    public void destroy() {
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        nativeAds.clear();
        listener = null;
    }
}
