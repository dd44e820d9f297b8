/*
 * Stand-in for MoPub's StaticNativeAd (an ad service that is not served): the texts and image urls
 * of a native ad. prepare(view) makes a click on that view count as a click on the ad.
 */
package com.mopub.nativeads;

import android.util.Log;
import android.view.View;

public class StaticNativeAd {
    private String title;
    private String text;
    private String callToAction;
    private String mainImageUrl;
    private String iconImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * This stub has no image url setters, so both urls stay null; MoPub's class has them.
     */
    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MoPub", "Native ad clicked: " + title);
            }
        });
    }
}
