/*
 * Stand-in for FTDI's D2XX library class com.ftdi.j2xx.D2xxManager (not the real library).
 * Only the members that CteckaStandard calls. The "device" is a file named by the system
 * property ftdi.zarizeni: it is listed while that file exists (see FT_Device).
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.File;

public class D2xxManager
{
	/**
	 * Thrown by getInstance in the real library; this stand-in throws it once when the system
	 * property ftdi.chyba is set (a library or device error), and clears the property.
	 */
	public static class D2xxException extends Exception
	{
		public D2xxException(String zprava) { super(zprava); }
	}

	private static final D2xxManager INSTANCE = new D2xxManager();

	private D2xxManager() {}

	public static D2xxManager getInstance(Context context) throws D2xxException
	{
		if (System.clearProperty("ftdi.chyba") != null) throw new D2xxException("ftdi.chyba");
		return INSTANCE;
	}

	/** The line file, or null when the property is unset or the file does not exist. */
	private static File soubor()
	{
		String cesta = System.getProperty("ftdi.zarizeni");
		if (cesta == null || cesta.isEmpty()) return null;
		File f = new File(cesta);
		return f.isFile() ? f : null;
	}

	/** 1 while the line file exists, else 0. */
	public int createDeviceInfoList(Context context)
	{
		return soubor() != null ? 1 : 0;
	}

	public boolean setVIDPID(int vendorId, int productId)
	{
		return true;
	}

	/** Opens the line file (index 0 only); null when there is none. */
	public FT_Device openByIndex(Context context, int index)
	{
		File f = soubor();
		if (index != 0 || f == null) return null;
		return new FT_Device(f);
	}
}
