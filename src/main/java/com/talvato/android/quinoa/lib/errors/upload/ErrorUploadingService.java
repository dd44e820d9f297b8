/*
 * Runs as a periodic GCM task that uploads the errors recorded by ErrorManager. Each run loads the
 * downloaded config file, looks up the error-upload URL in the general sections and checks for a
 * user id. Only when both are present does it drain the stored errors and hand them to an
 * ErrorUploader. Each collaborator is created through a protected factory method.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import android.text.TextUtils;

import com.google.android.gms.gcm.d;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.errors.ErrorManager;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;

public class ErrorUploadingService extends BaseGcmTaskService {

    public static final String TAG = "ErrorUploadingService";

    @Override
    public void initializeTask(com.google.android.gms.gcm.a_2 scheduler) {
        // runs once a day (period in seconds)
        scheduler.a(GcmNetworkManagerHelper.buildPeriodicTask(ErrorUploadingService.class,
                TAG,
                PeriodicServiceScheduler.DEFAULT_ERROR_UPLOAD_INTERVAL));

    }

    /**
     * Returns 0 whether errors were sent or skipped. The config is reread from its file on every
     * run.
     */
    @Override
    public int runTask(d taskParams) {
        QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
        ConfigSettingsStatusResult configSettingsStatusResult = getConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
        uploadErrors(quinoaContext, configSettingsStatusResult);
        return 0;
    }

    private void uploadErrors(QuinoaContext quinoaContext, ConfigSettingsStatusResult configSettingsStatusResult) {

        // Loading can give no result, or a status-only result with null settings. Either way
        // nothing is sent.
        if (configSettingsStatusResult == null || configSettingsStatusResult.getSensorConfigSettings() == null) {
            tracer.trace("Not sending errors. No config settings.");
            return;
        }

        // The section is looked up by the enum's toString. An absent entry gives null, which
        // leaves url null below.
        GeneralConfigSection generalConfigSection = configSettingsStatusResult.getSensorConfigSettings()
                .getGeneralSections().get(GeneralConfigType.ERROR_UPLOADING.toString());
        // url is null both when the section is absent and when it has no url key.
        String url = generalConfigSection != null ? generalConfigSection.getStringValue("url") : null;

        if (url != null) {
            String userId = getUserDataManager(quinoaContext).getUserId();
            // This catches both a null and an empty user id.
            if (!TextUtils.isEmpty(userId)) {

                DeviceServices deviceServices = new DeviceServices(quinoaContext);
                // Errors are cleared only after the url and user id checks pass, so they stay
                // stored on a skipped run. They are removed before sending, whatever the upload
                // outcome.
                getErrorUploader(quinoaContext, url, userId, deviceServices.getGooglePlayVersion()).sendErrors(getErrorManager(quinoaContext).getErrorsAndClear());
            } else {
                tracer.trace("Not sending errors. No user id.");
            }
        } else {
            tracer.trace("Not sending errors. No url in General section of configs.");
        }
    }

    /**
     * Each of these factories returns a new instance per call.
     */
    protected ErrorManager getErrorManager(QuinoaContext quinoaContext) {
        return new ErrorManager(quinoaContext);
    }

    protected ErrorUploader getErrorUploader(QuinoaContext quinoaContext, String url, String userId, int gmsVersion) {
        return new ErrorUploader(quinoaContext, url, userId, gmsVersion);
    }

    protected ConfigFileReader getConfigFileReader() {
        return new ConfigFileReader();
    }

    protected UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }

}
