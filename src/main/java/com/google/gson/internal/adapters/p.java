package com.google.gson.internal.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Picks between the declared delegate and an adapter for the value's runtime type at write time.
 * Reading has no value to inspect, so it always uses the delegate.
 */
final class p<T> extends TypeAdapter<T> {
    private final Gson a_3;
    private final TypeAdapter<T> b;
    private final Type c;

    p(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.a_3 = gson;
        this.b = delegate;
        this.c = type;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter adapter = this.b;
        Type runtimeType = a(this.c, value);
        if (runtimeType != this.c) {
            adapter = this.a_3.getAdapter(TypeToken.get(runtimeType));
            // An adapter of type l for the runtime type never replaces a declared delegate that is
            // not l.
            if ((adapter instanceof l) && !(this.b instanceof l)) {
                adapter = this.b;
            }
        }
        adapter.write(writer, value);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        return this.b.read(reader);
    }

    // Uses the value's runtime class when the declared type is not more specific
    private Type a(Type type, Object obj) {
        // Null values keep the declared type, and so do parameterized, array and wildcard types.
        if (obj == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) {
            return type;
        }
        return obj.getClass();
    }
}
