/*
 * Sends the store's INSTALL_REFERRER broadcast through the application context and reads back what
 * the receiver did. The events come from ShadowLog entries under the FirebaseAnalytics tag, and
 * the audience type comes from default SharedPreferences. receive clears both first, so each call
 * sees only its own broadcast, even in loops. The tests check the audience chosen for each
 * referrer, the order of the logged events and that a missing or undecodable referrer saves
 * nothing.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The install referrer broadcast, delivered to the receiver that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Broadcasts the referrer and returns the analytics events it logged, in order. */
    private static List<String> receive(String referrer) {
        ShadowLog.clear();
        // All tests share one application, so without this an audience saved by an earlier case
        // would hide a missing save.
        prefs().edit().clear().commit();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // A null referrer sends the intent with no referrer extra at all, the no-referrer case.
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        context.sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so it must run before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<String>();
        // The analytics stub logs the event name, followed by a space and the Bundle when there
        // are parameters, so each message starts with the event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    private static int audience() {
        // -1 is returned only when no audience was saved.
        return prefs().getInt("com.install.referrer.audiences.type", -1);
    }

    @Test
    public void referrerSortsInstallIntoAudience() {
        // {referrer as the store sends it, audience type, audience event}
        Object[][] cases = {
                {"utm_source%3Dgoogle-play%26utm_medium%3Dorganic", 10001, "AUDIENCE_GP_ORGANIC"},
                {"utm_source%3Dappcross%26utm_medium%3Drecommend", 10002, "AUDIENCES_APPCROSS"},
                {"campaignid%3D42%26campaigntype%3Ds", 10003, "AUDIENCES_ADWORDS"},
                {"utm_source%3Dnewsletter%26utm_medium%3Demail", 20000, "AUDIENCES_THIRD_PART"},
                // Ads need the campaign type too.
                {"campaignid%3D42", 20000, "AUDIENCES_THIRD_PART"},
        };
        // The referrers are percent-encoded (%3D for =, %26 for &), so the receiver must decode
        // them before it splits the parameters.
        for (Object[] c : cases) {
            List<String> events = receive((String) c[0]);
            assertEquals((String) c[0], c[1], audience());
            // Only audience 10002 makes the install ad-free.
            assertEquals(c[1].equals(10002), AppUtils.isAdFree(RuntimeEnvironment.getApplication()));
            assertEquals("install_total", events.get(0));
            assertEquals(c[2], events.get(1));
            // Events come in a fixed order: total, audience, then install_with_referrer followed
            // by its parameters.
            assertTrue(events.get(2), events.get(2).startsWith("install_with_referrer "));
        }
    }

    @Test
    public void campaignParametersAreLoggedWithTheInstall() {
        List<String> events = receive("utm_source%3Dnews%26utm_campaign%3Dspring%26gclid%3Dabc%26anid%3Dx");
        String logged = events.get(2);
        assertTrue(logged, logged.contains("utm_campaign=spring"));
        assertTrue(logged, logged.contains("gclid=abc"));
        assertTrue(logged, logged.contains("anid=x"));
        // Shows that the Bundle itself is printed by Bundle.toString after the campaign
        // parameters.
        assertTrue(logged, logged.contains("bundle=Bundle{"));
    }

    @Test
    public void missingAndMalformedReferrersAreCountedAndNothingIsSaved() {
        List<String> events = receive(null);
        // Without a referrer the third-party audience event is still logged, but no audience type
        // is saved.
        assertEquals("[install_total, AUDIENCES_THIRD_PART, install_no_referrer]", events.toString());
        assertFalse(prefs().contains("com.install.referrer.audiences.type"));

        // The final escape "%A" lacks its second hex digit, so decoding fails; only install_total
        // and the parse exception event are logged.
        events = receive("utm_source%3Dappcross%26utm_medium%3Drecommend%E0%A4%A");
        assertEquals("[install_total, install_parse_referrer_exception]", events.toString());
        assertFalse(prefs().contains("com.install.referrer.audiences.type"));
    }
}
