/*
 * Reads a debug settings file line by line into a map that get looks up. Blank lines and lines
 * without an equals sign are skipped, and a repeated key keeps the last value read.
 */
package com.baidu.cloudenterprise.kernel.debug;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

class SettingsFileReader {

    final DebugSettings owner;
    private HashMap<String, String> values;

    SettingsFileReader(DebugSettings owner, File debugFile) throws IOException {
        this.owner = owner;
        this.values = new HashMap<String, String>();

        BufferedReader reader = new BufferedReader(new FileReader(debugFile));
        loadLines(reader);
        reader.close();
    }

    private void loadLines(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            if (!TextUtils.isEmpty(line)) {
                parseLine(line);
            }
        }
    }

    // Lines of the form "key=value" are stored with key and value trimmed
    private void parseLine(String line) {
        line = line.trim();
        if (line.matches(".*=.*")) {
            // Only the first '=' splits the line. So "url = a=b" stores key "url" with value
            // "a=b", and "=x" stores an empty key with value "x".
            int assignIndex = line.indexOf('=');
            String keyHalf = line.substring(0, assignIndex);
            String valueHalf = line.substring(assignIndex + 1);
            values.put(keyHalf.trim(), valueHalf.trim());
        }
    }

    final String get(String key) {
        return values.get(key);
    }
}
