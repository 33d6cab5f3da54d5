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
            writer.f();
            return;
        }
        writer.d();
        try {
            // The map's iteration order decides the output order. An entry is written only when
            // field.a(value) returns true.
            for (m field : this.b.values()) {
                if (field.a(value)) {
                    writer.a(field.g);
                    field.a(writer, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        writer.e();
    }

    @Override
    public T read(JsonReader reader) {
        T instance;
        if (reader.f() == JsonToken.NULL) {
            reader.j();
            return null;
        }
        // Construction happens only after the null check, so a JSON null never invokes the
        // constructor.
        instance = this.a.construct();
        try {
            reader.c();
            while (reader.e()) {
                m field = this.b.get(reader.g());
                // A name with no entry, or whose entry has i false, goes to reader.n() instead of
                // being bound to the instance.
                if (field == null || !field.i) {
                    reader.n();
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
        reader.d();
        return instance;
    }
}
