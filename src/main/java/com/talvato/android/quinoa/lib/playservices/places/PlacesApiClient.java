/*
 * Singleton that owns a c client, built in its constructor with i.d and with itself registered
 * under c.b and c.c_2; connecting starts immediately. requestPlaces skips any connection wait and
 * calls connected directly with the class's own client. connected allows at most one query per
 * window, measured against mLastRequest, then issues i.f.a. When the result arrives, it copies the
 * items into a list, passes that list to the message's callback, and releases the result. The
 * connection lifecycle callbacks only write traces.
 */
package com.talvato.android.quinoa.lib.playservices.places;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.g;
import com.google.android.gms.location.places.f;
import com.google.android.gms.location.places.i;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacesApiClient implements c.b, c.c_2,
        ISenseGoogleApiClientCallback<PlacesCallbackMessage>, IPlacesClientHandler {

    private final String TAG = "PlacesApiClient";
    private static final String LOG_NEW_LINE = "<br>";
    private static volatile PlacesApiClient sInstance;
    private static final Object mLock = new Object();
    private static final Tracer TRACER = new Tracer("PlacesApiClient");

    private final QuinoaContext mContext;
    c mClient;
    /**
     * Starts at the epoch, so the first request always passes the throttle check.
     */
    private Date mLastRequest = new Date(0);

    private PlacesApiClient(QuinoaContext context) {
        mContext = context;
        if (mClient == null) {
            mClient = mContext.createGoogleApiClientBuilder()
                    .a(i.d)
                    .a((c.b) this)
                    .a((c.c_2) this)
                    .b();
            // Connecting starts here, once per instance; the lifecycle callbacks below do nothing
            // more than trace.
            mClient.b();
        }
    }

    public static PlacesApiClient getInstance(QuinoaContext quinoaContext) {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new PlacesApiClient(quinoaContext);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void requestPlaces(PlacesCallbackMessage placesCallbackMessage) {
        // Uses this instance's own context and client, not any passed to later getInstance calls.
        connected(mContext, mClient, placesCallbackMessage);
    }

    private boolean askForRequest() {
        // True when at least TimeConstants.SECOND.numMs(60L) milliseconds have passed since
        // mLastRequest; a request made sooner than that gets false.
        return new Date().getTime() - mLastRequest.getTime() >= TimeConstants.SECOND.numMs(60L);
    }

    @Override
    public void connected(QuinoaContext context, c googleApiClient, final PlacesCallbackMessage placesCallbackMessage) {


        // A throttled request is dropped silently, so its callback never fires.
        if (!askForRequest()) {
            return;
        }

        // The timestamp is set before the query is issued, so a failing query still blocks new
        // requests for the whole window.
        mLastRequest = new Date();

        i.f.a(googleApiClient).a(new g<com.google.android.gms.location.places.g>() {
            @Override
            public void onResult(com.google.android.gms.location.places.g placeLikelihoods) {
                List<f> placeList = new ArrayList<f>();
                // Each item of the result is copied into a plain list before it is handed to the
                // callback.
                for (f placeLikelihood : placeLikelihoods) {
                    placeList.add(placeLikelihood);
                }
                // Exceptions from the callback are traced instead of thrown, so the release in
                // finally still runs.
                try {
                    placesCallbackMessage.getCallback().callback(placeList);
                } catch (Exception e) {
                    TRACER.traceError(e);
                } finally {
                    // Releases the result after every callback, even one that throws.
                    placeLikelihoods.j_();
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        TRACER.trace("onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        TRACER.trace("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        TRACER.trace("onConnectionFailed");
    }
}
