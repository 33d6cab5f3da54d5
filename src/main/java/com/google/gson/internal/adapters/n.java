package com.google.gson.internal.adapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class n extends TypeAdapter {
    public static final TypeAdapterFactory a = new n$1();
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every method using it is
     * synchronized. The default locale decides the month abbreviations.
     */
    private final DateFormat b = new SimpleDateFormat("MMM d, yyyy");

    public synchronized Date a(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // Text that does not fit the pattern becomes JsonSyntaxException. Only the millisecond
            // value is carried into java.sql.Date.
            return new Date(this.b.parse(reader.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        a(writer, (Date) value);
    }

    public synchronized void a(JsonWriter writer, Date date) throws IOException {
        writer.value(date == null ? null : this.b.format(date));
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return a(reader);
    }
}
