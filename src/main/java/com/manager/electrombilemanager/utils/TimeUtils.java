/*
 * Converts a date-time string to epoch milliseconds, using either a given pattern or the default
 * yyyy-MM-dd HH:mm:ss. Text that cannot be parsed is logged and gives 0.
 */
package com.manager.electrombilemanager.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public final static String DateFormat = "yyyy-MM-dd HH:mm:ss";
	
	
	 public static long getTimeStamp(String timeStr,String DateFormat){
		 // The DateFormat parameter shadows the field of the same name, so only the one-argument
		 // overload uses the default pattern.
		 SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);//输出格式；
	
		 Date date;
		long dateStamp= 0;
		try {
			date = sdf.parse(timeStr);
			 dateStamp = date. getTime(); //输出：毫秒时间戳；
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return dateStamp;
	} 
	 
	
	 public static long getTimeStamp(String timeStr){
		 return getTimeStamp(timeStr, DateFormat);
	} 
	
}
