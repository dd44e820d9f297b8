/*
 * Starts a data-collection verification run. proceed() sends ConfigDownloadService an explicit
 * intent for an instant download tagged DATA_COLLECTION, cancels the one-off event upload task,
 * then posts a notification. triggerFakeVisit() broadcasts a generated Visit, and
 * showNotification() posts further messages under the same id and title.
 */
package com.talvato.android.quinoa.lib.testing;

import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.gcm.a_2;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingService;
import com.talvato.android.quinoa.lib.helpers.NotificationHelper;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.visit.Visit;

public class DataCollectionVerification extends TestingFeature {

    public static final String EXTRA_TESTING = "data_collection_verification_extra";
    private static final int NOTIFICATION_ID = 888;

    private final QuinoaContext mQuinoaContext;

    public DataCollectionVerification(QuinoaContext quinoaContext, TestingConstraint... constraints) {
        super(constraints);

        mQuinoaContext = quinoaContext;
    }

    @Override
    protected void proceed() {
        triggerInstantConfigurationDownload();

        // Cancel event uploading task
        cancelEventUploading();

        // Posted as ongoing under NOTIFICATION_ID, and later showNotification calls reuse that id
        // with a new message.
        showNotification("Configuration downloading...", true);
    }

    private void triggerInstantConfigurationDownload() {
        Intent configurationDownloadTestingIntent = new Intent(mQuinoaContext.getContext(), ConfigDownloadService.class);
        configurationDownloadTestingIntent.setAction("action_instant_run");
        // The enum constant goes in as a Serializable extra under "extra_testing_feature", marking
        // which testing feature sent the request.
        configurationDownloadTestingIntent.putExtra("extra_testing_feature", TestingFeatureType.DATA_COLLECTION);
        mQuinoaContext.startService(configurationDownloadTestingIntent);
    }

    private void cancelEventUploading() {
        a_2 gcmNetworkManager = mQuinoaContext.getGcmNetworkManager();
        a_2.a("EventUploadingService.oneoff");
        gcmNetworkManager.b(EventUploadingService.class.getName());

        Intent intent = gcmNetworkManager.a();
        // The cancel broadcast goes out only when a non-null intent comes back. Its tag matches
        // the string passed above, and its component names EventUploadingService.
        if (intent != null) {
            intent.putExtra("scheduler_action", "CANCEL_TASK");
            intent.putExtra("tag", "EventUploadingService.oneoff");
            intent.putExtra("component", new ComponentName(gcmNetworkManager.a, EventUploadingService.class));
            gcmNetworkManager.a.sendBroadcast(intent);
        }
    }

    public void triggerFakeVisit() {
        FakeVisitGenerator generator = getFakeVisitGenerator();
        // Passes -1 as the id and the current wall-clock time in milliseconds.
        Visit fakeVisit = generator.generate(-1L, System.currentTimeMillis());

        Intent intent = new Intent();
        intent.setAction("com.talvato.intent.action.VISIT");
        // Visit implements Parcelable, so it can ride in the intent; receivers read it under the
        // key "visit".
        intent.putExtra("visit", fakeVisit);

        mQuinoaContext.sendBroadcast(intent);
    }

    /**
     * Protected so a subclass can supply another generator. Each call builds a new one with a
     * fresh EventIdGenerator.
     */
    protected FakeVisitGenerator getFakeVisitGenerator() {
        return new FakeVisitGenerator(new EventIdGenerator());
    }

    public void showNotification(String message, boolean isOngoing) {
        NotificationHelper.showNotification(mQuinoaContext, NOTIFICATION_ID, "Data collection verification", message, isOngoing);
    }
}
