/*
 * Builds single "name":value fragments of JSON text, plus one name=value form, by string
 * concatenation. The caller passes the trailing separator, such as a comma, in sufix. Values are
 * inserted as given, so string values must not contain quotes or backslashes unless already
 * escaped.
 */
package com.lenovo.ledriver.netdisk.utils;

public class JsonStrings {
	
	public static String jsonIntField(String name,int val,String sufix){
		return "\""+name+"\":"+val+sufix;
	}
	
	public static String jsonLongField(String name,long val,String sufix){
		return "\""+name+"\":"+val+sufix;
	}
	
	/**
	 * No quoting: ("size", 12, "&") gives size=12&. A null value yields an empty string, which
	 * drops the suffix too.
	 */
	public static String assignmentField(String name,Object val,String sufix){
		if(val!=null){
			return name+"="+val+sufix;
		}else {
			return "";
		}
			
	}
	
	/**
	 * A null value omits the whole field, separator included, so the caller must not rely on the
	 * comma being present.
	 */
	public static String jsonStringField(String name,String val,String sufix){
		if(val!=null){
			return "\""+name+"\":\""+val+"\""+sufix;
		}else {
			return "";
		}
			
	}
	
	public static String jsonBooleanField(String name,boolean val,String sufix){
		return "\""+name+"\":"+val+sufix;
	}
	
	public static String rawJsonField(String name,String json,String sufix){
		if(json!=null){
			return "\""+name+"\":"+json+sufix;
		}else {
			return "";
		}
			
	}
	
	/**
	 * jsonobj is the inside of an object without braces: ("a", "\"b\":1", ",") gives "a":{"b":1},.
	 */
	public static String jsonObjectField(String name,String jsonobj,String sufix){
		if(jsonobj!=null){
			return "\""+name+"\":{"+jsonobj+"}"+sufix;
		}else {
			return "";
		}
	}
	
}
