/*
 * String helpers for netdisk paths and URLs. They percent-encode a path while keeping its slashes,
 * split off the parent, name or extension at the last separator, add a cache-busting query
 * parameter, check a file name for reserved characters and read a local file's size.
 */
package com.lenovo.ledriver.netdisk.utils;

import java.io.File;
import java.net.URLEncoder;

public class PathUtils {
	
	private static char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * URLEncoder encodes form data, so spaces come out as +. Those become %20, and encoded slashes
	 * are restored so the path keeps its segments: "/a b/c" gives "/a%20b/c". Null input or any
	 * encoding failure returns null.
	 */
	public static String urlEncode(String pathText){
		
		String encodedPath=null;
		try {
			String s =  URLEncoder.encode(pathText, "UTF-8");
			s = s.replaceAll("#", "%23");
			s = s.replaceAll("\\+", "%20");
			encodedPath = s.replaceAll("%2F", "/");
		} catch (Exception e) {}
		
		return encodedPath;
	}
	
	/**
	 * A slash at index 0 is not cut, so "/a" stays "/a", "/a/b" gives "/a", and a path without a
	 * slash is returned unchanged.
	 */
	public static String getParentPath(String fullPath) {
		int i = fullPath.lastIndexOf('/');
		if(i>0)
			fullPath = fullPath.substring(0,i);
		return fullPath;
	}
	
	public static String getFileName(String fullPath) {
		int i = fullPath.lastIndexOf('/');
		if(i!=-1)
			fullPath = fullPath.substring(i+1);
		return fullPath;
	}
	
	
	/**
	 * With no dot the whole name is returned, not an empty string; "a.tar.gz" gives "gz".
	 */
	public static String getFileExtension(String fileName){
		int i = fileName.lastIndexOf('.');
		if(i!=-1)
			return fileName.substring(i+1);
		else
			return fileName;
	}
	
	
	/**
	 * Adds ? when the URL has no query yet and & otherwise, then __r_t__= and the current time in
	 * milliseconds, so each call yields a distinct URL.
	 */
	public static String appendNoCacheParam(String url) {
		if (url.indexOf('?') == -1) {
			url += '?';
		} else {
			url += '&';
		}

		return url + "__r_t__=" + System.currentTimeMillis();
	}
	
	
	/**
	 * Checks only the part after the last slash, so "dir:x/ok" passes.
	 */
	public static boolean isValidFileName(String pathName) {
		
		String lastName = getFileName(pathName);
		
		if (lastName.contains("?") 
				|| lastName.contains(":")
				|| lastName.contains("\\") 
				|| lastName.contains("*") 
				|| lastName.contains("<") 
				||lastName.contains(">") 
				|| lastName.contains("|")
				|| lastName.contains("\"") 
				|| lastName.contains("/")) 
				{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns -1 when the file does not exist or an exception is thrown.
	 */
	public static long getFileSize(String filePath){
		long size=-1;
		try{
			File f = new File(filePath);
			if(f.exists())
				size = f.length();
		}catch(Exception e){}
		return size;
	}

}
