/* Stand-in for MoPub's MoPubErrorCode (an ad service that is not served). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}
