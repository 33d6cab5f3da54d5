package com.google.gson.internal.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;

final class n$1 implements TypeAdapterFactory {
    n$1() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Only the exact raw class matches. Returning null lets other factories handle every other
        // type, subclasses included.
        if (typeToken.getRawType() == Date.class) {
            return (TypeAdapter<T>) new n();
        }
        return null;
    }
}
