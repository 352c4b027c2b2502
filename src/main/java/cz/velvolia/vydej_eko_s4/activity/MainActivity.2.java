/*
 * Runs the main screen of a meal-issuing terminal. An NFC tag scan arrives in onNewIntent and is
 * turned into a numeric chip code. Unless another issuing, portion overview or settings screen is
 * open, that code starts a PrihlasDleCipuAsynch lookup. The screens started from here report back
 * through onActivityResult, where confirmed issues are written to vydej.exp, appended to the
 * shared kolVydej list and queued in kolVydejeKrozeslani for sending. Much of the state lives in
 * static fields shared with other activities and threads, and kolVydej and lockNastaveniFile serve
 * as locks; nactiNastaveni and ulozNastaveni read and rewrite nastaveni.exp as windows-1250
 * key=value lines under the same lock.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.comm_threads.ClientThreadRunnable;
import cz.velvolia.vydej_eko_s4.comm_threads.ServerThreadRunnable;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

/**
 * Kontroluje zápis dat do souboru a řízení sekvence snímání čipu. Pro komunikaci s publikačním
 * klientem implementuje vlákno serveru.
 */
public class MainActivity extends Activity implements OnCompletionListener {
    /**
     * Plni funkci semaforu, ktery indikuje zda jsou data z databaze uvolnena pro zapis do souboru.
     */
    public static volatile boolean dataVydejeUlozena = true;
    /**
     * Objekt asynchronni ulohy, ktera vyhledava stravnika podle cisla snimace bezkontaktni karty
     */
    public static PrihlasDleCipuAsynch newPrihlasAsynch;
    // lock objekty
    public static final Object lockNastaveniFile = new Object();
    /**
     * Resolved once when the class loads; every data path in this class is built by appending
     * /Vydej/data/... to it.
     */
    public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * true zobrazi vydej na jmeno
     */
    public static boolean jePovolenVydejNaJmeno = false;
    /**
     * When true, button presses and the power key are recorded with zapisProtokol at level 'D';
     * when false those entries are skipped.
     */
    public static boolean detProt = true;
    /**
     * Issue day stored in every Vydej created in onActivityResult, separate from the corrected
     * timestamp that is also stored there.
     */
    public static Date vydejniDen = new Date();
    // globalne vyuzite promenne
    public static ArrayList<Vydej> kolVydej = new ArrayList<Vydej>();
    /**
     * Kolekce aktivit Vydej1Activity, aby nemohla existovat vice nez jedna instance teto aktivity,
     * tj. nemohli by probihat dva paralelni vydeje.
     */
    public static ArrayList<Vydej1Activity> kolAktivitVydej1 = new ArrayList<Vydej1Activity>();
    /**
     * Like kolAktivitVydej1, a non-empty list makes spustVydejProCip ignore chip scans while the
     * portion overview is open.
     */
    public static ArrayList<PrehlPorciActivity> kolAktivitPrehlPorci = new ArrayList<PrehlPorciActivity>();
    /**
     * A non-empty list makes spustVydejProCip ignore chip scans while the settings screen is open.
     */
    public static ArrayList<NastaveniActivity> kolAktivitNastaveni = new ArrayList<NastaveniActivity>();
    /**
     * Fronta vydanych objednavek k rozeslani na publikacni server
     */
    public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList<VydejKRozeslani>();
    /**
     * Shared player, released in onDestroy when not null.
     */
    public static MediaPlayer mp;
    /**
     * Cleared to an empty string after a single-order issue is recorded, before vypisPoslVydeje
     * runs.
     */
    public static String posledniVydej = "";
    /**
     * Reset to false whenever request 1 or 3 returns, whatever its result code.
     */
    public static boolean chybnyVydej = false;
    public Button buttonNastaveni, buttonVydejNaJmeno;
    /**
     * Both threads are only asked to stop in onDestroy, by clearing their running flag.
     */
    public ServerThreadRunnable vlaknoServeruTCP = null;
    public ClientThreadRunnable vlaknoClientaTCP = null;
    TextView textToast;
    /**
     * Eater and orders of the current issue; onActivityResult records nothing unless both are set
     * and the order list is non-empty.
     */
    Stravnik posledniStr;
    ArrayList<ObjednavkyStrav> posledniObjStr;
    long start;
    /**
     * Flipped by pozastavTerminal.
     */
    public boolean pozastaveno;
    public Toast myToast;
    /**
     * PendingIntent and adapter used for NFC foreground dispatch; both must be assigned before
     * onResume runs, since it dereferences mAdapter.
     */
    private PendingIntent pendingIntent;
    private NfcAdapter mAdapter;

