/*
 * Renders a Facebook static native ad into a layout described by a ViewBinder. createAdView
 * inflates the binder's layout. renderAdView then takes the view holder for that view from a
 * weak-keyed cache, or builds one. It fills text, images and the privacy icon, applies extras, and
 * shows the main view. Last, it gives the ad the list of subviews the binder marks clickable,
 * under the extra "clickable_views". supports limits this renderer to
 * FacebookNative.FacebookStaticNativeAd instances.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.Preconditions;
import com.mopub.common.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import static android.view.View.VISIBLE;

public class FacebookStaticNativeAdRenderer implements MoPubAdRenderer<FacebookNative.FacebookStaticNativeAd> {
    @NonNull
    private final ViewBinder mViewBinder;

    /**
     * Keys are ad views, held weakly, so an entry lasts only while its view is still referenced
     * elsewhere; a recycled view reuses its holder instead of looking up its subviews again.
     */
    @NonNull
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap;

    public FacebookStaticNativeAdRenderer(@NonNull final ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<>();
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params; the caller is expected
        // to add the returned view itself.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final FacebookNative.FacebookStaticNativeAd nativeAd) {
        StaticNativeViewHolder staticNativeViewHolder = mViewHolderMap.get(view);

        // First render into this view builds the holder from the binder's ids; later renders into
        // the same view reuse it.
        if (staticNativeViewHolder == null) {
            staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, staticNativeViewHolder);
        }

        // Content and extras are applied before the main view is made visible.
        update(staticNativeViewHolder, nativeAd);
        NativeRendererHelper.updateExtras(staticNativeViewHolder.mainView, mViewBinder.extras, nativeAd.getExtras());
        setViewVisibility(staticNativeViewHolder, VISIBLE);
        // Rebuilt on every render, so flags and layout changes take effect each time; e.g. with
        // only title and CTA flagged and both present in the layout, the list is [titleView,
        // callToActionView] in that order.
        final List<View> clickableViews = new ArrayList<>();
        if (mViewBinder.isMainImageClickable && staticNativeViewHolder.mainImageView != null) {
            clickableViews.add(staticNativeViewHolder.mainImageView);
        }
        if (mViewBinder.isIconImageClickable && staticNativeViewHolder.iconImageView != null) {
            clickableViews.add(staticNativeViewHolder.iconImageView);
        }
        if (mViewBinder.isTitleClickable && staticNativeViewHolder.titleView != null) {
            clickableViews.add(staticNativeViewHolder.titleView);
        }
        if (mViewBinder.isTextClickable && staticNativeViewHolder.textView != null) {
            clickableViews.add(staticNativeViewHolder.textView);
        }
        if (mViewBinder.isCtaClickable && staticNativeViewHolder.callToActionView != null) {
            clickableViews.add(staticNativeViewHolder.callToActionView);
        }
        // The same key is written on each render of this ad.
        nativeAd.addExtra("clickable_views", clickableViews);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof FacebookNative.FacebookStaticNativeAd;
    }

    /**
     * Copies title, body, call to action, both images and the privacy icon from the ad into the
     * holder's subviews.
     */
    private void update(@Nullable final StaticNativeViewHolder staticNativeViewHolder, @NonNull final StaticNativeAd staticNativeAd) {
        NativeRendererHelper.addTextView(staticNativeViewHolder.titleView, staticNativeAd.getTitle());
        NativeRendererHelper.addTextView(staticNativeViewHolder.textView, staticNativeAd.getText());
        NativeRendererHelper.addTextView(staticNativeViewHolder.callToActionView, staticNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(), staticNativeViewHolder.mainImageView);
        NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(), staticNativeViewHolder.iconImageView);
        NativeRendererHelper.addPrivacyInformationIcon(staticNativeViewHolder.privacyInformationIconImageView, staticNativeAd.getPrivacyInformationIconImageUrl(), staticNativeAd.getPrivacyInformationIconClickThroughUrl());
    }

    /**
     * Only the root mainView is changed; its subviews keep their own visibility.
     */
    private void setViewVisibility(@Nullable final StaticNativeViewHolder staticNativeViewHolder, final int visibility) {
        if (staticNativeViewHolder.mainView != null) {
            staticNativeViewHolder.mainView.setVisibility(visibility);
        }
    }

}
