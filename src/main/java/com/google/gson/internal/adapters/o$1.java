package com.google.gson.internal.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;

final class o$1 implements TypeAdapterFactory {
    o$1() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Only the exact raw class matches. Any other type, including subclasses, gets null so the
        // next factory is asked.
        if (typeToken.getRawType() == Time.class) {
            return (TypeAdapter<T>) new o();
        }
        return null;
    }
}