    /**
     * Vraci informaci zda se ma pri vydeji bezne zobrazit prihlaska pro vydej na jmeno
     */
    public Boolean getPreferenceValue() {
        // Reads the boolean under key myStore from the private preference file
        // zobrazitVydejNaJmeno; false when nothing was ever stored.
        SharedPreferences sharedPref = getSharedPreferences("zobrazitVydejNaJmeno", MODE_PRIVATE);
        return sharedPref.getBoolean("myStore", false);
    }

    /**
     * Vraci cislo zaskrtnuteho buttonu, ktery urcuje zdroj informace o cipu; NFC ctecka integrovana
     * na tabletu, nebo externi USB ctecka
     */
    public int getPreferenceValueCtecka() {
        // Stores the view id of the chosen radio button, so the stored value only matches while
        // resource ids stay the same; default is the NFC reader button.
        SharedPreferences sharedPref = getSharedPreferences("vyberCtecky", MODE_PRIVATE);
        return sharedPref.getInt("myStore", R.id.radio_ctecka_nfc);
    }

    /**
     * Vytvori soubory nastaveni.exp vydej.exp a stravnik.exp. Pouze v pripade, ze neexistuji
     */
    private void vytvorSouboryNastaveni() {
        // Needs the data directory made by zkontrolujSoubory; otherwise createNewFile throws and
        // the method logs and returns.
        File fileNastaveni = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
        if (!fileNastaveni.exists()) {
            try {
                fileNastaveni.createNewFile();
            } catch (IOException e) {
                // Returning here means stravnik.exp and vydej.exp are not attempted either; the
                // same holds for stravnik.exp and vydej.exp below.
                zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }

        File fileStravnik = new File(MainActivity.cestaSD + "/Vydej/data/stravnik.exp");
        if (!fileStravnik.exists()) {
            try {
                fileStravnik.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor stravnik.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }

        File fileVydej = new File(MainActivity.cestaSD + "/Vydej/data/vydej.exp");
        if (!fileVydej.exists()) {
            try {
                fileVydej.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor vydej.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
            }
        }
    }

    /**
     * Vytvori adresar s daty, pokud neexistuje.
     */
    private void zkontrolujSoubory() {
        // mkdirs also creates missing parent directories and just returns false, without throwing,
        // when the directory already exists.
        File dir = new File(MainActivity.cestaSD + "/Vydej/data/");
        dir.mkdirs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enableForegroundDispatch in onResume, as dispatch may only be active while
        // the activity is in the foreground.
        mAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null filters and tech lists act as a wildcard, so every tag is delivered to onNewIntent
        // as ACTION_TAG_DISCOVERED, the only action handled there.
        mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);

        // jestli je zapnuto zobrazeni vydej podle jmena, nastavim viditelnost buttonu
        buttonVydejNaJmeno.setVisibility((jePovolenVydejNaJmeno ? View.VISIBLE : View.GONE));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A missing tag, an empty id or a non-hex string throws inside this try and is only
            // logged, so a bad scan never reaches spustVydejProCip.
            Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                // Logovaci vypisy
                Log.e("Eko", "ID RAW: " + Arrays.toString(myTag.getId()));
                // Ids longer than four bytes use bytes 4..1 reversed: id 04 11 22 33 44 55 66
                // gives 44 33 22 11, hex 44332211, code 1144201745. Shorter ids are read as they
                // are, e.g. 01 02 03 04 gives 16909060; eight hex digits always fit in a long.
                if (myTag.getId().length > 4) {
                    // cteni pres DES, bajty 4..1 v obracenem poradi
                    byte[] id3 = new byte[4];
                    id3[0] = myTag.getId()[4];
                    id3[1] = myTag.getId()[3];
                    id3[2] = myTag.getId()[2];
                    id3[3] = myTag.getId()[1];
                    Log.e("Eko", "ID DESFire HEX: " + bytesToHex(id3));
                    Log.e("Eko", "ID DESFire Long: " + Long.parseLong(bytesToHex(id3), 16));
                    spustVydejProCip(Long.parseLong(bytesToHex(id3), 16));
                } else {
                    Log.e("Eko", "ID Classic HEX: " + bytesToHex(myTag.getId()));
                    Log.e("Eko", "ID Classic  Long: " + Long.parseLong(bytesToHex(myTag.getId()), 16));
                    spustVydejProCip(Long.parseLong(bytesToHex(myTag.getId()), 16));
                }
            }
        } catch (Exception e) {
            Log.e("NFC", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Entry point for a chip code; a scan arriving while any issue, portion overview or settings
     * screen is registered is dropped, so at most one issue runs at a time.
     */
    public void spustVydejProCip(long kod) {
        // kontroly
        if (kolAktivitVydej1.size() > 0) {
            Log.d("Eko", "Existuje předchozí výdej, nový bude zahozen");
            return;
        }
        if (kolAktivitPrehlPorci.size() > 0) {
            Log.d("Eko", "Je zobrazen prehled porci");
            return;
        }
        if (kolAktivitNastaveni.size() > 0) {
            Log.d("Eko", "Je zobrazen nastaveni");
            return;
        }

        // Each accepted scan replaces the static task reference with a new PrihlasDleCipuAsynch,
        // because an AsyncTask instance can be executed only once.
        MainActivity.newPrihlasAsynch = new PrihlasDleCipuAsynch();
        MainActivity.newPrihlasAsynch.execute(kod);
    }

    /**
     * Builds an uppercase hex string with two characters per byte, high nibble first.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns byte -1 into 255, which gives FF; without it the
            // sign-extended shift would index far outside hexArray.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Threads are asked to stop by clearing their running flag before the player is released.
     */
    @Override
    protected void onDestroy() {

        // uzavreni otevrenych spojeni
        if (vlaknoClientaTCP != null)
            if (vlaknoClientaTCP.isThreadRunning() == true)
                vlaknoClientaTCP.setThreadRunning(false);

        // uzavreni otevrenych spojeni
        if (vlaknoServeruTCP != null)
            if (vlaknoServeruTCP.isThreadRunning() == true)
                vlaknoServeruTCP.setThreadRunning(false);

        // uzavre zvuk
        if (mp != null)
            mp.release();

        super.onDestroy();
        // Ends the whole process after destruction, so the static collections and flags start
        // fresh on the next launch instead of surviving in a reused process.
        System.exit(0);
    }

    /**
     * Zpracuje vysledek spustene aktivity. Podle kodu pozadavku a navratove hodnoty zapise vydej do
     * souboru a kolekci, nebo zpracuje vybraneho stravnika.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // nastavi zpetne jas
        setBrightness(80);
        // Every returning child screen restores brightness to 80 and restarts jasTimeout before
        // any request code is examined.
        jasTimeout();

        // Request 1 records one issued order: only the first entry of posledniObjStr becomes a
        // Vydej, although the whole list is passed to smazVydaneObjednavky.
        if (requestCode == 1) // vydej1
        {
            MainActivity.chybnyVydej = false;
            Log.e("Eko", "Vydej1");

            // RESULT_CANCELED is the confirmed path here, so the issuing screens must finish with
            // that code for an issue to be recorded.
            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                // Holding the kolVydej lock keeps the add and the later get(size - 1) together, so
                // the queued entry is the Vydej just added.
                synchronized (MainActivity.kolVydej) {
                    // vlozim vydej do kolekce vydanych
                    if (posledniStr != null && posledniObjStr != null && posledniObjStr.size() > 0) {
                        // vezmu cas synchronizovany od pearu
                        long casSKorekci = MainActivity.getCasSKorekci();
                        // Uses the peer-corrected clock, formatted as fourteen digits
                        // yyyyMMddHHmmss so that string order matches time order.
                        Date date = new Date(casSKorekci);
                        Format formatter;
                        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String s = formatter.format(date);

                        // vytvorim objekt vydej a zapisu jej do souboru vydej.exp
                        Vydej vydej = new Vydej(posledniStr.getEvCislo(), posledniStr.getCisloMediaPosledni(), vydejniDen,
                                posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet(), "V",
                                s);
                        // Written to vydej.exp first, so the record reaches the file even when the
                        // send queue below is full.
                        zapisVydej(vydej);
                        // a pridam do globalni kolekce vydane objednavky
                        MainActivity.kolVydej.add(vydej);
                        Log.i("Eko", "Vydáno " + vydej.toString());

                        // prida k rozeslani
                        if (MainActivity.kolVydejeKrozeslani.size() < 300) {
                            // The send queue holds at most 300 entries; once full, a new issue
                            // stays in the file and kolVydej but is not queued, and a 'T' protocol
                            // entry is written instead.
                            MainActivity.kolVydejeKrozeslani
                                    .add(new VydejKRozeslani(MainActivity.kolVydej.get(MainActivity.kolVydej.size() - 1), ""));

                        } else {
                            zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');

                        }

                        // smaze objednavky z pole objednavek
                        smazVydaneObjednavky(posledniObjStr);
                        // Runs after smazVydaneObjednavky so the remaining count shown reflects
                        // the orders just removed.
                        aktualizujTextZbyva();

                        posledniVydej = "";
                        vypisPoslVydeje();
                    }
                }

            }

            // Set on every request-1 return, also when nothing was recorded, so the data flag is
            // released whenever this screen closes.
            MainActivity.dataVydejeUlozena = true;

        }
        // Request 2 records nothing here; it only refreshes the remaining count and the last-issue
        // list.
        if (requestCode == 2) // vydej2
        {

            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                aktualizujTextZbyva();
                vypisPoslVydeje();
            }

        }
        // Request 3 records every order in posledniObjStr with one shared timestamp: two orders
        // give two Vydej rows with identical time, both queued if there is room.
        if (requestCode == 3) // vydej3
        {
            MainActivity.chybnyVydej = false;
            Log.e("Eko", "rusim chybny vydej vydej3");

            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                synchronized (MainActivity.kolVydej) {
                    // vlozim vydej do kolekce vydanych
                    if (posledniStr != null && posledniObjStr != null && posledniObjStr.size() > 0) {
                        // vezmu cas synchronizovany od pearu
                        long casSKorekci = MainActivity.getCasSKorekci();
                        Date date = new Date(casSKorekci);
                        Format formatter;
                        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String s = formatter.format(date);
                        for (int i = 0; i < posledniObjStr.size(); i++) {
                            // vytvorim objekt vydej a zapisu jej do souboru vydej.exp
                            Vydej vydej = new Vydej(posledniStr.getEvCislo(), posledniStr.getCisloMediaPosledni(), vydejniDen,
                                    posledniObjStr.get(i).getDruh(), posledniObjStr.get(i).getPocet(), "V",
                                    s);
                            zapisVydej(vydej);
                            // a pridam do globalni kolekce vydane objednavky
                            MainActivity.kolVydej.add(vydej);
                            // prida k rozeslani
                            if (MainActivity.kolVydejeKrozeslani.size() < 300) {
                                MainActivity.kolVydejeKrozeslani
                                        .add(new VydejKRozeslani(MainActivity.kolVydej.get(MainActivity.kolVydej.size() - 1), ""));

                            } else {
                                zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');

                            }
                        }

                        // smaze objednavky z pole objednavek
                        smazVydaneObjednavky(posledniObjStr);
                        aktualizujTextZbyva();
                        vypisPoslVydeje();
                    }
                }
            }

            MainActivity.dataVydejeUlozena = true;
        }
        // Requests 10 and 11 only repeat the brightness reset already done at the top.
        if (requestCode == 10) {
            setBrightness(80);
            jasTimeout();
        }
        if (requestCode == 11) {
            setBrightness(80);
            jasTimeout();
        }
        // Request 4 is used by both the portion overview and the issue-by-name screen; a
        // RESULT_CANCELED return with extras hands the selectedStr long to porovnejKod, and a
        // missing key yields 0.
        if (requestCode == 4) // vybrany stravnik
        {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                        porovnejKod(bundle.getLong("selectedStr"));
                }
            }
        }

    }

    /**
     * Pri uvolneni libovolneho tlacitka
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the power key is consumed and, with detProt set, logged; every other key reports as
        // not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_POWER:
                if (MainActivity.detProt)
                    zapisProtokol("Terminál vypnut pomocí HW tlačítka", 'D');
                return true;
        }
        return false;
    }

    public void otevriNastaveni(View v) {
        // prejde do aktivity nastaveni
        Intent nastaveniIntent = new Intent(this, NastaveniActivity.class);
        // Request code 15 has no branch in onActivityResult, so only the brightness reset applies
        // when settings closes.
        startActivityForResult(nastaveniIntent, 15);
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(80);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Nastavení\"", 'D');

    }

    public void startPoctyPorci(View v) {
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(80);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Počty porcí\"", 'D');

        // prejde do aktivity prehledu porci
        Intent prehlPorciIntent = new Intent(this, PrehlPorciActivity.class);
        // Request 4 routes an eater chosen on the overview back through porovnejKod.
        startActivityForResult(prehlPorciIntent, 4);

    }

    public void startVydejNaJmeno(View v) {
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(80);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Vydej na jmeno\"", 'D');

        // prejde do aktivity vydeje na jmeno
        Intent vydejNaJmenoIntent = new Intent(this, VydejNaJmenoActivity.class);
        startActivityForResult(vydejNaJmenoIntent, 4);

    }

    /**
     * Prepne stav pozastaveni terminalu vydeju.
     */
    public void pozastavTerminal() {
        // Each call reverses the previous one.
        pozastaveno = !pozastaveno;
    }

    /**
     * Number of toasts whose 2200 ms timers are still running; the settings button is shown again
     * only when it drops to zero.
     */
    private int pocetToastu;

    /**
     * Zobrazi Toast a po dobu jeho zobrazeni skryje tlacitko nastaveni.
     */
    public void vypisToast(final String s) {
        Log.e("Eko", "TOAST");

        // The Toast is created once with the first text and reused; later calls change the shared
        // textToast view and shorten the duration.
        if (myToast == null)
            myToast = Toast.makeText(this, s, Toast.LENGTH_LONG);

        // Counted before the timer starts, so overlapping toasts keep the button hidden: two
        // toasts one second apart give 2, the first timer at 2.2 s leaves 1, and the button
        // returns at 3.2 s.
        pocetToastu++;

        // View changes are posted to the UI thread, because Android views may only be touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonNastaveni.setVisibility(View.INVISIBLE);
                textToast.setText(s);
                myToast.setDuration(Toast.LENGTH_SHORT);
                myToast.show();

            }
        });
        Thread thr = new Thread() {

            @Override
            public void run() {
                try {
                    Log.e("Eko", "Thread start");
                    Thread.sleep(2200);
                    pocetToastu--;
                    if (pocetToastu == 0)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonNastaveni.setVisibility(View.VISIBLE);
                            }
                        });
                    Log.e("Eko", "Thread end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        thr.start();

    }

