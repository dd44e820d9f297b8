/*
 * Drives the theme app's main screen. It reads which companion apps the theme targets from
 * preferences, may refresh that from a server reply, and routes the apply button, the back key and
 * a confirm dialog to either the target app's theme manager or a store page. themeInfo is the
 * shared state: onCreate fills it from preferences, the network callback may replace it, and
 * ClickHandler, onBackPressed and the dialog listeners each read its type to decide which app to
 * check. Unless the user is ad-free, onCreate prepares an interstitial that finishWithAd shows on
 * exit, plus a banner. A native ad can take over the third preview page, and onResume loops a
 * wobble on the promotion view until it is clicked.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.b.a.a.c;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.constants.ModifierCombos;
import com.sydarex.emoji.keyboard.theme.promotion.entry.ThemeTypeInformation;
import com.sydarex.emoji.keyboard.theme.utils.AppUtils;
import com.sydarex.emoji.keyboard.theme.utils.MarketUtils;
import com.sydarex.emoji.keyboard.theme.utils.NativeAdLoader;
import com.sydarex.emoji.keyboard.theme.views.CirclePageIndicator;
import com.sydarex.emoji.keyboard.theme.views.ConfirmDialog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNativeAdLoader;
import com.mopub.nativeads.StaticNativeAd;

public class MainActivity extends AppCompatActivity {

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds this activity so anonymous callbacks and inner classes can pass it wherever a Context
     * is needed.
     */
    MainActivity context;
    private MoPubNativeAdLoader nativeAdLoader;
    private MoPubInterstitial interstitialAd;
    /**
     * Created instead of interstitialAd when interstitial_out_ad_id is not the invalid marker
     * string; onCreate creates only one of the two.
     */
    private NativeAdLoader interstitialHelper;

    /**
     * Set once the promotion view is clicked, after which onResume cancels the wobble instead of
     * restarting it. It is never reset, so it lasts for this activity instance.
     */
    private boolean promoClicked;
    /**
     * True while page 2 of the pager shows the native ad; onAdsAvailable rebuilds the pages only
     * while this is false, so an ad already on screen is not replaced.
     */
    private boolean nativeAdShown;
    /**
     * Last inflated native ad layout; while it is null, loadNativeAd requests a new ad instead of
     * rebinding one.
     */
    private View nativeAdView;
    private ClickHandler clickHandler = new ClickHandler();
    private PageChangeListener pageListener = new PageChangeListener();
    private View promotionView;
    private RelativeLayout previewContainer;
    private ViewPager previewPager;
    private PreviewPagerAdapter previewAdapter;
    private CirclePageIndicator pageIndicator;
    /**
     * Three preview pages; getCount uses this length, and index 2 is the page a native ad can take
     * over.
     */
    private int[] previewImages = {
            R.drawable.preview_1,
            R.drawable.preview_2,
            R.drawable.preview_3
    };
    private MoPubView bannerView;
    FrameLayout bannerContainer;
    private com.b.a.a.a downloader;
    /**
     * Shared by the network callback, the apply button, the back key and the dialog. Its type has
     * to be a ModifierCombos.Combo name (M, K, MK or KM), because those paths pass it to valueOf.
     */
    ThemeTypeInformation themeInfo;
    AnimatorSet animatorSet;
    /**
     * Created by the first showConfirmDialog call and reused after that.
     */
    ConfirmDialog confirmDialog;
    private MenuItem moreThemeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(menuListener);

        // Found by the same id as bannerView below, so the banner listener shows or hides the
        // banner view itself.
        bannerContainer = (FrameLayout) findViewById(R.id.old_mopub_banner_view);
        // When opened from a notification, the splash is skipped, and further down the message-app
        // dialog is shown with cancel action 0.
        boolean fromNotification = getIntent().getBooleanExtra("from_message_notification", false);
        if (!fromNotification) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivityForResult(intent, 0);
        }

        downloader = new com.b.a.a.a();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeInfo = new ThemeTypeInformation();

        // The fallback type is the build's theme_type resource in upper case, so it matches the
        // Combo names that valueOf expects.
        themeInfo.type = prefs.getString("pref_theme_type", getString(R.string.theme_type).toUpperCase());
        themeInfo.keyboard = prefs.getString("pref_keyboard_pkg_name", "emoji.keyboard.emoticonkeyboard");
        themeInfo.message = prefs.getString("pref_message_pkg_name", "com.link.messages.sms");

        // Only with a network does the callback below get a chance to replace themeInfo; until it
        // runs, or if it never does, the stored values stay in use.
        if (AppUtils.isNetworkAvailable(this)) {
            downloader.a("https://res.example/theme_apply/package_list.php", new c() {
                @Override
                public void a() {}

                @Override
                public void a(byte[] bytes) {
                    try {
                        // The reply bytes are read as a JSON object with type, keyboard and
                        // message. A malformed reply throws JsonSyntaxException, which is caught
                        // below and leaves themeInfo untouched.
                        ThemeTypeInformation info = new Gson().fromJson(new String(bytes), new TypeToken<ThemeTypeInformation>(){}.getType());
                        if (info != null) {
                            if (info != null) {
                                try {
                                    // The build type decides how much of the reply is taken. For M
                                    // or K only the two package names are copied and the local
                                    // type is kept; for MK or KM the whole reply replaces
                                    // themeInfo when its type is set. Example: with build MK and
                                    // reply type KM, themeInfo becomes the reply, so the keyboard
                                    // is checked first.
                                    switch(ModifierCombos.Combo.valueOf(getString(R.string.theme_type).toUpperCase())) {
                                        case M:
                                        case K:
                                            themeInfo.keyboard = info.keyboard;
                                            themeInfo.message = info.message;
                                            break;
                                        case MK:
                                        case KM:
                                            if (info.type != null) {
                                                // Rejects an unknown type from the server before it is taken over
                                                ModifierCombos.Combo.valueOf(info.type);
                                                themeInfo = info;
                                            }
                                            break;
                                    }
                                } catch (IllegalArgumentException e) {
                                    // Invalid value from server
                                    Log.w(TAG, "Get invalid theme type from server. " + info.toString());
                                    // Reached when a Combo name is unknown, e.g. a reply type of X
                                    // under an MK build. The reply's packages are kept, but its
                                    // type is replaced with the build type.
                                    if (info.type != null) {
                                        themeInfo = info;
                                        themeInfo.type = getString(R.string.theme_type).toUpperCase();
                                    }
                                }
                            }

                            // Repeated from onCreate because the reply may have replaced
                            // themeInfo. For ad-free users any non-M build is forced to K; for
                            // example MK becomes K, so only the keyboard app is checked.
                            if (ModifierCombos.Combo.valueOf(getString(R.string.theme_type).toUpperCase()) != ModifierCombos.Combo.M &&
                                    AppUtils.isAdFree(MainActivity.this)) {
                                themeInfo.type = "K";
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            String type = themeInfo.type;

                            // The stored type is themeInfo's after the changes above, while both
                            // package names are stored straight from the reply. The next onCreate
                            // reads all three back as defaults.
                            prefs.edit().putString("pref_theme_type", type).apply();
                            prefs.edit().putString("pref_keyboard_pkg_name", info.keyboard).apply();
                            prefs.edit().putString("pref_message_pkg_name", info.message).apply();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Both the apply button and the promotion view go to the single ClickHandler, which tells
        // them apart by view id.
        findViewById(R.id.active).setOnClickListener(clickHandler);
        promotionView = findViewById(R.id.promotion);
        promotionView.setOnClickListener(clickHandler);

        if (!AppUtils.isAdFree(this)) {
            // Setting interstitial_out_ad_id to the invalid marker selects the second interstitial
            // path; finishWithAd makes the same test to pick which one to show.
            if (!getString(R.string.interstitial_out_ad_id).equalsIgnoreCase(getString(R.string.invalid))) {
                interstitialHelper = new NativeAdLoader(this, getString(R.string.interstitial_out_ad_id));
                // Nothing is done on load; finishWithAd checks isLoaded when it needs the ad.
                interstitialHelper.listener = new NativeAdLoader.Listener() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {}
                };
                interstitialHelper.load();
            } else {
                interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_out_interstital_ad_id));
                // Every callback is empty; readiness is checked with isReady in finishWithAd.
                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {}

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {}

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {}

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {}

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {}
                });
                interstitialAd.load();
            }

            bannerView = (MoPubView) findViewById(R.id.old_mopub_banner_view);
            bannerView.setAdUnitId(getString(R.string.mopub_banner_ad_id));
            bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.e("MoPub", "Banner error: " + errorCode.toString());
                    // A failed banner collapses its space, so the layout shows no empty slot.
                    bannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {}

                @Override
                public void onBannerExpanded(MoPubView banner) {}

                @Override
                public void onBannerCollapsed(MoPubView banner) {}
            });
            bannerView.loadAd();
        }

        previewPager = (ViewPager) findViewById(R.id.preview_pager);
        // A limit of 2 keeps all three preview pages alive from any position, so they are not
        // rebuilt while swiping. notifyDataSetChanged still rebuilds them through getItemPosition.
        previewPager.setOffscreenPageLimit(2);
        previewPager.setPageMargin((int) getResources().getDimension(R.dimen.layout_item_margin));
        previewAdapter = new PreviewPagerAdapter();
        previewPager.setAdapter(previewAdapter);
        previewPager.setOnPageChangeListener(pageListener);
        previewContainer = (RelativeLayout) findViewById(R.id.preview_pager_container);
        // Touches anywhere in the container, including its area outside the pager, are handed to
        // the pager so they swipe the pages too.
        previewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return previewPager.dispatchTouchEvent(event);
            }
        });
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        pageIndicator.setViewPager(previewPager);
        // The indicator, bound to the pager just above, gets the same listener.
        pageIndicator.setOnPageChangeListener(pageListener);

        // Applies the ad-free rule to the stored values at once; the network callback applies it
        // again if it replaces themeInfo later.
        if (ModifierCombos.Combo.valueOf(getString(R.string.theme_type).toUpperCase()) != ModifierCombos.Combo.M &&
                AppUtils.isAdFree(this)) {
            themeInfo.type = "K";
        }

        if (fromNotification) {
            showConfirmDialog(1, 0);
        }

        nativeAdLoader = new MoPubNativeAdLoader(this, 1);
        // When an ad arrives, the listener rebuilds the preview pages so page 2 can switch to it.
        nativeAdLoader.setNativeAdsListener(new NativeAdListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is shown again only if an earlier showConfirmDialog created it; otherwise the
        // boot extra has no effect.
        if (getIntent().getBooleanExtra("intent_extras_boot_completed", false) && confirmDialog != null) {
            confirmDialog.show();
        }

        // A new AnimatorSet is built on every resume, because onPause cancels the previous one and
        // strips its listeners.
        if (!promoClicked) {
            animatorSet = new AnimatorSet();
            // Eight rotation keyframes give seven steps over 1500 ms, about 214 ms each, swinging
            // 10, 6 and 3 degrees each way and ending at rest.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(promotionView, "rotation",
                            0.0F, 10.0F, -10.0F, 6.0F, -6.0F, 3.0F, -3.0F, 0.0F)
            );
            // Restarting from onAnimationEnd loops the wobble. The 500 ms start delay applies to
            // each restart too, so one cycle takes about 2000 ms.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animatorSet.start();
                }
            });
            animatorSet.setDuration(1500);
            animatorSet.setStartDelay(500);
            animatorSet.start();
        } else {
            cancelAnimation();
        }

        loadNativeAd();
    }

    /**
     * Listeners are removed first so that end() does not reach onAnimationEnd and start the loop
     * again. Does nothing when no set has been built yet.
     */
    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the animation does not run while the activity is hidden. The
        // package-list request is kept: the splash screen pauses this activity right after
        // onCreate starts it. It is cancelled in onDestroy.
        cancelAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // type: 0 for the keyboard app, 1 for the message app
    final void openThemeManager(int type) {
        String pkg;
        String action;
        String extraString;

        // Any type other than 0 is treated as the message app. setClassName takes the package and
        // a full activity class name, so the intent is explicit, and the extra carries this app's
        // package name under the target app's key.
        if (type == 0) {
            pkg = themeInfo.keyboard;
            action = "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew";
            extraString = "emoji.keyboard.emoticonkeyboard.ApplyTheme";
        } else {
            pkg = themeInfo.message;
            action = "com.link.messages.sms.ui.settings.theme.ThemeManagerNew";
            extraString = "com.link.messages.sms.ApplyTheme";
        }

        Intent intent = new Intent();
        intent.setClassName(pkg, action);
        // NEW_TASK starts the theme manager in its own task, apart from this activity's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extraString, getPackageName());
        startActivity(intent);
    }

    // type: 0 keyboard, 1 message; cancelAction: 0 dismiss, 1 apply the theme, 2 leave the screen
    private void showConfirmDialog(int type, int cancelAction) {
        String title;
        String message;
        String pkg;

        // Any type other than 1 is treated as the keyboard. pkg is handed to the dialog through
        // setPkgName below.
        if (type == 1) {
            title = getString(R.string.message_confirm_dialog_title);
            message = getString(R.string.message_confirm_dialog_description);
            pkg = themeInfo.message;
        } else {
            title = getString(R.string.keyboard_confirm_dialog_title);
            message = getString(R.string.keyboard_confirm_dialog_description);
            pkg = themeInfo.keyboard;
        }

        // The back-key variant (action 2) swaps only the description; the title stays the same.
        if (cancelAction == 2) {
            if (type == 1) {
                message = getString(R.string.message_confirm_dialog_back_description);
            } else {
                message = getString(R.string.keyboard_confirm_dialog_back_description);
            }
        }

        // The dialog and its listeners are built once; later calls only swap the texts and image.
        // Each listener reads the current cancel action from the dialog when it fires, so it
        // follows the latest call.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, title, message, getString(R.string.confirm_dialog_cancel), R.drawable.publicity_picture);
            // Cancelling the dialog, for example with the back key, runs the same three-way logic
            // as the dialog's cancel button below.
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    int action = confirmDialog.getCancelAction();
                    if (action == 1) {
                        // Action 1 picks the app from the type: MK and M open the message app's
                        // theme manager, KM and K the keyboard's. Example: for MK with only the
                        // message app installed, the keyboard dialog comes up with action 1, and
                        // cancelling it still applies the theme through the message app.
                        switch (ModifierCombos.Combo.valueOf(themeInfo.type)) {
                            case MK:
                            case M:
                                openThemeManager(1);
                                break;
                            case KM:
                            case K:
                                openThemeManager(0);
                                break;
                        }
                        confirmDialog.dismiss();
                    } else if (action == 0) {
                        confirmDialog.dismiss();
                    } else {
                        confirmDialog.dismiss();
                        // Action 2 comes from the back key, so leaving goes through finishWithAd
                        // and its interstitial.
                        finishWithAd();
                    }
                }
            });
            confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void onConfirm() {
                    // Confirm opens the store with the search string the dialog supplies.
                    MarketUtils.openMarket(context, confirmDialog.getKeyboardPkgSearch());
                }

                @Override
                public void onCancel(int action) {
                    if (action == 1) {
                        switch (ModifierCombos.Combo.valueOf(themeInfo.type)) {
                            case MK:
                            case M:
                                openThemeManager(1);
                                break;
                            case KM:
                            case K:
                                openThemeManager(0);
                                break;
                        }
                        confirmDialog.dismiss();
                    } else if (action == 0) {
                        confirmDialog.dismiss();
                    } else {
                        confirmDialog.dismiss();
                        finishWithAd();
                    }
                }
            });
        } else {
            confirmDialog.setTitleText(title);
            confirmDialog.setContentText(message);
            confirmDialog.setCancelText(getString(R.string.confirm_dialog_cancel));
            confirmDialog.setDialogImage(R.drawable.publicity_picture);
        }

        // Set on every call, whether the dialog is new or reused, so the listeners act on the
        // latest request.
        confirmDialog.setCancelAction(cancelAction);
        confirmDialog.setPkgName(pkg);
        confirmDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The more-themes item is consumed here with no further action.
        if (id == R.id.action_more_theme) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows whichever interstitial onCreate prepared, if it is ready, then leaves.
     * super.onBackPressed is called directly so this class's install checks in onBackPressed do
     * not run again. With no ad ready, or for ad-free users, the activity simply closes.
     */
    final void finishWithAd() {
        if (!AppUtils.isAdFree(this)) {
            if (!getString(R.string.interstitial_out_ad_id).equalsIgnoreCase(getString(R.string.invalid))) {
                if (interstitialHelper != null && interstitialHelper.isLoaded()) {
                    if (interstitialHelper.nativeAd != null && interstitialHelper.isLoaded()) {
                        InterstitialAdActivity.show(interstitialHelper.context, interstitialHelper.nativeAd);
                        // The ad now belongs to InterstitialAdActivity, which destroys it, so
                        // onDestroy here must not.
                        interstitialHelper.nativeAd = null;
                    }
                }
            } else {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.show();
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Without a network the install checks are skipped, and back leaves at once without the
        // interstitial.
        if (AppUtils.isNetworkAvailable(this)) {
            // Two-app types need both apps installed, and the first missing one in the type's
            // order gets a dialog with action 2. Example: for KM with the keyboard installed and
            // the message app missing, the message dialog is shown; with both present,
            // finishWithAd runs.
            switch (ModifierCombos.Combo.valueOf(themeInfo.type)) {
                case MK:
                    if (AppUtils.isAppInstalled(this, themeInfo.message)) {
                        if (!AppUtils.isAppInstalled(this, themeInfo.keyboard)) {
                            showConfirmDialog(0, 2);
                            return;
                        }
                    } else {
                        showConfirmDialog(1, 2);
                        return;
                    }
                    break;
                case KM:
                    if (AppUtils.isAppInstalled(this, themeInfo.keyboard)) {
                        if (!AppUtils.isAppInstalled(this, themeInfo.message)) {
                            showConfirmDialog(1, 2);
                            return;
                        }
                    } else {
                        showConfirmDialog(0, 2);
                        return;
                    }
                    break;
                case M:
                    if (!AppUtils.isAppInstalled(this, themeInfo.message)) {
                        showConfirmDialog(1, 2);
                        return;
                    }
                    break;
                case K:
                    if (!AppUtils.isAppInstalled(this, themeInfo.keyboard)) {
                        showConfirmDialog(0, 2);
                        return;
                    }
                    break;
            }

            finishWithAd();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-read each time the menu is prepared.
        moreThemeItem = menu.findItem(R.id.action_more_theme);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ad objects are created only when the user is not ad-free, so only then are they
        // released.
        if (!AppUtils.isAdFree(this)) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            if (interstitialHelper != null) {
                interstitialHelper.destroy();
            }
            if (bannerView != null) {
                bannerView.destroy();
            }
        }

        // The native loader is created regardless of ad-free status, so it is released outside
        // that check.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        downloader.a();

        super.onDestroy();
    }

    private void loadNativeAd() {
        // With a cached ad and an existing ad layout, the ad is rebound. Otherwise a new load
        // starts, and its result comes back through NativeAdListener.
        StaticNativeAd staticNativeAd = nativeAdLoader.getStaticNativeAd();
        if (staticNativeAd != null && nativeAdView != null) {
            bindNativeAd(staticNativeAd, nativeAdView);
        } else {
            nativeAdLoader.loadAds(getString(R.string.mopub_native_viewpager_ad_id), false);
        }
    }

    private void bindNativeAd(StaticNativeAd staticNativeAd, View view) {
        // Views are looked up through the activity rather than through the view argument; view is
        // only passed on to prepare.
        ImageView adImage = (ImageView) findViewById(R.id.ad_image);
        // Images are cleared first so the previous ad's pictures are not seen while Picasso loads
        // the new ones.
        adImage.setImageDrawable(null);
        ImageView adIcon = (ImageView) findViewById(R.id.ad_icon);
        adIcon.setImageDrawable(null);
        TextView adTitle = (TextView) findViewById(R.id.ad_title);
        TextView adDesc = (TextView) findViewById(R.id.ad_desc);
        TextView adCta = (TextView) findViewById(R.id.call_to_action);

        adTitle.setText(staticNativeAd.getTitle());
        adDesc.setText(staticNativeAd.getText());

        String ctaText = staticNativeAd.getCallToAction();
        // An empty or null call-to-action falls back to the app's default label.
        if (TextUtils.isEmpty(ctaText)) {
            adCta.setText(R.string.action_native_ad_default);
        } else {
            adCta.setText(ctaText);
        }

        // Picasso failures are only logged; the texts set above stay.
        try {
            Picasso.with(this).load(staticNativeAd.getMainImageUrl()).into(adImage);
            Picasso.with(this).load(staticNativeAd.getIconImageUrl()).into(adIcon);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        // prepare gets the ad layout and the ad only after every field is filled.
        nativeAdLoader.prepare(view, staticNativeAd);
    }

    /**
     * Returns true for every item; only more-themes does anything, opening a store publisher
     * search.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_more_theme:
                    MarketUtils.openMarket(context, "market://search?q=pub:Sample Publisher");
                    break;
            }
            return true;
        }
    };

    private final class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.active:
                    // For two-app types the first app in the type's order is checked first. If it
                    // is missing, its dialog uses action 0 (dismiss); a missing second app gets
                    // action 1, so cancelling still applies the theme with the installed app.
                    // Example: for KM with the keyboard installed and the message app missing, the
                    // message dialog is shown with action 1.
                    switch (ModifierCombos.Combo.valueOf(themeInfo.type)) {
                        case MK:
                            if (AppUtils.isAppInstalled(context, themeInfo.message)) {
                                if (!AppUtils.isAppInstalled(context, themeInfo.keyboard)) {
                                    showConfirmDialog(0, 1);
                                    return;
                                } else if (AppUtils.isAppInstalled(context, themeInfo.message)) {
                                    openThemeManager(1);
                                }
                            } else {
                                showConfirmDialog(1, 0);
                                return;
                            }
                            break;
                        case KM:
                            if (AppUtils.isAppInstalled(context, themeInfo.keyboard)) {
                                if (!AppUtils.isAppInstalled(context, themeInfo.message)) {
                                    showConfirmDialog(1, 1);
                                    return;
                                } else if (AppUtils.isAppInstalled(context, themeInfo.keyboard)) {
                                    openThemeManager(0);
                                }
                            } else {
                                showConfirmDialog(0, 0);
                                return;
                            }
                            break;
                        case M:
                            if (AppUtils.isAppInstalled(context, themeInfo.message)) {
                                openThemeManager(1);
                            } else {
                                showConfirmDialog(1, 0);
                            }
                            break;
                        case K:
                            if (AppUtils.isAppInstalled(context, themeInfo.keyboard)) {
                                openThemeManager(0);
                            } else {
                                showConfirmDialog(0, 0);
                            }
                            break;
                    }
                    break;
                case R.id.promotion:
                    // Ad-free users get no shuffle screen, but the click still stops the wobble
                    // for good.
                    if (!AppUtils.isAdFree(context)) {
                        Intent intent = new Intent(context, ShuffleLoadingActivity.class);
                        context.startActivity(intent);
                    }
                    promoClicked = true;
                    cancelAnimation();
                    break;
            }
        }
    }

    final class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, since instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public int getCount() {
            return previewImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rtnView = null;
            // Positions past the three previews yield null.
            if (position >= getCount()) {
                rtnView = null;
            } else {
                StaticNativeAd staticNativeAd = nativeAdLoader.getStaticNativeAd();
                // Page 2 turns into the native ad once one is cached. Otherwise it is a padded
                // FIT_CENTER preview, and nativeAdShown is cleared so a later ad can replace it.
                if (position == 2 && staticNativeAd != null) {
                    nativeAdView = LayoutInflater.from(context).inflate(R.layout.viewpager_native_ad_layout, container, false);
                    // removeView before addView keeps the container from holding the layout twice.
                    container.removeView(nativeAdView);
                    container.addView(nativeAdView);

                    bindNativeAd(staticNativeAd, nativeAdView);

                    nativeAdShown = true;
                    rtnView = nativeAdView;
                } else {
                    ImageView imageView = new ImageView(context);
                    rtnView = imageView;

                    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setImageResource(previewImages[position]);
                    if (position == 2) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The same getPreviewPadding value is used on all four sides.
                        imageView.setPadding(AppUtils.getPreviewPadding(getResources()),
                                AppUtils.getPreviewPadding(getResources()),
                                AppUtils.getPreviewPadding(getResources()),
                                AppUtils.getPreviewPadding(getResources()));
                        nativeAdShown = false;
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    imageView.setLayoutParams(param);
                    container.addView(rtnView);
                }
            }
            return rtnView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, which
            // is how page 2 swaps from the preview to the ad.
            return POSITION_NONE;
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reaching the last page retries the native ad, rebinding a cached one or loading a
            // new one.
            if (position == 2) {
                loadNativeAd();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private final class NativeAdListener implements MoPubNativeAdLoader.NativeAdsListener {

        @Override
        public void onAdsAvailable() {
            // Pages are rebuilt only while page 2 still shows the preview. The null check covers
            // an ad that arrives before the adapter exists.
            if (previewAdapter != null && !nativeAdShown) {
                previewAdapter.notifyDataSetChanged();
            }
        }
    }
}
