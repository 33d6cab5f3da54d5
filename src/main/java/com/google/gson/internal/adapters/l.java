package com.google.gson.internal.adapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Writes and reads an object through a map of m entries keyed by string. Reading looks each
 * incoming name up in the same map.
 */
public final class l<T> extends TypeAdapter<T> {
    private final Map<String, m> b;
    private final ObjectConstructor<T> a;

    l(ObjectConstructor<T> constructor, Map<String, m> fields) {
        this.a = constructor;
        this.b = fields;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        try {
            // The map's iteration order decides the output order. An entry is written only when
            // field.a(value) returns true.
            for (m field : this.b.values()) {
                if (field.a(value)) {
                    writer.name(field.g);
                    field.a(writer, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        writer.endObject();
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        T instance;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Construction happens only after the null check, so a JSON null never invokes the
        // constructor.
        instance = this.a.construct();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                m field = this.b.get(reader.nextName());
                // A name with no entry, or whose entry has i false, goes to reader.skipValue() instead of
                // being bound to the instance.
                if (field == null || !field.i) {
                    reader.skipValue();
                } else {
                    field.a(reader, instance);
                }
            }
        } catch (IllegalStateException e) {
            // Reader state errors surface as JsonSyntaxException. Access failures become
            // AssertionError, as in write.
            throw new JsonSyntaxException(e);
        } catch (IllegalAccessException e2) {
            throw new AssertionError(e2);
        }
        reader.endObject();
        return instance;
    }
}
