/*
 * Serializes a ConfigSettingsStatusResult to JSON with a plain Gson instance and writes it to a
 * file as UTF-8 bytes, the format ConfigFileReader parses back.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Writes the config to a specified file.
 */
public class ConfigFileWriter {
    private static final Tracer TRACER = new Tracer("ConfigFileWriter");
    private final Gson mGson;

    public ConfigFileWriter() {
       mGson = new Gson();
    }

    /**
     * Errors are logged, never thrown, so a caller cannot tell whether the write succeeded.
     */
    public void write(File configFile, ConfigSettingsStatusResult result) {
        TRACER.trace("Writing config file to " + configFile.getAbsolutePath());
        FileOutputStream outputStream = null;
        try {
            // Opening the stream truncates any existing file, so a failure after this point can
            // leave it empty or partial.
            outputStream = new FileOutputStream(configFile);
            String json = mGson.toJson(result);
            outputStream.write(json.getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            TRACER.traceError(e);
        } catch (UnsupportedEncodingException e) {
            TRACER.traceError(e);
        } catch (IOException e) {
            TRACER.traceError(e);
        } finally {
            // Null when the stream never opened; otherwise it is closed on every path.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    TRACER.traceError(e);
                }
            }
        }
    }
}
