/*
 * Converts an object to a JSON object and back by walking one shared map from JSON name to
 * BoundField: write visits every entry, and read looks up each incoming name. The instance for
 * reading comes from an ObjectConstructor and is filled entry by entry as names arrive. JSON
 * member order therefore does not matter, and members absent from the JSON leave whatever the
 * constructor set.
 */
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
 * Writes and reads an object through a map of BoundField entries keyed by string. Reading looks each
 * incoming name up in the same map.
 */
public final class ReflectiveTypeAdapter<T> extends TypeAdapter<T> {
    /**
     * Keyed by JSON name; write uses field.name but read uses the key, so each key must equal the
     * name its field writes under or a written object will not read back.
     */
    private final Map<String, BoundField> boundFields;
    private final ObjectConstructor<T> constructor;

    ReflectiveTypeAdapter(ObjectConstructor<T> constructor, Map<String, BoundField> fields) {
        this.constructor = constructor;
        this.boundFields = fields;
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
            // field.writeField(value) returns true.
            for (BoundField field : this.boundFields.values()) {
                if (field.writeField(value)) {
                    writer.name(field.name);
                    field.write(writer, value);
                }
            }
        } catch (IllegalAccessException e) {
            // IllegalAccessException is checked, so it is rethrown as an unchecked error instead
            // of being declared by write.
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
        instance = this.constructor.construct();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // nextName consumes the name, so every branch below must consume exactly one value
                // to keep the reader aligned on the next member.
                BoundField field = this.boundFields.get(reader.nextName());
                // A name with no entry, or whose entry has deserialized false, goes to reader.skipValue() instead of
                // being bound to the instance.
                if (field == null || !field.deserialized) {
                    reader.skipValue();
                } else {
                    field.read(reader, instance);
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
