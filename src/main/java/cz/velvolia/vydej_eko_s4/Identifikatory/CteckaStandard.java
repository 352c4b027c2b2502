/*
 * Reads chip numbers from an FTDI USB serial chip reader and passes each one to the application.
 * The constructor registers for USB attach and detach broadcasts, opens and configures the device,
 * starts the receive thread and sends series 5 to the reader. UsbReceiveThread polls the device,
 * gathers bytes into dataVsechnoUSB, lines them up on the 0602 marker and adds each 15-byte frame
 * to the static queue kolCekajicichUsbKodu. The thread started by startCtecky takes frames from
 * that queue, reads the chip number from them and calls posliCip. Detaching the device runs
 * deInitializaceFTDI and attaching it runs initializaceFTDI again.
 */
package cz.velvolia.vydej_eko_s4.Identifikatory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.WindowManager;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import cz.velvolia.vydej_eko_s4.activity.CipActivity;
import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CteckaStandard implements ICtecka
{
	/**
	 * Holds -1 until connectFunction stores the device count; connectFunction skips enumeration
	 * while it is above zero.
	 */
	private static volatile int DevCount=-1;
	private static volatile boolean ftdi;
	private D2xxManager ftD2xx=null;
	/**
	 * Set by connectFunction and cleared by deInitializaceFTDI; the receive loop also checks it
	 * for null.
	 */
	private volatile FT_Device ftDev = null;
	/**
	 * The receive loop runs only while this is true, so clearing it in deInitializaceFTDI ends the
	 * loop.
	 */
	private volatile boolean usbReceiveStarted = false;
	private boolean uart_configured = false;
	private MainActivity ctx;
	private volatile byte[] usbReadData;
	/**
	 * Collects partial frames. It is 30 bytes so that up to 14 bytes already held plus a 15-byte
	 * read (29 in total) still fit.
	 */
	private volatile byte[] dataVsechnoUSB = new byte[30];
	private volatile int pocetVsechnoUSB = 0;
	private volatile int timeoutUSB = 0;
	/**
	 * Static and synchronized, so it is shared by all instances and written by the receive thread
	 * while the processing thread reads it.
	 */
	private static List<byte[]> kolCekajicichUsbKodu = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Holds the last number passed to posliCip.
	 */
	public static long cisloPoslednihoCipu = 0;
	
 	/**
 	 * Konstruktor
 	 */
 	public CteckaStandard(MainActivity mainActivity)
	{
		Log.e("VydejCtecka","Ctecka constructor");
		// Vazba a registrace na senzor USB
		ctx = mainActivity;
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.setPriority(500);
		// The receiver stays registered for the life of the object and reacts only to the FTDI
		// vendor and product IDs.
		mainActivity.registerReceiver(mUsbReceiver, filter);

		// Runs before the series is sent, because posliSeriiDoCtecky returns at once while ftDev
		// is null.
		initializaceFTDI();

		// Pošlu do čtečky sérii 5
		posliSeriiDoCtecky(5);
	}

 	/**
 	 * Called from the processing thread. If the chip window is open, the number is only shown
 	 * there and stored; otherwise issuing starts for that chip.
 	 */
 	private void posliCip(long cislo)
 	{
		zapniObrazovku();
 		MainActivity.zapisProtokol("Přiložen čip "+cislo,'T');
 		Log.e("VydejCtecka","Přiložen čip "+cislo);
 		cisloPoslednihoCipu = cislo;

 		if (CipActivity.cipActivity != null) // spuštěno okno čipů?
 		{ // if ano, jen zobrazit
 			CipActivity.cipActivity.vypisCip(cislo);
 			MainActivity.nactenyCip = cislo;
 		}
 		else
 		{ // spustím výdej pro načtený čip
 			ctx.spustVydejProCip(cislo);
 		}
 	}
 		
 	@Override
 	public void startCtecky()
	{
		Log.e("VydejCtecka","Start ctecky");
 		// Only consumes the queue; reading from the device is started separately by
 		// initializaceFTDI.
 		UsbKeyProcessingThread t = new UsbKeyProcessingThread(this);
 		t.start();
	}
 	
	private void enableRead()
	{
		ftDev.purge((byte) 2);
		ftDev.restartInTask();
	}	
	

	/**
	 * FTDI přijímací thread
	 */
	private class UsbReceiveThread extends Thread
	{
		CteckaStandard ctecka;
		UsbReceiveThread(CteckaStandard ctecka)
		{
			this.setName("usbReceiveThread");
			this.ctecka = ctecka;
			this.setPriority(Thread.MAX_PRIORITY);
		}
		@Override
		public void run()
		{
			try
			{
				Log.i("VydejCtecka", "USBReceiver thread Run");
				// Sets a 16 ms latency and purges both buffers so that bytes from before the loop
				// started are not parsed.
				ftDev.setLatencyTimer((byte) 16);
				ftDev.purge((byte) 3);

				while (usbReceiveStarted && ftDev!=null)
				{
					// Reads at most 15 bytes per pass, so a frame that arrives in pieces builds up
					// over several passes.
					int bytesToRead = ftDev.getQueueStatus(); // proměnná pro počet bytů
					if (bytesToRead > 0)
					{
						// čtu nejvýše 15 bytů najednou
						if (bytesToRead>15) bytesToRead = 15;
						byte[] ubuf = new byte[bytesToRead];
						// Any received data restarts the idle count that discards partial frames.
						timeoutUSB = 0;
						ftDev.read(ubuf, bytesToRead, 200); // cteni z USB
						// přidám načtená data do "dataVsechnoUSB"
						System.arraycopy(ubuf, 0, dataVsechnoUSB, pocetVsechnoUSB, bytesToRead<15 ? bytesToRead : 15);
						// For example, 10 bytes held plus 8 read gives 18, which reaches the
						// threshold of 15 below.
						pocetVsechnoUSB += bytesToRead;

						if (pocetVsechnoUSB >= 15) // jsem-li na 15 (nebo více znaků), tak zahájím analýzu
						{
							StringBuilder digits = new StringBuilder(2 * pocetVsechnoUSB);

							byte[] bytes = dataVsechnoUSB;

							// Uses the full array length rather than pocetVsechnoUSB, so the hex
							// text also contains the unused zero bytes at the end.
							int l = bytes.length;
							for (int i = 0; i < l; ++i)
							{
								digits.append(String.format("%02x", bytes[i] & 0xff));
							}

							// zahodím vše před začátkem zprávy 0602
							while (digits.length() > 4 && !digits.toString().substring(0, 4).equalsIgnoreCase("0602"))
							{
								digits.deleteCharAt(0);
								digits.deleteCharAt(0);
								// Shifts the byte buffer by one byte for each byte removed from
								// the text, so the two stay in step.
								dataVsechnoUSB = Arrays.copyOfRange(dataVsechnoUSB, 1, dataVsechnoUSB.length);
								pocetVsechnoUSB--;
							}

							// Reached when the loop stopped at 4 hex characters without finding
							// the marker. All bytes are dropped and the loop polls again.
							if (!digits.toString().substring(0, 4).equalsIgnoreCase("0602"))
							{
								// Buffer je prazdy...
								Log.e("VydejCtecka", "reset");
								pocetVsechnoUSB = 0;
								dataVsechnoUSB = new byte[30];
								continue;
							}

							// Fewer than 15 bytes from the marker on wait for the rest of the
							// frame; the buffer first gets back the length the shifting took.
							dataVsechnoUSB = Arrays.copyOf(dataVsechnoUSB, 30);
							if (pocetVsechnoUSB < 15) continue;

							// The first 15 bytes, one frame, go on the queue as a new array, and
							// the bytes after them stay in the buffer as the next frame's start.
							usbReadData = Arrays.copyOf(dataVsechnoUSB, 15);

							kolCekajicichUsbKodu.add(usbReadData); // přiřadím na konec kolekce
							pocetVsechnoUSB -= 15;					// nastavím buffer usb
							dataVsechnoUSB = Arrays.copyOfRange(dataVsechnoUSB, 15, 45);
						}
					}
					else // nic v USB, po delší nečinnosti smažu rozpracovaná data
					{
						try
						{
							// The count grows only while a partial frame is held. With the 100 ms
							// sleep, 20 empty polls drop that frame after about 2 s.
							if (pocetVsechnoUSB > 0) timeoutUSB++;
							if (timeoutUSB >= 20)
							{
								Log.e("VydejCtecka", "MAZU: " + pocetVsechnoUSB + " data " + new String(dataVsechnoUSB));
								pocetVsechnoUSB = 0;
								dataVsechnoUSB = new byte[30];
								timeoutUSB = 0;
							}
							Thread.sleep(100);
						}
						catch (InterruptedException e){	e.printStackTrace(); }
					}
				}
			}
			catch (Exception e)
			{
				Log.e("VydejCtecka", "CHYBA CTECKY: "+e.toString());
				MainActivity.zapisProtokol("CHYBA CTECKY: "+e.toString(),'E');
				// Any device error ends this thread, and the code then runs full initialization
				// again, which starts a new thread only once this one no longer counts as started.
				usbReceiveStarted = false;
				initializaceFTDI(); // pokusím se o reinicializaci v případě výjimky
			}
		}
	}
	
    private void initializaceFTDI()
    {
		Log.i("VydejCtecka","Inicializace FTDI");
		usbReadData = new byte[20];

		// Resetting the count makes connectFunction list the devices again instead of returning
		// early.
		DevCount = -1;

        try
        {
        	// If this throws, ftD2xx keeps its earlier value, which is null on the first call; then
        	// the reader is not set up until a later attach.
        	ftD2xx = D2xxManager.getInstance(ctx);
		}
		catch (D2xxManager.D2xxException e)
		{
			e.printStackTrace();
			MainActivity.zapisProtokol("Chyba inicialize D2xxManager - čtečka FTDI",'E');
			Log.e("VydejCtecka","Chyba inicialize D2xxManager - čtečka FTDI");
		}

		if (ftD2xx == null) return;

		// Listovací seznam zařízení
        if (ftD2xx.createDeviceInfoList(ctx)==1)
        {
            // Reached only when the device list holds exactly one device.
            SetupD2xxLibrary(); // Setup library
			connectFunction();
			try
			{
				// Parameters: baudRate, dataBits, stopBits, parity, flowControl
				SetConfig(9600, (byte) 8, (byte) 1, (byte) 1, (byte) 0);
				// Purges the receive buffer and restarts the library's read task after
				// configuration.
				enableRead();
			}
			catch (Exception e)
			{
				MainActivity.zapisProtokol("Nebylo možné nastavit FTDI USB čtečku čipů",'E');
				Log.e("VydejCtecka","Nebylo možné nastavit FTDI USB čtečku čipů");
			}

			if (ftDev == null)
			{
				MainActivity.zapisProtokol("Nebylo možné otevřít FTDI USB čtečku čipů",'E');
				Log.e("VydejCtecka","Nebylo možné otevřít FTDI USB čtečku čipů");
				return;
			}

			// uart_configured becomes true only when SetConfig has finished, and DevCount is
			// positive only when connectFunction found a device.
			if (uart_configured && DevCount > 0)
			{
				if (!usbReceiveStarted)
				{
					MainActivity.zapisProtokol("Zahájeno čtení z USB FTDI čtečky čipů",'A');
					Log.e("VydejCtecka","Zahájeno čtení z USB FTDI čtečky čipů");
 					usbReceiveStarted = true;
 					UsbReceiveThread usbReceiveThread = new UsbReceiveThread(this);
 					usbReceiveThread.start();
				}
				else
				{
					usbReceiveStarted = false;
					Log.e("VydejCtecka","Nebylo možno zahájit čtení z USB FTDI čtečky čipů");
				}
			}
			else
			{
				MainActivity.zapisProtokol("Nebylo možné nastavit FTDI USB čtečku čipů",'E');
				Log.e("VydejCtecka","Nebylo možné nastavit FTDI USB čtečku čipů");
			}
        }
    }
 	
 	private void deInitializaceFTDI()
    {
		Log.i("VydejCtecka","deInicializace FTDI");

		// Clearing usbReceiveStarted ends the receive loop; the 50 ms pause gives that loop time
		// to see the change before the device is closed.
		DevCount = -1;
		usbReceiveStarted = false;
		try {Thread.sleep(50);} catch (InterruptedException e) {e.printStackTrace();}
		if(ftDev != null && ftDev.isOpen())
		{
			ftDev.close();
		}
		ftDev = null;
    }
	
 	
 	////////////////////////////////////////////////////
    // Sériový signál - odesílání sérií do čtečky
    ////////////////////////////////////////////////////

 	/**
 	 * Posílá sérii do čtečky čipů
 	 */
 	private void posliSeriiDoCtecky(int shodne_seria)
 	{
 		// Does nothing when no device is open, for example when no reader was found during
 		// construction.
 		if (ftDev == null) return;

 		Log.i("VydejCtecka","Posilam do cetecky serii: "+shodne_seria);

 		// The 14 hex characters are parsed in pairs into bytes 0 to 6 of the frame.
 		String zacatekRamce = "FFFFFFC508F001";
 		int l = 8;
	    byte dataSer[] = new byte[l];
	    for (int i = 0; i < l - 1; i++)
	    {
	      String hexBajt = zacatekRamce.substring(i * 2, i * 2 + 2);
	      dataSer[i] = (byte) Integer.parseInt(hexBajt, 16);
	    }
	    // The last data byte holds the requested series, for example 5 from the constructor.
	    dataSer[7] = (byte) shodne_seria;

	    // Spočítat checksum (bytů 4 až 8 to jest dataSer[3]-dataSer[7] xorováno!)
	    byte crc = 0;
	    for (int i = 3; i<8; i++) crc ^= dataSer[i];

	    // The frame is 10 bytes: 8 data bytes, the XOR checksum and a closing 0xFF.
	    byte[] dataDoCtecky = new byte[10];
	    System.arraycopy(dataSer, 0, dataDoCtecky, 0, 8); // zapíšu první část do nového pole
	    dataDoCtecky[8] = crc; // zapíšu kontrolní součet
	    dataDoCtecky[9] = (byte) Integer.parseInt("FF", 16); // zapíšu FF na konec do pole

  		// Waits 40 ms before writing the frame to the device.
  		try{ Thread.sleep(40); } catch (InterruptedException e){ e.printStackTrace(); }
 		ftDev.write(dataDoCtecky);
 	}
 	
	@Override
	public void konecCtecky()
	{
		deInitializaceFTDI();
	}

    private void SetConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl)
    {
    	Log.i("VydejCtecka","setBitMode");
		ftDev.setBitMode((byte) 0, (byte) 0); //Využívá knihovna.

		Log.i("VydejCtecka", "setBaudRate "+baud);
		/* set the baud rate */
		ftDev.setBaudRate(baud);
		/* set data characteristics */
        byte FT_dataKonvertor;
		// Any value other than 7 gives 8 data bits.
		FT_dataKonvertor = 8; if(dataBits == 7) FT_dataKonvertor = 7;

		Log.i("VydejCtecka", "dataBits: "+FT_dataKonvertor);
		byte FT_stopBitsKonvertor;
		// Any value other than 2 gives 0. The constructor call passes 1, so the code uses 0 here.
		FT_stopBitsKonvertor = (byte) 0; if(stopBits == 2) FT_stopBitsKonvertor = (byte) 2;
		Log.i("VydejCtecka", "stopbits: "+FT_stopBitsKonvertor);

		byte FT_parityKonvertor;
		FT_parityKonvertor = (byte) 0;
		switch(parity)
		{
		case 0: FT_parityKonvertor = (byte) 0; break;
		// The parity code is passed on unchanged, so the value 1 from initializaceFTDI stays 1;
		// values outside 0 to 4 give 0.
		case 1: FT_parityKonvertor = (byte) 1; break;
		case 2: FT_parityKonvertor = (byte) 2; break;
		case 3: FT_parityKonvertor = (byte) 3; break;
		case 4: FT_parityKonvertor = (byte) 4; break;
		}
		Log.i("VydejCtecka", "parity: "+FT_parityKonvertor)	;

		/* configure our port */
		ftDev.setDataCharacteristics(FT_dataKonvertor, FT_stopBitsKonvertor,	FT_parityKonvertor);
		/* set flow control */
		int FT_flowKonvertor;
				FT_flowKonvertor = 0;
		switch(flowControl)
		{
		case 0:FT_flowKonvertor = 0; 		break;
		// Flow modes 1 to 3 map to 256, 512 and 1024; mode 0, the one used by initializaceFTDI,
		// turns flow control off.
		case 1:FT_flowKonvertor = 256; 		break;
		case 2:FT_flowKonvertor = 512; 		break;
		case 3:FT_flowKonvertor = 1024; 	break;
		}
		ftDev.setFlowControl((short) FT_flowKonvertor, (byte) 0x0b, (byte) 0x0c);
		// Set only after every call above has returned, so an exception leaves it false and
		// initializaceFTDI does not start reading.
		uart_configured = true;
    }

    private void connectFunction()
	{
		if(DevCount > 0) return;
		// A count of zero or less logs an error and leaves ftDev unchanged.
		DevCount = ftD2xx.createDeviceInfoList(ctx);
		if (!(DevCount > 0))
		{
			MainActivity.zapisProtokol("Nebyla nalezena USB čtečka čipů FTDI",'E');
			Log.e("VydejCtecka","Nebyla nalezena USB čtečka čipů FTDI 2");
			return;
		}

		// Otevřu první nalezené zařízení
		ftDev = ftD2xx.openByIndex(ctx, 0);
		// If the device did not open, ftDev stays null and initializaceFTDI reports that and
		// returns.
		if (!(ftDev != null))
		{
			MainActivity.zapisProtokol("Nebyla nalezena USB čtečka čipů FTDI",'E');
			Log.e("VydejCtecka", "Nebyla nalezena USB čtečka čipů FTDI");
			return;
		}
		if (ftDev.isOpen()) {
			Log.i("VydejCtecka", "FTDI USB čtečka čipů byla úspěšně připojena");
			ftdi = true;
		}
	}

	/**
	 Nastaví Vid-Pid čtečky na FTDI (1027-24577)
	 */
	private void SetupD2xxLibrary()
	{
		// 0403 6001
	    if(!ftD2xx.setVIDPID(1027, 24577))
	    	Log.i("VydejCtecka", "setVIDPID Error");
	}
	
	////////////////////////////////////////////////////////////////////
	// USB wait / handler
	////////////////////////////////////////////////////////////////////

	/**
 	 * Vlákno pro zpracování načtených kódů čipů
 	 */
 	private class UsbKeyProcessingThread extends Thread
 	{
 		CteckaStandard ctecka;
 		UsbKeyProcessingThread(CteckaStandard ctecka)
 		{
 			this.ctecka = ctecka;
 			this.setPriority(Thread.MIN_PRIORITY);
 		}
 		public void run()
 		{
 			while (true)
 			{
 				// Polls the queue every 100 ms while it is empty.
 				if (kolCekajicichUsbKodu.size() == 0)
 				{
 	 				try { Thread.sleep(100);} catch (InterruptedException e){ e.printStackTrace(); }
 	 				continue;
 				}
 				long kodc = -1;
 				String kodcs = new String(kolCekajicichUsbKodu.get(0)); // Převedu byte na string bez konverze
 				// Takes the 8 characters at positions 5 to 12 as a hex number. If that fails, for
 				// example because the frame is shorter than 13 bytes, kodc stays -1 and the frame is
 				// dropped, because -1 also marks a diner's unset media, which porovnejKod would match.
 				try { kodc = Long.parseLong(kodcs.substring(5, 13), 16); } catch (Exception  e) {	} // Znaky 5 až 13 čtu jako HEX číslo

  				Log.e("VydejCtecka",""+kodc);
 				// Removes the frame only after it has been parsed, so the receive thread can keep
 				// adding to the end of the queue in the meantime.
 				if (kolCekajicichUsbKodu.size() > 0) kolCekajicichUsbKodu.remove(0); // smažu první element z kolekce

 				if (kodc != -1) posliCip(kodc);
 			}
 		}
 	}
 	
	// pro výzvu zapnutí obrazovky
	private void zapniObrazovku()
	{
		// The window flags are set on the UI thread, because this method is called from the
		// processing thread.
		ctx.runOnUiThread(new Runnable(){  @Override  public void run()
			{
				ctx.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				);
		     }// run
		});
	}

	// Odpojení / připojení kardreaderu
 	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			// reaguji jen na čtečku FTDI 0403-6001 (vid-pid = 1027-24577)
            if(device.getVendorId()==1027 && device.getProductId() == 24577)
            {
               // Detaching closes the device and ends the receive loop, and a later attach opens
               // and configures it again.
               if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
               {
            	   Log.i("VydejCtecka","DETACHED...");
				   deInitializaceFTDI();
            	   MainActivity.zapisProtokol("Čtečka USB byla odpojena!",'E');

               }

               if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
               {
            	   Log.i("VydejCtecka","ATTACHED...");
            	   MainActivity.zapisProtokol("Čtečka USB byla připojena!",'T');
            	   initializaceFTDI();
               }
            }
        }
    };

}
