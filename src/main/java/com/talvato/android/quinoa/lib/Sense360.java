package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.text.TextUtils;

/**
 * Public Quinoa SDK Wrapper hiding the Quinoa functionality so that apps only need to call
 * Sense360.start(context) to get data collecting / updating
 */
public class Sense360 {
    private static final Tracer TRACER = new Tracer(Sense360.class.getSimpleName());

    /**
     * Attempts to start the Quinoa Service if everything is setup properly.
     *
     * @param context should be the ApplicationContext
     * @return A status code to indicate whether the service has started or not.
     */
    public static int start(Context context) {
        // Every exception is traced and caught, so start never throws to the caller.
        try {
            TRACER.traceProductionDebugLog("Starting Quinoa SDK");

            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            String userId = userDataManager.getUserId();

            String appId = quinoaContext.getAppId();
            // A null appId throws here; the catch below turns that into status 1.
            if (shouldStart(appId, userId)) {
                return startService(quinoaContext, userId);
            } else {
                TRACER.trace("Not starting since app is Quinoa and no email");
            }
        } catch (Exception e) {
            // Failures are traced, not thrown
            TRACER.traceError(e);
        }

        // 1 is returned both when starting is skipped and when anything throws.
        return 1;
    }

    public static void stop(Context context) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);

            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            DeviceServices deviceServices = new DeviceServices(quinoaContext);
            BatteryStatusChecker batteryStatusChecker = new BatteryStatusChecker();
            PermissionChecker permissionChecker = new PermissionChecker(false);

            ServiceController serviceController = new ServiceController(
                    quinoaContext,
                    userDataManager,
                    deviceServices,
                    batteryStatusChecker,
                    permissionChecker);
            // The collector is disabled before the schedules are cancelled. Both run on fresh
            // objects, so stop works without a prior start.
            serviceController.disableCollectorService();

            PeriodicServiceScheduler periodicServiceScheduler = new PeriodicServiceScheduler(
                    quinoaContext,
                    quinoaContext.getAlarmManager(),
                    quinoaContext.getGcmNetworkManager()
            );
            periodicServiceScheduler.cancelAll();
        } catch (Exception e) {
            // Failures are traced, not thrown
            TRACER.traceError(e);
        }

    }

    /**
     * Checks to see if we should even start.  If the app is Quinoa that means we only want to start if we have an email registered.
     * Any other app is allowed at this stage without an email registered
     *
     * @param appId   Name of the current app (i.e. the app calling Sense360.start)
     * @param userId Current user id
     * @return whether the SDK should be started
     */
    private static boolean shouldStart(String appId, String userId) {
        // Any app other than this package starts even without a user id.
        return !appId.equals("com.talvato.android.quinoa") || !TextUtils.isEmpty(userId);
    }

    private static int startService(QuinoaContext quinoaContext, String userId) {
        int statusCode;
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        DeviceServices deviceServices = new DeviceServices(quinoaContext);
        BatteryStatusChecker batteryStatusChecker = new BatteryStatusChecker();
        PermissionChecker permissionChecker = new PermissionChecker(false);
        ServiceController serviceController = new ServiceController(
                quinoaContext,
                userDataManager,
                deviceServices,
                batteryStatusChecker,
                permissionChecker);

        String emailId = userId;
        if (TextUtils.isEmpty(emailId)) {
            emailId = new DeviceServices(quinoaContext).getSenseId();
            // Saving the sense id makes later starts find a user id and reuse it.
            userDataManager.saveUserId(emailId);
        }
        // Keep-alive is enabled whatever status canStartService returns.
        serviceController.enableKeepAlive();

        TRACER.traceProductionDebugLog("Attempting to enable collector service for Quinoa SDK for user " + emailId);
        statusCode = serviceController.canStartService();
        // 0 means the service is OK to run
        if (statusCode == 0) {
            serviceController.enableCollectorService();
        }
        return statusCode;
    }
}
