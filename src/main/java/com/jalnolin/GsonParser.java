/*
 * Parses a JSON string into an instance of the given class with Gson. Its builder options, no HTML
 * escaping and null serialization, affect only output. Any failure is reported to Crashlytics and
 * returns null.
 */
package com.jalnolin;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonParser<T> {

    public T parseJson(String json, Class<T> classType) {
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
            return gson.fromJson(json, classType);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Failed to parse gson " + e));
            return null;
        }
    }
}
