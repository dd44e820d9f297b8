/*
 * Receives the items collected from a places result as a collection of f values.
 */
package com.talvato.android.quinoa.lib.playservices.places;

import com.google.android.gms.location.places.f;

import java.util.Collection;

public interface IPlacesCallback {
    void callback(Collection<f> placeList);
}
