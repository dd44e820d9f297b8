/*
 * Immutable value holding one access point from a Wi-Fi scan: hardware and network identifiers,
 * capability text, frequency and signal level. equals and hashCode use all five fields, with
 * null-safe string checks. Two results for the same access point taken at different signal levels
 * are therefore distinct. Gson writes the fields under the annotated short names when a
 * WifiEventItem is serialized.
 */
package com.talvato.android.quinoa.lib.components.wifi;

import com.google.gson.annotations.SerializedName;

/**
 * Container for a Wifi scan result
 * */
public class WifiResult {
	@SerializedName("bssid")
	private final String mBSSID;
	@SerializedName("ssid")
	private final String mSSID;
	@SerializedName("cap")
	private final String mCapabilities;
	@SerializedName("freq")
	private final int mFrequency;
	@SerializedName("level")
	private final int mAbsoluteSignalLevel;  // receiver power in dBm

	/**
	 * Values are stored unchecked; any of the three strings may be null.
	 */
	public WifiResult(String bssid, String ssid, String capabilities, int frequency, int absoluteSignalLevel) {
		mBSSID = bssid;
		mSSID = ssid;
		mCapabilities = capabilities;
		mFrequency = frequency;
		mAbsoluteSignalLevel = absoluteSignalLevel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof WifiResult))
			return false;

		WifiResult that = (WifiResult) o;

		if (mFrequency != that.mFrequency)
			return false;
		if (mAbsoluteSignalLevel != that.mAbsoluteSignalLevel)
			return false;
		if (mBSSID != null ? !mBSSID.equals(that.mBSSID) : that.mBSSID != null)
			return false;
		if (mSSID != null ? !mSSID.equals(that.mSSID) : that.mSSID != null)
			return false;
		return !(mCapabilities != null ? !mCapabilities.equals(that.mCapabilities) : that.mCapabilities != null);
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier chain over the same five fields that equals compares, so equal
		// objects always get equal hashes.
		int result = mBSSID != null ? mBSSID.hashCode() : 0;
		result = 31 * result + (mSSID != null ? mSSID.hashCode() : 0);
		result = 31 * result + (mCapabilities != null ? mCapabilities.hashCode() : 0);
		result = 31 * result + mFrequency;
		result = 31 * result + mAbsoluteSignalLevel;
		return result;
	}

	@Override
	public String toString() {
		return "WifiResult{" +
				"mAbsoluteSignalLevel=" + mAbsoluteSignalLevel +
				", mBSSID='" + mBSSID + '\'' +
				", mSSID='" + mSSID + '\'' +
				", mCapabilities='" + mCapabilities + '\'' +
				", mFrequency=" + mFrequency +
				'}';
	}
}
