/*
 * Value object for a notification payload; Gson fills its five string fields from the JSON keys
 * id, title, text, ticker and url through @SerializedName. There are no setters, and equals and
 * hashCode cover all five fields, so two notifications match only when every field matches.
 * NotificationCheckerReceiver reads these getters to fill in the posted notification and its click
 * and delete intents.
 */
package com.talvato.android.quinoa.lib.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for notifications.
 */
public class QuinoaNotification {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("text")
    private String mText;

    @SerializedName("ticker")
    private String mTicker;

    @SerializedName("url")
    private String mUrl;

    public QuinoaNotification(String id, String title, String text, String ticker, String url) {
        this.mId = id;
        this.mTitle = title;
        this.mText = text;
        this.mTicker = ticker;
        this.mUrl = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuinoaNotification that = (QuinoaNotification)o;

        // Each field is compared null-safely: both null counts as equal, while exactly one null
        // does not.
        return (mId != null ? mId.equals(that.mId) : that.mId == null) &&
                (mTitle != null ? mTitle.equals(that.mTitle) : that.mTitle == null) &&
                (mText != null ? mText.equals(that.mText) : that.mText == null) &&
                (mTicker != null ? mTicker.equals(that.mTicker) : that.mTicker == null) &&
                (mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null);

    }

    @Override
    public int hashCode() {
        // Hash with multiplier 31 over the same five fields as equals; a null field contributes 0,
        // so a notification whose fields are all null hashes to 0.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mText != null ? mText.hashCode() : 0);
        result = 31 * result + (mTicker != null ? mTicker.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "mId='" + mId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mText='" + mText + '\'' +
                ", mTicker='" + mTicker + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getTicker() {
        return mTicker;
    }

    public String getUrl() {
        return mUrl;
    }
}
