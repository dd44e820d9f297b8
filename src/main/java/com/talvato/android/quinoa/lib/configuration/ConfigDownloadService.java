/*
 * Periodic background task that fetches the sensor configuration and stores it as
 * sense-config.json in the app's files directory. runTask first builds a QuinoaContext. It then
 * assembles a ConfigSettingsLoader and a ConfigDownloader from it and starts the download with the
 * user id and an optional testing feature id. When the task parameters carry a testing feature,
 * the outcome is also broadcast to ConfigDownloadedReceiver.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.app.AlarmManager;
import android.content.Intent;

import com.google.android.gms.gcm.d;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.ConfigDownloadedReceiver;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

import java.io.File;
import java.util.Collections;

/**
 * A Gcm Task Service to download the config
 */
public class ConfigDownloadService extends BaseGcmTaskService {
    public static final String TAG = "ConfigDownloadService";
    /**
     * Set at the start of each runTask; getLoader, getDownloader, getUserId and
     * notifyDownloadCompleted all dereference it, so they must only run after that assignment.
     */
    private QuinoaContext mQuinoaContext;

    @Override
    public void initializeTask(com.google.android.gms.gcm.a_2 scheduler) {
        // runs every 12 hours (interval in seconds)
        scheduler.a(GcmNetworkManagerHelper.buildPeriodicTask(
                ConfigDownloadService.class,
                TAG,
                PeriodicServiceScheduler.DEFAULT_CONFIG_UPDATE_INTERVAL));
    }

    @Override
    public int runTask(d taskParams) {
        tracer.trace("Starting Downloading Config");
        mQuinoaContext = new QuinoaContext(getApplicationContext());
        TestingFeatureType testingFeature = getTestingFeatureType(taskParams);
        // With no testing feature, an empty string is passed as the testing id.
        boolean success = getLoader().download(getUserId(), testingFeature != null ? testingFeature.getId() : "", getDownloader());
        if (testingFeature != null) {
            notifyDownloadCompleted(testingFeature, success);
        }
        // 0 = success, 2 = reschedule
        return success ? 0 : 2;
    }

    /**
     * Returns null unless taskParams.a is non-null and contains the key; the stored value is cast,
     * so a value of another type throws ClassCastException.
     */
    private TestingFeatureType getTestingFeatureType(d taskParams) {
        TestingFeatureType testingFeature = null;
        if (taskParams.a != null
                && taskParams.a.containsKey("extra_testing_feature")) {
            testingFeature = (TestingFeatureType) taskParams.a.get("extra_testing_feature");
        }
        return testingFeature;
    }

    private ConfigDownloader getDownloader() {
        // With an empty callback list, this downloader reports its result to no status callbacks.
        return new ConfigDownloader(Collections.<IConfigSettingsStatusCallback>emptyList(), mQuinoaContext, new QuinoaNotificationManager(mQuinoaContext));
    }

    private ConfigSettingsLoader getLoader() {
        File configFolder = new File(mQuinoaContext.getFilesDirectoryPath());
        ConfigFileWriter writer = new ConfigFileWriter();
        AlarmManager alarmManager = mQuinoaContext.getAlarmManager();
        PeriodicServiceScheduler scheduler = new PeriodicServiceScheduler(mQuinoaContext, alarmManager, mQuinoaContext.getGcmNetworkManager());
        // The file name here must stay in step with getConfigFilePath, which builds the same path
        // for readers.
        return new ConfigSettingsLoader(mQuinoaContext, writer, scheduler, configFolder, "sense-config.json");
    }

    private String getUserId() {
        return new UserDataManager(mQuinoaContext).getUserId();
    }

    private void notifyDownloadCompleted(TestingFeatureType testingFeature, boolean success) {
        Intent intent = new Intent(getApplicationContext(), ConfigDownloadedReceiver.class);
        intent.putExtra("extra_success", success);
        intent.putExtra("extra_testing_feature", testingFeature);
        mQuinoaContext.getContext().sendBroadcast(intent);
    }

    /**
     * Builds the path only; it does not check that the file exists.
     */
    public static File getConfigFilePath(QuinoaContext quinoaContext) {
        return new File(quinoaContext.getFilesDirectoryPath(), "sense-config.json");
    }
}
