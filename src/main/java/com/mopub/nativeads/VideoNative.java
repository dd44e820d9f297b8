/*
 * Adapts a banner-style MoPub view into the native ad pipeline. The custom event checks the server
 * extras, builds a VideoNativeAd and reports it loaded at once. The real banner request starts
 * only when a caller later passes a MoPubView to updateMediaView. That view gets the keyboard
 * language keyword and this ad object as its listener, so results come back through onBannerLoaded
 * and onBannerFailed. A load notifies the caller's BannerAdListener, records an impression and
 * applies the swipe setting. A failure is turned into a NativeErrorCode for the custom event
 * listener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.mopub.common.Preconditions;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoNative extends CustomEventNative {

    private static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Server-extras key for the swipe flag; the same key holds the parsed Boolean in the ad's
     * extras, and onBannerLoaded reads it back from there.
     */
    private static final String SWIPE_ENABLED_KEY = "mode";

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                Map<String, String> serverExtras, boolean isIronSourceWaterfall) {
        // A missing or empty placement id fails at once with a configuration error, and no ad
        // object is built.
        if (extrasAreValid(serverExtras)) {

            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            // Only the exact string "1" turns swiping on; a missing key, "0" or "true" all give
            // false.
            final boolean swipeEnabled = TextUtils.equals("1", serverExtras.get(SWIPE_ENABLED_KEY));


            VideoNativeAd videoNativeAd = new VideoNativeAd(context, placementId, customEventNativeListener);
            videoNativeAd.addExtra(SWIPE_ENABLED_KEY, swipeEnabled);
            // loadAd makes no network request; it only reports this object as loaded to the custom
            // event listener.
            videoNativeAd.loadAd();
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // Example: {"placement_id": ""} returns false, while {"placement_id": "abc"} returns true.
        return placementId != null && placementId.length() > 0;
    }

    /**
     * Its state is set in two stages: the constructor and addExtra during the custom event load,
     * then mMediaView and mListener in updateMediaView.
     */
    static class VideoNativeAd extends BaseNativeAd implements MoPubView.BannerAdListener {
        private final CustomEventNativeListener mCustomEventNativeListener;
        private final String unitId;
        private final Map<String, Object> mExtras;
        /**
         * Held weakly, so this ad does not keep the view reachable; destroy acts only while the
         * view still exists.
         */
        private WeakReference<MoPubView> mMediaView;
        private BannerAdListener mListener;
        private Context mContext;

        VideoNativeAd(
                final Context context,
                final String adUnitId,
                final CustomEventNativeListener customEventNativeListener) {
            mCustomEventNativeListener = customEventNativeListener;
            unitId = adUnitId;
            mExtras = new HashMap<String, Object>();
            mContext = context;
        }

        void loadAd() {
            mCustomEventNativeListener.onNativeAdLoaded(this);
        }

        @Override
        public void prepare(final View view) {
        }

        @Override
        public void clear(final View view) {
        }

        @Override
        public void destroy() {
            // Stays null until updateMediaView receives a non-null view, so a destroy call before
            // that does nothing.
            if (mMediaView != null) {
                MoPubView mopubView = mMediaView.get();
                if (mopubView != null) {
                    mopubView.destroy();
                }
            }
        }

        // Binds the given banner view to this ad's unit id and starts loading it.
        public void updateMediaView(MoPubView mopubView, BannerAdListener listener) {
            if (mopubView != null) {
                mMediaView = new WeakReference<>(mopubView);
                mListener = listener;

                mopubView.setAdUnitId(unitId);
                mopubView.setBannerAdListener(this);
                // Example: a keyboard subtype with locale "fr_CA" gives the keywords
                // "KEYBOARD_LANG:FR".
                mopubView.setKeywords("KEYBOARD_LANG:" + getCurrentKeyboardLanguage());
                mopubView.loadAd();
            }
        }

        @Override
        public void onBannerLoaded(MoPubView mopubView) {
            if (mListener != null) {
                mListener.onAdLoaded();
            }
            // An impression is recorded on every banner load, whether or not a BannerAdListener
            // was supplied.
            notifyAdImpressed();
            // loadNativeAd stored this value as a Boolean under the same key before the banner
            // could load.
            setSwipe( (Boolean) mExtras.get(SWIPE_ENABLED_KEY));

        }

        @Override
        public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
            // Each banner error code is mapped to the closest native code, and any code not listed
            // falls through to UNSPECIFIED.
            switch (moPubErrorCode) {
                case ADAPTER_CONFIGURATION_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    break;
                // No break here, so NO_FILL falls through and is reported as NETWORK_NO_FILL, the
                // same as WARMUP.
                case NO_FILL:


                case NETWORK_NO_FILL:
                case WARMUP:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                    break;
                case SERVER_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                    break;
                case NETWORK_TIMEOUT:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                    break;
                case NETWORK_INVALID_STATE:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                    break;
                case NO_CONNECTION:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                    break;
                case MRAID_LOAD_ERROR:
                case CANCELLED:
                case EXPIRED:
                case INTERNAL_ERROR:
                case TOO_MANY_REQUESTS:
                default:
                    mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                    break;
            }
        }

        @Override
        public void onBannerClicked(MoPubView mopubView) {
            notifyAdClicked();
        }

        @Override
        public void onBannerExpanded(MoPubView mopubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView mopubView) {
        }

        public final void addExtra(final String key, final Object value) {
            // The NoThrow check returns false for a null key instead of throwing, so the put is
            // skipped; null values are still stored.
            if (Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                mExtras.put(key, value);
            }
        }

        /**
         * Returns null both for a null key and for a key that was never added.
         */
        public final Object getExtra(final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            } else {
                return mExtras.get(key);
            }
        }

        // Two-letter upper-case language code of the active keyboard, falling back to the default locale.
        private String getCurrentKeyboardLanguage() {
            String lang;
            InputMethodManager inputMethodManager = mContext == null ? null
                    : (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no context or no input method service, the default locale is used; a default
            // locale of en_US gives "EN".
            if (mContext == null || inputMethodManager == null)
                lang = Locale.getDefault().toString().substring(0, 2).toUpperCase();
            else {
                InputMethodSubtype ims = inputMethodManager.getCurrentInputMethodSubtype();
                // The subtype locale string may be empty, for example when a keyboard declares no
                // locale; the default locale is used then too.
                lang = ims == null || ims.getLocale().length() < 2 ? Locale.getDefault().toString().substring(0, 2).toUpperCase() : ims.getLocale().substring(0, 2).toUpperCase();
            }
            return lang;
        }
    }

    /**
     * Callback for the app that supplied the MoPubView; onBannerLoaded calls onAdLoaded before it
     * records the impression.
     */
    public interface BannerAdListener {
        void onAdLoaded();
    }

}
