/*
 * Immutable value that carries one location command: a connect type, an optional LocationRequest,
 * and a target that is either an Intent or an h object. Each constructor sets the other target to
 * null, so a message never holds both. Equality and hashing cover all four fields, so two messages
 * are equal only when their type, request and target all match. appendDetails copies the type and
 * request fields into a caller's map.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.h;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

import java.util.Map;

class LocationCallbackMessage {
    private final ClientConnectType mConnectType;
    private final LocationRequest mLocationRequest;
    /**
     * Set only by the Intent constructor; the other constructor leaves it null.
     */
    private final Intent mIntentServiceHandler;
    /**
     * Set only by the h constructor; the other constructor leaves it null.
     */
    private final h mLocationListener;

    public LocationCallbackMessage(ClientConnectType connectType, LocationRequest locationRequest, Intent intentServiceHandler) {
        mConnectType = connectType;
        mLocationRequest = locationRequest;
        mIntentServiceHandler = intentServiceHandler;
        mLocationListener = null;
    }

    public LocationCallbackMessage(ClientConnectType connectType, LocationRequest locationRequest, h locationListener) {
        mConnectType = connectType;
        mLocationRequest = locationRequest;
        mIntentServiceHandler = null;
        mLocationListener = locationListener;
    }

    public LocationRequest getLocationRequest() {
        return mLocationRequest;
    }

    public ClientConnectType getConnectType() {
        return mConnectType;
    }

    public Intent getIntentServiceHandler() {
        return mIntentServiceHandler;
    }

    public h getLocationListener() {
        return mLocationListener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationCallbackMessage)) return false;

        LocationCallbackMessage that = (LocationCallbackMessage) o;

        // Each field is compared null-safely: two STOP messages with null requests and equal
        // Intents are equal.
        if (mLocationRequest != null ? !mLocationRequest.equals(that.mLocationRequest) : that.mLocationRequest != null) return false;
        if (mConnectType != that.mConnectType) return false;
        if (mIntentServiceHandler != null ? !mIntentServiceHandler.equals(that.mIntentServiceHandler) : that.mIntentServiceHandler != null)
            return false;
        return !(mLocationListener != null ? !mLocationListener.equals(that.mLocationListener) : that.mLocationListener != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, combined with the usual multiplier 31,
        // so equal messages get equal hashes.
        int result = mLocationRequest != null ? mLocationRequest.hashCode() : 0;
        result = 31 * result + (mConnectType != null ? mConnectType.hashCode() : 0);
        result = 31 * result + (mIntentServiceHandler != null ? mIntentServiceHandler.hashCode() : 0);
        result = 31 * result + (mLocationListener != null ? mLocationListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocationCallbackMessage{" +
                "mConnectType=" + mConnectType +
                ", mLocationRequest=" + mLocationRequest +
                ", mIntentServiceHandler=" + mIntentServiceHandler +
                ", mLocationListener=" + mLocationListener +
                '}';
    }

    public void appendDetails(Map<String, Object> map) {
        // The connect type is not null-checked here, so it must be set before this is called.
        map.put("request_type", getConnectType().statusId);

        // STOP messages built by the handler carry a null request, so for them only request_type
        // is written.
        if (mLocationRequest != null) {
            // Copies the request's b, c and f fields as they stand, under the keys shown.
            map.put("priority", mLocationRequest.b);
            map.put("interval", mLocationRequest.c);
            map.put("expiration", mLocationRequest.f);
        }
    }
}
