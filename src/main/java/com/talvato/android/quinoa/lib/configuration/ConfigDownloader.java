/*
 * Fetches sensor configuration over HTTP and turns the JSON reply into a SensorConfigSettings
 * wrapped in a status result. doInBackground builds the URL, runs a blocking GET with a fresh
 * client and hands the response to parseResponse. parseResponse saves any server notification and
 * then converts the settings map. onPostExecute passes the result to every registered callback.
 * Each failure along the way, from a bad base URL to a malformed body, ends as a DOWNLOAD_FAILURE
 * result rather than an exception.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Download a new config from the sensor config API
 */
public class ConfigDownloader {
    private static final Tracer TRACER = new Tracer("ConfigDownloader");
    /**
     * 60 seconds expressed in milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.SECOND.numMs(60L);

    /**
     * Holds the references copied from the constructor's list plus any added later through
     * addCallback; the caller's list itself is not kept.
     */
    private final List<IConfigSettingsStatusCallback> mCallbacks = new ArrayList<>(5);
    private final QuinoaContext mQuinoaContext;
    private final QuinoaNotificationManager mQuinoaNotificationManager;

    public ConfigDownloader(List<IConfigSettingsStatusCallback> callbacks, QuinoaContext quinoaContext, QuinoaNotificationManager quinoaNotificationManager) {
        mCallbacks.addAll(callbacks);
        mQuinoaContext = quinoaContext;
        mQuinoaNotificationManager = quinoaNotificationManager;
    }

    /**
     * Only param[0] is read; an empty array throws inside the try and so yields DOWNLOAD_FAILURE.
     */
    protected ConfigSettingsStatusResult doInBackground(ConfigDownloadRequest... param) {
        ConfigSettingsStatusResult result;
        try {
            HttpUrl url = buildUrl(param[0]);
            TRACER.trace("Getting configuration from url " + url);
            OkHttpClient httpClient = getOkHttpClient();
            // The client is new on each call, so this interceptor is added once per request
            // instead of piling up on a shared client.
            httpClient.interceptors().add(new QueryParamsInterceptor(mQuinoaContext, param[0].getUserId()));
            Request request = new Request.Builder().url(url).get().build();
            Response response = httpClient.newCall(request).execute();
            result = parseResponse(response);
        } catch (Exception e) {
            getHttpExceptionHandler().handle(TRACER, e);
            result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
        }
        return result;
    }

    /**
     * Each callback receives the same result object, in the order the callbacks were added.
     */
    protected void onPostExecute(ConfigSettingsStatusResult result) {
        if (mCallbacks != null) {
            for (IConfigSettingsStatusCallback callback : mCallbacks) {
                callback.statusChanged(result);
            }
        }
    }

    /**
     * Protected, so a subclass may return another client; doInBackground adds the query
     * interceptor to whatever this returns.
     */
    protected OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }

    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    protected String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getConfigurationEndpoint();
    }

    HttpUrl buildUrl(ConfigDownloadRequest param) {
        DeviceServices deviceServices = new DeviceServices(mQuinoaContext);
        String isWifiConnected = Boolean.toString(deviceServices.isWifiConnected());

        // HttpUrl.parse returns null for a malformed endpoint, so newBuilder then throws and
        // doInBackground reports DOWNLOAD_FAILURE.
        HttpUrl baseUrl = HttpUrl.parse(getBaseUrl());
        HttpUrl.Builder builder = baseUrl.newBuilder();
        // The value is the text true or false, so the query reads ?w=true or ?w=false, followed by
        // &testing=<id> when a testing feature is set.
        builder.addQueryParameter("w", isWifiConnected);
        if (param.hasTestingFeature()) {
            builder.addQueryParameter("testing", param.getTestingFeature());
        }
        return builder.build();
    }

    public void addCallback(IConfigSettingsStatusCallback callback) {
        mCallbacks.add(callback);
    }

    private ConfigSettingsStatusResult parseResponse(Response response) {
        ConfigSettingsStatusResult result;
        try {
            TRACER.trace("HTTP Code is " + response.code());
            // Only 2xx codes are parsed. Any other code becomes DOWNLOAD_FAILURE; its body is
            // closed unread, which releases the connection.
            if (response.isSuccessful()) {
                String json = response.body().string();
                TRACER.trace("Received response: " + json);
                ConfigDownloadResponse configDownloadResponse = GlobalGson.INSTANCE.fromJson(json, ConfigDownloadResponse.class);
                QuinoaNotification notification = configDownloadResponse.getNotification();
                TRACER.trace("Received notification: " + notification);
                // The notification is saved before the settings are converted, so it stays saved
                // even when the conversion below throws and the result becomes a failure.
                mQuinoaNotificationManager.saveNotification(notification);
                SensorConfigSettings sensorConfigSettings = convertToSensorConfigSettings(configDownloadResponse.getSensorConfigDownloadResponse());
                result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, sensorConfigSettings);
            } else {
                response.body().close();
                result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
            }
        } catch (Exception e) {
            TRACER.traceError(e);
            result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
        }

        return result;
    }

    /**
     * Requires a non-null response with an id and a settings map holding both COMPONENTS and
     * GENERAL; the name may be null. A null settings map throws NullPointerException, which
     * parseResponse also turns into DOWNLOAD_FAILURE.
     */
    private SensorConfigSettings convertToSensorConfigSettings(SensorConfigDownloadResponse response) throws ConfigDownloadException {
        if (response == null) throw new ConfigDownloadException("Sensor config cannot be null.");

        Integer id = response.getId();
        String name = response.getName();
        if (id == null) {
            throw new ConfigDownloadException("Missing config id");
        }
        // The cast checks only that the value is a Map; a value of another type throws
        // ClassCastException.
        Map<String, Object> components = (Map<String, Object>) response.getSettings().get("COMPONENTS");
        if (components == null) {
            throw new ConfigDownloadException("Missing component settings");
        }
        Map<String, Object> generalConfigs = (Map<String, Object>) response.getSettings().get("GENERAL");
        if (generalConfigs == null) {
            throw new ConfigDownloadException("Missing general settings");
        }
        SensorConfigSettings settings = new SensorConfigSettings(id, name);
        addComponents(settings, components);
        addGeneralConfigs(settings, generalConfigs);
        TRACER.trace("Converted response: " + settings);

        return settings;
    }

    /**
     * Keys with no matching SensorComponentType are logged and skipped, so one unknown component
     * does not fail the download. A value that is not a Map does fail it, because the cast throws
     * and aborts the whole conversion.
     */
    private void addComponents(SensorConfigSettings settings, Map<String, Object> components) {
        for (String componentKey : components.keySet()) {
            SensorComponentType componentType = SensorComponentType.getByName(componentKey);
            if (componentType != null) {
                settings.addSensorSection(componentType, (Map<String, Object>) components.get(componentKey));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing SensorComponentType for " + componentKey));
            }
        }
    }

    /**
     * Same rule as addComponents, applied to GeneralConfigType keys.
     */
    private void addGeneralConfigs(SensorConfigSettings settings, Map<String, Object> generalConfigs) {
        for (String generalConfigKey : generalConfigs.keySet()) {
            GeneralConfigType generalConfigType = GeneralConfigType.getByName(generalConfigKey);
            if (generalConfigType != null) {
                settings.addGeneralSection(generalConfigType, (Map<String, Object>) generalConfigs.get(generalConfigKey));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing GeneralConfigType for " + generalConfigKey));
            }
        }
    }
}
