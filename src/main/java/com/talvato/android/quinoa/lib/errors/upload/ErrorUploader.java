/*
 * Sends stored error events to a configured URL, one POST per event. Each event is wrapped in an
 * ErrorPayload carrying user and device context, serialized with Gson and sent through a fresh
 * OkHttp client. That client has one-minute timeouts and a QueryParamsInterceptor. The call
 * blocks, the response is only traced, and any exception is passed to HttpExceptionHandler, so one
 * failure does not stop the remaining events.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import android.os.Build;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorContextField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorNotifierField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorRequestField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorServerField;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

public class ErrorUploader {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Tracer TRACER = new Tracer("ErrorUploader");
    /**
     * Derived from TimeConstants.MINUTE in milliseconds and narrowed to int, because the timeout
     * setters below take it that way.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.MINUTE.numMs();
    private final String mUserId;
    private final String mUrl;
    private QuinoaContext mQuinoaContext;
    private final int mGmsVersion;

    public ErrorUploader(QuinoaContext quinoaContext, String url, String userId, int gmsVersion) {
        mQuinoaContext = quinoaContext;
        mUrl = url;
        mUserId = userId;
        mGmsVersion = gmsVersion;
    }

    public void sendErrors(ErrorEvent[] errors) {
        // Requests go out one after another on the calling thread, and each execute() blocks until
        // the call finishes or times out.
        for (ErrorEvent error : errors) {
            sendError(createPayload(error));
        }
    }

    private void sendError(ErrorPayload payload) {
        try {
            // A new client per request keeps the added interceptor from piling up across calls.
            OkHttpClient client = getOkHttpClient();
            client.interceptors().add(new QueryParamsInterceptor(mQuinoaContext, mUserId));

            String json = GlobalGson.INSTANCE.toJson(payload);
            final RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(mUrl)
                    .header("X-API-Key", "YOUR_API_KEY")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            TRACER.trace("HTTP Code is " + response.code());
            // string() reads the whole response body and closes it.
            TRACER.trace("Body " + response.body().string());
        } catch (Exception e) {
            // Catches failures from building, sending or reading the request. The method returns
            // normally, so sendErrors moves on to the next event.
            HttpExceptionHandler httpExceptionHandler = getHttpExceptionHandler();
            httpExceptionHandler.handle(TRACER, e);
        }
    }

    /**
     * Overridable, so a subclass can supply a differently configured client. The interceptor is
     * still added in sendError.
     */
    protected OkHttpClient getOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return client;
    }

    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    private ErrorPayload createPayload(ErrorEvent error) {
        // Builds the same context for every event: the user id, the device model, the Play
        // services version passed in and the OS SDK level.
        ErrorContextField errorContextField = new ErrorContextField(mUserId, 1, Build.MODEL, mGmsVersion, Build.VERSION.SDK_INT);
        ErrorRequestField requestField = new ErrorRequestField(errorContextField);
        return new ErrorPayload(error, ErrorNotifierField.STANDARD, requestField, new ErrorServerField());
    }
}
