/*
 * Shows a Facebook native ad full screen, in the manner of an interstitial. show() keeps the ad in
 * a static field and starts the activity, and onCreate reads that field to fill the title, body,
 * call-to-action, AdChoices, media and icon views. A click on the ad container sets a flag, so the
 * activity finishes on its next pause. onDestroy releases the ad, so show() must run before each
 * launch.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sydarex.emoji.keyboard.theme.R;

public class InterstitialAdActivity extends AppCompatActivity {
    private static final String TAG = InterstitialAdActivity.class.getSimpleName();
    /**
     * Shared by show() and onCreate(); it holds a single ad, and each call to show() replaces it.
     */
    private static NativeAd nativeAd;
    /**
     * Set only by the container click and read in onPause().
     */
    boolean shouldFinish = false;

    public static void show(Context context, NativeAd ad) {
        // Any ad still held is unregistered and destroyed before it is replaced, so only the
        // newest ad stays alive.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        nativeAd = ad;
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        // A new task is required when the context passed in is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity matches, the failure is only logged, and the ad stays held until the
            // next show() or onDestroy.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_interstitial_ad);
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InterstitialAdActivity.this.finish();
            }
        });
        // With no ad held, the layout stays unfilled and only the close button does anything.
        if (nativeAd != null) {
            ImageView iconView = (ImageView) findViewById(R.id.ad_icon);
            // The old icon and container children are cleared first, so each container ends up
            // holding just the one view added below.
            iconView.setImageDrawable(null);
            LinearLayout imageContainer = (LinearLayout) findViewById(R.id.ad_image_container);
            imageContainer.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
            LinearLayout adChoiceContainer = (LinearLayout) findViewById(R.id.ad_choice_container);
            adChoiceContainer.removeAllViews();
            final TextView titleView = (TextView) findViewById(R.id.ad_title);
            TextView bodyView = (TextView) findViewById(R.id.ad_desc);
            TextView callToActionView = (TextView) findViewById(R.id.call_to_action);
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());
            callToActionView.setText(nativeAd.getAdCallToAction());
            adChoiceContainer.addView(adChoicesView);
            adChoiceContainer.setVisibility(View.VISIBLE);
            MediaView mediaView = new MediaView(this);
            mediaView.setNativeAd(nativeAd);
            mediaView.setAutoplay(true);
            imageContainer.addView(mediaView);
            try {
                // A failure while loading the icon, such as a missing icon, is logged, and the
                // rest of the ad still shows.
                Picasso.with(this).load(nativeAd.getAdIcon().getUrl()).into(iconView);
            } catch (Exception e) {
                Log.w(TAG, " exception happens " + e.getMessage());
            }
            // A click anywhere on the container forwards to the registered title view and closes the activity on pause
            findViewById(R.id.native_ad_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    titleView.performClick();
                    InterstitialAdActivity.this.shouldFinish = true;
                }
            });
            // Only the title view is registered for interaction, which is why the container click
            // forwards to it with performClick().
            nativeAd.registerViewForInteraction(titleView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity finishes only after an ad click, so a pause for any other reason keeps the
        // ad on screen.
        if (this.shouldFinish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static ad is destroyed and cleared here, so it shows at most once and a later show()
        // starts clean. It is kept when the screen is only recreated, as on rotation.
        if (nativeAd != null && !isChangingConfigurations()) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
