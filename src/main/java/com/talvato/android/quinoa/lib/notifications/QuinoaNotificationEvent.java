/*
 * Records one action taken on a notification, together with its timestamp.
 * QuinoaNotificationEventsManager stores it as JSON under the notification_id, action_id and
 * timestamp keys, it travels to the uploader task as Bundle extras, and it can also be written to
 * a Parcel. equals and hashCode over all three fields make it usable as a HashSet element, which
 * the stored set and its removal rely on, and getTag turns the same fields into the scheduler task
 * tag.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Event for a notification.
 */
public class QuinoaNotificationEvent implements Parcelable {

    /**
     * Action codes stored in the event and sent to the server as the act query parameter.
     */
    public static final int ACTION_SENT = 1;
    public static final int ACTION_CLICKED = 2;
    public static final int ACTION_CANCELED = 3;

    @SerializedName("notification_id")
    private String mNotificationId;

    @SerializedName("action_id")
    private int mActionId;

    @SerializedName("timestamp")
    private long mEventTimestamp;

    public QuinoaNotificationEvent(final String notificationId, final int actionId, final long timestamp) {
        mNotificationId = notificationId;
        mActionId = actionId;
        mEventTimestamp = timestamp;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected QuinoaNotificationEvent(Parcel in) {
        mNotificationId = in.readString();
        mActionId = in.readInt();
        mEventTimestamp = in.readLong();
    }

    public static final Creator<QuinoaNotificationEvent> CREATOR = new Creator<QuinoaNotificationEvent>() {
        @Override
        public final QuinoaNotificationEvent createFromParcel(Parcel in) {
            return new QuinoaNotificationEvent(in);
        }

        @Override
        public final QuinoaNotificationEvent[] newArray(int size) {
            return new QuinoaNotificationEvent[size];
        }
    };

    public String getNotificationId() {
        return mNotificationId;
    }

    public int getActionId() {
        return mActionId;
    }

    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuinoaNotificationEvent that = (QuinoaNotificationEvent)o;

        // Two events for the same notification and action at different times are distinct set
        // elements.
        return mActionId == that.mActionId &&
                mEventTimestamp == that.mEventTimestamp &&
                mNotificationId.equals(that.mNotificationId);
    }

    @Override
    public int hashCode() {
        int result = mNotificationId.hashCode();
        result = 31 * result + mActionId;
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low words, e.g. 2^32+5
        // gives (2^32+5)^1 = 2^32+4, which casts to 4.
        result = 31 * result + (int) (mEventTimestamp ^ (mEventTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "NotificationEvent{" +
                "mNotificationId='" + mNotificationId + '\'' +
                ", mActionId='" + mActionId + '\'' +
                ", mEventTimestamp=" + mEventTimestamp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNotificationId);
        dest.writeInt(mActionId);
        dest.writeLong(mEventTimestamp);
    }

    /**
     * Joins the three fields with underscores, e.g. n1, 2 and 1700 give n1_2_1700, so events that
     * differ in any field get different task tags.
     */
    public String getTag() {
        return mNotificationId + "_" + mActionId + "_" + mEventTimestamp;
    }
}
