package com.talvato.android.quinoa.lib.visit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A {@link android.os.Parcelable} class used to represent a visit.
 */
public class Visit implements Parcelable {

    private final long mId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;
    private final Date mArrivalDate;
    private final Date mDepartureDate;
    private final Date mEventDate;
    /**
     * This is the only mutable field, and equals and hashCode both use it. Changing it while the
     * visit is a key in a hash-based collection makes that entry unreachable.
     */
    private VisitType mVisitType;
    private final String mCorrelationId;
    private final String mParentCorrelationId;

    /**
     * All arrival-only visits share this one instance, and getDepartureDate returns it directly.
     * After a parcel round trip the departure is a new Date(0), so test it with equals, not ==.
     */
    public static final Date EMPTY_DATE = new Date(0);

    /**
     * Used to populate a {@link com.talvato.android.quinoa.lib.visit.Visit} with
     * both arrival and departure information.
     *
     * @param id                   the id assigned to the {@link com.talvato.android.quinoa.lib.visit.Visit}
     * @param latitude             the latitude
     * @param longitude            the longitude
     * @param accuracy             the horizontal accuracy (in meters) of the location (radial)
     * @param arrivalDate          the date at which the arrival occurred
     * @param departureDate        the date at which the departure occurred
     * @param eventTime            the date at which the event occurred
     * @param correlationId        the unique identifier for the child engagement
     * @param parentCorrelationId the unique identifier for the triggering engagement/parent
     */
    public Visit(long id, double latitude, double longitude, float accuracy, long arrivalDate, long departureDate, long eventTime, String correlationId, String parentCorrelationId) {
        // The three times are epoch milliseconds, each wrapped in its own Date.
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mArrivalDate = new Date(arrivalDate);
        mDepartureDate = new Date(departureDate);
        mEventDate = new Date(eventTime);
        // A visit built with a departure date starts as DEPARTURE, and setVisitType can change it
        // later.
        mVisitType = VisitType.DEPARTURE;

        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
    }

