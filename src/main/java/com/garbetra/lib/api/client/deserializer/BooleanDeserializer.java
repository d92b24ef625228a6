package com.garbetra.lib.api.client.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads the server's flags ("y"/"n", "1"/"0", "on", "yes") and plain JSON booleans, as written
 * back when a Configuration is stored, into a boolean that is never null.
 */
public class BooleanDeserializer extends JsonDeserializer<Boolean> {

    /**
     * True for "1", "true", "y", "yes" and "on", in any case and with surrounding blanks;
     * false for anything else, null included.
     */
    public static boolean toBoolean(String value) {
        if (value == null) {
            return false;
        }
        // " Yes " and "ON" count as true because the text is trimmed and lower-cased first.
        String v = value.trim().toLowerCase();
        return v.equals("1") || v.equals("true") || v.equals("y") || v.equals("yes") || v.equals("on");
    }

    /**
     * Never returns null. An object or array token gives null text and so reads as false, as do
     * "0", "n" and "no".
     */
    @Override
    public Boolean deserialize(JsonParser parser, DeserializationContext context) throws IOException,
            JsonProcessingException {
        // Boolean tokens read as "true"/"false" and numbers as their text.
        return toBoolean(parser.getValueAsString());
    }

    /**
     * A JSON null goes into primitive boolean fields, so it reads as false.
     */
    @Override
    public Boolean getNullValue() {
        return Boolean.FALSE;
    }
}
