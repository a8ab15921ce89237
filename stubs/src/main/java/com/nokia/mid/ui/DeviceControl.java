/*
 * Stand-in for the Nokia UI API's DeviceControl. The vibra motor is a device this machine lacks,
 * so each vibration is written as one line to standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	private DeviceControl() {
	}

	public static void startVibra(int frequency, long duration) {
		System.out.println("vibra: frequency " + frequency + ", " + duration + " ms");
	}
}
