/*
 * Robolectric tests of MainActivity written against what a user sees and what the activity starts.
 * Static helpers set up the device (installed packages, no network, a saved theme type), launch
 * the activity and idle the main looper briefly, then read the confirm dialog and the started
 * intents. app() is also used by AdScreensTest. launch() consumes the splash intent, so a later
 * nextStarted returns only what the test's own action started. Each test or table row launches a
 * fresh activity.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.mopub.nativeads.MoPubNativeAdLoader;
import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.utils.NativeAdLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Packages of the keyboard and message apps; the apply tests install and remove them to steer
     * which path MainActivity takes.
     */
    static final String KEYBOARD = "emoji.keyboard.emoticonkeyboard";
    static final String MESSAGE = "com.link.messages.sms";

    @Before
    public void pauseFrames() {
        // The promotion wobble loops for ever; frames run only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, which is enough for a lookup
     * by name such as AppUtils.isAppInstalled to succeed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void themeType(String type) {
        // commit writes synchronously, so the type is stored before the next launch.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_theme_type", type).commit();
    }

    /** Runs what is due and a few frames, so layout and the action bar's menu settle. */
    static void idle() {
        // Runs everything due within 100 ms of virtual time on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup() brings the activity to resumed and visible, and the extra idle then runs the
        // work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static MainActivity launch() {
        MainActivity activity = launch(new Intent(app(), MainActivity.class)).get();
        // The splash screen is the first activity MainActivity starts.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static ConfirmDialogView dialog() {
        // ShadowDialog keeps the newest dialog that was shown; the apply test resets it between
        // rows so a stale one is not read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return new ConfirmDialogView(dialog);
    }

    /** What a person sees of the confirm dialog. */
    static final class ConfirmDialogView {
        final Dialog dialog;

        ConfirmDialogView(Dialog dialog) {
            this.dialog = dialog;
        }

        String title() {
            return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
        }

        String content() {
            return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        }
    }

    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Does a case-insensitive substring match over the whole subtree, so the check works
        // without knowing which view holds the ad.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void assertThemeManager(Intent intent, String pkg) {
        assertNotNull("no theme manager was opened", intent);
        assertEquals(pkg, intent.getComponent().getPackageName());
        boolean keyboard = pkg.equals(KEYBOARD);
        assertEquals(keyboard ? "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew"
                : "com.link.messages.sms.ui.settings.theme.ThemeManagerNew", intent.getComponent().getClassName());
        // This is an equality check, not a bit test: the intent must carry FLAG_ACTIVITY_NEW_TASK
        // and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // The extra under the app's own ApplyTheme key must hold this app's package name.
        assertEquals(app().getPackageName(), intent.getStringExtra(
                keyboard ? "emoji.keyboard.emoticonkeyboard.ApplyTheme" : "com.link.messages.sms.ApplyTheme"));
    }

    @Test
    public void launchShowsToolbarPagerBannerAndLoadsInterstitial() {
        MainActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.preview_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_page_indicator).getVisibility());

        View banner = activity.findViewById(R.id.old_mopub_banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(shows(banner, "Test ad"));
        // The field is private, so it is read by reflection; isLoaded shows the interstitial ad
        // was fetched during launch.
        NativeAdLoader interstitial = ReflectionHelpers.getField(activity, "interstitialHelper");
        assertTrue(interstitial.isLoaded());

        // These are the values this launch produces with no type saved in preferences: type KM and
        // both app packages.
        assertEquals("KM", activity.themeInfo.type);
        assertEquals(KEYBOARD, activity.themeInfo.keyboard);
        assertEquals(MESSAGE, activity.themeInfo.message);
    }

    @Test
    public void openedFromMessageNotificationSkipsSplashAndAsksForMessageApp() {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("from_message_notification", true);
        MainActivity activity = launch(intent).get();
        // There is no splash: nothing at all was started at launch.
        assertNull(nextStarted(activity));
        ConfirmDialogView dialog = dialog();
        assertTrue(dialog.dialog.isShowing());
        assertEquals(activity.getString(R.string.message_confirm_dialog_title), dialog.title());

        // Opened after boot, before any dialog was built: the screen still comes up.
        launch(new Intent(app(), MainActivity.class).putExtra("intent_extras_boot_completed", true));
    }

    @Test
    public void thirdPageShowsNativeAdAndIndicatorHandsPageSelectionOn() {
        MainActivity activity = launch();
        // The ad requested in onResume has arrived and the pages were rebuilt around it.
        TextView title = (TextView) activity.findViewById(R.id.ad_title);
        assertNotNull("the native ad page was not built", title);
        // The test ad's title and body are built from the ad unit id, so the expected texts come
        // from the same string resource.
        String adUnit = activity.getString(R.string.mopub_native_viewpager_ad_id);
        assertEquals("Test ad " + adUnit, title.getText().toString());
        assertEquals("Test ad text for ad unit " + adUnit, ((TextView) activity.findViewById(R.id.ad_desc)).getText().toString());
        TextView cta = (TextView) activity.findViewById(R.id.call_to_action);
        assertEquals("Open", cta.getText().toString());

        // Selecting the ad page reaches MainActivity through the indicator and binds the ad again;
        // an empty call to action then shows the default text.
        MoPubNativeAdLoader loader = ReflectionHelpers.getField(activity, "nativeAdLoader");
        // Blanking the call to action on the held ad shows, after the rebind, whether the default
        // text is used.
        loader.getStaticNativeAd().setCallToAction("");
        ((ViewPager) activity.findViewById(R.id.preview_pager)).setCurrentItem(2, false);
        idle();
        assertEquals(activity.getString(R.string.action_native_ad_default), cta.getText().toString());
    }

    @Test
    public void applyOpensThemeManagerOrAsksForMissingApp() {
        // {saved type, installed packages, theme manager package or null, dialog app (0 keyboard, 1 message), cancel action}
        Object[][] cases = {
                {"MK", new String[]{KEYBOARD, MESSAGE}, MESSAGE, -1, -1},
                {"MK", new String[]{MESSAGE}, null, 0, 1},
                {"MK", new String[]{KEYBOARD}, null, 1, 0},
                {"KM", new String[]{KEYBOARD, MESSAGE}, KEYBOARD, -1, -1},
                {"KM", new String[]{KEYBOARD}, null, 1, 1},
                {"KM", new String[]{MESSAGE}, null, 0, 0},
                {"M", new String[]{MESSAGE}, MESSAGE, -1, -1},
                {"M", new String[]{KEYBOARD}, null, 1, 0},
                {"K", new String[]{KEYBOARD}, KEYBOARD, -1, -1},
                {"K", new String[]{MESSAGE}, null, 0, 0},
        };
        // Each row starts from a fresh launch. With both apps installed, the type's first letter
        // picks the theme manager: MK opens the message app and KM the keyboard app. Example row
        // {"MK", [MESSAGE], null, 0, 1}: the keyboard app is missing, so nothing starts, and the
        // dialog asks for the keyboard app with cancel action 1.
        for (Object[] c : cases) {
            // Removing both packages first means each row starts with neither app installed,
            // whatever the previous row installed.
            shadowOf(app().getPackageManager()).removePackage(KEYBOARD);
            shadowOf(app().getPackageManager()).removePackage(MESSAGE);
            for (String pkg : (String[]) c[1]) {
                install(pkg);
            }
            themeType((String) c[0]);
            MainActivity activity = launch();
            activity.findViewById(R.id.active).performClick();
            idle();
            String label = c[0] + " with " + java.util.Arrays.toString((String[]) c[1]);
            if (c[2] != null) {
                assertThemeManager(nextStarted(activity), (String) c[2]);
            } else {
                assertNull(label, nextStarted(activity));
                ConfirmDialogView dialog = dialog();
                assertTrue(label, dialog.dialog.isShowing());
                // c[3] picks which app the dialog asks for: 1 means the message app, anything else
                // the keyboard app.
                int title = (Integer) c[3] == 1 ? R.string.message_confirm_dialog_title : R.string.keyboard_confirm_dialog_title;
                assertEquals(label, activity.getString(title), dialog.title());
                // Both sides are boxed Integers here, so the comparison is by value.
                assertEquals(label, c[4], activity.confirmDialog.getCancelAction());
                dialog.dialog.dismiss();
            }
            // Clears the latest-dialog record, so dialog() in the next row cannot return this
            // row's dialog.
            ShadowDialog.reset();
        }
    }

    /** KM build with the keyboard app installed and the message app missing: apply asks with cancel action 1. */
    static MainActivity askForMessageApp(int cancelAction) {
        install(KEYBOARD);
        MainActivity activity = launch();
        // Action 2 is reached through back rather than apply, and the dialog then carries cancel
        // action 2.
        if (cancelAction == 2) {
            activity.onBackPressed();
        } else {
            activity.findViewById(R.id.active).performClick();
        }
        idle();
        assertEquals(cancelAction == 2 ? 2 : 1, activity.confirmDialog.getCancelAction());
        if (cancelAction == 0) {
            // Action 0 is set directly on the dialog that apply showed with action 1.
            activity.confirmDialog.setCancelAction(0);
        }
        return activity;
    }

    @Test
    public void confirmOpensMarketSearchForMissingApp() {
        MainActivity activity = askForMessageApp(1);
        assertEquals(activity.getString(R.string.message_confirm_dialog_description), dialog().content());
        // Confirm must start a market search built from the dialog's package, which here is the
        // message app.
        activity.confirmDialog.findViewById(R.id.dialog_confirm).performClick();
        Intent market = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:" + MESSAGE, market.getDataString());
    }

    @Test
    public void cancelButtonAndBackDoTheDialogsCancelAction() {
        // Six runs in all: cancel actions 0, 1 and 2, reached first through the cancel button and
        // then through the dialog's back.
        for (boolean byBack : new boolean[]{false, true}) {
            for (int action = 0; action <= 2; action++) {
                String label = (byBack ? "back" : "cancel button") + ", action " + action;
                MainActivity activity = askForMessageApp(action);
                if (byBack) {
                    activity.confirmDialog.onBackPressed();
                } else {
                    activity.confirmDialog.findViewById(R.id.dialog_cancel).performClick();
                }
                idle();
                assertFalse(label, activity.confirmDialog.isShowing());
                Intent started = nextStarted(activity);
                if (action == 0) {
                    // Action 0 only closes the dialog: nothing starts and the screen stays.
                    assertNull(label, started);
                    assertFalse(label, activity.isFinishing());
                } else if (action == 1) {
                    // Cancelling still applies the theme through the keyboard app.
                    assertThemeManager(started, KEYBOARD);
                    assertFalse(label, activity.isFinishing());
                } else {
                    // Action 2 is the leaving path: the activity starts the interstitial and
                    // finishes.
                    assertEquals(label, InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
                    assertTrue(label, activity.isFinishing());
                }
            }
        }
    }

    @Test
    public void backWithMissingAppAsksAndWithBothAppsLeavesWithAd() {
        MainActivity activity = askForMessageApp(2);
        assertTrue(activity.confirmDialog.isShowing());
        assertEquals(activity.getString(R.string.message_confirm_dialog_back_description), dialog().content());
        assertFalse(activity.isFinishing());

        install(MESSAGE);
        ActivityController<MainActivity> controller = launch(new Intent(app(), MainActivity.class));
        activity = controller.get();
        // Drops the splash intent, so the next nextStarted sees only what back starts.
        nextStarted(activity);
        // The click listener must hang on the same ad object the interstitial will show, so the
        // loader's nativeAd field is read directly.
        NativeAd interstitial = ((NativeAdLoader) ReflectionHelpers.getField(activity, "interstitialHelper")).nativeAd;
        final List<String> clicks = new ArrayList<String>();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                clicks.add("clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        activity.onBackPressed();
        Intent ad = nextStarted(activity);
        assertEquals(InterstitialAdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Leaving with both apps present never builds a dialog.
        assertNull(activity.confirmDialog);

        // The ad shown after the screen has gone still takes its taps.
        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get();
        // MainActivity is destroyed after the interstitial is built, so the check below shows the
        // ad does not go down with MainActivity.
        controller.pause().stop().destroy();
        shown.findViewById(R.id.native_ad_container).performClick();
        // Exactly one click reached the ad's listener.
        assertEquals(1, clicks.size());
    }

    @Test
    public void offlineBackLeavesAndBannerIsHidden() {
        offline();
        MainActivity activity = launch();
        // Offline, the banner is hidden outright.
        assertEquals(View.GONE, activity.findViewById(R.id.old_mopub_banner_view).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Offline, back starts nothing (not even the interstitial) and builds no dialog.
        assertNull(nextStarted(activity));
        assertNull(activity.confirmDialog);
    }

    @Test
    public void promotionOpensLoadingScreenAndStopsWobbleForGood() {
        ActivityController<MainActivity> controller = launch(new Intent(app(), MainActivity.class));
        MainActivity activity = controller.get();
        nextStarted(activity);
        // animatorSet is the promotion wobble, which is running after launch.
        assertTrue(activity.animatorSet.isStarted());
        activity.findViewById(R.id.promotion).performClick();
        assertEquals(ShuffleLoadingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(activity.animatorSet.isStarted());
        // Cycling through pause and resume must not start the wobble again.
        controller.pause().resume();
        assertFalse(activity.animatorSet.isStarted());
    }

    @Test
    public void moreThemesOpensPublisherSearch() {
        MainActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's handler as a tap would; true means an item
        // with that id handled it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_more_theme, 0));
        Intent market = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The uri searches by publisher name; the flag check below is an exact match, as in
        // assertThemeManager.
        assertEquals("market://search?q=pub:Sample Publisher", market.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());
    }

    @Test
    public void adFreeInstallHasNoAdsNoLoadingScreenAndAppliesAsKeyboardTheme() {
        // The referrer of an install recommended from inside the keyboard app.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dappcross%26utm_medium%3Drecommend"));
        // Idling lets the referrer broadcast be handled, storing the audience that
        // AppUtils.isAdFree reads.
        idle();
        install(KEYBOARD);
        MainActivity activity = launch();
        // An ad-free install is treated as a keyboard-only theme, type K.
        assertEquals("K", activity.themeInfo.type);
        assertFalse(shows(activity.findViewById(R.id.old_mopub_banner_view), "Test ad"));

        activity.findViewById(R.id.promotion).performClick();
        // Here the promotion button opens no loading screen, yet the wobble is still stopped.
        assertNull(nextStarted(activity));
        assertFalse(activity.animatorSet.isStarted());

        activity.findViewById(R.id.active).performClick();
        assertThemeManager(nextStarted(activity), KEYBOARD);

        // Back leaves directly, with no interstitial.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));
    }
}
