/*
 * Keeps the terminal's working data in static lists that every thread shares, and runs the long
 * jobs on that data as AsyncTasks, each showing a modal progress dialog while it works.
 * NactiDataPoSpusteni does the first load after start-up, writes start-up entries to the protocol,
 * and then starts either the TCP client thread or the TCP server thread, depending on the "master"
 * preference. NactiDataDoPameti repeats the same load later, without the network step. Both set
 * nacitaDataDoPam while they run and empty the queue of waiting USB codes when they finish.
 * PrihlasDleCipuAsynch handles codes passed to execute, and the remaining two tasks sort kolVydej
 * or drop duplicate orders; kolVydej also serves as the lock for sorting and for writing issues.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import cz.velvolia.vydej_eko_s4.comm_threads.ClientThreadRunnable;
import cz.velvolia.vydej_eko_s4.comm_threads.ServerThreadRunnable;
import cz.velvolia.vydej_eko_s4.data.ChodyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;
import cz.velvolia.vydej_eko_s4.data.Schema;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.methods.Metody;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The static collections below belong to the class, not to one instance, so they outlive any
 * single activity. The instance fields hold per-screen state, such as the TCP threads.
 */
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {
    public static String verze;
    public static Metody metody;
    /**
     * Read once, when the class loads; the load tasks create /Vydej and /Vydej/data beneath this
     * path.
     */
    public static String cestaSD = Environment.
            getExternalStorageDirectory().getAbsolutePath();
    static String cestaFilesDir = null;
    /**
     * Stays zero until the load tasks run aktivujNastaveni; the start-up task logs it in seconds
     * afterwards.
     */
    static long korekceCasuSec = 0;
    public static String textNacitam = "Načítám";
    public static String pPokusODruhyVydej = "2dlouze.wav";
    public static ArrayList<SadaZvuku> kolSadyZvuku = new ArrayList();
    /**
     * Used as the date of every unknown-medium issue that PrihlasDleCipuAsynch writes.
     */
    public static Date vydejniDen = new Date();
    public static Schema defaultSchema;
    public static Schema schemaAktualni;
    public static ArrayList<Stravnik> kolStravnik = new ArrayList();
    public static ArrayList<ChodyJidel> kolChodyJid = new ArrayList();
    public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList();
    /**
     * Unfiltered counterpart of kolObjStravniku; SmazDuplicitniObj removes duplicates from both
     * lists in the same way.
     */
    public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList();
    public static ArrayList<Vydej> kolVydej = new ArrayList();
    /**
     * Separate lock for kolCekajicichUsbKodu; the load tasks clear the list only while holding it,
     * so code that walks the list under the same lock is not cut off halfway.
     */
    public static Object kolCekajicichUsbLock = new Object();
    public static List<Long> kolCekajicichUsbKodu = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * True from a load task's onPreExecute until its onPostExecute.
     */
    public static boolean nacitaDataDoPam = false;
    public static ArrayList<Message> kolHttpMessages = new ArrayList();
    /**
     * PrihlasDleCipuAsynch holds this queue to at most 300 entries.
     */
    public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList();
    public static Properties tempProp;
    public static boolean serazeniVydPoZmeneStavuBezi;
    /**
     * Reset to an empty string each time a login task starts, and set to "neznamemedium" when an
     * unknown code is recorded.
     */
    public static String posledniVydej = "";
    public static PrihlasDleCipuAsynch newPrihlasAsynch;
    /**
     * Alias of this, used by the tasks for the files directory, the preferences and the
     * constructors of the TCP runnables.
     */
    MainActivity ctx = this;
    /**
     * Volatile so that other threads see the update; PrihlasDleCipuAsynch clears it when it
     * finishes.
     */
    public volatile boolean prihlasDleCipuAsynchBezi = false;

    public ServerThreadRunnable vlaknoServeruTCP = null;
    public ClientThreadRunnable vlaknoClientaTCP = null;

    public Thread serverThread = null;
    public Thread clientThread = null;
    /**
     * Set exactly once, from the "master" preference, when the start-up load ends.
     */
    public boolean jeMasterClient = false;

    Stravnik posledniStr;
    ArrayList<ObjednavkyStrav> posledniObjStr;
    String textNeznameMedium;
    int zHlasitostZvuku;
    long start;


    /**
     * Keys orders by getEvCislo() + getDruh(), so for equal keys the order later in the list
     * replaces the earlier one. Both lists are replaced by new ArrayLists in HashMap iteration
     * order, which means the original order is lost and anyone holding the old list reference
     * keeps the old contents.
     */
    public class SmazDuplicitniObj extends AsyncTask<Void, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("smazDuplicitniObjAT");
            // onPreExecute already runs on the UI thread, so runOnUiThread creates the dialog at
            // once rather than posting it.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Indeterminate and cancelable; because outside touches are turned off on
                        // the next line, only the back key can dismiss the dialog before the task
                        // ends.
                        waitDialog = ProgressDialog.show(getActivity(), "",
                                textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            // odstrani duplicitni objednavky (stejne ev. cislo a druh)
            HashMap<Object, ObjednavkyStrav> mapDataObjStravnika;
            mapDataObjStravnika = new HashMap();

            for (int k = 0; k < kolObjStravniku.size(); k++) {
                mapDataObjStravnika.put(kolObjStravniku.get(k).getEvCislo() + kolObjStravniku.get(k).getDruh(), kolObjStravniku.get(k));
            }

            kolObjStravniku = new ArrayList(mapDataObjStravnika.values());

            mapDataObjStravnika = new HashMap();

            for (int k = 0; k < kolObjStravnikuBezFiltru.size(); k++) {
                mapDataObjStravnika.put(kolObjStravnikuBezFiltru.get(k).getEvCislo() + kolObjStravnikuBezFiltru.get(k).getDruh(), kolObjStravnikuBezFiltru.get(k));
            }

            kolObjStravnikuBezFiltru = new ArrayList(mapDataObjStravnika.values());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers the case where the dialog was never created.
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }
            });
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Sorts kolVydej by Vydej's natural order. The sort runs under the kolVydej lock, so it cannot
     * interleave with PrihlasDleCipuAsynch, which holds the same lock while it writes issues.
     */
    public class SerazeniVydejuPoZmeneStavu extends AsyncTask<Void, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("serazeniVyjdejuPoZmeneStavuAT");
            serazeniVydPoZmeneStavuBezi = true;
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog = ProgressDialog.show(getActivity(), "",
                            textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            synchronized (kolVydej) {
                Collections.sort(kolVydej);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }
            });
            // onPostExecute runs on the UI thread, so the dismiss above has already run by the
            // time the flag is cleared here.
            serazeniVydPoZmeneStavuBezi = false;
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Takes one or more Long codes through execute and holds the kolVydej lock for the whole loop.
     * Only codes for which porovnejKod returns false are handled here, each recorded as an
     * unknown-medium issue.
     */
    public class PrihlasDleCipuAsynch extends AsyncTask<Long, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("prihlasDleCipuAsynchAT");
            // Cleared here, so after the run the value shows only what this run set.
            posledniVydej = "";
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog = ProgressDialog.show(getActivity(), "",
                            textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Long... qrKody) {
            Log.e("Eko", "doInBackground " + Arrays.toString(qrKody));
            synchronized (kolVydej) {
                for (long qrKod : qrKody) {
                    // neznamy kod - zapise vydej s neznamym mediem
                    if (!porovnejKod(qrKod)) {
                        nastavProdlevuResetCtecky();
                        zapisProtokol("Přečteno neznámé médium: " + qrKod + " série: " + 0, 'N');
                        long casSKorekci = getCasSKorekci();
                        Date casicka = new Date(casSKorekci);
                        // The timestamp is the corrected time, formatted as a 14-digit string
                        // running from year to seconds; the other arguments are fixed values for
                        // an unknown medium.
                        Vydej novVydej = new Vydej(0L, qrKod, vydejniDen, " ", 0, "K", new SimpleDateFormat("yyyyMMddHHmmss").format(casicka));

                        zapisVydej(novVydej);
                        // Caps the queue at 300 entries. The issue is still written by zapisVydej,
                        // but the 301st and later issues are not queued; the protocol records the
                        // block instead.
                        if (kolVydejeKrozeslani.size() < 300){
                            kolVydejeKrozeslani.add(new VydejKRozeslani(novVydej, ""));
                        }else {
                            zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                        }
                        spustZvukSekvenci("neznamemedium", null, -1, null, -1);
                        posledniVydej="neznamemedium";
                        vypisToast(textNeznameMedium);
                        // Cleared so that the previous diner is not carried over after an unknown
                        // code.
                        posledniStr = null;
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            /** The system calls this to perform work in the UI thread and delivers
             * the result from doInBackground() */
            if (waitDialog != null) {
                // Dismissed directly, without runOnUiThread, because onPostExecute is already on
                // the UI thread.
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            // Clearing the flag and the static newPrihlasAsynch reference allows a new login task
            // to be created and started.
            prihlasDleCipuAsynchBezi = false;
            newPrihlasAsynch=null;
            vypisPoslVydeje();
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Reloads everything during the day. Unlike the start-up task, it wakes the screen and sets
     * the brightness before the dialog appears, and it starts no network thread.
     */
    public class NactiDataDoPameti extends AsyncTask<Void, Void, Void> {
        ProgressDialog waitDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Eko", "nacitam data do paměti");
            Thread.currentThread().setName("nactiDataDoPametiAT");
            nacitaDataDoPam = true;
            zapniObrazovku();
            setBrightness(80);
            jasTimeout();
            // tempProp can be null before the first settings load; in that case, or when the
            // TextDataSouboru key is missing, the default Czech message is shown.
            if (tempProp != null) {
                if (tempProp.getProperty("TextDataSouboru") != null) {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            tempProp.getProperty("TextDataSouboru"), true, true);
                } else {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            "Čekejte prosím, data se načítají.", true, true);
                }
            } else {
                waitDialog = ProgressDialog.show(MainActivity.this, "",
                        "Čekejte prosím, data se načítají.", true, true);
            }
            waitDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the storage root does not exist, the whole load is skipped, but onPostExecute
            // still dismisses the dialog and clears the flags.
            if (new File(cestaSD, "/").exists()) {
                File adr = new File(cestaSD + "/Vydej");
                // mkdir creates only one level, so /Vydej has to exist before /Vydej/data is made.
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej", 'T');
                }
                adr = new File(cestaSD + "/Vydej/data");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej/data", 'T');
                }

                Log.e("Eko", "zvuk: " + pPokusODruhyVydej);
                posledniStr = null;
                posledniObjStr = null;

                // The settings result is stored in tempProp, so a later run takes its dialog text
                // from here.
                tempProp = nactiNastaveni();
                nactiStravnik();
                nactiVydej();


                // Every reload resets the active schema to defaultSchema.
                schemaAktualni = defaultSchema;
                kolSadyZvuku = metody.nactiZvuky();
                aktivujNastaveni();
                Log.e("Eko", "řadím");
                // The three lists are sorted only after all loading is done, and
                // filtrujDataDleNast and the output steps then run on the sorted data. kolVydej is
                // sorted under its lock because a login task may be using it.
                Collections.sort(kolChodyJid);
                Collections.sort(kolStravnik);
                synchronized (kolVydej) {
                    Collections.sort(kolVydej);
                }
                filtrujDataDleNast();
                vypisPoslVydeje();
                zmenTexty();


                kontrolaDat();

                // Uses whatever zHlasitostZvuku holds at this point, after the settings have been
                // activated.
                nastavHlasitost(zHlasitostZvuku);

                Log.e("Eko", "zvuk: " + pPokusODruhyVydej);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            // Any codes queued while loading are thrown away, so a scan made during the load is
            // not processed.
            nacitaDataDoPam = false;

            synchronized (kolCekajicichUsbLock) {
                kolCekajicichUsbKodu.clear();
            }

        }


    }

    /**
     * First load after start-up. It also creates protokolInt.exp in the app's files directory if
     * it is missing and logs the start-up entries. Brightness is set in the background step, and
     * the TCP thread is started once the load is done.
     */
    public class NactiDataPoSpusteni extends AsyncTask<Void, Void, Void> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Eko", "nacitam data po spuštění");
            Thread.currentThread().setName("nactiDataPoSpusteniAT");
            nacitaDataDoPam = true;
            if (tempProp != null) {
                if (tempProp.getProperty("TextDataSouboru") != null) {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            tempProp.getProperty("TextDataSouboru"), true, true);
                } else {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            "Čekejte prosím, data se načítají.", true, true);
                }
            } else {
                waitDialog = ProgressDialog.show(MainActivity.this, "",
                        "Čekejte prosím, data se načítají.", true, true);
            }
            waitDialog.setCanceledOnTouchOutside(false);


        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (new File(cestaSD, "/").exists()) {
                File adr = new File(cestaSD + "/Vydej");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej", 'T');
                }
                adr = new File(cestaSD + "/Vydej/data");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej/data", 'T');
                }

                String pathIntMem = ctx.getFilesDir().getPath() + "/protokolInt.exp";
                File souborInt = new File(pathIntMem);
                if (!souborInt.exists()) {
                    try {
                        // If creation fails, the stack trace is printed and loading goes on.
                        souborInt.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Boot time is the wall clock minus elapsedRealtime; for example, with one hour
                // since boot, elapsedRealtime is 3,600,000 ms and the logged time is one hour
                // before now.
                zapisProtokol("Android spuštěn: " + new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss").format(new Date(System.currentTimeMillis() -
                        SystemClock.elapsedRealtime())), 'A');
                zapisProtokol("Program spuštěn - veze: " + verze, 'T');

                tempProp = nactiNastaveni();

                // Repeats the protokolInt.exp check, this time under cestaFilesDir; a failure here
                // is only logged.
                File soubor = new File(cestaFilesDir + "/protokolInt.exp");
                if (!soubor.exists()) {
                    try {
                        soubor.createNewFile();
                        Log.d("File protokolInt.exp", "nenalezen soubor, proto byl vytvoren");
                    } catch (IOException e) {
                        Log.d("File protokolInt.exp", "nenalezen soubor, a nebylo mozne ho ani vytvorit");

                    }
                }

                nactiStravnik();
                nactiVydej();


                schemaAktualni = defaultSchema;
                kolSadyZvuku = metody.nactiZvuky();
                aktivujNastaveni();
                // Logged after aktivujNastaveni, so it shows the value that the settings produced.
                zapisProtokol("Korekce času = " + korekceCasuSec + "s vůči skut. času terminálu je načtena.", 'T');
                Collections.sort(kolChodyJid);
                Collections.sort(kolStravnik);
                synchronized (kolVydej) {
                    Collections.sort(kolVydej);
                 }
                filtrujDataDleNast();
                vypisPoslVydeje();
                zmenTexty();

                kontrolaDat();

                setBrightness(80);
                jasTimeout();

                nastavHlasitost(zHlasitostZvuku);


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            nacitaDataDoPam = false;

            synchronized (kolCekajicichUsbLock) {
                kolCekajicichUsbKodu.clear();
            }

            SharedPreferences prefs = ctx.getSharedPreferences("dataVydej", Context.MODE_PRIVATE);
            // Only the exact string "true" makes this terminal the master client; a missing or any
            // other value starts the server thread instead.
            if (prefs.getString("master", "false").equals("true")) {
                jeMasterClient = true;
                // The network thread is stored in the instance fields and starts only after
                // loading has finished on the UI thread.
                vlaknoClientaTCP = new ClientThreadRunnable(ctx);
                clientThread = new Thread(vlaknoClientaTCP);
                clientThread.setName("tcpClientThread");
                clientThread.start();
            }else{
                jeMasterClient=false;
                vlaknoServeruTCP = new ServerThreadRunnable(ctx);
                serverThread = new Thread(ctx.vlaknoServeruTCP);
                serverThread.setName("tcpServerThread");
                serverThread.start();

                //start serveru
            }

        }


    }

    /**
     * Declared static so that it keeps no implicit reference to the activity; the activity is held
     * only through the WeakReference.
     */
    public static class CustomHandler extends Handler {
        // WeakRef se nepocita do refCount objektu
        WeakReference<MainActivity> ctx;

        CustomHandler(MainActivity ctx) {
            this.ctx = new WeakReference(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, because the original is recycled by the
            // Looper once handleMessage returns.
            kolHttpMessages.add(Message.obtain(msg));
        }
    }



} // konec hlavni tridy
