/*
 * Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialDriver
 * (not the real library). Only the members that CteckaTechFass calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver
{
	UsbDevice getDevice();

	List<UsbSerialPort> getPorts();
}
