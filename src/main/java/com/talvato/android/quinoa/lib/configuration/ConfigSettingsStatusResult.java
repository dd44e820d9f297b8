/*
 * Pairs a config-loading status with the SensorConfigSettings that came with it, if any. The
 * status-only constructor leaves the settings null, and callers must check for that before use.
 * Equality and hashing cover both fields.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

public class ConfigSettingsStatusResult {
    private final SensorConfigSettings mSensorConfigSettings;
    private final ConfigSettingsStatus mStatus;

    /**
     * Used when there are no settings to carry. getSensorConfigSettings then returns null.
     */
    public ConfigSettingsStatusResult(final ConfigSettingsStatus status) {
        mSensorConfigSettings = null;
        mStatus = status;
    }

    public ConfigSettingsStatusResult(final ConfigSettingsStatus status, final SensorConfigSettings sensorConfigSettings) {
        mSensorConfigSettings = sensorConfigSettings;
        mStatus = status;
    }

    public SensorConfigSettings getSensorConfigSettings() {
        return mSensorConfigSettings;
    }

    public ConfigSettingsStatus getStatus() {
        return mStatus;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigSettingsStatusResult)) return false;

        final ConfigSettingsStatusResult that = (ConfigSettingsStatusResult) o;

        // Status is compared by reference, while the settings are compared with equals and
        // null-safely.
        if (mStatus != that.mStatus) return false;
        return !(mSensorConfigSettings != null ? !mSensorConfigSettings.equals(that.mSensorConfigSettings) : that.mSensorConfigSettings != null);

    }

    @Override
    public int hashCode() {
        // The hash takes the status first, then folds in the settings with the usual 31
        // multiplier. Either field being null adds 0.
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mSensorConfigSettings != null ? mSensorConfigSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigSettingsStatusResult{" +
                "mSensorConfigSettings=" + mSensorConfigSettings +
                ", mStatus=" + mStatus +
                '}';
    }
}
