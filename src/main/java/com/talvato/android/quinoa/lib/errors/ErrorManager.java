/*
 * Keeps a small, persistent list of recent exceptions as a JSON array in SharedPreferences,
 * holding at most MAX_ERRORS entries with the oldest first. recordError reads the list, appends
 * one converted event, trims it and writes it back. getErrorsAndClear reads the list and deletes
 * it. Both run under one static lock, so these read-modify-write steps never interleave between
 * instances in the same process.
 */
package com.talvato.android.quinoa.lib.errors;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.errors.upload.fields.BacktraceLineField;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ErrorManager {

    static final String ERROR_STORE = "sense360_errors";
    private final SharedPreferences mReader;
    static final String ERROR_KEY = "errors";
    static final int MAX_ERRORS = 5;
    /**
     * Tells Gson to rebuild the stored array as an ArrayDeque, so the queue order survives, oldest
     * first.
     */
    private final static Type errorEventType = new TypeToken<ArrayDeque<ErrorEvent>>() {}.getType();
    private final String mAppVersion;
    private final String mAppId;

    /**
     * Static so that every ErrorManager shares it, since all instances use the same preference
     * key.
     */
    private final static Object LOCK = new Object();

    public ErrorManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getSharedPreferences(ERROR_STORE);
        mAppId = quinoaContext.getAppId();
        mAppVersion = quinoaContext.getAppVersion();
    }

    public void recordError(Exception exception) {
        synchronized (LOCK) {
            Queue<ErrorEvent> errorEvents = getExistingErrors();
            errorEvents.add(convertToErrorEvent(exception, "2.1.2", mAppVersion, mAppId));

            // Only one entry is dropped per add, so the cap holds as long as the stored list is at
            // most MAX_ERRORS. For example, 5 stored plus 1 new gives 6, and the oldest is
            // removed, leaving 5.
            if (errorEvents.size() > MAX_ERRORS) {
                errorEvents.remove();
            }

            storeErrors(errorEvents);
        }
    }

    public ErrorEvent[] getErrorsAndClear() {
        synchronized (LOCK) {
            Queue<ErrorEvent> errorEvents = getExistingErrors();
            // commit writes before the method returns, so the returned array is the only remaining
            // copy of these errors.
            mReader.edit().remove(ERROR_KEY).commit();

            return errorEvents.toArray(new ErrorEvent[errorEvents.size()]);
        }
    }

    private Queue<ErrorEvent> getExistingErrors() {
        // An absent key reads as the empty string, which leads to a fresh empty deque rather than
        // a parse.
        final String existingErrors = mReader.getString(ERROR_KEY, "");
        Queue<ErrorEvent> errorEvents;

        if (!TextUtils.isEmpty(existingErrors)) {
            errorEvents = GlobalGson.INSTANCE.fromJson(existingErrors, errorEventType);
        } else {
            errorEvents = new ArrayDeque<>(MAX_ERRORS);
        }
        return errorEvents;
    }

    private ErrorEvent convertToErrorEvent(Exception e, String libraryVersion, String appVersion, String appId) {
        BacktraceLineField[] lines = convertBacktrace(e.getStackTrace());
        return new ErrorEvent(lines, e.getClass().getSimpleName(), e.getMessage(), libraryVersion, appVersion, appId);
    }

    /**
     * Starts one frame above the first com.talvato frame and copies at most backtraceSize / 2 = 5
     * frames. If the first match is at index 4, frames 3 to 7 are kept. With no match, or a match
     * at 0, copying starts at 0.
     */
    private BacktraceLineField[] convertBacktrace(StackTraceElement[] stackTraceElements) {
        int index = findFirstSense360Index(stackTraceElements);

        final int backtraceSize = 10;
        if (index > 0) {
            index = index - 1;
        }

        List<BacktraceLineField> lines = new ArrayList<>(backtraceSize);
        for (int i = index, counter = 0; i < stackTraceElements.length && counter < backtraceSize / 2; counter++, i++) {
            final StackTraceElement element = stackTraceElements[i];
            lines.add(new BacktraceLineField(element.getFileName(), Integer.toString(element.getLineNumber()), element.getMethodName()));
        }

        return lines.toArray(new BacktraceLineField[lines.size()]);
    }

    /**
     * Returns 0 both when nothing matches and when the match is the top frame.
     */
    private int findFirstSense360Index(StackTraceElement[] stackTraceElements) {
        int index = 0;
        for (int i = 0; i < stackTraceElements.length; i++) {
            final StackTraceElement element = stackTraceElements[i];
            final String line  = element.getClassName();
            if (line.startsWith("com.talvato")) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void storeErrors(Queue<ErrorEvent> errorEvents) {
        final SharedPreferences.Editor editor = mReader.edit();
        editor.putString(ERROR_KEY, GlobalGson.INSTANCE.toJson(errorEvents));
        editor.commit();
    }

}
