/*
 * Settings screen that shows the app version, this device's IPv4 addresses and the entries of
 * MainActivity.kolDruhyJid, and lets the user change two shared options. The checkbox writes
 * MainActivity.jePovolenVydejNaJmeno and the radio group writes MainActivity.vybranaCtecka as 0, 1
 * or 2. Each option is also saved to its own SharedPreferences file so the choice persists. The
 * address list is refreshed every second by a Timer whose task switches onto the UI thread, until
 * the screen is destroyed. Two click handlers open the system tethering settings and CipActivity.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.velvolia.vydej_eko_s4.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NastaveniActivity extends Activity {

    private TextView textVydavaneDruhy;
    private TextView textIPAdresa;
    private TextView textVerze;

    private CheckBox checkBoxVydejNaJmeno;

    private RadioGroup radiogroupCtecka;
    private RadioButton radioNFC;
    private RadioButton radioFTDI;
    private RadioButton radioTechFass;

    private String ethIP;

    private Timer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nastaveni_mini);
        textVydavaneDruhy = findViewById(R.id.textVydavaneDruhy);
        textIPAdresa = findViewById(R.id.textIPAdresa);
        textVerze = findViewById(R.id.textVerze);

        checkBoxVydejNaJmeno = findViewById(R.id.checkboxVydejNaJmeno);
        // setChecked does not fire the click listener, so loading the current value here writes
        // nothing back.
        checkBoxVydejNaJmeno.setChecked(MainActivity.jePovolenVydejNaJmeno);
        checkBoxVydejNaJmeno.setOnClickListener(v-> {
            zmenaNastaveni();
        });

        radiogroupCtecka = findViewById(R.id.radiogroup_ctecka);
        radioNFC = findViewById(R.id.radio_ctecka_nfc);
        radioFTDI = findViewById(R.id.radio_ctecka_ftdi);
        radioTechFass = findViewById(R.id.radio_ctecka_techfass);

        // The listener is attached before the initial check below. When that check changes the
        // selection, it already calls zmenaCtecky and saves the current reader number again.
        radiogroupCtecka.setOnCheckedChangeListener((group, checkedId) -> {
            zmenaCtecky(checkedId);
        });
        // Any number other than 1 or 2 selects the NFC button.
        switch (MainActivity.vybranaCtecka) {
            case MainActivity.CTECKA_FTDI:
                radiogroupCtecka.check(R.id.radio_ctecka_ftdi);
                break;
            case MainActivity.CTECKA_TECHFASS:
                radiogroupCtecka.check(R.id.radio_ctecka_techfass);
                break;
            case MainActivity.CTECKA_NFC:
            default:
                radiogroupCtecka.check(R.id.radio_ctecka_nfc);
                break;
        }

        nastavVerzi();
        nastavIP();
        nastavVydavaneDruhy();
        spustRefresh();
    }

    /**
     * The first run comes after 1000 ms and then one every 1000 ms on the Timer's own thread. The
     * UI work is posted with runOnUiThread because views may only be touched on the UI thread.
     */
    private void spustRefresh() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> nastavIP());
            }
        },1000,1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity stays in this list while it is resumed; onPause removes it.
        MainActivity.kolAktivitNastaveni.add(this);
        nastavIP();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.kolAktivitNastaveni.remove(this);
    }

    // Při kliknutí na check box se nastaví MainActivity.jePovolenVydejNaJmeno a hodnota se uloží do preferencí.
    public void zmenaNastaveni() {
        MainActivity.jePovolenVydejNaJmeno = checkBoxVydejNaJmeno.isChecked(); // nastavení statické proměnné
        writeToPreference(checkBoxVydejNaJmeno.isChecked()); //zápis do preferenci pro trvalé uložení
    }
    /**
     * Maps the checked button id to the reader number 0, 1 or 2 and saves it. An id matching none
     * of the three leaves the number as it was, but it is still written.
     */
    public void zmenaCtecky(int id){
        switch (id) {
            case R.id.radio_ctecka_nfc:
                MainActivity.vybranaCtecka = MainActivity.CTECKA_NFC;
                break;
            case R.id.radio_ctecka_ftdi:
                MainActivity.vybranaCtecka = MainActivity.CTECKA_FTDI;
                break;
            case R.id.radio_ctecka_techfass:
                MainActivity.vybranaCtecka = MainActivity.CTECKA_TECHFASS;
                break;
        }
        writeToPreference(MainActivity.vybranaCtecka);
    }
    /**
     * Both overloads use the key myStore, but in different preference files, so the boolean and
     * the reader number never overwrite each other. apply updates the in-memory values at once and
     * writes to disk in the background.
     */
    public void writeToPreference(Boolean nastaveni) {
        SharedPreferences sharedPref = getSharedPreferences("zobrazitVydejNaJmeno",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("myStore", nastaveni);
        editor.apply();
    }
    public void writeToPreference(int cisloCtecky) {
        SharedPreferences sharedPref = getSharedPreferences("vyberCtecky",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("myStore", cisloCtecky);
        editor.apply();
    }
    private void nastavVerzi(){
        // This text stays on screen only when the package lookup below throws
        // NameNotFoundException.
        String version = "CHYBA";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        textVerze.setText(version);

    }

    private void nastavVydavaneDruhy(){
        String lines = "";
        // maxLines is how many text lines fit in the view's current height. Before layout the
        // height is 0, so maxLines is 0 and every entry is shown. onWindowFocusChanged calls this
        // method again once sizes are known.
        int maxLines = textVydavaneDruhy.getHeight()/textVydavaneDruhy.getLineHeight();

        if( maxLines== 0){
            for (int i = 0; i < MainActivity.kolDruhyJid.size(); i++) {
                lines = lines + MainActivity.kolDruhyJid.get(i).getZkratkaDruhu() + " - " +
                        MainActivity.kolDruhyJid.get(i).getPopisDruhu() + "\n";
            }
        }else{
            // When entries outnumber the lines that fit, maxLines - 1 entries plus a final "..."
            // line are shown. Height 200 and line height 40 give 5 lines, so 8 entries become 4
            // entries and "...". Each entry is getZkratkaDruhu() and getPopisDruhu() joined by " -
            // ".
            if(MainActivity.kolDruhyJid.size() > maxLines){
                for (int i = 0; i < MainActivity.kolDruhyJid.size() && i<maxLines-1; i++) {
                    lines = lines + MainActivity.kolDruhyJid.get(i).getZkratkaDruhu() + " - " +
                            MainActivity.kolDruhyJid.get(i).getPopisDruhu() + "\n";
                }
                lines = lines + "...";
            }else{
                for (int i = 0; i < MainActivity.kolDruhyJid.size(); i++) {
                    lines = lines + MainActivity.kolDruhyJid.get(i).getZkratkaDruhu() + " - " +
                            MainActivity.kolDruhyJid.get(i).getPopisDruhu() + "\n";
                }
            }

        }
        textVydavaneDruhy.setText(lines);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every gain or loss of focus, by which point the view has a measured height to
        // size the list by.
        super.onWindowFocusChanged(hasFocus);
        nastavVydavaneDruhy();
    }

    /**
     * Passes true, so only IPv4 addresses are listed. Every caller runs on the UI thread, where
     * runOnUiThread sets the text immediately.
     */
    public void nastavIP() {
        ethIP = getString(R.string.neznama_adresa);

        ethIP = getIPAddress(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textIPAdresa.setText(ethIP);
            }
        }) ;

    }

    /**
     * Builds one line per non-loopback address: the interface name from getName, a space, then the
     * address. An address counts as IPv4 when its text has no colon. For IPv6 the %zone suffix is
     * cut off and the rest is upper-cased, so fe80::1%wlan0 on wlan0 becomes "wifi FE80::1". On
     * any exception the exception text is returned instead, and nastavIP shows it in the view.
     */
    public static String getIPAddress(boolean useIPv4) {
        StringBuilder str = new StringBuilder();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                str.append(getName(intf.getDisplayName())).append(" ").append(sAddr).append("\n");
                            }

                        } else {


                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                str.append(getName(intf.getDisplayName())).append(" ")
                                        .append(delim<0 ? sAddr.toUpperCase() : sAddr.substring(0,delim).toUpperCase())
                                        .append("\n");
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            return exp.toString();
        }
        return  str.toString();
    }

    /**
     * Only wlan0 and rndis0 are renamed, to wifi and usb; any other name is returned unchanged.
     */
    private static String getName(String interfce){
        if (interfce.equals("wlan0")){ interfce = "wifi";}
        if (interfce.equals("rndis0")){ interfce = "usb";}
        return interfce;
    }

    public void otevriNastaveniUSB(View view){
        Intent tetherSettings = new Intent();
        // Targets the system settings tethering screen by explicit class name. If that class is
        // not present on the device, startActivity throws ActivityNotFoundException.
        tetherSettings .setClassName("com.android.settings", "com.android.settings.TetherSettings");
        startActivity(tetherSettings);
    }
    public void otevriNastaveniCip(View view){
        // Opens the chip reading screen, which resets MainActivity.nactenyCip to 0 whenever it is
        // paused.
        Intent cipSettings = new Intent(this,CipActivity.class);
        startActivity(cipSettings);
    }



}
