/*
 * Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialProber
 * (not the real library). Only the members that CteckaTechFass calls: every device the UsbManager
 * lists gets a FileSerialDriver, whose port is a file (see FileSerialDriver).
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber
{
	private static final UsbSerialProber DEFAULT = new UsbSerialProber();

	public static UsbSerialProber getDefaultProber()
	{
		return DEFAULT;
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager manager)
	{
		List<UsbSerialDriver> ovladace = new ArrayList<UsbSerialDriver>();
		for (UsbDevice device : manager.getDeviceList().values())
		{
			ovladace.add(new FileSerialDriver(device));
		}
		return ovladace;
	}
}
