/* Stand-in for MoPub's NativeAd (an ad service that is not served): one loaded ad around its static ad. */
package com.mopub.nativeads;

public class NativeAd {
    private final StaticNativeAd baseNativeAd;

    NativeAd(StaticNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public StaticNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }
}
