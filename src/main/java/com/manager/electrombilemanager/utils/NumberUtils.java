/*
 * Parses strings to double or float, returning 0 rather than throwing for null, blank or malformed
 * input.
 */
package com.manager.electrombilemanager.utils;

public class NumberUtils {
	
	public final static double S2D(String value){
		double returnDouble = 0;
		try {
			returnDouble = Double.valueOf(value);
		} catch (Exception e) {
		}
		return returnDouble;
	}
	
	public final static float S2F(String value){
		float returnF = 0;
		try {
			returnF = Float.valueOf(value);
		} catch (Exception e) {
		}
		return returnF;
	}
	
}
