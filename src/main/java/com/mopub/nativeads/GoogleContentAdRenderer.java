/*
 * Renders a Google content native ad. createAdView inflates the layout id stored in the binder
 * extras under "content_layout_id" and adds no MediaView. renderAdView reuses or builds the cached
 * GoogleNativeViewHolder and fills content through update. It applies extras and registers
 * subviews on the root NativeContentAdView, with the icon as logo and the social-context view as
 * advertiser. It then shows the main view. The root of the inflated layout must be a
 * NativeContentAdView.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.Preconditions;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class GoogleContentAdRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GoogleContentNativeAd> {

    public GoogleContentAdRenderer(@NonNull final ViewBinder viewBinder) {
        super(viewBinder);
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // The extras map must hold an Integer for "content_layout_id", or intValue() throws
        // NullPointerException. attachToRoot false leaves adding the view to the caller.
        return LayoutInflater.from(context).inflate(mViewBinder.extras.get("content_layout_id").intValue(), parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final GoogleNative.GoogleContentNativeAd nativeAd) {
        GoogleNativeViewHolder googleNativeViewHolder = mViewHolderMap.get(view);

        // A view rendered for the first time gets a holder built from the binder's ids; later
        // renders into that view reuse it.
        if (googleNativeViewHolder == null) {
            googleNativeViewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, googleNativeViewHolder);
        }

        update(googleNativeViewHolder, nativeAd);
        NativeRendererHelper.updateExtras(googleNativeViewHolder.getMainView(), mViewBinder.extras, nativeAd.getExtras());

        // Throws ClassCastException if the layout root is not a NativeContentAdView.
        final NativeContentAdView nativeContentAdView = (NativeContentAdView) view;

        if (mViewBinder.isTitleClickable) {
            nativeContentAdView.setHeadlineView(googleNativeViewHolder.getTitleView());
        }

        if (mViewBinder.isMainImageClickable) {
            nativeContentAdView.setImageView(googleNativeViewHolder.getMainImageView());
        }

        if (mViewBinder.isTextClickable) {
            nativeContentAdView.setBodyView(googleNativeViewHolder.getTextView());
        }

        // A separate action view, when the holder has one, is registered instead of the
        // call-to-action text view.
        if (mViewBinder.isCtaClickable) {
            final TextView actionView = googleNativeViewHolder.getActionView();
            if (actionView != null) {
                nativeContentAdView.setCallToActionView(actionView);
            } else {
                nativeContentAdView.setCallToActionView(googleNativeViewHolder.getCallToActionView());
            }
        }

        // In content ads the icon image is registered as the logo asset.
        if (mViewBinder.isIconImageClickable) {
            nativeContentAdView.setLogoView(googleNativeViewHolder.getIconImageView());
        }

        // Registered on every render, whatever the binder flags say.
        nativeContentAdView.setAdvertiserView(googleNativeViewHolder.getSocialContext());

        // Visibility changes only after content and asset registration are complete.
        setViewVisibility(googleNativeViewHolder, VISIBLE);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GoogleContentNativeAd;
    }

    /**
     * Copies text, images, the privacy icon and the rating into the holder's subviews. The rating
     * bar is filled here, but renderAdView does not register it with the content ad view.
     */
    private void update(@Nullable final GoogleNativeViewHolder googleNativeViewHolder, @NonNull final GoogleNative.GoogleContentNativeAd googleContentNativeAd) {
        final ImageView mainImageView = googleNativeViewHolder.getMainImageView();

        NativeRendererHelper.addTextView(googleNativeViewHolder.getTitleView(), googleContentNativeAd.getTitle());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getTextView(), googleContentNativeAd.getText());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getCallToActionView(), googleContentNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(googleContentNativeAd.getMainImageUrl(), mainImageView);
        NativeImageHelper.loadImageView(googleContentNativeAd.getIconImageUrl(), googleNativeViewHolder.getIconImageView());

        // Fall back to the main image when the ad has no icon
        if (googleNativeViewHolder.getIconImageView() != null && TextUtils.isEmpty(googleContentNativeAd.getIconImageUrl())) {
            // Because this follows the icon load above, an empty or null icon URL leaves the icon
            // view loading the main image URL.
            NativeImageHelper.loadImageView(googleContentNativeAd.getMainImageUrl(), googleNativeViewHolder.getIconImageView());
        }

        NativeRendererHelper.addPrivacyInformationIcon(googleNativeViewHolder.getPrivacyInformationIconImageView(), googleContentNativeAd.getPrivacyInformationIconImageUrl(), googleContentNativeAd.getPrivacyInformationIconClickThroughUrl());

        final RatingBar ratingBar = googleNativeViewHolder.getRatingBar();
        // A non-null rating such as 3.0 is shown on the bar; a null rating makes it INVISIBLE, so
        // the bar still takes its space.
        if (ratingBar != null) {
            if (googleContentNativeAd.getStarRating() != null) {
                ratingBar.setRating(googleContentNativeAd.getStarRating().floatValue());
                ratingBar.setVisibility(VISIBLE);
            } else {
                ratingBar.setVisibility(INVISIBLE);
            }
        }
    }

    private static void setViewVisibility(@NonNull final GoogleNativeViewHolder googleNativeViewHolder, final int visibility) {
        if (googleNativeViewHolder.getMainView() != null) {
            googleNativeViewHolder.getMainView().setVisibility(visibility);
        }
    }
}
