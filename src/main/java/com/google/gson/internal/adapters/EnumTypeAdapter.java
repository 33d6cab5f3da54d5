/*
 * Maps enum constants to JSON strings and back through two lookup maps built once in the
 * constructor, from each constant's name or its SerializedName value. Writing uses constantToName
 * and reading uses nameToConstant. nameToConstant also holds every alternate name, so several
 * strings can read to one constant while each constant always writes exactly one string.
 */
package com.google.gson.internal.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter {
    private final Map<T, String> constantToName = new HashMap();
    private final Map<String, T> nameToConstant = new HashMap();

    public EnumTypeAdapter(Class<T> cls) {
        try {
            for (T constant : cls.getEnumConstants()) {
                String name = constant.name();
                // getField succeeds because each enum constant is a public static field named
                // after the constant, which is also where its annotation sits.
                SerializedName serializedName = cls.getField(name).getAnnotation(SerializedName.class);
                if (serializedName != null) {
                    name = serializedName.value();
                    String[] alternate = serializedName.alternate();
                    int length = alternate.length;
                    for (int i = 0; i < length; i++) {
                        this.nameToConstant.put(alternate[i], constant);
                    }
                }
                // A string already mapped by an earlier constant is overwritten here, so on read
                // the last constant declared with that string wins.
                this.nameToConstant.put(name, constant);
                this.constantToName.put(constant, name);
            }
        } catch (NoSuchFieldException e) {
            throw new AssertionError("Missing field in " + cls.getName(), e);
        }
    }

    public T readEnum(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            // An unknown string is not an error: HashMap.get yields null, so the caller gets null
            // exactly as for a JSON null.
            return this.nameToConstant.get(reader.nextString());
        }
        reader.nextNull();
        return null;
    }

    public void writeEnum(JsonWriter writer, T t) throws IOException {
        writer.value(t == null ? null : this.constantToName.get(t));
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeEnum(writer, (T) (Enum) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readEnum(reader);
    }
}
