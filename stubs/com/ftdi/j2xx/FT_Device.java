/*
 * Stand-in for FTDI's D2XX library class com.ftdi.j2xx.FT_Device (not the real library).
 * Only the members that CteckaStandard calls. It emulates no reader: it moves bytes between the
 * app and a file. A read takes the bytes appended to the file since the last read (the offset
 * starts at the end of the file on open); what the app writes is appended to the file + ".out".
 * The line settings (baud rate, bit mode, ...) are accepted and ignored.
 */
package com.ftdi.j2xx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FT_Device
{
	private final File soubor;
	private final File vystup;
	private long offset;
	private volatile boolean otevreno = true;

	FT_Device(File soubor)
	{
		this.soubor = soubor;
		this.vystup = new File(soubor.getPath() + ".out");
		this.offset = soubor.length();
	}

	public boolean isOpen() { return otevreno; }

	public void close() { otevreno = false; }

	/** Any mask skips the input to the current end of the file (nothing is buffered for output). */
	public synchronized boolean purge(byte flags)
	{
		offset = soubor.length();
		return true;
	}

	public boolean restartInTask() { return true; }

	public boolean setLatencyTimer(byte latency) { return true; }

	public boolean setBitMode(byte mask, byte mode) { return true; }

	public boolean setBaudRate(int baudRate) { return true; }

	public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) { return true; }

	public boolean setFlowControl(short flowControl, byte xon, byte xoff) { return true; }

	/**
	 * Bytes waiting: file length minus the read offset (a shortened file resets the offset). A
	 * device error when the property ftdi.chyba is set: throws once and clears it.
	 */
	public synchronized int getQueueStatus()
	{
		if (System.clearProperty("ftdi.chyba") != null) throw new IllegalStateException("ftdi.chyba");
		if (!otevreno) return 0;
		long delka = soubor.length();
		if (delka < offset) offset = delka;
		return (int) Math.min(Integer.MAX_VALUE, delka - offset);
	}

	/**
	 * Reads up to length bytes, waiting up to timeout ms for that many to arrive; returns the
	 * count read (0 when nothing came).
	 */
	public int read(byte[] data, int length, int timeout)
	{
		length = Math.min(length, data.length);
		long konec = System.currentTimeMillis() + timeout;
		while (getQueueStatus() < length && System.currentTimeMillis() < konec)
		{
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		synchronized (this)
		{
			int n = Math.min(length, getQueueStatus());
			if (n <= 0) return 0;
			try (RandomAccessFile raf = new RandomAccessFile(soubor, "r"))
			{
				raf.seek(offset);
				n = raf.read(data, 0, n);
			}
			catch (IOException e)
			{
				return 0;
			}
			if (n < 0) return 0;
			offset += n;
			return n;
		}
	}

	/** Appends the bytes to the file + ".out"; returns the count written (-1 on error). */
	public synchronized int write(byte[] data)
	{
		if (!otevreno) return -1;
		try (FileOutputStream out = new FileOutputStream(vystup, true))
		{
			out.write(data);
			return data.length;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
}
