/*
 * Hands out the play-services helpers. A messaging client comes back new on every call, each
 * running on a handler thread of its own. The activity, location and places handlers come from
 * their getInstance methods. The activity handler is a single shared instance for the whole
 * process.
 */
package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.a_2;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.playservices.activity.ActivityClientHandlerV2;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.LocationClientHandlerV2;
import com.talvato.android.quinoa.lib.playservices.places.IPlacesClientHandler;
import com.talvato.android.quinoa.lib.playservices.places.PlacesApiClient;

public class SenseGoogleApiFactory
{
    /**
     * Each call starts a new HandlerThread named threadName and returns a separate client with its
     * own callback list.
     */
    public <TMessage> ISenseGoogleApiClient<TMessage> getSenseGoogleApiClient(final QuinoaContext context, final String threadName, a_2... apis)
    {
        return SenseGoogleApiClient.create(context, threadName, apis);
    }

    public IActivityClientHandler getActivityClientHandler(final QuinoaContext context)
    {
        // The first call needs a non-null context; after that the shared instance is returned and
        // the argument is not used.
        return ActivityClientHandlerV2.getInstance(context);
    }

    public ILocationClientHandler getLocationClientHandler(final QuinoaContext context)
    {
        return LocationClientHandlerV2.getInstance(context);
    }

    public IPlacesClientHandler getPlacesClientHandler(final QuinoaContext context)
    {
        return PlacesApiClient.getInstance(context);
    }
}
