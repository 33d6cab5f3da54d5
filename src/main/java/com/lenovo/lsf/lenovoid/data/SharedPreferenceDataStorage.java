/*
 * Wraps several private SharedPreferences files, each opened by name on every call: "frist_flag",
 * "LenovoApkPermission", "StNameCache", "userdata", "userid", "ldsCache" and "weibo". User-data
 * keys are built as type#id, with #accountName appended when an account with a name is given, so
 * one type and id can hold a separate value per account. Permissions are stored per account name
 * as a comma-delimited list and mirrored in a static Bundle. The methods catch exceptions and
 * report failure as false, null, an empty string or zero instead of throwing. Writes use commit,
 * which blocks until the data is written.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferenceDataStorage {

    /**
     * This file only indexes which type#id st keys have been set, storing each key as its own
     * value; delAllStValue clears the whole file.
     */
    private static final String PREFERENCE_NAME_ST = "StNameCache";

    /**
     * The file holding the weibo access token and its expiry time.
     */
    private static final String PREF_WEIBO_NAME = "weibo";

    /**
     * Process-wide in-memory copy of permission strings keyed by account name. It starts empty on
     * every launch and is filled from disk for an account on the first setPermission call.
     */
    private static Bundle bundle = new Bundle();

    private SharedPreferenceDataStorage() {

    }

    /**
     * Returns false when the flag was never written or the read fails.
     */
    public static boolean getFristFlag(Context context) {
        boolean flag = false;
        try {
            flag = context.getSharedPreferences("frist_flag", Context.MODE_PRIVATE).getBoolean(
                    "frist_quick_login", false);
        } catch (Exception e) {
            return flag;
        }

        return flag;
    }

    /**
     * Removes every key in "frist_flag", so getFristFlag returns false afterward.
     */
    public static void clearFlag(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("frist_flag",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads from disk, not the Bundle. Lists are stored as ",a,b,", so searching for "," +
     * permission + "," matches only whole entries: with ",read,write," a query for "rea" looks for
     * ",rea," and finds nothing. A null account or a failed read gives false.
     */
    public static boolean hasPermission(Context context, String permission, Account account) {
        boolean result = false;
        if (account != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences("LenovoApkPermission",
                        Context.MODE_PRIVATE);
                if (preferences.contains(account.name)) {
                    String permissions = preferences.getString(account.name, null);
                    if (permissions != null) {
                        if (permissions.indexOf("," + permission + ",") >= 0) {
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }
    
    /**
     * Appends the permission plus a trailing comma, keeping the ",a,b," shape: ",read," plus
     * "write" becomes ",read,write,". The same permission granted twice is appended twice. Each
     * call writes the full list to both the Bundle and disk.
     */
    public static void setPermission(Context context, String permission, Account account) {
        if (account != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences("LenovoApkPermission",
                        Context.MODE_PRIVATE);
                Editor editor = preferences.edit();
                String permissions = null;
                // Appends to the in-memory copy, which is first loaded from the stored value
                // after a restart so earlier permissions are kept.
                if (!bundle.containsKey(account.name) && preferences.contains(account.name)) {
                    bundle.putString(account.name, preferences.getString(account.name, null));
                }
                if (bundle.containsKey(account.name)) {
                    String savePermissions = bundle.getString(account.name);
                    permissions = savePermissions + permission + ",";
                    bundle.putString(account.name, permissions);
                    editor.putString(account.name, permissions);
                    editor.commit();
                } else {
                    // The first grant for an account opens the list with a leading comma, so every
                    // entry is enclosed by commas for hasPermission.
                    permissions = "," + permission + ","; 
                    bundle.putString(account.name, permissions);
                    editor.putString(account.name, permissions);
                    editor.commit();
                }
            } catch (Exception e) {
                return;
            }
        }
    }
    
    /**
     * Records only the key, stored as its own value; the value argument is not kept here. Ids
     * without "st" write nothing but still return true.
     */
    public static boolean setStValue(Context context, String type, String id, String value, Account account) {
        boolean succ = false;
        try {
            if ((id.indexOf("st") >= 0)) {
                SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME_ST,
                Context.MODE_PRIVATE);
                Editor editor = preferences.edit();
                String key = type + "#" + id;
                editor.putString(key, key);
                editor.commit();
            }
            succ = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    public static boolean delAllStValue(Context context) {
        boolean succ = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME_ST,
            Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.clear();
            // clear removes every indexed st key at once, and the result is the commit outcome.
            succ = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    /**
     * Removes each existing key one at a time through the same editor and then commits once. A
     * missing or empty file counts as success without any commit.
     */
    private static boolean delAllValues(Context context, String name) {
        boolean succ = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            Map<String, ?> All = preferences.getAll();
            if (All != null && !All.isEmpty()) {
                for(Iterator it = All.entrySet().iterator(); it.hasNext();){
                    Map.Entry<String,?> entry =(Map.Entry)it.next();
                    String key = entry.getKey().toString();
                    editor.remove(key);
                }
                succ = editor.commit();
            } else {
                succ = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    public static boolean delLdsAllValues(Context context) {
        boolean succ = false;
        try {
            succ = delAllValues(context, "ldsCache");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    /**
     * Builds the key the same way the setters do. Removing a key that does not exist still commits
     * and normally returns true.
     */
    public static boolean delUserDataSid(Context context, String type, String id, Account account) {
        boolean succ = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("userdata",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            String k = null;
            if (account != null) {
                k = type + "#" + id + "#" + account.name;
            } else {
                k = type + "#" + id;
            }            
            editor.remove(k);
            succ = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    public static String getUserDataSid(Context context, String type, String id, Account account) {
        String value = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("userdata",
                    Context.MODE_PRIVATE);
            
            String k = null;
            
            if (account != null && account.name != null) {
                k = type + "#" + id + "#" + account.name;
            } else {
                k = type + "#" + id;
            }          
            if (preferences.contains(k)) {
                value = preferences.getString(k, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Empties "userid" first, so the file only ever holds the latest user id. A failure while
     * clearing is ignored and the write is still attempted.
     */
    public static boolean setUserIdValue(Context context, String type, String id, String value, Account account) {
        boolean succ = false;
        
        try {
            delAllValues(context, "userid");
        } catch (Exception e) {
        }

        try {
            SharedPreferences preferences = context.getSharedPreferences("userid",
                     Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            
            String k = null;
            
            if (account != null && account.name != null) {
                k = type + "#" + id + "#" + account.name;
            } else {
                k = type + "#" + id;
            }
            
            editor.putString(k, value);
            succ = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    public static boolean setUserDataValue(Context context, String type, String id, String value, Account account) {
        boolean succ = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("userdata",
                     Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            
            // Uses the same key scheme as getUserDataSid, so a value written here is read back
            // there with the same type, id and account.
            if (account != null && account.name != null) {
                editor.putString(type + "#" + id + "#" + account.name, value);
            } else {
                editor.putString(type + "#" + id, value);
            }
            succ = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
    
    /**
     * Returns the commit outcome, or false if opening or writing throws.
     */
    public static boolean setLdsValue(Context context, String key, String value) {
        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("ldsCache",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    public static String getLdsValue(Context context, String key) {
        String value = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("ldsCache",
                    Context.MODE_PRIVATE);
            // The contains check makes a missing key return null rather than a default.
            if (preferences.contains(key)) {
                value = preferences.getString(key, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * set weibo token
     */
    public static void setAccessToken(Context context, String access_token) {
            
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREF_WEIBO_NAME,
                    Context.MODE_PRIVATE);
            
            Editor editor = preferences.edit();
            editor.putString("token", access_token);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get weibo token
     */
    public static String getAccessToken(Context context) {
        // Returns "" rather than null when no token has been saved or the read fails.
        String access_token = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREF_WEIBO_NAME,
                    Context.MODE_APPEND);
            access_token = preferences.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return access_token;
    }

    /**
     * set weibo expires time
     */
    public static void setAccessExpiresTime(Context context, Long expiresTime) {
        try {
            // Mode 0 is the numeric value of MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences(PREF_WEIBO_NAME, 0);
            Editor editor = preferences.edit();
            // expiresTime is unboxed here, so a null Long throws NullPointerException, which is
            // caught, and nothing is saved.
            editor.putLong("expiresTime", expiresTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get weibo expires time
     */
    public static Long getAccessExpiresTime(Context context) {
        // Returns 0 when no expiry has been stored or the read fails.
        Long expiresTime = (long) 0;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREF_WEIBO_NAME,
                    Context.MODE_APPEND);
            expiresTime = preferences.getLong("expiresTime", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiresTime;
    }
}
