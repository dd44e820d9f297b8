/*
 * Reads a config file written by ConfigFileWriter back into a ConfigSettingsStatusResult. It
 * returns null when the file is missing, unreadable or not valid JSON.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.util.Scanner;

/**
 * Reads the config settings from a specified file.
 */
public class ConfigFileReader {
    private static final Tracer TRACER = new Tracer("ConfigFileReader");

    public ConfigFileReader() { }

    public ConfigSettingsStatusResult loadFromJson(File configFile) {
        ConfigSettingsStatusResult result = null;
        Scanner scanner = null;
        TRACER.trace("Reading config from file " + configFile.getAbsolutePath());
        try {
            String json = "";
            scanner = new Scanner(configFile);
            while (scanner.hasNext()) {
                // Lines are joined with no separator, which JSON tolerates because line breaks
                // between tokens carry no meaning.
                json += scanner.nextLine();
            }

            Gson gson = new Gson();
            // An empty file gives an empty string, for which Gson returns null.
            result = gson.fromJson(json, ConfigSettingsStatusResult.class);
        } catch (Exception e) {
            TRACER.traceWarning("Failed to load config", e);
        } finally {
            if (scanner != null) scanner.close();
        }

        return result;
    }
}
