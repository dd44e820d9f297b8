/*
 * Scheduler task that uploads one stored notification event: runTask rebuilds the event from the
 * task extras, sends it as a GET carrying the event fields plus the QueryParamsInterceptor
 * parameters, and on a successful response removes the event from the pending store. On failure
 * the event stays stored, so NotificationEventsCheckerReceiver can schedule it again.
 * mQuinoaContext is set at the start of runTask and read by getUserId, getAppId, getQuinoaContext
 * and getNotificationEventsManager, so those must not run before runTask.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Bundle;

import com.google.android.gms.gcm.a_2;
import com.google.android.gms.gcm.d;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

/**
 * Service that uploads a single notification event to the server.
 */
public class NotificationEventUploaderService extends BaseGcmTaskService {

    /**
     * Used as both the read and the connect timeout in getOkHttpClient.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.MINUTE.numMs();
    private QuinoaContext mQuinoaContext;

    /**
     * BaseNotificationReceiver and NotificationEventsCheckerReceiver put the event fields into the
     * task extras under these same keys.
     */
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_EVENT_ACTION_ID = "extra_event_action_id";
    public static final String EXTRA_EVENT_TIMESTAMP = "extra_event_timestamp";

    @Override
    public void initializeTask(a_2 taskParams) {}

    @Override
    public int runTask(d taskParams) {
        mQuinoaContext = new QuinoaContext(getApplicationContext());

        QuinoaNotificationEvent event = getNotificationEventFromBundle(taskParams.a);
        Response response = executeRequest(event);
        // A null response means the request threw; any non-2xx code also counts as failure, and in
        // both cases the event stays stored.
        boolean success = response != null && response.isSuccessful();

        if (success) {
            // Removal works because equals compares id, action and timestamp, so the event rebuilt
            // from extras matches the stored one.
            getNotificationEventsManager().removeNotificationEvent(event);
        }

        // 0 reports success to the task scheduler, 2 reports failure.
        return success ? 0 : 2;
    }

    /**
     * A missing key gives a null id, or 0 for the action and timestamp, per the Bundle defaults.
     */
    private QuinoaNotificationEvent getNotificationEventFromBundle(Bundle extras) {
        String notificationId = extras.getString(EXTRA_NOTIFICATION_ID);
        int actionId = extras.getInt(EXTRA_EVENT_ACTION_ID);
        long timestamp = extras.getLong(EXTRA_EVENT_TIMESTAMP);

        return new QuinoaNotificationEvent(notificationId, actionId, timestamp);
    }

    protected String getUserId() {
        UserDataManager userDataManager = new UserDataManager(mQuinoaContext);
        return userDataManager.getUserId();
    }

    protected String getAppId() {
        return mQuinoaContext.getAppId();
    }

    /**
     * Example: for notification n1, action 2 and timestamp 1700, this yields
     * base?p=2&ts=1700&act=2&nid=n1, and the interceptor then appends the user and device
     * parameters.
     */
    protected HttpUrl buildUrl(QuinoaNotificationEvent event) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl()).newBuilder();

        urlBuilder.addQueryParameter("p", "2");
        urlBuilder.addQueryParameter("ts", String.valueOf(event.getEventTimestamp()));
        urlBuilder.addQueryParameter("act", String.valueOf(event.getActionId()));
        urlBuilder.addQueryParameter("nid", event.getNotificationId());

        return urlBuilder.build();
    }

    protected String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getNotificationEventUploadEndpoint();
    }

    protected QuinoaNotificationEventsManager getNotificationEventsManager() {
        return new QuinoaNotificationEventsManager(mQuinoaContext);
    }

    /**
     * Any exception from building the client, executing the call or reading the body goes to the
     * HttpExceptionHandler and becomes a null result, which runTask treats as a failure.
     */
    protected Response executeRequest(QuinoaNotificationEvent event) {
        HttpUrl url = buildUrl(event);
        Response response = null;
        tracer.trace("Uploading notification event to url " + url);
        try {
            OkHttpClient httpClient = getOkHttpClient();
            // Each call gets a fresh client from getOkHttpClient, so adding the interceptor here
            // does not stack across uploads.
            httpClient.interceptors().add(new QueryParamsInterceptor(getQuinoaContext(),
                    getUserId()));

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Call call = httpClient.newCall(request);
            response = call.execute();
            tracer.trace("HTTP Code is " + response.code());
            // Reading the body as a string consumes it; afterwards runTask only checks the status
            // of the returned response.
            tracer.trace("Body " + response.body().string());
        } catch (Exception e) {
            getHttpExceptionHandler().handle(tracer, e);
            response = null;
        }
        return response;
    }

    protected OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }

    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    QuinoaContext getQuinoaContext() {
        return mQuinoaContext;
    }
}
