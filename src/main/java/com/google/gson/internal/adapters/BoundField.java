/*
 * Abstract contract that ReflectiveTypeAdapter drives: on write it calls writeField and, if true,
 * write with the whole object; on read it calls read only for entries whose deserialized flag is
 * true, passing the freshly constructed instance.
 */
package com.google.gson.internal.adapters;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One bound field of the object adapter ReflectiveTypeAdapter: its JSON name, and whether it is written and read.
 */
abstract class BoundField {
    final String name;
    final boolean serialized;
    final boolean deserialized;

    protected BoundField(String name, boolean serialized, boolean deserialized) {
        this.name = name;
        this.serialized = serialized;
        this.deserialized = deserialized;
    }

    /**
     * Gate for output: when it returns false, the adapter writes neither the name nor the value.
     */
    abstract boolean writeField(Object value) throws IOException, IllegalAccessException;

    abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

    abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
