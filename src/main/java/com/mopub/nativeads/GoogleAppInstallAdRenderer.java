/*
 * Renders a Google app-install native ad. createAdView inflates the layout id stored in the binder
 * extras under "app_install_layout_id", not the binder's layoutId. It then inserts a MediaView
 * just after the main image with the same size and margins. renderAdView reuses or builds the
 * cached GoogleNativeViewHolder and fills content through update. It applies extras, then
 * registers the holder's subviews as assets on the root NativeAppInstallAdView. It switches
 * between MediaView and image by whether the ad has video, and shows the main view last. The root
 * of the inflated layout must therefore be a NativeAppInstallAdView.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mopub.common.Preconditions;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class GoogleAppInstallAdRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GoogleAppInstallNativeAd> {

    public GoogleAppInstallAdRenderer(@NonNull final ViewBinder viewBinder) {
        super(viewBinder);
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {

        // The extras map must hold an Integer for "app_install_layout_id"; a null value makes
        // intValue() throw NullPointerException.
        final View googleInstallAdView = LayoutInflater.from(context).inflate(mViewBinder.extras.get("app_install_layout_id").intValue(), parent, false);

        // Insert a MediaView right after the main image so video ads can take its place
        final View imageView = googleInstallAdView.findViewById(mViewBinder.mainImageId);
        if (imageView != null) {
            final ViewGroup.LayoutParams tempLayoutParams = imageView.getLayoutParams();

            // Width and height are copied from the image's params, e.g. 300 by 150 pixels or
            // MATCH_PARENT, so the MediaView takes the same space as the image it may replace.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempLayoutParams.width, tempLayoutParams.height);

            // Margins are copied only when the image's params carry them; otherwise the MediaView
            // has zero margins.
            if (tempLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tempLayoutParams;
                layoutParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
            }

            final MediaView mediaView = new MediaView(context);
            mediaView.setLayoutParams(layoutParams);

            final ViewGroup parentView = (ViewGroup) imageView.getParent();
            // Index + 1 puts the MediaView right after the image among its siblings, e.g. image at
            // index 2 gives MediaView at index 3, pushing later siblings down one.
            parentView.addView(mediaView, parentView.indexOfChild(imageView) + 1);
        }

        return googleInstallAdView;
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final GoogleNative.GoogleAppInstallNativeAd nativeAd) {
        GoogleNativeViewHolder googleNativeViewHolder = mViewHolderMap.get(view);

        // Holder creation happens once per view; the map comes from GoogleAdRenderer and is shared
        // by every render this renderer does.
        if (googleNativeViewHolder == null) {
            googleNativeViewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, googleNativeViewHolder);
        }

        update(googleNativeViewHolder, nativeAd);
        NativeRendererHelper.updateExtras(googleNativeViewHolder.getMainView(), mViewBinder.extras, nativeAd.getExtras());

        // Throws ClassCastException if the layout root is not a NativeAppInstallAdView.
        final NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) view;

        // Each flag decides whether the matching subview is registered with the Google ad view as
        // its asset; an unflagged view gets no setter call here.
        if (mViewBinder.isTitleClickable) {
            nativeAppInstallAdView.setHeadlineView(googleNativeViewHolder.getTitleView());
        }

        if (mViewBinder.isMainImageClickable) {
            nativeAppInstallAdView.setImageView(googleNativeViewHolder.getMainImageView());
        }

        if (mViewBinder.isTextClickable) {
            nativeAppInstallAdView.setBodyView(googleNativeViewHolder.getTextView());
        }

        // A distinct action view from the holder takes priority over the call-to-action text view
        // when both exist.
        if (mViewBinder.isCtaClickable) {
            final TextView actionView = googleNativeViewHolder.getActionView();
            if (actionView != null) {
                nativeAppInstallAdView.setCallToActionView(actionView);
            } else {
                nativeAppInstallAdView.setCallToActionView(googleNativeViewHolder.getCallToActionView());
            }
        }

        if (mViewBinder.isIconImageClickable) {
            nativeAppInstallAdView.setIconView(googleNativeViewHolder.getIconImageView());
        }

        // These two are registered on every render regardless of binder flags; the social-context
        // view serves as the store view.
        nativeAppInstallAdView.setStarRatingView(googleNativeViewHolder.getRatingBar());
        nativeAppInstallAdView.setStoreView(googleNativeViewHolder.getSocialContext());

        final ImageView imageView = googleNativeViewHolder.getMainImageView();
        final MediaView mediaView = googleNativeViewHolder.getMediaView();

        // Runs only when the layout has both an image view and a MediaView. Video ads show the
        // MediaView and set the image to GONE so it takes no space. Other ads do the reverse, and
        // the MediaView is not registered with the ad view.
        if (imageView != null && mediaView != null) {
            if (nativeAd.isHasVideo()) {
                nativeAppInstallAdView.setMediaView(mediaView);
                mediaView.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
            } else {
                mediaView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
            }
        }

        // The root is shown only after content, asset registration and the media swap are done.
        setViewVisibility(googleNativeViewHolder, VISIBLE);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GoogleAppInstallNativeAd;
    }

    /**
     * Fills text, main and icon images, the privacy icon and the star rating from the ad; asset
     * registration happens later in renderAdView.
     */
    private void update(@Nullable final GoogleNativeViewHolder googleNativeViewHolder, @NonNull final GoogleNative.GoogleAppInstallNativeAd googleAppInstallNativeAd) {
        final ImageView mainImageView = googleNativeViewHolder.getMainImageView();

        NativeRendererHelper.addTextView(googleNativeViewHolder.getTitleView(), googleAppInstallNativeAd.getTitle());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getTextView(), googleAppInstallNativeAd.getText());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getCallToActionView(), googleAppInstallNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(googleAppInstallNativeAd.getMainImageUrl(), mainImageView);
        NativeImageHelper.loadImageView(googleAppInstallNativeAd.getIconImageUrl(), googleNativeViewHolder.getIconImageView());

        // Fall back to the main image when the ad has no icon
        if (googleNativeViewHolder.getIconImageView() != null && TextUtils.isEmpty(googleAppInstallNativeAd.getIconImageUrl())) {
            // This runs after the icon load above, so with a null or empty icon URL the icon view
            // ends up loading the main image URL; TextUtils.isEmpty treats null as empty.
            NativeImageHelper.loadImageView(googleAppInstallNativeAd.getMainImageUrl(), googleNativeViewHolder.getIconImageView());
        }

        NativeRendererHelper.addPrivacyInformationIcon(googleNativeViewHolder.getPrivacyInformationIconImageView(), googleAppInstallNativeAd.getPrivacyInformationIconImageUrl(), googleAppInstallNativeAd.getPrivacyInformationIconClickThroughUrl());

        final RatingBar ratingBar = googleNativeViewHolder.getRatingBar();
        // With a rating such as 4.5 the bar shows 4.5 and becomes visible; a null rating makes it
        // INVISIBLE, which keeps its space so the layout does not shift.
        if (ratingBar != null) {
            if (googleAppInstallNativeAd.getStarRating() != null) {
                ratingBar.setRating(googleAppInstallNativeAd.getStarRating().floatValue());
                ratingBar.setVisibility(VISIBLE);
            } else {
                ratingBar.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Changes only the holder's root view; the MediaView and image visibility set earlier are left
     * alone.
     */
    private static void setViewVisibility(@NonNull final GoogleNativeViewHolder googleNativeViewHolder, final int visibility) {
        if (googleNativeViewHolder.getMainView() != null) {
            googleNativeViewHolder.getMainView().setVisibility(visibility);
        }
    }
}
