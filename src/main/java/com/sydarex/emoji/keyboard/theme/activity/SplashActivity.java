/*
 * Shows the splash layout and finishes itself SPLASH_DELAY_MS after creation. It does this through
 * a Runnable posted on a Handler bound to the creating thread's looper, which onDestroy removes.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.sydarex.emoji.keyboard.theme.R;

/**
 * Shown over MainActivity at launch; it closes itself after a short delay.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_DELAY_MS = 2000;

    private final Handler handler = new Handler();
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(closer, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending closer keeps it from calling finish on an already destroyed
        // activity, for example when the user leaves before the two seconds pass.
        handler.removeCallbacks(closer);
        super.onDestroy();
    }
}
