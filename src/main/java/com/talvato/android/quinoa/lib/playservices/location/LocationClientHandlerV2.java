/*
 * Lazily created singleton that turns start and stop calls into LocationCallbackMessages and sends
 * them through an ISenseGoogleApiClient built by SenseGoogleApiFactory. The client calls connected
 * back with each message, and the connect type there decides whether updates are requested or
 * removed through j.b. The target is either a PendingIntent made from the message's Intent or the
 * message's h object. mLastMessage records the last handled message and gates STOP_IF_NOT_STARTED,
 * both when it is sent and when it is handled.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.h;
import com.google.android.gms.location.j;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

import java.util.HashMap;
import java.util.Map;

public class LocationClientHandlerV2 implements ISenseGoogleApiClientCallback<LocationCallbackMessage>, ILocationClientHandler {
	/**
	 * Created on the first getInstance call; the context passed to any later call is ignored.
	 */
	private static LocationClientHandlerV2 sInstance;
	private static final Object mLock = new Object();
	private static final Tracer TRACER = new Tracer("LocationClientHandlerV2");

	private final ISenseGoogleApiClient<LocationCallbackMessage> mSenseGoogleApiClient;
	private final QuinoaContext mContext;
	/**
	 * Null until the first connected callback, then holds the last handled message of any type;
	 * nothing in this class resets it to null.
	 */
	private LocationCallbackMessage mLastMessage = null;

	private LocationClientHandlerV2(QuinoaContext context) {
		mContext = context;
		mSenseGoogleApiClient = new SenseGoogleApiFactory().getSenseGoogleApiClient(context, "SenseLocationClientV2", j.a);
		// Registers this object with the client, which makes it the receiver of connected
		// callbacks for messages sent later.
		mSenseGoogleApiClient.addCallback(this);
	}

	/**
	 * Double-checked locking: only the first caller enters the constructor; every caller gets the
	 * same instance.
	 */
	public static ILocationClientHandler getInstance(QuinoaContext quinoaContext) {
		if (sInstance == null) {
			synchronized (mLock) {
				if (sInstance == null) {
					sInstance = new LocationClientHandlerV2(quinoaContext);
				}
			}
		}
		return sInstance;
	}

	@Override
	public void startMonitoringLocation(LocationRequest locationRequest, Intent intentServiceHandler) {
		TRACER.trace("START monitoring requested, location request: " + locationRequest);
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.START, locationRequest, intentServiceHandler));
	}

	@Override
	public void startMonitoringLocation(LocationRequest locationRequest, h listener) {
		TRACER.trace("START monitoring requested, location request: " + locationRequest);
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.START, locationRequest, listener));
	}

	@Override
	public void stopMonitoringLocation(Intent intentServiceHandler) {
		TRACER.trace("STOP monitoring requested");
		// A STOP message carries no request, because removal needs only the target.
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP, null, intentServiceHandler));
	}

	@Override
	public void stopMonitoringLocation(h listener) {
		TRACER.trace("STOP monitoring requested");
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP, null, listener));
	}

	@Override
	public void stopMonitoringLocationIfNotStarted(Intent intentServiceHandler) {
		// Checked here and again in connected: once any message has been handled, no
		// STOP_IF_NOT_STARTED is sent at all.
		if (mLastMessage == null) {
			mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP_IF_NOT_STARTED, null, intentServiceHandler));
			TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
		}
	}

	@Override
	public QuinoaContext getContext() {
		return mContext;
	}

    @Override
    public void connected(QuinoaContext context, c googleApiClient, LocationCallbackMessage locationCallback) {
        TRACER.trace("Connected: " + locationCallback.getConnectType().toString());
        switch (locationCallback.getConnectType()) {
            case START:
                requestLocationUpdate(googleApiClient, locationCallback);
                break;
            case STOP:
                removeLocationUpdate(googleApiClient, locationCallback);
                break;
            case STOP_IF_NOT_STARTED:
                removeLocationUpdateIfNotStarted(googleApiClient, locationCallback);
                break;
            // Any other connect type is treated like STOP, so updates are removed rather than left
            // running.
            default:
                TRACER.trace("ClientConnectType is unknown, shutting down just in case. ConnectType: " + locationCallback.getConnectType());
                removeLocationUpdate(googleApiClient, locationCallback);
                break;
        }
        // Recorded after the switch, so removeLocationUpdateIfNotStarted sees the previous message
        // rather than the one being handled now.
        mLastMessage = locationCallback;
    }

	private void removeLocationUpdateIfNotStarted(c googleApiClient, LocationCallbackMessage locationCallback) {
		// Example: a STOP_IF_NOT_STARTED handled first finds null and removes updates for its
		// Intent, while one handled after a START only writes a trace.
		if (mLastMessage == null) {
			removeLocationUpdate(googleApiClient, locationCallback);
		} else {
			TRACER.trace("SHUTDOWN_IF_NOT_STARTED called, but current request is: " + mLastMessage.getConnectType());
		}
	}

    private void requestLocationUpdate(c googleApiClient, LocationCallbackMessage locationCallback) {
        // The Intent target takes precedence; if both targets are null, nothing is requested, but
        // the details and trace steps still run.
        if (locationCallback.getIntentServiceHandler() != null) {
            // Built with the same arguments as in removeLocationUpdate, so the request and removal
            // calls name matching PendingIntents.
            final PendingIntent pendingIntent = mContext.createPendingIntent(locationCallback.getIntentServiceHandler(), 0);
            j.b.a(googleApiClient, locationCallback.getLocationRequest(), pendingIntent);
        } else if (locationCallback.getLocationListener() != null) {
            j.b.a(googleApiClient, locationCallback.getLocationRequest(), locationCallback.getLocationListener());
        }

        final Map<String, Object> details = new HashMap<>();
        locationCallback.appendDetails(details);

        TRACER.trace("Request location update");
    }

	private void removeLocationUpdate(c googleApiClient, LocationCallbackMessage locationCallback) {
		TRACER.trace("Remove location update");
        // Uses the same Intent-first order as requestLocationUpdate, so a STOP removes updates for
        // the same kind of target that a START registered.
        if (locationCallback.getIntentServiceHandler() != null) {
            final PendingIntent pendingIntent = mContext.createPendingIntent(locationCallback.getIntentServiceHandler(), 0);
            j.b.a(googleApiClient, pendingIntent);
        } else if (locationCallback.getLocationListener() != null) {
            j.b.a(googleApiClient, locationCallback.getLocationListener());
        }
	}
}
