/*
 * Collects the configuration for one config id and name: an ordered list of per-sensor sections
 * and a map of general sections keyed by type name. Callers fill it through addSensorSection and
 * addGeneralSection after construction. equals, hashCode and toString cover the id, the name and
 * both collections.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorConfigSettings
{
    private final int mConfigId;
    private final String mName;
    private List<SensorConfigSection> mSensorSections;
    private Map<String, GeneralConfigSection> mGeneralSections;

    public SensorConfigSettings(int configId, String name)
    {
        mSensorSections = new ArrayList<>();
        mGeneralSections = new HashMap<>();
        mConfigId = configId;
        mName = name;
    }

    public int getConfigId()
    {
        return mConfigId;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this object too.
     * getGeneralSections behaves the same way.
     */
    public List<SensorConfigSection> getSensorSections()
    {
        return mSensorSections;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SensorConfigSettings)) return false;

        SensorConfigSettings that = (SensorConfigSettings) o;

        if (mConfigId != that.mConfigId) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        // List equality depends on order, so the same sections added in a different order make two
        // settings unequal.
        if (mSensorSections != null ? !mSensorSections.equals(that.mSensorSections) : that.mSensorSections != null)
            return false;
        return !(mGeneralSections != null ? !mGeneralSections.equals(that.mGeneralSections) : that.mGeneralSections != null);

    }

    @Override
    public int hashCode()
    {
        // Reads the current collections, so the hash changes whenever a section is added.
        int result = mConfigId;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mSensorSections != null ? mSensorSections.hashCode() : 0);
        result = 31 * result + (mGeneralSections != null ? mGeneralSections.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "SensorConfigSettings{" +
                "mConfigId=" + mConfigId +
                ", mName='" + mName + '\'' +
                ", mSensorSections=" + mSensorSections +
                ", mGeneralSections=" + mGeneralSections +
                '}';
    }

    public Map<String, GeneralConfigSection> getGeneralSections()
    {
        return mGeneralSections;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Appends without checking, so the same sensor type can appear more than once.
     */
    public void addSensorSection(SensorComponentType sensorType, Map<String, Object> config)
    {
        mSensorSections.add(new SensorConfigSection(sensorType, config));
    }

    public void addGeneralSection(GeneralConfigType generalConfigType, Map<String, Object> config)
    {
        // Keyed by the type's toString, so a second section of the same type replaces the first.
        mGeneralSections.put(generalConfigType.toString(), new GeneralConfigSection(generalConfigType, config));
    }
}
