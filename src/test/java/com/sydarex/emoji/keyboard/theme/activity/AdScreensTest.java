/*
 * Robolectric tests for the three screens that show or fetch ads. The interstitial test loads a
 * NativeAd and opens InterstitialAdActivity through the intent its show() starts. It checks the
 * bound texts, that a tap clicks without closing, that pausing closes, that destroying the screen
 * stops the ad's clicks, and that the close button finishes. The splash test moves the main
 * looper's clock past the delay. The shuffle test checks that the loading screen finishes and
 * starts InterstitialAdActivity with the ad it loaded.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static com.sydarex.emoji.keyboard.theme.activity.MainActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sydarex.emoji.keyboard.theme.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** InterstitialAdActivity, SplashActivity and ShuffleLoadingActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Reads the TextView's text as a String, so it compares by value with the ad's fields.
     */
    private static String text(InterstitialAdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens InterstitialAdActivity the way the app does, with the intent show() starts. */
    private static ActivityController<InterstitialAdActivity> showAd(NativeAd ad) {
        InterstitialAdActivity.show(app(), ad);
        // show() was called with the application as context, so the started intent is taken from
        // the application's shadow rather than from an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity to a resumed, visible state, so the ad is already bound when
        // the controller is returned.
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
    }

    @Test
    public void interstitialShowsAdClosesAndDestroysIt() {
        // Records listener callbacks in order. After the load it holds one entry, so the size of 2
        // checked later means exactly one click got through.
        final List<String> events = new ArrayList<String>();
        NativeAd ad = new NativeAd(app(), "placement");
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                events.add("error");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                events.add("loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                events.add("clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        ad.loadAd();
        // Idling the main looper delivers the load callback before any screen reads the ad's
        // texts.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<InterstitialAdActivity> controller = showAd(ad);
        InterstitialAdActivity activity = controller.get();
        assertEquals(ad.getAdTitle(), text(activity, R.id.ad_title));
        assertEquals(ad.getAdBody(), text(activity, R.id.ad_desc));
        assertEquals(ad.getAdCallToAction(), text(activity, R.id.call_to_action));

        // A tap on the ad clicks it; the screen stays until it is paused.
        activity.findViewById(R.id.native_ad_container).performClick();
        assertEquals("clicked", events.get(events.size() - 1));
        assertFalse(activity.isFinishing());
        controller.pause();
        assertTrue(activity.isFinishing());

        // The ad is destroyed with the screen: its clicks no longer reach the listener.
        controller.stop().destroy();
        activity.findViewById(R.id.ad_title).performClick();
        // Still 2, because the click made after destroy added nothing.
        assertEquals(2, events.size());

        // A new screen for the same ad object checks the close button apart from the pause path.
        InterstitialAdActivity closable = showAd(ad).get();
        closable.findViewById(R.id.ad_close).performClick();
        assertTrue(closable.isFinishing());
    }

    @Test
    public void splashClosesItself() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Three seconds of virtual time is past the two-second splash delay, so the posted finish
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shuffleLoadingHandsItsAdToInterstitialAndCloses() {
        // The ad's answer arrives while the screen is set up, which idles the main looper.
        ShuffleLoadingActivity activity = Robolectric.buildActivity(ShuffleLoadingActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // The shuffle screen starts the interstitial from its own context, so the intent is found
        // on its shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // The loaded ad's title carries the placement id, which ties the shown ad to the shuffle
        // screen's own ad id.
        assertEquals("Test ad " + activity.getString(R.string.shuffle_native_ad_id), text(shown, R.id.ad_title));
    }
}
