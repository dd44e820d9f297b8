/*
 * Holds one guessed visit at a point of interest: whether home was present, whether work was
 * present, and an untyped list of candidate places. It serializes itself to JSON through the
 * shared Gson instance. Every value is set in the constructor. Equality, hashing and the text form
 * all cover the same three fields, and equality and hashing also include the base event's state.
 */
package com.talvato.android.quinoa.lib.components.visitpoiguess;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;
import java.util.List;

/**
 * Represents a detected visit at a POI (Point Of Interest) with additional information/context
 */
public class VisitPoiGuessEventItem extends BaseEventItem {
	/**
	 * Tracer used only to log serialization failures in writeDetails.
	 */
	private static final Tracer TRACER = new Tracer("VisitPoiGuessEventItem");

	@SerializedName("home_present")
	private boolean mIsHomePresent;
	@SerializedName("work_present")
	private boolean mIsWorkPresent;
	/**
	 * Element type is Object, so Gson writes each place according to its runtime class.
	 */
	@SerializedName("places")
	private List<Object> mPlaces;

	public VisitPoiGuessEventItem(Date timestamp, String correlationId, String parentCorrelationId, long visitId,
								  boolean isHomePresent, boolean isWorkPresent, List<Object> places) {
		// The single timestamp is passed twice, so the base event's start and end times are always
		// equal for this type.
		super(timestamp, timestamp, SensorEventType.VISIT_POI_GUESS, correlationId, parentCorrelationId, visitId);
		mIsHomePresent = isHomePresent;
		mIsWorkPresent = isWorkPresent;
		mPlaces = places;
	}

	public boolean isHomePresent() {
		return mIsHomePresent;
	}

	public boolean isWorkPresent() {
		return mIsWorkPresent;
	}

	public List<Object> getPlaces() {
		return mPlaces;
	}

    @Override
    public void writeDetails(JsonWriter writer) {
        // Any serialization exception is logged and swallowed, leaving whatever the writer had
        // already emitted.
        try {
            GlobalGson.INSTANCE.toJson(this, VisitPoiGuessEventItem.class, writer);
        }
        catch (Exception e) {
            TRACER.traceError(e);
        }
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		// Exact class comparison means a subclass instance never equals a VisitPoiGuessEventItem.
		if (o == null || getClass() != o.getClass())
			return false;

		if (!super.equals(o))
			return false;

		VisitPoiGuessEventItem that = (VisitPoiGuessEventItem) o;

		if (mIsHomePresent != that.mIsHomePresent)
			return false;
		if (mIsWorkPresent != that.mIsWorkPresent)
			return false;
		// Null-safe list comparison: two null lists are equal, while null against non-null is not.
		return !(mPlaces != null ? !mPlaces.equals(that.mPlaces) : that.mPlaces != null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (mPlaces != null ? mPlaces.hashCode() : 0);
		result = 31 * result + (mIsHomePresent ? 1 : 0);
		result = 31 * result + (mIsWorkPresent ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VisitPoiGuessEventItem{" +
				"mPlaces=" + mPlaces +
				", mIsHomePresent=" + mIsHomePresent +
				", mIsWorkPresent=" + mIsWorkPresent +
				'}';
	}
}
