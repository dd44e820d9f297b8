/* Stand-in for Facebook Audience Network's AdError (an ad service that is not served). */
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError();
}
