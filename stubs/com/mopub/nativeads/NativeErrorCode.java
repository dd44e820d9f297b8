/* Stand-in for MoPub's NativeErrorCode (an ad service that is not served). */
package com.mopub.nativeads;

/**
 * Only one code here; MoPub's enum has many.
 */
public enum NativeErrorCode {
    CONNECTION_ERROR
}
