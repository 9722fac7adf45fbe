/*
 * Empty subclass that takes all of its behaviour from Umeng's Meizu push receiver.
 */
package com.manager.electrombilemanager;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeiZuPushReciver extends UmengMeizuPushReceiver {
}
