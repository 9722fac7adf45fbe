/*
 * Routes debug logging through a fixed switch; with isDebug false, neither method writes anything.
 */
package com.manager.electrombilemanager.utils;

import android.util.Log;

/**
 * L
 * @Description Log打印类
 */
public class L {

	private final static boolean isDebug = false;

	public static void Li(String type, String msg) {
		if (isDebug) {
			Log.d(type, msg);
		}
	}

	public static void Li(String msg) {
		if (isDebug) {
			Li("faceTAG", msg);
		}
	}
}