    /**
     * Prochazi obsah adresare data a porovnava nazvy souboru se stravnik.exp a nastaveni.exp.
     */
    public void kontrolaDat() {
        File dir = new File(MainActivity.cestaSD + "/Vydej/data");
        String[] file = null;
        if (dir.exists() && dir.isDirectory())
            file = dir.list();
        if (file != null && file.length > 0)
            for (int i = 0; i < file.length; i++) {

                if (file[i].equalsIgnoreCase("stravnik.exp"))
                    continue;
                if (file[i].equalsIgnoreCase("nastaveni.exp"))
                    continue;
            }

    }

    /**
     * Nacte informace ulozene v soboru nastaveni.exp
     *
     * @return objekt Properties obsahujici informace o nastaveni
     */
    public static Properties nactiNastaveni() {
        // Returns null when nastaveni.exp is missing or reading fails, so callers must handle
        // null; ulozNastaveni writes nothing for a null Properties.
        Properties prop = new Properties();
        Log.e("Eko", "nacitam nastaveni");

        synchronized (MainActivity.lockNastaveniFile) {

            File file2 = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
            if (!file2.exists()) {
                Log.e("soubor", "nastaveni.exp nenalezen");
                return null;
            }
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(file2);
                // Read as windows-1250, the same encoding ulozNastaveni writes.
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
                String s = new String();
                while ((s = reader.readLine()) != null) {
                    // Keys are lowercased, and a later duplicate key overwrites an earlier one.
                    // Since split drops trailing empty strings, key= gives one part and an empty
                    // value, while a=b=c gives three parts and is skipped; lines without = are
                    // ignored.
                    if (s.lastIndexOf("=") != -1 && s.split("=").length == 2)
                        prop.setProperty(s.split("=")[0].toLowerCase(), s.split("=")[1]);
                    else if (s.lastIndexOf("=") != -1 && s.split("=").length == 1)
                        prop.setProperty(s.split("=")[0].toLowerCase(), "");

                }
                reader.close();
                return prop;
            } catch (FileNotFoundException e) {
                Log.e("soubor", "nastaveni.exp FIlenotfoundex");
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                Log.e("soubor", "nastaveni.exp encoding");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("soubor", "nastaveni.exp IOex");
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uklada do soboru nastaveni.exp upravene nastaveni terminalu.
     *
     * @param prop nastaveni tak jak bylo nacteno, aby se neprepsaly ostatni radky
     * @param k    klic prvku nastaveni, jehoz hodnota je upravena
     * @param v    nova hodnota prvku nastaveni
     */
    public static void ulozNastaveni(Properties prop, String k, String v) {
        // Nothing is written when prop is null, for example after nactiNastaveni failed.
        if (prop == null)
            return;
        synchronized (MainActivity.lockNastaveniFile) {

            File file2 = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
            if (!file2.exists()) {
                zapisProtokol("Soubor nastaveni.exp nexistuje a byl proto vytvoren", 'S');
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                    e.printStackTrace();
                    return;
                }

            }
            BufferedWriter writer = null;
            try {
                FileOutputStream fos = null;
                // The file is truncated and rebuilt from prop, so only keys present in prop are
                // written: a k not already in prop is not added, and k must match the lowercased
                // key as loaded.
                fos = new FileOutputStream(file2, false);
                writer = new BufferedWriter(new OutputStreamWriter(fos, "windows-1250"));

                // propertyNames follows the hash order of Properties, so lines may come out in a
                // different order than they were read; prop itself is unchanged, and only the line
                // for k carries v.
                ArrayList<?> lstKey = Collections.list(prop.propertyNames());
                try {
                    for (int i = 0; i < lstKey.size(); i++) {
                        if (lstKey.get(i).toString().equals(k)) {
                            // Every line ends with CRLF.
                            writer.write(k + "=" + v + "\r\n");
                        } else {
                            writer.write(lstKey.get(i).toString() + "=" + prop.getProperty(lstKey.get(i).toString()) + "\r\n");
                        }
                    }

                    writer.flush();
                    lstKey.clear();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // Closing the writer also closes the underlying FileOutputStream.
                if (writer != null)
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
    }
}
