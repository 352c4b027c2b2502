/*
 * Reads chip numbers from a serial reader through the usb-serial-for-android driver library.
 * startCtecky starts a polling thread and opens the first port found at 57600 baud, 8N1. About
 * every 200 ms the thread writes a REQUEST_CTENI_KARTY request built with the current packet
 * number and session ID, reads back up to 128 bytes and forwards any chip number to posliCip.
 * packetNumber and idSession carry state from one exchange to the next and go back to 0 and 42
 * after a bad reply or an exception. konecCtecky closes the port and sets prerusit, which makes
 * the thread exit.
 */
package cz.velvolia.vydej_eko_s4.Identifikatory;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.WindowManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import cz.velvolia.vydej_eko_s4.activity.CipActivity;
import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.io.IOException;
import java.util.List;

public class CteckaTechFass implements ICtecka
{
	/**
	 * Null until pripojitKeCtecce opens a port and again after konecCtecky. The thread only talks
	 * to the reader while it is set.
	 */
	private UsbSerialPort port;
	public static final int TIMEOUT = 100;
	public static final byte[] REQUEST_CTENI_KARTY = new byte[]{0x50,0,1};
	/** The user's answer to the request for USB permission. */
	private static final String ACTION_USB_PERMISSION = "cz.velvolia.vydej_eko_s4.USB_PERMISSION";
	public static long cisloPoslednihoCipu = 0;
	private int packetNumber;
	private byte idSession;

	private volatile boolean usbReceiveStarted = false;
	private final MainActivity ctx;
	/**
	 * Set by konecCtecky to end the thread; startCtecky clears it before it starts a new one.
	 */
	private volatile boolean prerusit = false;
	
 	/**
 	 * Konstruktor
 	 */
 	public CteckaTechFass(final MainActivity mainActivity)
	{
		Log.e("VydejCtecka","Ctecka constructor");
		// Vazba a registrace na senzor USB
		ctx = mainActivity;
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		filter.setPriority(500);
		mainActivity.registerReceiver(mUsbReceiver, filter);
	}
 	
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
		prerusit = false;
 		UsbKeyProcessingThread t = new UsbKeyProcessingThread(this);
 		t.start();
		// The thread is started first; it simply waits while port is still null.
		pripojitKeCtecce();
	}
 	
	private void pripojitKeCtecce()
	{
		// Does nothing while a port is open, so repeated calls do not open a second one.
		if (port!=null) return;

		// Find all available drivers from attached devices.
		UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

		List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

		if (availableDrivers.isEmpty()) { return; }

		// Open a connection to the first available driver.
		UsbSerialDriver driver = availableDrivers.get(0);
		UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

		if (connection == null) { // bez oprávnění o něj požádám a zkusím znovu
			// Mutable, so that the answer can carry EXTRA_PERMISSION_GRANTED to mUsbReceiver.
			PendingIntent mPermissionIntent=PendingIntent.getBroadcast(ctx,
					0,
					new Intent(ACTION_USB_PERMISSION),
					0);
			manager.requestPermission(driver.getDevice(),mPermissionIntent);

			// This second attempt runs right after the permission request without waiting for the
			// user's answer. If it still fails, port stays null until the permission is granted.
			connection = manager.openDevice(driver.getDevice());
			if (connection == null) { return; }
		}
		try {
			// Most have just one port (port 0).
			port = driver.getPorts().get(0);
			port.open(connection);
			// If opening or configuring throws, the port (or, when it did not open, the connection)
			// is closed again and port is cleared, so a later attempt connects anew.
			port.setParameters(57600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

		}
		catch (Exception e)
		{
			Log.e("VydejCtecka", e.toString());
			try { port.close(); } catch (Exception e2) { connection.close(); }
			port = null;
		}
	}

	@Override
	public void konecCtecky()
	{
		if(port != null)
		{
			try {
				port.close();
				port = null;
			} catch (IOException e) {
				Log.e("VydejCtecka", e.toString());
			}
		}
		// The flag is set even when closing the port throws.
		prerusit = true;
	}

	//////////////////////////////////////
	// Vlákno pro komunikaci se čtečkou
		private class UsbKeyProcessingThread extends Thread
	{
		CteckaTechFass ctecka;
		UsbKeyProcessingThread(CteckaTechFass ctecka)
		{
			this.ctecka = ctecka;
			this.setPriority(Thread.MIN_PRIORITY);
		}

		public void run()
		{
			packetNumber = 0;
			idSession = 42;

			while(true)
			{
				if (port != null)
				{
					try
					{
						// Each request carries the packet number and session ID taken from the
						// previous reply.
						TechFassRequest request = new TechFassRequest(REQUEST_CTENI_KARTY, packetNumber, idSession);
						port.write(request.getData(), TIMEOUT);
						Thread.sleep(100);
						byte[] response = new byte[128];
						// count tells the response parser how many of the 128 bytes are valid.
						int count = port.read(response, TIMEOUT);

						TechFassResponse responseObj = new TechFassResponse(request, response, count, idSession);
						idSession = responseObj.getIdSession();
						// The next request continues the numbering; for example, a reply numbered
						// 3 makes the next request 4.
						packetNumber = responseObj.getPacketNumber() + 1;

						if (responseObj.isOK())
						{
							if (responseObj.hasCip())
							{
								posliCip(responseObj.getCisloCipu());
							}
						}
						else
						{
							packetNumber = 0;
							idSession = 42;

							Log.w("VydejCtecka", "Chybná odpověd. Chyba " + responseObj.getError());
							request.printDetailLog();
							responseObj.printDetailLog();

							Log.w("VydejCtecka", "Resetuji komunikaci");
						}
					}
					catch (Exception e)
					{
						packetNumber = 0;
						idSession = 42;

						Log.e("VydejCtecka", "Chyba " + e);
						try
						{
							// Waits one second after an error before trying again, while the
							// normal loop waits only 100 ms.
							Thread.sleep(1000);
						}
						catch(Exception e2){}
					}
				}

				// The flag is checked whether or not a port is open, so stopping works even
				// without a reader.
				if(prerusit) return;

				try
				{
					Thread.sleep(100);
				}
				catch(Exception e){}
			}
		}
	}

	// pro výzvu zapnutí obrazovky
	private void zapniObrazovku()
	{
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
            // With the permission granted, the port that pripojitKeCtecce could not open is opened now.
            if (ACTION_USB_PERMISSION.equals(action))
            {
               if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) pripojitKeCtecce();
               return;
            }
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			// reaguji jen na zařízení 0403-6001 (vid-pid = 1027-24577)
            if(device.getVendorId()==1027 && device.getProductId() == 24577)
            {
               // Detaching closes the port and ends the thread; attaching starts it and opens the
               // port again.
               if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
               {
            	   Log.i("VydejCtecka","DETACHED...");
            	   konecCtecky();
                   MainActivity.zapisProtokol("Čtečka USB byla odpojena!",'E');
               }

               if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
               {
            	   Log.i("VydejCtecka","ATTACHED...");
            	   MainActivity.zapisProtokol("Čtečka USB byla připojena!",'T');
            	   startCtecky();
               }
            }
        }
    };
}
