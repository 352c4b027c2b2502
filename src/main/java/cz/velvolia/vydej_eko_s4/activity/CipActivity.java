/*
 * Shows the number of an NFC chip read while this screen is in the foreground, and publishes it
 * through the static MainActivity.nactenyCip. Foreground dispatch sends each tag back into
 * onNewIntent. That method turns the tag UID into a long, shows it and stores it in the shared
 * field. A one-second timer loop repaints the view from the same field, so changes made to it
 * elsewhere also show up. Pausing or destroying the screen resets the field to 0, which the view
 * shows as empty text.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cz.velvolia.vydej_eko_s4.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class CipActivity extends  Activity {

    private NfcAdapter mAdapter;
    private PendingIntent pendingIntent;

    TextView textCip;
   Timer timeoutTimer;
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onStop, so it is
     * null whenever the screen has been stopped.
     */
    public static CipActivity cipActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cip_mini);
        cipActivity = this;
        textCip = findViewById(R.id.textCip);
        if (MainActivity.nactenyCip == 0){textCip.setText("");}else{
            textCip.setText(""+MainActivity.nactenyCip);
        }
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes tag intents reach this instance through onNewIntent instead of starting
        // a new copy of the screen.
        Intent intent = new Intent(this,this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        cipTimeout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cipActivity = null;
    }
    /**
     * Can be called from any thread, because the text change is posted to the UI thread. It
     * changes only the view, not MainActivity.nactenyCip, so the next timer repaint replaces what
     * it wrote.
     */
    public void vypisCip(final Long cip){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCip.setText(""+String.valueOf(cip));

            }
        });
   }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                String id = "ID RAW: " + Arrays.toString(myTag.getId());
                Log.e("Eko", id);
                long idCipu;

                // A UID longer than four bytes uses bytes 4, 3, 2 and 1 in that order and drops
                // byte 0. For a seven-byte UID b0..b6, the value is built from b4 b3 b2 b1. A
                // shorter UID is used whole in its given order. Either way, the bytes go through
                // MainActivity.bytesToHex and are parsed as base 16.
                if (myTag.getId().length>4) {
                    // DESFire: bajty 1..4 UID v obráceném pořadí
                    byte[] temp = new byte[4];
                    temp[0] = myTag.getId()[4];
                    temp[1] = myTag.getId()[3];
                    temp[2] = myTag.getId()[2];
                    temp[3] = myTag.getId()[1];
                    Log.e("Eko", "ID DESFire HEX: " + MainActivity.bytesToHex(temp));
                    Log.e("Eko", "ID DESFire Long: " + Long.parseLong(MainActivity.bytesToHex(temp), 16));
                    idCipu = Long.parseLong(MainActivity.bytesToHex(temp), 16);
                }else{
                    Log.e("Eko", "ID Classic HEX: " + MainActivity.bytesToHex( myTag.getId()) );
                    Log.e("Eko", "ID Classic  Long: " + Long.parseLong(MainActivity.bytesToHex( myTag.getId()), 16));
                    idCipu = Long.parseLong(MainActivity.bytesToHex( myTag.getId()), 16);
                }
                textCip.setText(""+ idCipu);
                MainActivity.nactenyCip = idCipu ;
            }

        } catch (Exception e) {
            // Any failure, such as a missing tag extra or text that does not parse, is only
            // logged. The view and the shared value keep their previous contents.
            Log.e("NFC",e.toString());

            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen discards the read chip. Foreground dispatch has to be turned off
        // here, while the activity is still resumed.
        MainActivity.nactenyCip = 0L;
        mAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With null filters and tech lists, every discovered tag is delivered as
        // ACTION_TAG_DISCOVERED, which is the only action onNewIntent handles.
        mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }
    @Override
    protected void onDestroy() {

        MainActivity.nactenyCip = 0L;
        super.onDestroy();
        // Cancelling the timer stops the repaint loop from calling back into this destroyed
        // activity; a tick already running sees isDestroyed and starts no next round.
        synchronized (this) {if(timeoutTimer!= null){timeoutTimer.cancel();timeoutTimer = null;}}
    }
    void prepisCip(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A value of 0 means no chip has been read and is shown as empty text.
                if(MainActivity.nactenyCip != 0){
                    textCip.setText(""+MainActivity.nactenyCip);
                }else {
                    textCip.setText("");
                }
            }
        });
    }

    // každou sekundu překreslí načtený čip a naplánuje se znovu
    synchronized void cipTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeoutTimer == null && !isDestroyed()) {
            // Once the screen is destroyed no round starts (onDestroy cancels under the same lock).
            // The null check always passes after the block above. Each round creates a new daemon
            // Timer holding one task that runs after 1000 ms. That task repaints and then calls
            // this method again, which cancels the timer it runs on and starts the next one. Being
            // a daemon, the timer thread does not keep the process alive.
            timeoutTimer = new Timer(true);
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    prepisCip();
                    cipTimeout();
                }
            }, 1000);
        }
    }
}
