/*
 * Supplies the shared state of an event item: when it was captured, when it happened, its type,
 * the correlation ids and the visit id. All are set by the constructor and exposed through the
 * IEventItem getters. The class is abstract, so each concrete event is a subclass, and equals,
 * hashCode and toString here cover only these six base fields.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.events.IEventItem;
import com.talvato.android.quinoa.lib.helpers.gson.Exclude;

import java.util.Date;

public abstract class BaseEventItem implements IEventItem
{
    /**
     * The two times and the type carry the Exclude marker. The three fields below carry Gson
     * SerializedName keys that name them correlation_id, parent_correlation_id and visit_id in
     * JSON.
     */
    @Exclude
    protected Date mCaptureTime;

    @Exclude
    protected Date mEventTime;

    @Exclude
    protected SensorEventType mEventType;

    /**
     * Public and non-final, so code outside the class can reassign the ids after construction,
     * which also changes the results of equals and hashCode.
     */
    @SerializedName("correlation_id")
    public String mCorrelationId;

    @SerializedName("parent_correlation_id")
    public String mParentCorrelationId;

    @SerializedName("visit_id")
    public long mVisitId;

    public BaseEventItem(Date captureTime, Date eventTime, SensorEventType eventType,
            String correlationId, String parentCorrelationId, long visitId)
    {
        mCaptureTime = captureTime;
        mEventTime = eventTime;
        mEventType = eventType;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
    }

    @Override
    public Date getEventTime()
    {
        return mEventTime;
    }

    @Override
    public Date getCaptureTime()
    {
        return mCaptureTime;
    }

    @Override
    public SensorEventType getEventType()
    {
        return mEventType;
    }

    @Override
    public String getCorrelationId()
    {
        return mCorrelationId;
    }

    @Override
    public String getParentCorrelationId()
    {
        return mParentCorrelationId;
    }

    @Override
    public long getVisitId()
    {
        return mVisitId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The instanceof check accepts any subclass, so two different subclasses with equal base
        // fields compare equal here unless a subclass overrides this method.
        if (!(o instanceof BaseEventItem)) return false;

        BaseEventItem that = (BaseEventItem) o;

        if (mVisitId != that.mVisitId) return false;
        if (mEventTime != null ? !mEventTime.equals(that.mEventTime) : that.mEventTime != null)
            return false;
        if (mCaptureTime != null ? !mCaptureTime.equals(that.mCaptureTime) : that.mCaptureTime != null)
            return false;
        // Event types are enum constants, so reference comparison is enough and handles null on
        // both sides.
        if (mEventType != that.mEventType) return false;
        if (mCorrelationId != null ? !mCorrelationId.equals(that.mCorrelationId) : that.mCorrelationId != null)
            return false;
        return !(mParentCorrelationId != null
                ? !mParentCorrelationId.equals(that.mParentCorrelationId)
                : that.mParentCorrelationId != null);

    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals in a multiply-by-31 chain, with null counting as 0,
        // so equal items hash alike.
        int result = mEventTime != null ? mEventTime.hashCode() : 0;
        result = 31 * result + (mCaptureTime != null ? mCaptureTime.hashCode() : 0);
        result = 31 * result + (mEventType != null ? mEventType.hashCode() : 0);
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        result = 31 * result + (int) (mVisitId ^ (mVisitId >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "BaseEventItem{" +
                "mCaptureTime=" + mCaptureTime +
                ", mEventTime=" + mEventTime +
                ", mEventType=" + mEventType +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                ", mVisitId=" + mVisitId +
                '}';
    }
}
