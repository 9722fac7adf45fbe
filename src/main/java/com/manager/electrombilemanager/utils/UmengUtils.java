/*
 * Binds a phone number as a push alias of type "UserPhone" through the Umeng PushAgent, or removes
 * it. setUmengAlias first deletes the alias and calls addAlias only inside the delete callback,
 * whatever that callback reports, so the add never starts before the delete has answered.
 * deleteUmengAlias ignores its result.
 */
package com.manager.electrombilemanager.utils;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class UmengUtils {
	/**
	 * 绑定别名至服务器
	 * @param phone
	 * @param context
	 */
	public static final void setUmengAlias(final String phone, final Context context) {
		//删除别名
		PushAgent.getInstance(context).deleteAlias(phone, "UserPhone", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String s) {
				L.Li(isSuccess + "===================deleteAlias============" + s);
				// Runs even when isSuccess is false, so an alias that did not exist does not stop
				// the new one from being added.
				PushAgent.getInstance(context).addAlias(phone, "UserPhone", new UTrack.ICallBack() {
					@Override				public void onMessage(boolean isSuccess, String s) {
						L.Li(isSuccess + "===================addAlias============" + s);					}				});

			}
		});
	}

	public static final void deleteUmengAlias(final String phone, final Context context) {
		//删除别名
		PushAgent.getInstance(context).deleteAlias(phone, "UserPhone", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String s) {

			}
		});
	}

}
