/*
 * Converts date-time strings to epoch milliseconds in the default time zone and compares them:
 * later than now, later than a start, more than a day after a start, or on the same calendar day.
 * A parse failure is logged and gives 0L, and the comparisons use that 0 as if it were a real
 * time. So an unparsable end makes isThan false, while an unparsable start with a valid end makes
 * it true.
 */
package com.manager.electrombilemanager.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateUtils
 * @Description 用于日期比较
 */
public class DateUtils {
	
	/**
	 * The format parameter of the two-argument date2TimeStamp shadows this field, and the
	 * one-argument overload repeats the same pattern as a literal.
	 */
	public final static String format = "yyyy-MM-dd HH:mm:ss";
	
    /**
     * date2TimeStamp
     * @param date_str 日期字符串
     * @param format 日期格式
     * @return  返回参数日期毫秒
     */
    public static long date2TimeStamp(String date_str,String format){
        try{
            // A new formatter is built on every call, so no formatter state is shared between
            // threads.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // The default formatter is lenient and parses only the leading match, so a month of 13
            // rolls into the next year and trailing text is ignored.
            return sdf.parse(date_str).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0L;
    }
    
    /**
     * date2TimeStamp
     * @param date_str 日期字符串
     * @return  返回参数日期毫秒
     */
    public static long date2TimeStamp(String date_str){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.parse(date_str).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * isThanToday
     * @param param 待比较日期
     * @return  返回参数日期是否大于当天日期
     */
    public final static boolean isThanToday(String param){
        long currentTime = System.currentTimeMillis();
        // An unparsable param becomes 0, which is never after the current time, so the result is
        // false.
        long paramTime = date2TimeStamp(param);

        return paramTime > currentTime;
    }
    
    /**
     * @Title: isThan 
     * @Description: 判断参数规定日期大于开始日期
     * @return boolean    返回类型 
     */
    public final static boolean isThan (String start,String end){

        long startTime = date2TimeStamp(start);
        long endTime = date2TimeStamp(end);

        L.Li(startTime+"====="+endTime
        		+ "==="+ (endTime - startTime));
        
        // Equal times give 0 and so false; the end must be at least 1 ms later.
        return (endTime - startTime)> 0;
    }
    
    /**
     * @Title: isThanOneDay 
     * @Description: 判断结束日期是否比开始日期晚一天以上
     * @return boolean    返回类型 
     */
    public final static boolean isThanOneDay (String start,String end){

        long startTime = date2TimeStamp(start);
        long endTime = date2TimeStamp(end);

        L.Li(startTime+"====="+endTime
        		+ "==="+ (endTime - startTime)+"==="+((endTime - startTime)-24*60*60*1000));
        
        // 24*60*60*1000 is 86,400,000 and fits in an int; a start at 08:00 and an end at 08:00:01
        // the next day gives 86,401,000 − 86,400,000 = 1,000 > 0, so true, while exactly one day
        // apart gives false.
        return ((endTime - startTime)-24*60*60*1000)> 0;
    }
    
    /**
     * isSameDay
     * @Description 判断两个日起是否是同一天
     */
    public final static boolean isSameDay (String start,String end){
    	boolean isRight = false;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			Date startD = sdf.parse(start);
			Date endD = sdf.parse(end);
			
			// These Date getters read year, month and day in the default time zone; if either
			// parse fails, isRight stays false.
			if(startD.getYear() == endD.getYear()
					&&startD.getMonth() == endD.getMonth()
					&&startD.getDate() == endD.getDate()){
				isRight = true;
			}
    	} catch (ParseException e) {
			e.printStackTrace();
		}
    	return isRight; 
    }
}
