/*
 * Decides and records what happens when a diner's medium is presented at a meal-issue point, and
 * holds the shared in-memory data for that work. spustVydej compares the diner with the filtered
 * orders in kolObjStravniku and picks one outcome: wrong location, single issue, multiple issue,
 * repeat, second attempt, kind not issued, or not ordered. Each outcome plays a sound sequence and
 * may write a Vydej record, queue it for sending (capped at 300) or open Vydej1Activity. The
 * static collections, vydejniMisto, vydejniDen and the dataVydejeUlozena flag are shared state.
 * Helpers rewrite nastaveni.exp under a lock, write the kontrola.exp marker and start installation
 * of an update APK after checking its signature.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import androidx.core.content.FileProvider;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.data.VydejniMista;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

public class MainActivity extends Activity  implements MediaPlayer.OnCompletionListener {

    /**
     * Set to false just before Vydej1Activity is opened for an issue. The not-ordered path of
     * spustVydej sleeps until it is true again, so its search of kolVydej sees the finished
     * record. It is volatile so that a change made on another thread is seen by that loop.
     */
    public static volatile boolean dataVydejeUlozena = true;
    // zámek pro zápis do nastaveni.exp
    public static final Object lockNastaveniFile = new Object();
    /**
     * Base directory for every file used here: data files under /Vydej/data and the update under
     * /Vydej/Update.
     */
    public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * When this is null or empty, spustVydej does no location filtering and treats every order of
     * the diner as local.
     */
    public static String vydejniMisto = null;
    /**
     * Turns on the detailed 'D' protocol entries written after each issue that opens
     * Vydej1Activity.
     */
    public static boolean detProt = true;
    static String textNeniObjednano = "Není objednáno";
    /**
     * Day stamped into every Vydej record created here. It starts as the time this class is
     * initialised.
     */
    public static Date vydejniDen = new Date();



    // uloží hodnotu properties do properties souboru
    public static void ulozInfo(Properties properties, String kod, String txt)   {
        // Rewrites nastaveni.exp from scratch with every property, using txt as the value of kod,
        // or appends kod=txt when kod is absent. Example: {a=1, b=2} with kod=b and txt=5 writes
        // a=1 and b=5; with kod=c it writes a=1, b=2, c=5. Lines end in CRLF and use windows-1250.
        // The properties object itself is not changed. Null properties returns before the file is
        // touched.
        FileOutputStream fos = null;
        BufferedWriter bufferedWriter = null;
        if(properties == null) return;
        // The file is truncated and rewritten, so two writers running at once could mix their
        // lines; every writer of nastaveni.exp must hold this lock.
        synchronized (lockNastaveniFile) {
            File f = new File(cestaSD + "/Vydej/data/nastaveni.exp");
            if (!f.exists()) {
                zapisProtokol("Soubor nastaveni.exp nexistuje a byl proto vytvoren", 'S');
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // false truncates the file, so it ends up holding only what the loop below writes.
                fos = new FileOutputStream(f, false);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "windows-1250");
                bufferedWriter = new BufferedWriter(osw);
                // The key list is taken once; propertyNames also returns keys that come only from
                // the defaults of properties.
                ArrayList<?> keys = Collections.list(properties.propertyNames());
                boolean nalezeno = false;
                try {
                    for (int i = 0; i < keys.size(); i++) {
                        // Property keys are unique, so kod is written at most once by the loop,
                        // and nalezeno keeps it from being appended a second time.
                        if (keys.get(i).toString().equals(kod)) {
                            bufferedWriter.write(kod + "=" + txt + "\r\n");
                            nalezeno = true;
                        }
                        else {
                            // Entries are written as plain key=value text, not through
                            // Properties.store, so no escaping and no header line is added.
                            bufferedWriter.write(keys.get(i).toString() + "=" + properties.getProperty(keys.get(i).toString()) + "\r\n");
                        }
                    }
                    if(!nalezeno) bufferedWriter.write(kod + "=" + txt + "\r\n");
                    bufferedWriter.flush();
                    keys.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered writer also closes the OutputStreamWriter and the
                // FileOutputStream under it.
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Diner and orders of the last issue that opened Vydej1Activity. A later presentation with the
     * same evCislo is treated as a repeat and reopens these orders. Rejections set posledniStr
     * back to null.
     */
    Stravnik posledniStr;
    ArrayList<ObjednavkyStrav> posledniObjStr;
    /**
     * Name of the last rejection outcome (the same key passed to spustZvukSekvenci). Authorised
     * issues leave it unchanged.
     */
    public static String posledniVydej = "";

    /**
     * Creates and executes NactiDataDoPameti on the UI thread, so this method may be called from
     * any thread.
     */
    public void spustNactiDataDoPamAsy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NactiDataDoPameti().execute();
            }
        });
    }


    /**
     * Toast texts for the rejection outcomes of spustVydej; only textNeniObjednano has a fixed
     * default.
     */
    String textJineVydejniMisto;
    String textDruhSeNevydava;
    String textPokusODruhyVydej;

    public static ArrayList<VydejniMista> kolVydMista = new ArrayList<VydejniMista>();
    public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<ObjednavkyStrav>();         // objednávky po filtrování
    public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<ObjednavkyStrav>();  // všechny objednávky bez filtru
    /**
     * Recorded issues in the order they were added. spustVydej searches it from the end, so the
     * newest record for a diner counts first. It is also the monitor that serialises spustVydej.
     */
    public static ArrayList<Vydej> kolVydej = new ArrayList<Vydej>();
    /**
     * Records waiting to be sent. Additions stop at 300 entries and are logged instead, but the
     * record is still written by zapisVydej.
     */
    public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList<VydejKRozeslani>();

    // akce ke spuštění výdeje
    // nejprve zjistím, kde je vydejniMisto
    public void spustVydej(Stravnik stravnik) {

        // Chooses the outcome for one presented medium. Local orders lead to an issue screen; a
        // previous authorised issue for the same diner leads to a repeat screen; otherwise past
        // records and unfiltered orders decide between a second attempt, kind not issued and not
        // ordered. Wrong location or not ordered write a 'Z' or 'O' record.
        Log.e( "Eko", "Spustim vydej");
        // The whole decision runs under the kolVydej monitor, so two media can't interleave their
        // reads of kolVydej and their appends to it.
        synchronized (kolVydej) {

            // The reader-reset countdown is cleared first; each rejection branch below starts it
            // again.
            vypniProdlevuResetCtecky();  // timeout zruš (nastaví se znovu po vyřízení výdeje)

        ArrayList<ObjednavkyStrav> kolPoslObjStr = new ArrayList<ObjednavkyStrav>();
        boolean jineVydMisto=false;
        String popisVydMista = new String("");
        int j, m;
        // Splits the diner's orders. An order with a non-empty vydMisto that differs, ignoring
        // case, from the current location only sets jineVydMisto. All other orders, including
        // those with an empty vydMisto, are kept for issue. Example: at location "A", orders at
        // "a" and "" are kept and an order at "B" is not.
        for (j = 0; j < kolObjStravniku.size(); j++) {
            if (kolObjStravniku.get(j).getEvCislo() == stravnik.getEvCislo()) {
                if (vydejniMisto != null && !vydejniMisto.equals("") && !kolObjStravniku.get(j).getVydMisto().equalsIgnoreCase(vydejniMisto) && !kolObjStravniku.get(j).getVydMisto().equals("")) {
                    // zobrazí výdejní místo, kde se objednalo
                    for (m = 0; m < kolVydMista.size(); m++) {
                        // If several orders or locations match, the description from the last
                        // match is the one shown.
                        if (kolVydMista.get(m).getVydMisto().equalsIgnoreCase(kolObjStravniku.get(j).getVydMisto()))
                            popisVydMista = kolVydMista.get(m).getPopisVydMista();
                    }
                    jineVydMisto = true;
                } else {
                    kolPoslObjStr.add(kolObjStravniku.get(j));
                }
            }
        }
        // Sorted by the natural order of ObjednavkyStrav, so get(0), used for size and kind in the
        // sounds, is the first order in that order.
        Collections.sort(kolPoslObjStr);

            Log.i("VydejMini", "Vydavam: " + stravnik.getJmeno() + " id: " + stravnik.getEvCislo() + " cip: " + stravnik.getCisloMediaPosledni());
        // Rejection happens only when nothing is left to issue here. A diner with orders both here
        // and elsewhere is served the local ones.
        if(jineVydMisto && kolPoslObjStr.size()==0) {
            nastavProdlevuResetCtecky();  // odpočet
            spustZvukSekvenci("chybnevydejnimisto", stravnik, -1, null, -1);
            posledniVydej = "chybnevydejnimisto";
            vypisToast(textJineVydejniMisto+ " - " + popisVydMista);
            zapisProtokol("Přiloženo médium č.:" + stravnik.getCisloMediaPosledni() + " - jiné výd. místo", 'T');  // zápis do logu T
            posledniStr = null;
            // Rejected record: kind " ", count 0, code "Z", time from getCasSKorekci formatted as
            // yyyyMMddHHmmss.
            Vydej vydej = new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen , " ", 0, "Z", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(getCasSKorekci())));
            zapisVydej(vydej);
            // Queued only while fewer than 300 entries wait.
            if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(vydej, ""));
            else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
        }
        else if (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() == 1) {  // oprávněný výdej (objednáno a dáno 1x)
            // Exactly one local order with count 1: a simple issue, opened with request code 1 and
            // kodSpusteni 0. The diner and orders are kept for a repeat.
            posledniStr = stravnik;  // ulož si poslední výdej (pro případný opakovaný výdej)
            posledniObjStr = kolPoslObjStr;
            if (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() == 1)  //  1x výdej jidla
                spustZvukSekvenci("OpravnenyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), kolPoslObjStr.get(0).getDruh(), kolPoslObjStr.get(0).getPocet());
            else if (kolPoslObjStr.size() > 1 || (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() > 1)) //  více x výdej jidla
                spustZvukSekvenci("OpravnenyVicenasobnyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());

            // Cleared before the issue screen opens; the not-ordered path waits on this flag.
            dataVydejeUlozena = false;
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", stravnik);
            intent.putExtra("kodSpusteni", 0);
            intent.putParcelableArrayListExtra("objednavky", kolPoslObjStr);
            startActivityForResult(intent, 1);
            // Raises the screen brightness to 80 %, and jasTimeout starts the countdown that
            // restores the original value.
            setBrightness(80);  // 80 %
            jasTimeout(); // spustí odpočet pro vrácení jasu na původní hodnotu
            if (detProt)
                zapisProtokol("Jednoduchý výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
        }
        else if (kolPoslObjStr.size() > 1 || (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() > 1)) {  // Více objednávek - vícenásobný výdej
            // Several local orders, or one with a count above 1: a multiple issue. It differs from
            // the simple case in the sound key and in request code 3.
            posledniStr = stravnik;  // ulož si poslední výdej (pro případný opakovaný výdej)
            posledniObjStr = kolPoslObjStr;
            spustZvukSekvenci("OpravnenyVicenasobnyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            dataVydejeUlozena = false;
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", stravnik);
            intent.putExtra("kodSpusteni", 0);
            intent.putParcelableArrayListExtra("objednavky", kolPoslObjStr);
            startActivityForResult(intent, 3);
            setBrightness(80);
            jasTimeout();
            if (detProt)
                zapisProtokol("Vícenásobný výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
        } else if (kolPoslObjStr.size() == 0) {        // není objednáno -> zkoušim jestli není někdo kdo jedl v posledním výdeji
          // With no local orders, the same evCislo as the last authorised issue means a repeated
          // presentation (handled in the final else). Any other diner goes through the history
          // checks.
          if (posledniStr == null || posledniStr.getEvCislo() != stravnik.getEvCislo()) {
            // počkej, až budou uložena data předchozího výdeje
            while (!dataVydejeUlozena) {
                // Polls every 50 ms. An interrupt is only printed and the loop continues, so it
                // ends only once dataVydejeUlozena is true.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            boolean vydavam = false;
            // Cleared so that the next presentation by anyone is not taken as a repeat of an older
            // issue.
            posledniStr = null;
            // Scans this diner's records from newest to oldest. The first 'V' or 'P' found
            // produces a new 'P' record that copies its kind and count. A 'Z' stops the search.
            // Other codes, such as 'O', are skipped. Example: V for kind X followed later by Z;
            // the scan meets Z first, so no P is made.
            for (int t = kolVydej.size() - 1; t >= 0; t--) { // projdi celou kolekci výdejů zpět
                if (kolVydej.get(t).getEvCislo() == stravnik.getEvCislo()) {
                    Log.e(kolVydej.get(t).getEvCislo() + "", "druh:" +  kolVydej.get(t).getDruh() + "stav:" + kolVydej.get(t).getKoDVydeje() );
                    if (kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("V") || kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("P")) { // existuje výdej hledaného stravníka
                        long timeCas = getCasSKorekci();
                        Date datum =  new Date(timeCas);
                        String cas = new SimpleDateFormat("yyyyMMddHHmmss").format(datum);
                        zapisVydej(new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, kolVydej.get(t).getDruh(), kolVydej.get(t).getPocet(), "P", cas));
                        // Appended so the next search meets this P first; the queued item is this
                        // new last element. The same data is built twice, once for the file and
                        // once for memory.
                        kolVydej.add(new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, kolVydej.get(t).getDruh(), kolVydej.get(t).getPocet(), "P", cas));  // přidej i do kolekce výdejů v paměti
                        // zařaď výdej k rozeslání
                        if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(kolVydej.get(kolVydej.size()-1), ""));
                        else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                        vydavam = true;
                        // Only one second-attempt record is made per presentation.
                        break;
                    }

                    if (kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("Z")) break;  // zamítnutý výdej - dál nehledej
                }
            }
            // A second attempt opens no screen: only the sound, the toast and the reset countdown.
            if(vydavam) {
                spustZvukSekvenci("pokusodruhyvydej", stravnik, -1, null, -1);
                nastavProdlevuResetCtecky();  // odpočet
                posledniVydej = "pokusodruhyvydej";
                vypisToast(textPokusODruhyVydej);
            } else {   // není objednáno žádný druh
                // True when the diner has any order in the unfiltered list. Only the diner's first
                // order there is checked, and a 'Z' record with the same kind turns the result
                // false. Example: first order of kind K and a Z record of kind K means the
                // not-ordered path.
                boolean nejakyDruhUzDan = false;
                for (int b = 0; b < kolObjStravnikuBezFiltru.size(); b++) { // projdu všechny objednávky (nevyřízené i vyřízené)
                    if (stravnik.getEvCislo() == kolObjStravnikuBezFiltru.get(b).getEvCislo()) {
                        nejakyDruhUzDan = true;
                        for (int v = kolVydej.size() - 1; v >= 0; v--) {  // seznam všech výdejů zpětně
                            if (stravnik.getEvCislo() == kolVydej.get(v).getEvCislo()) {
                                if (kolObjStravnikuBezFiltru.get(b).getDruh().equalsIgnoreCase(kolVydej.get(v).getDruh()) && kolVydej.get(v).getKoDVydeje().equalsIgnoreCase("Z")) {
                                    nejakyDruhUzDan = false;
                                    break;
                                }
                            }
                        }
                        break;  // rozhoduje první objednávka stravníka
                    }
                }
                // The diner has orders, none of them local, and nothing was issued before: the
                // kind is not issued here, and no record is written.
                if (nejakyDruhUzDan) {

                    nastavProdlevuResetCtecky();  // odpočet
                    spustZvukSekvenci("druhsenevydava", stravnik, -1, null, -1);
                    posledniVydej = "druhsenevydava";
                    posledniStr = null;
                    vypisToast(textDruhSeNevydava);
                } else { // není objednáno v žádné výdejně

                    // Not ordered anywhere: an 'O' record with kind " " and count 0 is written and
                    // queued.
                    spustZvukSekvenci("neniobjednano", stravnik, -1, null, -1);
                    long timeCas = getCasSKorekci();
                    Date datum =  new Date(timeCas);
                    String cas = new SimpleDateFormat("yyyyMMddHHmmss").format(datum);
                    Vydej vydej = new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, " ", 0, "O", cas);
                    zapisVydej(vydej);
                    if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(vydej, ""));
                    else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                    zapisProtokol("Přiloženo médium č.:" + stravnik.getCisloMediaPosledni() + " - není objednáno", 'T');  // zápis do logu T

                    posledniStr = null;

                      // When isPoslatDoKanc is set, Vydej1Activity opens with kodSpusteni 1 and no
                      // orders instead of showing the toast. posledniVydej is not changed on this
                      // path.
                      if (stravnik.isPoslatDoKanc()) {  // požadavek, aby se výdej navrhnul do kanceláře;
                          dataVydejeUlozena = false;
                          Intent intent = new Intent(this, Vydej1Activity.class);
                          intent.putExtra("stravnik", stravnik);
                          intent.putExtra("kodSpusteni", 1);
                          intent.putParcelableArrayListExtra("objednavky", null);
                          startActivityForResult(intent, 1);
                      }
                      else {
                        posledniVydej = "neniobjednano";
                        vypisToast(textNeniObjednano);
                        vypisPoslVydeje();
                        nastavProdlevuResetCtecky();   // započnulo čekání na nový výdej po "není objednáno"
                    }
                }
            }
          } else {  // opakované přiložení média stejného stravníka - pokus o druhý výdej
            // Repeat: the screen is reopened with the earlier Stravnik object and its orders
            // (kodSpusteni 1, request code 1), not with the newly presented one.
            dataVydejeUlozena = false;
            if (posledniObjStr.size() == 1 && posledniObjStr.get(0).getPocet() == 1)
                spustZvukSekvenci("OpakovanyVydej", stravnik, posledniObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            else if (posledniObjStr.size() > 1 || (posledniObjStr.size() == 1 && posledniObjStr.get(0).getPocet() > 1))
                spustZvukSekvenci("OpakovanyVicenasobnyVydej", stravnik, posledniObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", posledniStr);
            intent.putExtra("kodSpusteni", 1);
            intent.putParcelableArrayListExtra("objednavky", posledniObjStr);
            startActivityForResult(intent, 1);
            setBrightness(80);
            jasTimeout();
            if (detProt)
                zapisProtokol("Pokus o druhý výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
          }
        }
        }
    }


    /**
     * Starts the system installer for Vydej/Update/vis_vydej.apk, but only if jeApkTetoAplikace
     * accepts it. A missing or rejected file writes an 'A' protocol entry. The content URI comes
     * from FileProvider with the authority "<package>.provider". getUriForFile throws
     * IllegalArgumentException when no provider with that authority covers the file.
     */
    public void aktualizujApk() {
    // Vytvoříme intent pro instalaci APK souboru
        Log.e("VydejMini", "Aktualizuju");
    // Vytvořte instanci File pro soubor .apk ve vaší aplikaci
        File apkFile = new File(cestaSD +"/Vydej/Update/vis_vydej.apk");
        if(apkFile.exists()) {
            Log.e("VydejMini", "Soubor existuje");
            if (!jeApkTetoAplikace(apkFile)) {
                zapisProtokol("Nelze spustit aktualizaci programu, soubor nepatri teto aplikaci nebo neni podepsan stejnym klicem", 'A');
                return;
            }
            Intent installIntent = new Intent(Intent.ACTION_VIEW);

            // Spusťte intent pro instalaci
            Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", apkFile);
            // The read grant lets the installer open the content URI. setFlags replaces any flags
            // set earlier on the intent.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Log.e("VydejMini", "Spouštím " + apkUri);
            startActivity(installIntent);
        } else zapisProtokol("Nelze spustit aktualizaci programu, soubor není dostupný", 'A');
    }

    // ověří, že APK patří této aplikaci a je podepsané stejným klíčem jako nainstalovaná verze
    private boolean jeApkTetoAplikace(File apkFile) {
        // Accepts the archive only if it can be parsed, names this package and has a signature
        // array equal, element by element and in order, to the installed one. An empty or missing
        // installed signature array and NameNotFoundException both give false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiv = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiv == null || archiv.signatures == null || !getPackageName().equals(archiv.packageName)) return false;
            PackageInfo nainstalovano = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return nainstalovano.signatures != null && nainstalovano.signatures.length > 0
                    && Arrays.equals(archiv.signatures, nainstalovano.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


         /**
          * Recreates kontrola.exp holding the single character "V" with no line end. Any old file
          * is deleted first, so the result never depends on earlier content. If the file can't be
          * created, an 'S' entry is written and the method returns.
          */
         static public void zapisVydanoKontrola() {
        File f = new File(cestaSD + "/Vydej/data/kontrola.exp");
        if(f.exists()) f.delete();
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor kontrola.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            // false truncates, although the file is always freshly created at this point.
            FileOutputStream fos = new FileOutputStream(f, false);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "windows-1250");
            bufferedWriter = new BufferedWriter(osw);
            bufferedWriter.write("V");
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
