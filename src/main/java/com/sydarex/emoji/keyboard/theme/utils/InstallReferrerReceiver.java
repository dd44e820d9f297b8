/*
 * Handles an install broadcast that carries a referrer extra. It always logs install_total first,
 * then URL-decodes the referrer as UTF-8, reads its query parameters as campaign fields and logs
 * them as install_with_referrer. When a campaign field is present it also sorts the install into
 * one of four audience types, logs a matching event and saves a numeric code in default shared
 * preferences. A missing referrer and a parse exception each log their own event instead.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Produces text such as "Bundle{ utm_source => google-play; }Bundle"; an empty bundle gives
     * "Bundle{ }Bundle".
     */
    private static String bundleToString(Bundle bundle) {

        // begin building the string
        StringBuilder sb = new StringBuilder();
        sb.append("Bundle{");
        // loop through all the keys
        for (String key : bundle.keySet()) {
            sb.append(" ").append(key).append(" => ").append(bundle.get(key)).append(";");
        }

        sb.append(" }Bundle");
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged before any parsing, so every broadcast is counted, including ones that later
        // fail.
        AnalyticsLogger.logEvent(context, "install_total");

        try {
            String referrer = intent.getStringExtra("referrer");

            // Null or empty referrer: two events are logged and nothing is written to preferences.
            if (TextUtils.isEmpty(referrer)) {
                AnalyticsLogger.logEvent(context, "AUDIENCES_THIRD_PART");
                AnalyticsLogger.logEvent(context, "install_no_referrer");
                return;
            }

            // For example "utm_source%3Dgoogle-play%26utm_medium%3Dorganic" becomes
            // "utm_source=google-play&utm_medium=organic".
            String decodeUri = URLDecoder.decode(referrer, "UTF-8");
            // A bare query string needs the leading "?" so Uri.parse puts it in the query part and
            // getQueryParameter can find its keys.
            if (!decodeUri.contains("?")) {
                decodeUri = "?" + decodeUri;
            }
            Uri uri = Uri.parse(decodeUri);

            Bundle bundle = new Bundle();

            String utmCampaign = null;
            String utmSource = null;
            String utmMedium = null;
            String gclid = null;
            String campaignId = null;
            String campaignType = null;

            // An opaque URI such as "mailto:x?utm_source=a" leaves every field null, so only an
            // empty bundle is logged.
            if (uri.isHierarchical()) {
                utmCampaign = uri.getQueryParameter("utm_campaign");
                utmSource = uri.getQueryParameter("utm_source");
                utmMedium = uri.getQueryParameter("utm_medium");
                gclid = uri.getQueryParameter("gclid");
                campaignId = uri.getQueryParameter("campaignid");
                campaignType = uri.getQueryParameter("campaigntype");
            }

            // campaigntype alone does not enter this branch, and utm_content, utm_term and the
            // other extras are only read inside it.
            if (!TextUtils.isEmpty(utmCampaign)
                    || !TextUtils.isEmpty(utmSource)
                    || !TextUtils.isEmpty(utmMedium)
                    || !TextUtils.isEmpty(gclid)
                    || !TextUtils.isEmpty(campaignId)) {
                if (!TextUtils.isEmpty(utmCampaign)) {
                    bundle.putString("utm_campaign", utmCampaign);
                }
                if (!TextUtils.isEmpty(utmSource)) {
                    bundle.putString("utm_source", utmSource);
                }
                if (!TextUtils.isEmpty(utmMedium)) {
                    bundle.putString("utm_medium", utmMedium);
                }
                if (!TextUtils.isEmpty(gclid)) {
                    bundle.putString("gclid", gclid);
                }
                if (!TextUtils.isEmpty(campaignId)) {
                    bundle.putString("campaignid", campaignId);
                }
                if (!TextUtils.isEmpty(campaignType)) {
                    bundle.putString("campaigntype", campaignType);
                }
                String utmContent = uri.getQueryParameter("utm_content");
                if (!TextUtils.isEmpty(utmContent)) {
                    bundle.putString("utm_content", utmContent);
                }
                String utmTerm = uri.getQueryParameter("utm_term");
                if (!TextUtils.isEmpty(utmTerm)) {
                    bundle.putString("utm_term", utmTerm);
                }
                String network = uri.getQueryParameter("network");
                if (!TextUtils.isEmpty(network)) {
                    bundle.putString("network", network);
                }
                String aclid = uri.getQueryParameter("aclid");
                if (!TextUtils.isEmpty(aclid)) {
                    bundle.putString("aclid", aclid);
                }
                String cp1 = uri.getQueryParameter("cp1");
                if (!TextUtils.isEmpty(cp1)) {
                    bundle.putString("cp1", cp1);
                }
                String anid = uri.getQueryParameter("anid");
                if (!TextUtils.isEmpty(anid)) {
                    bundle.putString("anid", anid);
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Checked in this order, so a referrer that is both Google Play organic and
                // carries campaignid and campaigntype is stored as 10001. Google Ads needs both
                // campaign values: campaignid=123 alone falls through to 20000.
                boolean isGooglePlayOrganic = TextUtils.equals(utmSource, "google-play") && TextUtils.equals(utmMedium, "organic");
                boolean isAppCross = TextUtils.equals(utmSource, "appcross") && TextUtils.equals(utmMedium, "recommend");
                boolean isGoogleAds = !(TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(campaignType));

                if (isGooglePlayOrganic) {
                    AnalyticsLogger.logEvent(context, "AUDIENCE_GP_ORGANIC");
                    // apply() writes in the background, and each later broadcast that reaches here
                    // overwrites the stored code.
                    sharedPreferences.edit().putInt("com.install.referrer.audiences.type", 10001).apply();
                } else if (isAppCross) {
                    AnalyticsLogger.logEvent(context, "AUDIENCES_APPCROSS");
                    sharedPreferences.edit().putInt("com.install.referrer.audiences.type", 10002).apply();
                } else if (isGoogleAds) {
                    AnalyticsLogger.logEvent(context, "AUDIENCES_ADWORDS");
                    sharedPreferences.edit().putInt("com.install.referrer.audiences.type", 10003).apply();
                } else {
                    AnalyticsLogger.logEvent(context, "AUDIENCES_THIRD_PART");
                    sharedPreferences.edit().putInt("com.install.referrer.audiences.type", 20000).apply();
                }
            }

            // The bundle's own text is added under "bundle"; without campaign fields the event
            // carries only "Bundle{ }Bundle".
            bundle.putString("bundle", bundleToString(bundle));
            AnalyticsLogger.logEventWithParams(context, "install_with_referrer", bundle);
        } catch (Exception e) {
            // Reached by decoding errors such as a malformed % escape; install_total and any
            // events already logged in the block are not undone.
            AnalyticsLogger.logEvent(context, "install_parse_referrer_exception");
        }
    }
}
