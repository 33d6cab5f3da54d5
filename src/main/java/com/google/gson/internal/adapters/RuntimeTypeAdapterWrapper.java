/*
 * Wraps the adapter chosen for a declared type so that serialization can follow the value's actual
 * class. write derives a runtime type, asks the Gson instance for that type's adapter, and keeps
 * the declared delegate when the lookup only produced reflection while the delegate is something
 * more specific. The Gson instance is used only on write, and each write may trigger one adapter
 * lookup.
 */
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
final class RuntimeTypeAdapterWrapper<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    RuntimeTypeAdapterWrapper(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.context = gson;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter adapter = this.delegate;
        Type runtimeType = runtimeType(this.type, value);
        // Identity comparison is enough because runtimeType returns the same Type object when
        // nothing changes; for example a declared Object holding a String gives String.class,
        // which differs, so Gson is asked for the String adapter.
        if (runtimeType != this.type) {
            adapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // A ReflectiveTypeAdapter for the runtime type never replaces a declared delegate that is
            // not one.
            if ((adapter instanceof ReflectiveTypeAdapter) && !(this.delegate instanceof ReflectiveTypeAdapter)) {
                adapter = this.delegate;
            }
        }
        adapter.write(writer, value);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        return this.delegate.read(reader);
    }

    // Uses the value's runtime class when the declared type is not more specific
    private Type runtimeType(Type type, Object obj) {
        // Null values keep the declared type, and so do parameterized, array and wildcard types.
        if (obj == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) {
            return type;
        }
        // A plain Class qualifies too, so a value declared as a base class but holding a subclass
        // instance is written with the subclass's class.
        return obj.getClass();
    }
}
