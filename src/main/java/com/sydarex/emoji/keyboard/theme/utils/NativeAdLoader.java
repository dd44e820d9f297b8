/*
 * Wraps one native ad from the Facebook Audience Network SDK and tracks its load state as an
 * integer. load() marks it LOADING and requests the ad, the ad listener moves it to LOADED or
 * FAILED, and destroy() returns it to IDLE and releases the ad. The optional Listener is told only
 * on success. After destroy() the ad field is null, so later load() calls do nothing.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public final class NativeAdLoader {
    public NativeAd nativeAd;

    /**
     * Read when the ad finishes loading, so it can be set after load() but is only notified if set
     * before that callback.
     */
    public Listener listener;

    int state = State.IDLE;
    public Context context;

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd);
    }

    private static final class State {

        public static final int IDLE = 1;

        /**
         * The states run IDLE=1, LOADING=2, LOADED=3, FAILED=4.
         */
        public static final int LOADING = IDLE + 1;

        public static final int LOADED = LOADING + 1;

        public static final int FAILED = LOADED + 1;

        private static final int[] stateValues = {IDLE,
                LOADING, LOADED, FAILED};

        protected State() {
        }
    }


    public NativeAdLoader(Context context, String placementId) {
        this.context = context;
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                state = State.FAILED;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                state = State.LOADED;
                if (listener != null) {
                    listener.onAdLoaded(nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }


    public final void load() {
        if(nativeAd != null) {
            state = State.LOADING;
            nativeAd.loadAd();
        }
    }

    public final boolean isLoaded() {
        return state == State.LOADED;
    }

    public final void destroy() {
        if(nativeAd != null) {
            state = State.IDLE;
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
