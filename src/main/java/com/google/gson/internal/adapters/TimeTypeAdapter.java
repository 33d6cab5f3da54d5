/*
 * Converts java.sql.Time values to and from text in a 12-hour pattern with seconds and a day-half
 * marker, mapping JSON null to null both ways. The nested factory hands out a new adapter, with
 * its own formatter, for each request whose raw type is exactly java.sql.Time. The untyped write
 * and read overrides cast and delegate to writeTime and readTime.
 */
package com.google.gson.internal.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class TimeTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new Factory();
    /**
     * hh is the 12-hour field, so 15:00 formats as 03 plus the afternoon marker. The shared
     * formatter is why both methods are synchronized.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public synchronized Time readTime(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // Parse failures become JsonSyntaxException instead of letting ParseException escape
            // the adapter.
            return new Time(this.format.parse(reader.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // Any value that is not a Time throws ClassCastException here, before the lock in
        // writeTime is taken.
        writeTime(writer, (Time) value);
    }

    public synchronized void writeTime(JsonWriter writer, Time time) throws IOException {
        // The marker text comes from the default locale, so text written under one locale may fail
        // to parse under another and end as JsonSyntaxException.
        writer.value(time == null ? null : this.format.format(time));
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readTime(reader);
    }

    static final class Factory implements TypeAdapterFactory {
        Factory() {
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Only the exact raw class matches. Any other type, including subclasses, gets null so the
            // next factory is asked.
            if (typeToken.getRawType() == Time.class) {
                return (TypeAdapter<T>) new TimeTypeAdapter();
            }
            return null;
        }
    }
}
