/*
 * Wraps one map of configuration values and reads typed values out of it by key. Nested maps and
 * lists of maps are wrapped again as sections, so a caller can walk down a tree of settings. The
 * plain getters return null when a key is absent or its value has the wrong type, and trace the
 * cast failure. The Unwrapped variants turn that null into a RuntimeException.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.text.TextUtils;

import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wrapper object for encapsulating a sub section of the current
 * configuration, giving typed access to its values.
 */
public class ConfigSection {
    private final static Tracer TRACER = new Tracer("ConfigSection");

    private final Map<String, Object> mConfigSettings;

    public ConfigSection(final Map<String, Object> configSettings) {
        mConfigSettings = configSettings;
    }

    /**
     * Returns null when the key is absent. The cast on the next line is unchecked, so a non-list
     * value fails right away, while a list holding non-map elements fails inside the loop. Both
     * failures are caught below and give null.
     */
    public List<ConfigSection> getConfigSections(final String section) {
        final Object value = mConfigSettings.get(section);
        if (value != null) {
            try {
                final List<Map<String, Object>> configSectionList = (List<Map<String, Object>>) value;
                final List<ConfigSection> configList = new ArrayList<>();
                for (Map<String, Object> map : configSectionList) {
                    ConfigSection configSection = new ConfigSection(map);
                    configList.add(configSection);
                }

                return configList;
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    /**
     * Throws when getConfigSections gives null, which covers both a missing key and a value of the
     * wrong shape.
     */
    public List<ConfigSection> getConfigSectionsUnwrapped(final String section) {
        return unwrapOptional(section, getConfigSections(section));
    }

    /**
     * Same pattern as getConfigSections, but for a single nested map. A non-map value is traced
     * and gives null.
     */
    public ConfigSection getConfigSection(final String section) {
        if (mConfigSettings.get(section) != null) {
            try {
                final Map<String, Object> configSection = (Map<String, Object>) mConfigSettings.get(section);
                return new ConfigSection(configSection);
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    /**
     * Only a Double value passes the cast. A value held as Long or Integer is traced and gives
     * null. The fraction is dropped, so 3.9 becomes 3.
     */
    public Long getLongValue(final String key) {
        final Object value = mConfigSettings.get(key);
        if (value != null) {
            try {
                return ((Double) value).longValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    public Boolean getBooleanValue(final String key) {
        final Object value = mConfigSettings.get(key);
        if (value != null) {
            try {
                return (Boolean) value;
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    public Boolean getBooleanValueUnwrapped(final String key) {
        return unwrapOptional(key, getBooleanValue(key));
    }

    /**
     * Like getLongValue, this accepts only a Double and narrows it, so 0.1 becomes the nearest
     * float.
     */
    public Float getFloatValue(final String key) {
        final Object value = mConfigSettings.get(key);
        if (value != null) {
            try {
                return ((Double) value).floatValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    /**
     * Unlike the Long and Float getters, this accepts any Number. It truncates toward zero, so 2.7
     * gives 2 and -2.7 gives -2.
     */
    public Integer getIntegerValue(final String key) {
        final Object value = mConfigSettings.get(key);
        if (value != null) {
            try {
                return ((Number) value).intValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    public String getStringValueUnwrapped(final String key) {
        return unwrapOptional(key, getStringValue(key));
    }

    /**
     * Never fails on a present value, because any object is turned into text. A stored Double 5.0
     * comes back as "5.0".
     */
    public String getStringValue(final String key) {
        final Object value = mConfigSettings.get(key);
        if (value != null) {
            return value.toString();
        }

        return null;
    }

    /**
     * A missing or empty string gives null. Any other string must match a constant name exactly,
     * including case, or Enum.valueOf throws IllegalArgumentException, which is not caught here.
     */
    public <T extends Enum<T>> T getEnumValueByName(final Class<T> enumType, final String key) {
        final String type = getStringValue(key);

        return TextUtils.isEmpty(type) ? null : Enum.valueOf(enumType, type);
    }

    /**
     * Shared by all Unwrapped getters: null becomes an exception naming the key, and anything else
     * passes through unchanged.
     */
    private <T> T unwrapOptional(final String key, final T value) {
        if (value == null) {
            throw new RuntimeException("The key: '" + key + "' does not exist in the current config section");
        }

        return value;
    }

    public void printValues() {
        for (final Map.Entry<String, Object> entry : mConfigSettings.entrySet()) {
            TRACER.trace(entry.getKey() + ":" + entry.getValue());
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfigSection)) {
            return false;
        }

        final ConfigSection that = (ConfigSection) o;

        // Two sections are equal when their maps hold equal entries, or when both maps are null.
        return !(mConfigSettings != null ? !mConfigSettings.equals(that.mConfigSettings) : that.mConfigSettings != null);

    }

    @Override
    public int hashCode() {
        return mConfigSettings != null ? mConfigSettings.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigSection{" +
                "mConfigSettings=" + mConfigSettings +
                '}';
    }
}
