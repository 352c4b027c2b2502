/*
 * Stand-in implementation for the usb-serial-for-android stand-ins (not part of the real
 * library): the driver of one listed UsbDevice and its single port. It emulates no reader: it
 * moves bytes between the app and a file named by the system property usbserial.zarizeni.
 * open starts reading at the current end of that file; read returns the bytes appended since
 * the last read (up to the buffer size), waiting up to the timeout for some; write appends to
 * the file + ".out". open throws IOException when the property is unset.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;

public class FileSerialDriver implements UsbSerialDriver, UsbSerialPort
{
	private final UsbDevice device;
	private File soubor;
	private long offset;

	public FileSerialDriver(UsbDevice device)
	{
		this.device = device;
	}

	@Override
	public UsbDevice getDevice() { return device; }

	@Override
	public List<UsbSerialPort> getPorts()
	{
		return Collections.<UsbSerialPort>singletonList(this);
	}

	@Override
	public synchronized void open(UsbDeviceConnection connection) throws IOException
	{
		if (soubor != null) throw new IOException("Already open");
		String cesta = System.getProperty("usbserial.zarizeni");
		if (cesta == null || cesta.isEmpty()) throw new IOException("usbserial.zarizeni is not set");
		soubor = new File(cesta);
		offset = soubor.length();
	}

	private File otevreny() throws IOException
	{
		File f = soubor;
		if (f == null) throw new IOException("Port not open");
		return f;
	}

	@Override
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
	{
		otevreny();
	}

	@Override
	public synchronized void write(byte[] src, int timeout) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(otevreny().getPath() + ".out", true))
		{
			out.write(src);
		}
	}

	@Override
	public int read(byte[] dest, int timeout) throws IOException
	{
		File f = otevreny();
		long konec = System.currentTimeMillis() + timeout;
		while (true)
		{
			synchronized (this)
			{
				long delka = f.length();
				if (delka < offset) offset = delka; // the file was shortened
				int n = (int) Math.min(dest.length, delka - offset);
				if (n > 0)
				{
					try (RandomAccessFile raf = new RandomAccessFile(f, "r"))
					{
						raf.seek(offset);
						n = raf.read(dest, 0, n);
					}
					if (n > 0)
					{
						offset += n;
						return n;
					}
				}
			}
			if (System.currentTimeMillis() >= konec) return 0;
			try { Thread.sleep(10); } catch (InterruptedException e) { return 0; }
		}
	}

	@Override
	public synchronized void close() throws IOException
	{
		otevreny();
		soubor = null;
	}
}