    /**
     * Used to populate a {@link com.talvato.android.quinoa.lib.visit.Visit} with
     * only the arrival information; the departure date is set to {@link #EMPTY_DATE}.
     *
     * @param id                   the id assigned to the {@link com.talvato.android.quinoa.lib.visit.Visit}
     * @param latitude             the latitude
     * @param longitude            the longitude
     * @param accuracy             the horizontal accuracy (in meters) of the location (radial)
     * @param date                 the date at which the arrival occurred
     * @param eventTime            the date at which the event occurred
     * @param correlationId        the unique identifier for the child engagement
     * @param parentCorrelationId the unique identifier for the triggering engagement/parent
     */
    public Visit(long id, double latitude, double longitude, float accuracy, long date, long eventTime, String correlationId, String parentCorrelationId) {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mArrivalDate = new Date(date);
        mDepartureDate = EMPTY_DATE;
        mEventDate = new Date(eventTime);
        // A visit built without a departure date starts as ARRIVAL.
        mVisitType = VisitType.ARRIVAL;

        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either side
     * shifts every field after the change.
     */
    private Visit(Parcel in) {
        mId = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAccuracy = in.readFloat();
        mArrivalDate = new Date(in.readLong());
        mDepartureDate = new Date(in.readLong());
        mEventDate = new Date(in.readLong());
        // valueOf throws if the string names no VisitType constant.
        mVisitType = VisitType.valueOf(in.readString());
        mCorrelationId = in.readString();
        mParentCorrelationId = in.readString();
    }

    /**
     * Returns the id of the visit.
     *
     * @return the id of the visit
     */
    public long getId() {
        return mId;
    }

    /**
     * Returns the accuracy of the visit.<br/>
     * Note: The unit of measurement is meters (m).
     *
     * @return the accuracy of the visit
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * Returns the arrival date.
     *
     * @return the arrival date
     */
    public Date getArrivalDate() {
        return mArrivalDate;
    }

    /**
     * Returns the departure date.
     *
     * @return the departure date
     */
    public Date getDepartureDate() {
        return mDepartureDate;
    }

    /**
     * Returns the date at which the event actually occurred.
     *
     * @return the event date
     */
    public Date getEventDate() {
        return mEventDate;
    }

    /**
     * Returns the latitude of the event location.
     *
     * @return the latitude of the event location
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns the longitude of the event location.
     *
     * @return the longitude of the event location
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the type of visit represented by this object.
     *
     * @return the type of visit
     */
    public VisitType getVisitType() {
        return mVisitType;
    }

    /**
     * If this visit will be parcelled, the value must be non-null, because writeToParcel calls
     * name() on it.
     */
    public void setVisitType(VisitType visitType) {
        mVisitType = visitType;
    }

    /**
     * Returns the correlation id
     *
     * @return the correlation id
     */
    public String getCorrelationId() {
        return mCorrelationId;
    }

    /**
     * Returns the parent correlation id (the event which caused the initial event)
     *
     * @return the parent correlation id
     */
    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    /**
     * No file descriptors are written, so no content flags are needed.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeFloat(mAccuracy);
        dest.writeLong(mArrivalDate.getTime());
        dest.writeLong(mDepartureDate.getTime());
        dest.writeLong(mEventDate.getTime());
        // The constant is written by name, so renaming a VisitType constant changes what the
        // reading side has to accept.
        dest.writeString(mVisitType.name());
        dest.writeString(mCorrelationId);
        dest.writeString(mParentCorrelationId);
    }

    /**
     * Parcelable requires this public static field to be named CREATOR.
     */
    public static final Creator<Visit> CREATOR = new Creator<Visit>() {
        @Override
        public final Visit createFromParcel(Parcel in) {
            return new Visit(in);
        }

        @Override
        public final Visit[] newArray(int size) {
            return new Visit[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Visit)) {
            return false;
        }

        Visit visit = (Visit) o;

        if (mId != visit.mId) {
            return false;
        }
        if (Double.compare(visit.mLatitude, mLatitude) != 0) {
            return false;
        }
        if (Double.compare(visit.mLongitude, mLongitude) != 0) {
            return false;
        }
        if (Float.compare(visit.mAccuracy, mAccuracy) != 0) {
            return false;
        }
        // Every constructor sets the three dates non-null, so these null branches never run.
        if (mArrivalDate != null ? !mArrivalDate.equals(visit.mArrivalDate) : visit.mArrivalDate != null) {
            return false;
        }
        if (mDepartureDate != null ? !mDepartureDate.equals(visit.mDepartureDate) : visit.mDepartureDate != null) {
            return false;
        }
        if (mEventDate != null ? !mEventDate.equals(visit.mEventDate) : visit.mEventDate != null) {
            return false;
        }
        if (mVisitType != visit.mVisitType) {
            return false;
        }
        // Either correlation id may be null, and two nulls count as equal.
        if (mCorrelationId != null ? !mCorrelationId.equals(visit.mCorrelationId) : visit.mCorrelationId != null) {
            return false;
        }
        return !(mParentCorrelationId != null ? !mParentCorrelationId.equals(visit.mParentCorrelationId) : visit.mParentCorrelationId != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // This folds the 64-bit id into 32 bits. For example, id 4294967297 (2^32 + 1) folds to 0,
        // the same as id 0.
        result = (int) (mId ^ (mId >>> 32));
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Both zero signs hash to 0 here, matching the LocationWrapper rule.
        result = 31 * result + (mAccuracy != +0.0f ? Float.floatToIntBits(mAccuracy) : 0);
        result = 31 * result + (mArrivalDate != null ? mArrivalDate.hashCode() : 0);
        result = 31 * result + (mDepartureDate != null ? mDepartureDate.hashCode() : 0);
        result = 31 * result + (mEventDate != null ? mEventDate.hashCode() : 0);
        // An enum's hashCode is identity-based, so these hash values can differ between processes
        // and should not be stored.
        result = 31 * result + (mVisitType != null ? mVisitType.hashCode() : 0);
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Visit{" +
                "mAccuracy=" + mAccuracy +
                ", mId=" + mId +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mArrivalDate=" + mArrivalDate +
                ", mDepartureDate=" + mDepartureDate +
                ", mEventDate=" + mEventDate +
                ", mVisitType=" + mVisitType +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                '}';
    }
}
