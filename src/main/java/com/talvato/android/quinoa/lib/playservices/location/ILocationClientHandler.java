/*
 * Declares the operations for starting and stopping location monitoring, each aimed at either an
 * Intent or an h object, plus access to the QuinoaContext.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.h;
import com.talvato.android.quinoa.lib.QuinoaContext;

public interface ILocationClientHandler {
    QuinoaContext getContext();
    /**
     * Each start overload has a matching stop overload that takes the same kind of target.
     */
    void startMonitoringLocation(LocationRequest request, Intent intent);
    void startMonitoringLocation(LocationRequest request, h listener);
    void stopMonitoringLocation(Intent intent);
    void stopMonitoringLocation(h listener);
    void stopMonitoringLocationIfNotStarted(Intent intent);
}
