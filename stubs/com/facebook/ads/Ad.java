/* Stand-in for Facebook Audience Network's Ad (an ad service that is not served): an ad that a listener hears from. */
package com.facebook.ads;

public interface Ad {
}
