/*
 * Stand-in for MoPub's banner view (an ad service that is not served). With a connected network
 * loadAd() shows a plain "Test ad" box and reports onBannerLoaded; with none onBannerFailed with
 * NO_CONNECTION. Answers come on the main looper.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.util.DeviceUtils;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void loadAd() {
        final boolean online = DeviceUtils.isNetworkAvailable(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener == null) {
                    return;
                }
                if (online) {
                    TextView box = new TextView(getContext());
                    box.setText("Test ad");
                    // Here the ad unit id is used only as the box's content description, unlike
                    // MoPub, which uses it to request a banner from its servers.
                    box.setContentDescription(adUnitId);
                    box.setGravity(Gravity.CENTER);
                    box.setTextColor(Color.BLACK);
                    box.setBackgroundColor(Color.LTGRAY);
                    removeAllViews();
                    addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                } else {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }
}
