/*
 * Provides a fluent Builder that collects an ad unit id, listener, context, local extras, an
 * image-cache flag and per-network view layouts. It then turns these into a configured
 * MoPubNative. Each renderer method fills its own ViewBinder or MediaViewBinder builder, and
 * calling it again replaces the earlier one. The static renderer, ad id and listener are required,
 * plus a context for build. Both build methods register renderers in the same fixed order and put
 * the static renderer last. build(Context) also sends a request for a fixed asset set, while
 * build() returns without requesting.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class MoPubNativeAd {

    //A builder to bind your custom layouts to the fields. This holds all the important information about which fields
    //in your ad layout map to each value provided in the ad.
    //each Builder you include per build means the builder will register that corresponding adrenderer - then the ads shown can be made up
    //of the ad types you register with this builder.

    //a static renderer is required; without it build returns null

    public static class Builder {

        /**
         * Created empty in the constructor and never set to null in the shown code. It is handed
         * to MoPubNative only when it has at least one entry.
         */
        Map<String, Object> mLocalExtras;
        /**
         * Set only by withActivity and read only by the no-argument build(). build(Context)
         * ignores it.
         */
        WeakReference<Context> mContext;
        MoPubNative.MoPubNativeNetworkListener listener;
        String adId;
        ViewBinder.Builder staticBuilder;
        ViewBinder.Builder videoBannerBuilder;
        ViewBinder.Builder fanStaticBuilder;
        ViewBinder.Builder fanBuilder;
        ViewBinder.Builder flurryStaticBuilder;
        ViewBinder.Builder googleBuilder;
        MediaViewBinder.Builder mediaBuilder;
        /**
         * Defaults to false when withCacheImgs is never called. It is passed straight into the
         * MoPubNative constructor.
         */
        boolean mCacheImgs;

        public Builder() {
            mLocalExtras = new HashMap<String, Object>();
        }


        /**
         * A repeated key overwrites the earlier value, and a null key is accepted by the HashMap.
         */
        public Builder withExtra(final String key, final Object value) {
            mLocalExtras.put(key, value);
            return this;
        }

        /**
         * Holds the context weakly. If it is collected before build(), that call returns null.
         */
        public Builder withActivity(Context mContext) {
            this.mContext = new WeakReference<Context>(mContext);
            return this;
        }

        public Builder withAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder withCacheImgs(boolean mCacheImgs) {
            this.mCacheImgs = mCacheImgs;
            return this;
        }

        public Builder networkListener(MoPubNative.MoPubNativeNetworkListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Required by both build methods. The privacy icon gets a view id but, unlike the other
         * fields, no clickable flag.
         */
        public Builder staticRenderer(int layout, int mainImageId, int iconImageId, int titleId, int textId, int callToActionId, int privacyInfoId,
                                      boolean clickMainImage, boolean clickIcon, boolean clickTitle, boolean clickText, boolean clickCta) {
            staticBuilder = new ViewBinder.Builder(layout);
            staticBuilder.mainImageId(mainImageId);
            staticBuilder.iconImageId(iconImageId);
            staticBuilder.titleId(titleId);
            staticBuilder.textId(textId);
            staticBuilder.callToActionId(callToActionId);
            staticBuilder.privacyInformationIconImageId(privacyInfoId);

            staticBuilder.setMainImageClickable(clickMainImage);
            staticBuilder.setIconImageClickable(clickIcon);
            staticBuilder.setTitleClickable(clickTitle);
            staticBuilder.setTextClickable(clickText);
            staticBuilder.setCtaClickable(clickCta);
            return this;
        }

        public Builder fanStaticRenderer(int layout, int mainImageId, int iconImageId, int titleId, int textId, int callToActionId, int privacyId,
                                         boolean clickMainImage, boolean clickIcon, boolean clickTitle, boolean clickText, boolean clickCta) {
            fanStaticBuilder = new ViewBinder.Builder(layout);
            fanStaticBuilder.mainImageId(mainImageId);
            fanStaticBuilder.iconImageId(iconImageId);
            fanStaticBuilder.titleId(titleId);
            fanStaticBuilder.textId(textId);
            fanStaticBuilder.callToActionId(callToActionId);
            fanStaticBuilder.privacyInformationIconImageId(privacyId);
            fanStaticBuilder.setMainImageClickable(clickMainImage);
            fanStaticBuilder.setIconImageClickable(clickIcon);
            fanStaticBuilder.setTitleClickable(clickTitle);
            fanStaticBuilder.setTextClickable(clickText);
            fanStaticBuilder.setCtaClickable(clickCta);
            return this;
        }

        /**
         * The only renderer with a MediaViewBinder. It takes no clickable flags, and its media
         * view id replaces a main image id.
         */
        public Builder mediaRenderer(int layout, int adMediaViewId, int iconImageId, int titleId, int textId, int callToActionId, int privacyId) {
            mediaBuilder = new MediaViewBinder.Builder(layout);
            mediaBuilder.mediaLayoutId(adMediaViewId);
            mediaBuilder.iconImageId(iconImageId);
            mediaBuilder.titleId(titleId);
            mediaBuilder.textId(textId);
            mediaBuilder.callToActionId(callToActionId);
            mediaBuilder.privacyInformationIconImageId(privacyId);
            return this;
        }

        public Builder fanMediaRenderer(int layout, int mainImageId, int iconImageId, int titleId, int textId, int callToActionId, int privacyId,
                                        boolean clickMainImage, boolean clickIcon, boolean clickTitle, boolean clickText, boolean clickCta) {
            fanBuilder = new ViewBinder.Builder(layout);
            fanBuilder.mainImageId(mainImageId);
            fanBuilder.iconImageId(iconImageId);
            fanBuilder.titleId(titleId);
            fanBuilder.textId(textId);
            fanBuilder.callToActionId(callToActionId);
            fanBuilder.privacyInformationIconImageId(privacyId);
            fanBuilder.setMainImageClickable(clickMainImage);
            fanBuilder.setIconImageClickable(clickIcon);
            fanBuilder.setTitleClickable(clickTitle);
            fanBuilder.setTextClickable(clickText);
            fanBuilder.setCtaClickable(clickCta);
            return this;
        }

        /**
         * The builder's layout is the app-install layout. The content layout id, the rating view
         * and the social-context view are passed only as integer extras under fixed string keys.
         */
        public Builder googleRenderer(int appInstallAdLayoutId, int contentAdLayoutId, int mainImageId, int iconImageId, int titleId, int textId,
                                      int ctaId, int ratingId, int contextID, boolean clickMainImage, boolean clickIcon, boolean clickTitle, boolean clickText, boolean clickCta) {
            googleBuilder = new ViewBinder.Builder(appInstallAdLayoutId);
            googleBuilder.mainImageId(mainImageId);
            googleBuilder.iconImageId(iconImageId);
            googleBuilder.titleId(titleId);
            googleBuilder.textId(textId);
            googleBuilder.callToActionId(ctaId);
            googleBuilder.addExtra("app_install_layout_id", appInstallAdLayoutId);
            googleBuilder.addExtra("content_layout_id", contentAdLayoutId);
            googleBuilder.addExtra("rating", ratingId);
            googleBuilder.addExtra("social_context", contextID);
            googleBuilder.setMainImageClickable(clickMainImage);
            googleBuilder.setIconImageClickable(clickIcon);
            googleBuilder.setTitleClickable(clickTitle);
            googleBuilder.setTextClickable(clickText);
            googleBuilder.setCtaClickable(clickCta);
            return this;
        }

        /**
         * Same as the other overload, with an extra "action_view" view id. Whichever overload is
         * called last replaces googleBuilder completely.
         */
        public Builder googleRenderer(int appInstallAdLayoutId, int contentAdLayoutId, int mainImageId, int iconImageId, int titleId, int textId,
                                      int ctaId, int ratingId, int contextID, int actionViewId, boolean clickMainImage, boolean clickIcon, boolean clickTitle, boolean clickText, boolean clickCta) {
            googleBuilder = new ViewBinder.Builder(appInstallAdLayoutId);
            googleBuilder.mainImageId(mainImageId);
            googleBuilder.iconImageId(iconImageId);
            googleBuilder.titleId(titleId);
            googleBuilder.textId(textId);
            googleBuilder.callToActionId(ctaId);
            googleBuilder.addExtra("app_install_layout_id", appInstallAdLayoutId);
            googleBuilder.addExtra("content_layout_id", contentAdLayoutId);
            googleBuilder.addExtra("rating", ratingId);
            googleBuilder.addExtra("social_context", contextID);
            googleBuilder.addExtra("action_view", actionViewId);
            googleBuilder.setMainImageClickable(clickMainImage);
            googleBuilder.setIconImageClickable(clickIcon);
            googleBuilder.setTitleClickable(clickTitle);
            googleBuilder.setTextClickable(clickText);
            googleBuilder.setCtaClickable(clickCta);
            return this;
        }

        /**
         * Binds only a layout and a main image view. No clickable flags or text views are set.
         */
        public Builder videoBannerRenderer(int layout, int mainImageId) {
            videoBannerBuilder = new ViewBinder.Builder(layout);
            videoBannerBuilder.mainImageId(mainImageId);
            return this;
        }

        //build with the builders you included for your network per ad unit id, then request an ad
        public MoPubNative build(Context context) {
            MoPubNative mpn = null;
            // Any missing requirement returns null without creating a MoPubNative or sending a
            // request. For example, a null listener or an empty ad id string both yield null.
            if (staticBuilder == null || context == null || TextUtils.isEmpty(adId) || listener == null) {
                return null;
            }
            //assets requested with the ad

            final EnumSet<RequestParameters.NativeAdAsset> assetSet = EnumSet.of(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);


            // The context comes from the argument, not from withActivity. The weak reference is
            // therefore not consulted here.
            mpn = new MoPubNative(context, adId, listener, mCacheImgs);
            if (mLocalExtras != null && mLocalExtras.size() > 0) {
                mpn.setLocalExtras(mLocalExtras);
            }

            //register all the ad renderers as specified. you can build an MoPubNative that only shows ads of certain types, ex: only static, or only fan ad unit ads
            if (fanStaticBuilder != null) {
                mpn.registerAdRenderer(new FacebookStaticNativeAdRenderer(fanStaticBuilder.build()));
            }
            if (fanBuilder != null) {
                mpn.registerAdRenderer(new FacebookAdRenderer(fanBuilder.build()));
            }
            if (googleBuilder != null) {
                // The same ViewBinder.Builder is built twice, so the app-install and content
                // renderers each get their own ViewBinder with identical ids and extras.
                mpn.registerAdRenderer(new GoogleAppInstallAdRenderer(googleBuilder.build()));
                mpn.registerAdRenderer(new GoogleContentAdRenderer(googleBuilder.build()));
            }
            if (mediaBuilder != null) {
                mpn.registerAdRenderer(new MoPubVideoNativeAdRenderer(mediaBuilder.build()));
            }
            if (videoBannerBuilder != null) {
                mpn.registerAdRenderer(new VideoAdRenderer(videoBannerBuilder.build()));
            }
            //register the static ad render last
            mpn.registerAdRenderer(new MoPubStaticNativeAdRenderer(staticBuilder.build()));

            // Sends the request at once, asking for six assets: call-to-action text, title, text,
            // icon image, main image and star rating.
            mpn.makeRequest(new RequestParameters.Builder().desiredAssets(assetSet).build());

            return mpn;
        }

        /**
         * Uses the weakly held context from withActivity. Unlike build(Context), it sends no
         * request and requests no asset set, so the returned object has not started loading.
         */
        public MoPubNative build() {
            MoPubNative mpn = null;
            // A missing withActivity call returns null here. A collected context is caught
            // separately just below.
            if (staticBuilder == null || mContext == null || TextUtils.isEmpty(adId) || listener == null) {
                return null;
            } else {
                Context context = mContext.get();
                if (context == null) {
                    return null;
                }

                mpn = new MoPubNative(context, adId, listener, mCacheImgs);
                if (mLocalExtras != null && mLocalExtras.size() > 0) {
                    mpn.setLocalExtras(mLocalExtras);
                }

                //register all the ad renderers as specified. you can build an MoPubNative that only shows ads of certain types, ex: only static, or only fan ad unit ads
                if (fanStaticBuilder != null) {
                    mpn.registerAdRenderer(new FacebookStaticNativeAdRenderer(fanStaticBuilder.build()));
                }
                if (fanBuilder != null) {
                    mpn.registerAdRenderer(new FacebookAdRenderer(fanBuilder.build()));
                }
                // The renderer order matches build(Context), and the static renderer is again
                // registered after all the optional ones.
                if (googleBuilder != null) {
                    mpn.registerAdRenderer(new GoogleAppInstallAdRenderer(googleBuilder.build()));
                    mpn.registerAdRenderer(new GoogleContentAdRenderer(googleBuilder.build()));
                }
                if (mediaBuilder != null) {
                    mpn.registerAdRenderer(new MoPubVideoNativeAdRenderer(mediaBuilder.build()));
                }
                if (videoBannerBuilder != null) {
                    mpn.registerAdRenderer(new VideoAdRenderer(videoBannerBuilder.build()));
                }
                //register the static ad render last
                mpn.registerAdRenderer(new MoPubStaticNativeAdRenderer(staticBuilder.build()));

                return mpn;
            }
        }
    }
}
