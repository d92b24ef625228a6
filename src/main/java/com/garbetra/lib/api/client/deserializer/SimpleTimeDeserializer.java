/*
 * Jackson deserializer that turns an "HH:mm:ss" text value into a Date. When parsing fails, it
 * logs the error and falls back to null.
 */
package com.garbetra.lib.api.client.deserializer;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleTimeDeserializer extends JsonDeserializer<Date> {

    private static final String tag = "SimpleDateDeserializer";

    private static final String DATE_FORMAT = "HH:mm:ss";

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException,
            JsonProcessingException {

        String val = parser.getValueAsString();
        Date date = null;

        try {
            // Null or empty text yields null; a format per call, as requests parse on worker threads.
            if(!TextUtils.isEmpty(val)) {
                // Only the time of day is set, on the epoch day in the default time zone, so
                // "14:30:00" gives 14:30:00 local time. Any text after the seconds is ignored.
                date = new SimpleDateFormat(DATE_FORMAT).parse(val);
            }
        } catch (Exception e) {
            Log.e(tag, "Parser date error", e);
        }

        return date;
    }

}
