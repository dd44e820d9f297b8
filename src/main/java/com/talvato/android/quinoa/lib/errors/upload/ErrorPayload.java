/*
 * Holds the four JSON sections of one error upload: the error event, notifier, request and server.
 * ErrorUploader builds one payload per stored event, and Gson serializes it. Equality and hashing
 * compare all four fields, null-safely.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorNotifierField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorRequestField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorServerField;

public class ErrorPayload {

    /**
     * The JSON keys come from these annotations, not from the field names. Renaming a field leaves
     * the output unchanged, but editing an annotation string changes the request body.
     */
    @SerializedName("error")
    private final ErrorEvent mErrorField;
    @SerializedName("notifier")
    private final ErrorNotifierField mNotifierField;
    @SerializedName("request")
    private final ErrorRequestField mRequestField;
    @SerializedName("server")
    private final ErrorServerField mErrorServerField;

    public ErrorPayload(ErrorEvent errorField,
                        ErrorNotifierField notifierField,
                        ErrorRequestField requestField,
                        ErrorServerField errorServerField) {
        mErrorField = errorField;
        mNotifierField = notifierField;
        mRequestField = requestField;
        mErrorServerField = errorServerField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorPayload)) return false;

        ErrorPayload that = (ErrorPayload) o;

        // Each check treats two nulls as equal and a null against a non-null as unequal. Any
        // mismatch returns false at once.
        if (mNotifierField != null ? !mNotifierField.equals(that.mNotifierField) : that.mNotifierField != null)
            return false;
        if (mErrorField != null ? !mErrorField.equals(that.mErrorField) : that.mErrorField != null)
            return false;
        if (mRequestField != null ? !mRequestField.equals(that.mRequestField) : that.mRequestField != null)
            return false;
        return !(mErrorServerField != null ? !mErrorServerField.equals(that.mErrorServerField) : that.mErrorServerField != null);

    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals, in a different order. That is fine, since
        // equal payloads still hash the same.
        int result = mNotifierField != null ? mNotifierField.hashCode() : 0;
        result = 31 * result + (mErrorField != null ? mErrorField.hashCode() : 0);
        result = 31 * result + (mRequestField != null ? mRequestField.hashCode() : 0);
        result = 31 * result + (mErrorServerField != null ? mErrorServerField.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorPayload{" +
                "mErrorField=" + mErrorField +
                ", mNotifierField=" + mNotifierField +
                ", mRequestField=" + mRequestField +
                ", mErrorServerField=" + mErrorServerField +
                '}';
    }
}
