/*
 * Receives the context, the connected client and the queued message once a connection to the
 * Google APIs succeeds.
 */
package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.c;
import com.talvato.android.quinoa.lib.QuinoaContext;

public interface ISenseGoogleApiClientCallback<TMessage>
{
    void connected(QuinoaContext context, c googleApiClient, TMessage message);
}
