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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sydarex.emoji.keyboard.theme.R;

public class InterstitialAdActivity extends AppCompatActivity {
    private static final String TAG = InterstitialAdActivity.class.getSimpleName();
    private static NativeAd nativeAd;
    boolean shouldFinish = false;

    public static void show(Context context, NativeAd nativeAd2) {
        // A previous ad still held here is unregistered and destroyed before being replaced,
        // because only one ad is kept statically for this activity.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        nativeAd = nativeAd2;
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when the context passed in
        // is not an activity.
        intent.setFlags(268435456);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_interstitial_ad);
        ((ImageView) findViewById(R.id.ad_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InterstitialAdActivity.this.finish();
            }
        });
        // With no stored ad the layout stays unfilled and only the close button works.
        if (nativeAd != null) {
            NativeAd nativeAd2 = nativeAd;
            ImageView imageView = (ImageView) findViewById(R.id.ad_icon);
            imageView.setImageDrawable(null);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_image_container);
            linearLayout.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd2, true);
            LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.ad_choice_container);
            linearLayout2.removeAllViews();
            final TextView textView = (TextView) findViewById(R.id.ad_title);
            TextView textView2 = (TextView) findViewById(R.id.ad_desc);
            TextView textView3 = (TextView) findViewById(R.id.call_to_action);
            textView.setText(nativeAd2.getAdTitle());
            textView2.setText(nativeAd2.getAdBody());
            textView3.setText(nativeAd2.getAdCallToAction());
            linearLayout2.addView(adChoicesView);
            linearLayout2.setVisibility(0);
            MediaView mediaView = new MediaView(this);
            mediaView.setNativeAd(nativeAd2);
            mediaView.setAutoplay(true);
            linearLayout.addView(mediaView);
            try {
                // A failure loading the icon is logged and ignored so the rest of the ad still
                // shows.
                Picasso.with(this).load(nativeAd2.getAdIcon().getUrl()).into(imageView);
            } catch (Exception e) {
                Log.w(TAG, " exception happens " + e.getMessage());
            }
            // A click anywhere on the container forwards to the registered title view and closes the activity on pause
            ((RelativeLayout) findViewById(R.id.native_ad_container)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    textView.performClick();
                    InterstitialAdActivity.this.shouldFinish = true;
                }
            });
            // Only the title view is registered, so a click on the container reaches the ad
            // through the performClick on that view.
            nativeAd.registerViewForInteraction(textView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set only by a container click, so pausing after leaving for the ad's target
        // closes this screen, while other pauses keep it open.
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
