/*
 * Debug logging that tags each message with the caller's file, method and line. It writes the
 * message both to logcat under the tag Netwk and to a daily file on external storage. Every public
 * logger is gated by isLogEnabled, which returns false, so as built nothing is recorded. When
 * enabled, a logger captures a stack trace and stores the caller frame in static fields shared by
 * all threads. formatMessage and writeToFile then read those fields.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志
 *
 */
public class NetLog {
	
	static String callerFile;
	static String callerMethod;
	static int callerLine;
	private static String logDirPath = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss",Locale.CHINA);
	

	@SuppressWarnings("unused")
	public static void logError(String str){
		if (isLogEnabled()) {
			recordCaller(new Throwable().getStackTrace());
	    	Log.e("Netwk", callerFile+"--"+ formatMessage(str));
	    	writeToFile(callerFile+"--"+formatMessage(str));
		}
	}
	
	/**
	 * Writes one line per frame, to the file only and not to logcat; a null array is ignored.
	 */
	public static void logStackTrace(StackTraceElement[] stackTraceElements) {
		if (isLogEnabled() && stackTraceElements!=null) {
			for (int i=0; i<stackTraceElements.length; i++) {
				writeToFile("Crash at: "+stackTraceElements[i].getMethodName()+" "+stackTraceElements[i].getFileName()+
						" line:"+stackTraceElements[i].getLineNumber());
			}
			
		}
	}

	/**
	 * Master switch: every log method checks it first and does nothing while it returns false.
	 */
	public  static boolean isLogEnabled(){
		return false;
	}

	@SuppressWarnings("unused")
	public static void logDebug(String str) {
		if (isLogEnabled()) {
			recordCaller(new Throwable().getStackTrace());
	    	Log.d("Netwk", callerFile+"--"+formatMessage(str));
	    	writeToFile(callerFile+"--"+formatMessage(str));
		}
	
	}
	
	/**
	 * Index 0 is the log method that created the Throwable, so index 1 is the frame of its caller.
	 */
	private static void recordCaller(StackTraceElement[] stack) {
		callerFile = stack[1].getFileName();
		callerMethod = stack[1].getMethodName();
		callerLine = stack[1].getLineNumber();
	}
	
	
	@SuppressWarnings("unused")
	public static void logInfo(String str) {
		if(isLogEnabled()){
			recordCaller(new Throwable().getStackTrace());
			Log.i("Netwk", callerFile+"--"+formatMessage(str));
			writeToFile(callerFile+"--"+formatMessage(str));
		}
	}
	
	private static String formatMessage(String s) {
		return new StringBuffer().append("[").append(callerMethod).append(":").append(callerLine).append("]").append(s).toString();
	}
	
	
	/**
	 * The directory is created on the first call only; after that the cached logDirPath skips the
	 * check.
	 */
	private static void writeToFile(String s){
		if(logDirPath==null){
			logDirPath = Environment.getExternalStorageDirectory().getPath()+"/0LeDriver-Log";
			File f = new File(logDirPath);
			f.mkdir();
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(dateFormat.format(new Date())).append("--").append(s);
		
		String x = sb.toString();
		// Starts a new file each calendar day named ledriver_<date>_.log; the three-letter yyy
		// pattern still prints the full year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd");
		long currentTime = System.currentTimeMillis();
		Date today = new Date(currentTime);
		
		
		File logFile = new File(logDirPath+"/ledriver_"+sdf.format(today)+"_.log");
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
			BufferedWriter out;
			try {
				// Opens in append mode and closes after every line, so each message reaches the
				// file immediately.
				out = new BufferedWriter(new FileWriter(logFile, true));
				out.append(x);
				out.newLine();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	}
	
	
	
}
