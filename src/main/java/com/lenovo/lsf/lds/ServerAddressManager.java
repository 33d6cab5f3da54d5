/*
 * Resolves server addresses for a service id: it prefers a cached result, refreshes that result
 * over HTTP when it is missing or expired, and otherwise falls back to a built-in URL.
 * getServerAddresses is the core path. It normalizes legacy ids with getSid and restores a per-id
 * (and per-locale) cache. When a refresh is needed, it builds a QueryAddressRequest whose LDS
 * server comes from SharedPreferences, or else from another package's config file, which is then
 * saved to SharedPreferences. The single-address methods return the first entry of that array.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import org.apache.http.client.HttpClient;

public class ServerAddressManager {
    private static final String TAG = "ServerAddressManager";

    /**
     * SharedPreferences file and key under which setCachedLds persists the LDS server override and
     * getCachedLds reads it back.
     */
    private static final String NAME_LDS_CACHE = "lds.cache";
    private static final String KEY_LDS = "lds";
    /*
     * 通过 HttpClientManager 获取 QueryAddressRequest 所用 HttpClient 的标识.
     */
    private static final String KEY_REQUEST_ADDRESS = "RequestServerAddress";   

    /**
     * Maps a normalized sid to its built-in fallback URL, and any other sid, including null,
     * yields null; getServerAddresses passes the getSid result, so legacy aliases also reach these
     * entries.
     */
    private static String getDefalutUrl(String sid) {
        if ("rpbs001".equals(sid))
            return "http://pbs.service.example/";
        else
        if ("rfus001".equals(sid))
            return "http://fus.service.example/";
        else
        if ("rpay001".equals(sid))
            return "https://pay.service.example/";
        else
        if ("rpsb001".equals(sid))
            return "http://psb.service.example/";
        else
        if ("rpsbrow".equals(sid))
            return "http://prw.service.example/";
        else
        if ("russ001".equals(sid))
            return "https://uss.service.example/";
        else
        if ("rwthr01".equals(sid))
            return "http://wth.service.example/";
        else
        if ("rapp001".equals(sid))
            return "http://ams.service.example/";
        else
        if ("russpid".equals(sid))
            return "http://uss-pid.service.example/";
        else
            return null;
    }
    
    /**
     * Reads only the first line of files/lds.cfg in the data directory of another installed
     * package. The result is null if that package, the file or a first line is absent, and any
     * exception, such as the package not being found, is swallowed into the same null.
     */
    private static String getChangeServerAddress(Context context) {
        BufferedReader reader = null;
        String ls = null;
        
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA);
            String file = info.dataDir + "/files/lds.cfg";
            File f = new File(file);
            if(f.exists()) {
                reader = new BufferedReader(new FileReader(f));
                String line = reader.readLine();
                if(line != null) {
                	ls = line;
                    Log.d(TAG, "Changed to LDS server:" + line);
                }
            }
        } catch(Exception e) {
        	
        } finally {
            // Closing in finally releases the reader even when readLine throws.
            if(reader != null) {
                try {
                reader.close();
                } catch(Exception e) {}
            }
        }
        
        return ls;
    }

    /**
     * Returns the stored LDS server, or null when the key is absent or reading fails; mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static String getCachedLds(Context ctx) {
        String lds = null;
        try {
            SharedPreferences pref = ctx.getSharedPreferences(NAME_LDS_CACHE, 0);
            if (pref.contains(KEY_LDS)) {
                lds = pref.getString(KEY_LDS, null);
                if (lds != null) {
                    Log.d(TAG, "Cached LDS server:" + lds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return lds;
    }

    /**
     * Writes synchronously through commit and returns its success flag, or false on any exception.
     */
    public static boolean setCachedLds(Context ctx, String lds) {
        boolean result = false;
        try {
            SharedPreferences pref = ctx.getSharedPreferences(NAME_LDS_CACHE, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_LDS, lds);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Return one address for service sid(with logical extension information).
     */
    public static String getServerAddress(final Context ctx, String sid) {
        String[] serverAddresses = getServerAddresses(ctx, sid, null);
        if (serverAddresses != null) {
            // Takes the first entry of whatever getServerAddresses returns, whether fetched,
            // restored or the built-in default.
            return serverAddresses[0];
        }
        return null;
    }

    /**
     * Return one address for service sid under locale(with logical extension information).
     */
    public static String getServerAddress(final Context ctx, String sid, final Locale locale) {
        String[] serverAddresses = getServerAddresses(ctx, sid, locale);
        if (serverAddresses != null) {
            return serverAddresses[0];
        }
        return null;
    }
    

    /**
     * Return service addresses for service sid(with logical extension information).
     */
    public static String[] getServerAddresses(final Context ctx, String sid) {
        return getServerAddresses(ctx, sid, null);
    }

    /**
     * Return service addresses for service sid under locale(with logical extension information).
     */
    public static String[] getServerAddresses(final Context ctx, String sid, final Locale locale) {
    	Log.d(TAG + ".getServerAddresses", "sid=" + sid + ", locale=" + locale);
    	
        String extension = "";
        // The cache name uses the sid exactly as passed, while the query and default lookup use
        // getSid(sid); for example, sid "pay" with Locale.US caches under
        // "pay-address.cache.en_US" but queries "rpay001".
        String cacheFileName = sid + "-address.cache";
        
        if (locale != null) {
            extension = locale.toString();
            cacheFileName += "." + extension;
        }
        
        // The network query below runs only when this restored value is null or isExpired reports
        // true; otherwise the restored value is used as is.
        ServerAddress serverAddr = ServerAddress.restore(ctx, cacheFileName);
        Log.d(TAG + ".getServerAddresses", "restore serverAddr=" + serverAddr);
        
        //更新sid服务地址
        if (serverAddr == null || serverAddr.isExpired()) {
            try {
                HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_ADDRESS);
                QueryAddressRequest stRequest = new QueryAddressRequest(httpClient, ctx,
                		getSid(sid), extension);

                // LDS server precedence is the SharedPreferences value first, then the config
                // file, whose value is then saved, so later calls keep using it even if the file
                // changes; with neither, setLdsDefault is not called.
                String ldsServer = getCachedLds(ctx);
                Log.d(TAG + ".getServerAddresses", "getCachedLds=" + ldsServer);
                
                if (ldsServer == null) {
                    ldsServer = getChangeServerAddress(ctx);
                    Log.d(TAG + ".getServerAddresses", "getChangeServerAddress=" + ldsServer);
                    if(ldsServer != null) {
                        setCachedLds(ctx, ldsServer);
                    }
                }
                if (ldsServer != null) {
                    stRequest.setLdsDefault(ldsServer);
                }
                Log.d(TAG + ".getServerAddresses", "stRequest.execute : ldsServer=" + ldsServer);
                
                // A fetched result replaces the cache only when it holds at least one address;
                // otherwise the restored value, even an expired one, is still used below.
                if (stRequest.execute(false)) {
                    ServerAddress fetched = stRequest.getServerAddress();
                    if (fetched != null) {
                        if (fetched.getAddresses().size() > 0) {
                            serverAddr = fetched;
                            serverAddr.save(ctx, cacheFileName);
                        }
                    }
                }
            } catch (RequestFailedException e) {
                // Only RequestFailedException is logged and swallowed; any other exception
                // propagates after the finally block runs.
                Log.e(TAG + ".getServerAddresses", e.getMessage());
            } finally {
                // Runs after every refresh attempt, success or failure, so the client under
                // KEY_REQUEST_ADDRESS is shut down each time.
                HttpClientManager.shutdown(KEY_REQUEST_ADDRESS);
            }
        }
        
		if (serverAddr != null && serverAddr.getAddresses().size() > 0) {
			Log.d(TAG + ".getServerAddresses", "return server address=" + serverAddr);
			return serverAddr.getAddress();
		} else {
			// With no usable address, falls back to the built-in URL wrapped as a one-element
			// array, or to null when the normalized sid has no entry.
			String defaultUrl = getDefalutUrl(getSid(sid));
			Log.d(TAG + ".getServerAddresses", "getDefalutUrl=" + defaultUrl);	
			if (defaultUrl != null)
				return new String[] { defaultUrl };			
			else return null;        
		}
    }
    
    //将老版本sid修改兼容
    private static String getSid(String sid) {
        // Maps legacy sids to current ones, for example "uss" to "russ001"; unknown or already
        // current sids pass through unchanged.
        if ("rwebdsk".equals(sid))
            sid = "rpbs001";
        else
        if ("rfw0001".equals(sid))
            sid = "rfus001";
        else
        if ("pay".equals(sid))
            sid = "rpay001";
        else
        if ("psb".equals(sid))
            sid = "rpsb001";
        else
        if ("prw".equals(sid))
            sid = "rpsbrow";
        else
        if ("uss".equals(sid))
            sid = "russ001";
        else
        if ("wth".equals(sid))
            sid = "rwthr01";
        return sid;
    }
    
}
