/*
 * Shows short, long or centered short toasts. ToastCenterShort skips a null context and swallows
 * any exception, while the other two pass the context straight to Toast.makeText.
 */
package com.manager.electrombilemanager.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * ToastUtils
 * @Description 自定义Toast弹出提示工具类
 */
public class ToastUtils {
	public static void ToastShort(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public static void ToastLong(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	public static void ToastCenterShort(Context context,String msg){
		if(context != null){
			try {
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				// CENTER with zero x and y offsets puts the toast in the middle of the screen.
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}catch (Exception e){
			}
		}
	}
}
