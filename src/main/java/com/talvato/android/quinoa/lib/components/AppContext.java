/*
 * Carries the identity of one app session (configuration id, user, app and version, correlation
 * ids and visit id) as an immutable value, set once in the constructor and read through getters.
 * equals, hashCode and toString all cover the same seven fields, so two contexts built from equal
 * arguments compare and hash alike.
 */
package com.talvato.android.quinoa.lib.components;

public class AppContext
{
    private final String mAppId;
    private final int mConfigId;
    private final String mUserId;
    private final String mAppVersion;
    private final String mCorrelationId;
    private final String mParentCorrelationId;
    private final long mVisitId;

    /**
     * Arguments come in a different order from the fields: configId first, then userId before
     * appId. Both ids are Strings, so swapping them still compiles.
     */
    public AppContext(int configId, String userId, String appId, String appVersion,
            String correlationId, String parentCorrelationId, long visitId)
    {
        mConfigId = configId;
        mUserId = userId;
        mAppId = appId;
        mAppVersion = appVersion;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
    }

    public int getConfigId()
    {
        return mConfigId;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getAppId()
    {
        return mAppId;
    }

    public String getAppVersion()
    {
        return mAppVersion;
    }

    /**
     * Returns a fixed number rather than a constructor value, so it is the same for every instance
     * and takes no part in equals, hashCode or toString.
     */
    public int getSdkVersion()
    {
        return 212;
    }

    public String getCorrelationId()
    {
        return mCorrelationId;
    }

    public String getParentCorrelationId()
    {
        return mParentCorrelationId;
    }

    public long getVisitId()
    {
        return mVisitId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AppContext)) return false;

        AppContext that = (AppContext) o;

        if (mConfigId != that.mConfigId) return false;
        if (mVisitId != that.mVisitId) return false;
        // Each String field is compared null-safely: two nulls match, and a null never matches a
        // non-null value.
        if (mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null) return false;
        if (mAppId != null ? !mAppId.equals(that.mAppId) : that.mAppId != null) return false;
        if (mAppVersion != null ? !mAppVersion.equals(that.mAppVersion) : that.mAppVersion != null)
            return false;
        if (mCorrelationId != null
                ? !mCorrelationId.equals(that.mCorrelationId)
                : that.mCorrelationId != null)
            return false;
        return !(mParentCorrelationId != null
                ? !mParentCorrelationId.equals(that.mParentCorrelationId)
                : that.mParentCorrelationId != null);

    }

    @Override
    public int hashCode()
    {
        int result = mConfigId;
        result = 31 * result + (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result + (mAppId != null ? mAppId.hashCode() : 0);
        result = 31 * result + (mAppVersion != null ? mAppVersion.hashCode() : 0);
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        // Folds the 64-bit visit id into an int by XOR of its high and low halves. For a visit id
        // of 0x100000002 the halves are 1 and 2, giving 3.
        result = 31 * result + (int) (mVisitId ^ (mVisitId >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "AppContext{" +
                "mAppId='" + mAppId + '\'' +
                ", mConfigId=" + mConfigId +
                ", mUserId='" + mUserId + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                ", mVisitId=" + mVisitId +
                '}';
    }
}
