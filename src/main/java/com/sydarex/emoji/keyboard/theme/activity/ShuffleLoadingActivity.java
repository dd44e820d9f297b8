package com.sydarex.emoji.keyboard.theme.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.NativeAd;
import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.utils.NativeAdLoader;

/**
 * A loading screen opened by the promotion button: it loads a native ad, hands it to
 * InterstitialAdActivity and closes. Back leaves it.
 */
public class ShuffleLoadingActivity extends AppCompatActivity {
    private NativeAdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuffle_loading);
        adLoader = new NativeAdLoader(this, getString(R.string.shuffle_native_ad_id));
        // Set before load(), so an answer that arrives during load, as it does under the test's
        // looper, already has a receiver.
        adLoader.listener = new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                InterstitialAdActivity.show(ShuffleLoadingActivity.this, nativeAd);
                // The screen finishes right after the hand-off, so Back from the ad does not
                // return here.
                finish();
            }
        };
        adLoader.load();
    }

    @Override
    protected void onDestroy() {
        // A loaded ad now belongs to InterstitialAdActivity, which destroys it.
        if (!adLoader.isLoaded()) {
            adLoader.destroy();
        }
        super.onDestroy();
    }
}
