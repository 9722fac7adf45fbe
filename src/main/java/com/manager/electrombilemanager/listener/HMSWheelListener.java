/*
 * Callback that receives changed hour, minute and second values, each as a string.
 */
package com.manager.electrombilemanager.listener;

public interface HMSWheelListener {
	public void onHourChange(String hour);
	public void onMinChange(String min);
	public void onSecondChange(String second);
}
