package com.google.gson.internal.adapters;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One bound field of the object adapter l: its JSON name, and whether it is written and read.
 */
abstract class m {
    final String g;
    final boolean h;
    final boolean i;

    protected m(String name, boolean serialized, boolean deserialized) {
        this.g = name;
        this.h = serialized;
        this.i = deserialized;
    }

    abstract boolean a(Object value) throws IOException, IllegalAccessException;

    abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

    abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
