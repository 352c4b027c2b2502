/*
 * Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialPort
 * (not the real library). Only the members that CteckaTechFass calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort
{
	int STOPBITS_1 = 1;
	int PARITY_NONE = 0;

	void open(UsbDeviceConnection connection) throws IOException;

	void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

	/** Writes the bytes; returns when written. */
	void write(byte[] src, int timeout) throws IOException;

	/** Reads into dest; returns the count read (0 when nothing came within timeout ms). */
	int read(byte[] dest, int timeout) throws IOException;

	void close() throws IOException;
}
