/*
 * Stores settings in SharedPreferences using two separate files. putValue, getValue and remove use
 * the private "ledriver" file and handle String, Integer, Boolean, Float and Long, chosen by class
 * name. putObject and getObject use the "LeDriver" file and keep a serializable object as a hex
 * string of its Java-serialized bytes. bytesToHex and hexToBytes convert between those bytes and
 * the stored text, and every write commits synchronously.
 */
package com.lenovo.ledriver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PrefsUtils {

    /**
     * 配置文件对象
     */
    private static SharedPreferences prefs;

    /**
     * 获取Serializable值
     */
    public static Object getObject(Context context, String key) {
        // Returns null when the key is absent, its value is empty, or reading or deserializing
        // fails; failures are only printed.
        Object obj = null;
        try {
            if (prefs == null) {
                prefs = context.getSharedPreferences("LeDriver", Context.MODE_MULTI_PROCESS);
            }
            if (prefs.contains(key)) {
                String string = prefs.getString(key, "");
                if (!TextUtils.isEmpty(string)) {
                    byte[] stringToBytes = hexToBytes(string);
                    ByteArrayInputStream bais = new ByteArrayInputStream(stringToBytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    obj = ois.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Example: byte -1 is masked to
     * 255, which gives "ff" and then "FF"; byte 10 gives "a", padded to "0A". Null input gives
     * null and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] src) {

        if (src == null)
            return null;

        if (src.length == 0)
            return "";

        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            String str = Integer.toHexString(src[i] & 0XFF);
            if (str.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(str.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 保存基本类型的值
     */
    public static void putValue(Context context, String key, Object value) {
        // The value must be non-null because its runtime class picks the editor call; any other
        // type writes nothing, though commit still runs.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ledriver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }

        editor.commit();
    }

    public static byte[] hexToBytes(String src) {

        // Case and surrounding spaces are ignored; an odd length or any non-hex character yields
        // null rather than a partial array.
        src = src.toUpperCase().trim();

        if (src.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[src.length() / 2];
        // Each pass reads two characters for one byte, advancing i here and once more below.
        // Example: "0a" becomes "0A", then 0*16 + 10 = 10, giving {10}; "FF" gives 255, stored as
        // byte -1.
        for (int i = 0; i < src.length(); i++) {
            char c0 = src.charAt(i);
            int pos = i / 2;
            int bite;

            if (c0 >= '0' && c0 <= '9') {
                bite = (c0 - '0') * 16;
            } else if (c0 >= 'A' && c0 <= 'F') {
                bite = (c0 - 'A' + 10) * 16;
            } else {
                return null;
            }

            c0 = src.charAt(++i);
            if (c0 >= '0' && c0 <= '9') {
                bite += c0 - '0';
            } else if (c0 >= 'A' && c0 <= 'F') {
                bite += c0 - 'A' + 10;
            } else {
                return null;
            }

            b[pos] = (byte) bite;

        }

        return b;
    }

    /**
     * 获取保存的对象
     *
     * @param key          存储节点名称
     * @param defaultValue 默认值
     * @return 当前的值
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        // The default value's class picks which getter runs, so it must be non-null and match the
        // stored type; unsupported types return null.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ledriver", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }

        return null;
    }


    /**
     * Exceptions are swallowed with a log line, so callers cannot tell whether the key was
     * removed.
     */
    public static void remove(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ledriver", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        } catch (Exception ex) {
            Log.e("SharedPreferencesUtils", "--------");
        }
    }


    /**
     * 保存Serializable对象
     */
    public static void putObject(Context context, String key, Object value) {
        try {
            if (prefs == null) {
                prefs = context.getSharedPreferences("LeDriver", Context.MODE_MULTI_PROCESS);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // An object that cannot be serialized raises an IOException, which is printed, and the
            // key is left unchanged.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            String string = bytesToHex(baos.toByteArray());
            prefs.edit().putString(key, string).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
