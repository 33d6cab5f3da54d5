/*
 * Stores booleans and serialized Java objects in the shared preferences file netdisk, opened in
 * multi-process mode. An object is written with Java serialization, turned into uppercase hex by
 * bytesToHex and saved as a string. getObject reverses this with hexToBytes and an
 * ObjectInputStream. The SharedPreferences handle is cached in a static field by whichever method
 * runs first, so only that first call's Context is used.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PrefsStore {

	private static SharedPreferences prefs;
	
	/**
	 * Returns null when the key is missing, the stored text is empty, or reading fails with an IO
	 * or class-not-found error. Hex that hexToBytes rejects gives a null array, and the resulting
	 * NullPointerException is not among the caught exceptions.
	 */
	public static Object getObject(Context context , String key){
		Object obj=null;
		
		try {
			
			if(prefs==null)
				prefs = context.getSharedPreferences("netdisk", Context.MODE_MULTI_PROCESS);
			
			if(prefs.contains(key) ){
				String hex = prefs.getString(key, "");
				if(!(TextUtils.isEmpty(hex) )){
					byte[] bytes1=hexToBytes(hex);
					ByteArrayInputStream bis = new ByteArrayInputStream(bytes1);
					ObjectInputStream ois = new ObjectInputStream(bis);
					obj = (ois.readObject());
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
	 * Each byte becomes exactly two uppercase digits: -1 masks to 255 and gives FF, and 10 gives
	 * a, which is padded and upper-cased to 0A. Null input returns null and an empty array returns
	 * an empty string.
	 */
	public static String bytesToHex(byte[] sourceBytes) {  
        if (sourceBytes == null) {  
            return null;  
        }else if (sourceBytes.length == 0) {  
            return "";  
        }else{  
            StringBuffer hexString = new StringBuffer(sourceBytes.length);  
  
            for (int i = 0; i < sourceBytes.length; i++){  
                String byteHex = Integer.toHexString(0xFF & sourceBytes[i]);  
  
                if (byteHex.length() < 2){    
                    hexString.append('0');   
                }  
                hexString.append(byteHex.toUpperCase());  
            }  
  
            return hexString.toString();  
        }  
    } 
	
	
	/**
	 * A non-serializable object raises NotSerializableException, an IOException, so nothing is
	 * stored and the error is only printed. commit writes synchronously before returning.
	 */
	public static void putObject(Context context , String key, Object obj){
		try {
			if(prefs==null)
				prefs = context.getSharedPreferences("netdisk", Context.MODE_MULTI_PROCESS);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			String hex = bytesToHex(bos.toByteArray());
			
			SharedPreferences.Editor edit = prefs.edit().putString(key, hex);
			edit.commit();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void putBoolean(Context ctx, String key, boolean val) {
		if(prefs==null){
			prefs = ctx.getSharedPreferences("netdisk",
					Context.MODE_MULTI_PROCESS);
		}
		SharedPreferences.Editor edit = prefs.edit().putBoolean(key, val);
		edit.commit();
	}
	
	/**
	 * Lower-case input is accepted because it is upper-cased first. Odd length or any non-hex
	 * character returns null. Example: "0a" becomes "0A", high 0 and low 10, giving byte 10; "FF"
	 * gives 255, which is cast to byte -1.
	 */
	public static byte[] hexToBytes(String hex) {
		
		hex = hex.toUpperCase().trim();
		if( (hex.length()%2) !=0 )
			return null;
		
        byte[] bytes = new byte[hex.length() / 2];
        int i = 0;
        while (i < hex.length()) {
        	int high, low;
            int c = hex.charAt(i);
            
            if(c>='0' && c<='9')
            	high= 16 * (c-'0');
            else if(c>='A' && c<='F')
            	high= 16 * (c-'A'+10);
            else
            	return null;
            
            c = hex.charAt(i+1);
            if(c>='0' && c<='9')
            	low = (c-'0');
            else if(c>='A' && c<='F')
            	low = (c-'A'+10);
            else
            	return null;
            
            int code = high+low;
            bytes[i / 2] =(byte)code;
            i+=2;
        }

        return bytes;
    }
	
	/**
	 * defValue is returned when the key is absent.
	 */
	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		if(prefs==null)
			prefs = ctx.getSharedPreferences("netdisk", Context.MODE_MULTI_PROCESS);
		boolean  v = prefs.getBoolean(key, defValue);
		return v;
		
	}
}
