/*
 * Wraps one shared Jackson ObjectMapper for reading and writing JSON. Each method turns a failure
 * into a logged message and a null result, so callers check for null rather than catch.
 */
package com.zalterix.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class JacksonUtils {
    /**
     * Unknown JSON fields are skipped, dates are written as text rather than numbers, and beans
     * with no properties are written as {} instead of throwing.
     */
    public static final ObjectMapper DEFAULT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static <T> T readAs(String json, Class<T> cls) {
        // Returns null for null input and for any parse failure; a JSON literal null also comes
        // back as null.
        if (json == null) {
            return null;
        }
        try {
            return DEFAULT_MAPPER.readValue(json, cls);
        } catch (Exception e) {
            Log.i("jackson", "fail to read " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    public static <T> List<T> readListAs(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // Builds the List-of-cls type at run time, since a Class object alone cannot carry a
            // generic list type.
            return DEFAULT_MAPPER.readValue(json, DEFAULT_MAPPER.getTypeFactory().constructCollectionType(List.class, cls));
        } catch (Exception e) {
            Log.i("jackson", "fail to read list of " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    public static String writeAsString(Object obj) {
        try {
            return DEFAULT_MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            // The log message includes obj's toString.
            Log.i("jackson", "fail to write " + obj + ": " + e);
            return null;
        }
    }

    public static ArrayNode createArrayNode() {
        return DEFAULT_MAPPER.createArrayNode();
    }

    public static ObjectNode createObjectNode() {
        return DEFAULT_MAPPER.createObjectNode();
    }
}
