/*
 * Converts java.sql.Date values to and from text in one pattern (abbreviated month, day,
 * four-digit year), with JSON null passing through as null both ways. Each adapter owns its
 * formatter, and the nested factory makes a new adapter per request, so the lock taken by the
 * synchronized methods only orders callers sharing one adapter. The untyped write and read
 * overrides cast and delegate to writeDate and readDate.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter {
    /**
     * Register this with Gson; it answers only for java.sql.Date and creates a separate adapter
     * each time it matches.
     */
    public static final TypeAdapterFactory FACTORY = new Factory();
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every method using it is
     * synchronized. The default locale decides the month abbreviations.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public synchronized Date readDate(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // Text that does not fit the pattern becomes JsonSyntaxException. Only the millisecond
            // value is carried into java.sql.Date.
            return new Date(this.format.parse(reader.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // A value of any other class fails this cast with ClassCastException before writeDate is
        // reached.
        writeDate(writer, (Date) value);
    }

    public synchronized void writeDate(JsonWriter writer, Date date) throws IOException {
        // The pattern has no time-of-day fields, so hours, minutes and seconds are dropped, and a
        // round trip returns the start of that day in the formatter's default time zone.
        writer.value(date == null ? null : this.format.format(date));
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readDate(reader);
    }

    static final class Factory implements TypeAdapterFactory {
        Factory() {
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Only the exact raw class matches. Returning null lets other factories handle every other
            // type, subclasses included.
            if (typeToken.getRawType() == Date.class) {
                return (TypeAdapter<T>) new SqlDateTypeAdapter();
            }
            return null;
        }
    }
}
