/*
 * Records one Wi-Fi state change: the connection flag, the full list of scan results, the
 * strongest result, an access point count and the connected network name. The caller supplies
 * every value. Nothing here derives the strongest result or the count from the list, so they stay
 * exactly as passed. Gson writes the fields under the short names given by the annotations.
 */
package com.talvato.android.quinoa.lib.components.wifi;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;
import java.util.List;

public class WifiEventItem extends BaseEventItem {
	
	@SerializedName("conn")
	private final boolean mIsConnected;
	@SerializedName("ap")
	private final List<WifiResult> mAllResults;
	@SerializedName("strongest")
	private final WifiResult mAPWithStrongestSignal;
	/**
	 * Stored as given; it is not checked against the size of mAllResults.
	 */
	@SerializedName("num_ap")
	private final int mNumberOfAccessPoints;
	@SerializedName("connected")
	private final String mConnectedSSID;

	public WifiEventItem(Date timestamp,
						 boolean isConnected, List<WifiResult> allResults,
						 WifiResult accessPointWithStrongestSignal,
						 int numberOfAccessPoints, String connectedSSID,
						 String correlationId, String parentCorrelationId, long visitId) {
		// Start and end both take the single timestamp.
		super(timestamp, timestamp, SensorEventType.WIFI_CHANGED, correlationId, parentCorrelationId, visitId);

		mIsConnected = isConnected;
		mAllResults = allResults;
		mAPWithStrongestSignal = accessPointWithStrongestSignal;
		mNumberOfAccessPoints = numberOfAccessPoints;
		mConnectedSSID = connectedSSID;
	}

    @Override
    public void writeDetails(JsonWriter writer) {
        // Unlike VisitPoiGuessEventItem, exceptions from Gson are not caught here and propagate to
        // the caller.
        GlobalGson.INSTANCE.toJson(this, WifiEventItem.class, writer);
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		// instanceof lets subclasses of WifiEventItem pass this check; super.equals then decides
		// on the base fields.
		if (!(o instanceof WifiEventItem))
			return false;

		if (!super.equals(o))
			return false;

		WifiEventItem that = (WifiEventItem) o;

		if (mIsConnected != that.mIsConnected)
			return false;
		if (mNumberOfAccessPoints != that.mNumberOfAccessPoints)
			return false;
		// List equality relies on WifiResult.equals, so two scans match only if each result
		// matches field by field in the same order.
		if (mAllResults != null ? !mAllResults.equals(that.mAllResults) : that.mAllResults != null)
			return false;
		if (mAPWithStrongestSignal != null ? !mAPWithStrongestSignal.equals(that.mAPWithStrongestSignal) : that.mAPWithStrongestSignal != null)
			return false;
		return !(mConnectedSSID != null ? !mConnectedSSID.equals(that.mConnectedSSID) : that.mConnectedSSID != null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (mIsConnected ? 1 : 0);
		result = 31 * result + (mAllResults != null ? mAllResults.hashCode() : 0);
		result = 31 * result + (mAPWithStrongestSignal != null ? mAPWithStrongestSignal.hashCode() : 0);
		result = 31 * result + (mConnectedSSID != null ? mConnectedSSID.hashCode() : 0);
		result = 31 * result + mNumberOfAccessPoints;
		return result;
	}

	@Override
	public String toString() {
		// Appends the base class's text after the closing brace, which VisitPoiGuessEventItem does
		// not do.
		return "WifiEventItem{" +
				"mAllResults=" + mAllResults +
				", mIsConnected=" + mIsConnected +
				", mAPWithStrongestSignal=" + mAPWithStrongestSignal +
				", mConnectedSSID='" + mConnectedSSID + '\'' +
				", mNumberOfAccessPoints=" + mNumberOfAccessPoints +
				"} " + super.toString();
	}
}
