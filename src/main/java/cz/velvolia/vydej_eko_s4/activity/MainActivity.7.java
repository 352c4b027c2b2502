/*
 * Keeps static in-memory lists of Stravnik, DruhyJidel, ObjednavkyStrav and Vydej records shared
 * by every instance, and reads them for two jobs. vypisPoslVydeje walks kolVydej from the newest
 * entry back and picks up to three displayable "V" records. It then shows either the first
 * record's kind abbreviation and portion image, or an error text chosen by the static
 * posledniVydej code. ctiStavObjednavek builds a CRLF-separated key=value text for one
 * EvidencniCislo from the same lists. Both hold the kolVydej monitor while reading, and all view
 * updates are posted to the UI thread. The remaining methods manage window flags and timers
 * through two Handlers.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Schema;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {

    /**
     * Only index 0 of textJidlo and imagePorce is written in this class, so both arrays need at
     * least one element before the UI task of vypisPoslVydeje runs.
     */
    public TextView[] textJidlo;
    public TextView textChyba;
    ImageView[] imagePorce;

    /**
     * getImagePorce dereferences this static field without a null check, so it must be assigned
     * before any portion image is requested.
     */
    public static Schema schemaAktualni;

    String textJineVydejniMisto, textDruhSeNevydava, textChybaCipu, textChybnaSerie, textNeznameMedium, textPokusODruhyVydej;

    /**
     * A static default, so the "neniobjednano" code has a message even if the other texts were
     * never assigned.
     */
    static String textNeniObjednano = "Není objednáno";

    /**
     * Both switches are read each time the UI task runs, not when the task is built.
     */
    static boolean zobrazitNazevDruhu = true;
    static boolean zobrazitPorci = true;

    /**
     * An alias for this, so the anonymous Runnables below can reach the activity.
     */
    MainActivity ctx = this;

    /**
     * These lists are static and shared across instances. Every read below happens inside
     * synchronized(kolVydej), which only protects them if writers lock the same kolVydej object.
     */
    public static ArrayList<Stravnik> kolStravnik = new ArrayList<Stravnik>();
    public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<DruhyJidel>();
    public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<ObjednavkyStrav>();

    public static ArrayList<Vydej> kolVydej = new ArrayList<Vydej>();

    /**
     * Outcome code of the latest issue. An empty string or "Vydej" means no error; other values
     * are matched against fixed lowercase codes in the UI task.
     */
    public static String posledniVydej = "";

    /**
     * Once the UI task sets this to true it keeps choosing the error branch; no code in this class
     * sets it back to false.
     */
    public static boolean chybnyVydej = false;

    /**
     * Neither handler has an initializer, so each must be assigned before zapniObrazovku or the
     * reader-timer methods are called.
     */
    Handler screenSaverHandler;
    Handler cteckaTimeoutHandler;

    /**
     * Slots 0 to 2 hold the newest chosen records first. The arrays have no initializer and must
     * hold at least three elements before vypisPoslVydeje runs.
     */
    Stravnik[] poslStravnici;
    public boolean[] poslStravnikVicenas;

    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or null when InetAddress rejects the byte
     * array built below.
     */
    public String getIP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();

        String ipString = null;

        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // toByteArray gives the minimal two's-complement form, so 0xC0A8010A yields the four bytes
        // C0 A8 01 0A.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        try {
            ipString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            // getByAddress throws only for an array that is not 4 or 16 bytes long; the error is
            // logged and null is returned.
            Log.e("WIFIIP", "Unable to get host address.");
        }

        return ipString;
    }

    /**
     * Fills poslStravnici and poslStravnikVicenas for up to three of the most recent "V" records,
     * looks up each one's kind and portion size, then posts a task that redraws slot 0 or the
     * error text.
     */
    private void vypisPoslVydeje() {
        Log.e("Eko", "vypisuji poslední vydeje");

        // The lock spans the whole scan, so the four shared lists cannot change between the
        // backward pass and the lookups.
        synchronized (kolVydej) {
            // dozemniStraNaVys collects the chosen "V" records, newest first. druhyJidelNaVys and
            // evCisloNaVys are parallel lists of (kind, EvCislo) pairs whose last record in
            // kolVydej is "N" or "B".
            ArrayList<Vydej> dozemniStraNaVys = new ArrayList<Vydej>();
            ArrayList<String> druhyJidelNaVys = new ArrayList<String>();
            ArrayList<Long> evCisloNaVys = new ArrayList<Long>();

            // Cleared first so slots from a previous call cannot survive when fewer than three
            // records are found now.
            poslStravnici[0] = null;
            poslStravnici[1] = null;
            poslStravnici[2] = null;

            poslStravnikVicenas[0] = false;
            poslStravnikVicenas[1] = false;
            poslStravnikVicenas[2] = false;

            // Counts the chosen records; the scan stops once it reaches 3.
            int zorganizovano = 0;

            // Walking from the end means later "N"/"B" records are put into the pair lists before
            // any older "V" record of the same diner and kind is reached.
            for (int i = (kolVydej.size()-1); i >= 0; i--) {
                if (kolVydej.get(i).getKoDVydeje().equals("V")
                        && kolVydej.get(i).isZobrazovat()) {

                    if (dozemniStraNaVys.size() > 0) {
                        // A "V" record for a different diner than the last chosen one may take a
                        // new slot.
                        if (dozemniStraNaVys.get(dozemniStraNaVys.size()-1).getEvCislo() != kolVydej.get(i).getEvCislo()) {
                            // The record is added only if the loop reaches the last pair without a
                            // match. A matching "N"/"B" pair means a later record overrides this
                            // issue, so the record is skipped.
                            for (int k = 0; k < druhyJidelNaVys.size(); k++) {
                                if (evCisloNaVys.get(k) == kolVydej.get(i).getEvCislo()
                                        && druhyJidelNaVys.get(k).equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                                    break;
                                }

                                if (k == (druhyJidelNaVys.size()-1)) {
                                    zorganizovano++;
                                    dozemniStraNaVys.add(kolVydej.get(i));
                                }
                            }

                            // With no pairs collected, the loop above never runs, so the record is
                            // added here.
                            if (druhyJidelNaVys.size() == 0) {
                                zorganizovano++;
                                dozemniStraNaVys.add(kolVydej.get(i));
                            }
                            if (zorganizovano == 3) {
                                // When the third slot is filled, the earlier neighbour (i-1) is
                                // checked: if it is a displayable "V" for the same diner, slot 3
                                // is flagged as multiple before the scan stops.
                                if (i > 0 && zorganizovano > 0 && kolVydej.get(i).getEvCislo() == kolVydej.get(i-1).getEvCislo()
                                        && kolVydej.get(i-1).getKoDVydeje().equalsIgnoreCase("V")
                                        && kolVydej.get(i-1).isZobrazovat()) {
                                    poslStravnikVicenas[zorganizovano - 1] = true;
                                }
                                break;
                            }
                        }
                        else { //jen pokud je více vydejů na stravníka
                            // The same diner as the newest chosen record takes no new slot; it
                            // only marks that slot as having more than one issue.
                            if (zorganizovano > 0 && kolVydej.get(i).getEvCislo() == dozemniStraNaVys.get(dozemniStraNaVys.size()-1).getEvCislo()
                                    && kolVydej.get(i).isZobrazovat()) {
                                poslStravnikVicenas[zorganizovano - 1] = true;
                            }
                        }
                    }
                    else {
                        // The first candidate passes the same override test against the pair lists
                        // as later candidates do.
                        for (int k = 0; k < druhyJidelNaVys.size(); k++) {
                            if (evCisloNaVys.get(k) == kolVydej.get(i).getEvCislo() && druhyJidelNaVys.get(k).equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                                break;
                            }

                            if (k == (druhyJidelNaVys.size()-1)) {
                                zorganizovano++;
                                dozemniStraNaVys.add(kolVydej.get(i));
                            }
                        }

                        if (druhyJidelNaVys.size() == 0) {
                            zorganizovano++;
                            dozemniStraNaVys.add(kolVydej.get(i));
                        }
                    }
                }
                else if (kolVydej.get(i).getKoDVydeje().equals("N") || kolVydej.get(i).getKoDVydeje().equals("B")) {
                    int j;
                    // Looks forward for any later record with the same EvCislo and kind. The pair
                    // is stored only when none exists. For example, "N" at index 2 followed by "V"
                    // for that pair at index 4 is not stored.
                    for (j = (i + 1); j < kolVydej.size(); j++) {
                        if (kolVydej.get(j).getEvCislo() == kolVydej.get(i).getEvCislo() && kolVydej.get(j).getDruh().equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                            break;
                        }

                        if (j == (kolVydej.size()-1)) {
                            druhyJidelNaVys.add(kolVydej.get(i).getDruh());
                            evCisloNaVys.add(kolVydej.get(i).getEvCislo());
                        }
                    }

                    //ktery je posledni
                    if ((i + 1) >= kolVydej.size()) {
                        // For the last index the forward loop never runs, so its pair is always
                        // stored.
                        druhyJidelNaVys.add(kolVydej.get(i).getDruh());
                        evCisloNaVys.add(kolVydej.get(i).getEvCislo());
                    }
                }
            }

            // Maps each chosen EvCislo to its Stravnik and stops early once all three are found;
            // an EvCislo with no Stravnik leaves its slot null.
            for (int i = 0; i < kolStravnik.size(); i++) {
                if (dozemniStraNaVys.size() > 0) {
                    if (dozemniStraNaVys.get(0).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[0] = kolStravnik.get(i);
                    }
                }
                if (dozemniStraNaVys.size() > 1) {
                    if (dozemniStraNaVys.get(1).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[1] = kolStravnik.get(i);
                    }
                }
                if (dozemniStraNaVys.size() > 2) {
                    if (dozemniStraNaVys.get(2).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[2] = kolStravnik.get(i);
                    }
                }
                if (poslStravnici[0] != null && poslStravnici[1] != null && poslStravnici[2] != null) {
                    break;
                }
            }

            final Stravnik stravnik1 = poslStravnici[0];
            final Stravnik stravnik2 = poslStravnici[1];
            final Stravnik stravnik3 = poslStravnici[2];

            // Padded with nulls, so fewer than three chosen records give empty trailing slots.
            Vydej[] draftPoslVydej = new Vydej[3];

            //1.
            if (dozemniStraNaVys.size() > 0) {
                draftPoslVydej[0] = dozemniStraNaVys.get(0);
            } else {
                draftPoslVydej[0] = null;
            }

            //2.
            if (dozemniStraNaVys.size() > 1) {
                draftPoslVydej[1] = dozemniStraNaVys.get(1);
            } else {
                draftPoslVydej[1] = null;
            }

            //3.
            if (dozemniStraNaVys.size() > 2) {
                draftPoslVydej[2] = dozemniStraNaVys.get(2);
            } else {
                draftPoslVydej[2] = null;
            }

            String[] draftPoslDruh = new String[3];
            String[] draftZkratkaPoslDruh = new String[3];

            for (int i = 0; i < 3; i++) {
                if (draftPoslVydej[i] != null) {
                    // Uses the first kind that matches case-insensitively. An unknown kind leaves
                    // both its description and its abbreviation null.
                    for (int j = 0; j < kolDruhyJid.size(); j++) {
                        if (kolDruhyJid.get(j).getDruh().equalsIgnoreCase(draftPoslVydej[i].getDruh())) {
                            draftPoslDruh[i] = kolDruhyJid.get(j).getPopisDruhu();
                            draftZkratkaPoslDruh[i] = kolDruhyJid.get(j).getZkratkaDruhu();
                            break;
                        }
                    }
                }
            }

            final String stravnid1 = draftPoslDruh[0];
            final String stravnid2 = draftPoslDruh[1];
            final String stravnid3 = draftPoslDruh[2];

            final String[] draftZkratkPoslDruh = new String[3];
            draftZkratkPoslDruh[0] = draftZkratkaPoslDruh[0];
            draftZkratkPoslDruh[1] = draftZkratkaPoslDruh[1];
            draftZkratkPoslDruh[2] = draftZkratkaPoslDruh[2];

            final ArrayList<Integer> vyber = new ArrayList<Integer>();

            // A portion size is taken only from a record that has a matching order. vyber can
            // therefore be shorter than three, and it is empty when no chosen record has an order.
            for (int i = 0; i < 3; i++) {
                if (draftPoslVydej[i] != null) {
                    for (int j = 0; j < kolObjStravnikuBezFiltru.size(); j++) {
                        if (draftPoslVydej[i].getEvCislo() == kolObjStravnikuBezFiltru.get(j).getEvCislo() && draftPoslVydej[i].getDruh().equalsIgnoreCase(kolObjStravnikuBezFiltru.get(j).getDruh())) {
                            vyber.add(kolObjStravnikuBezFiltru.get(j).getVelikostPorce());
                            break;
                        }
                    }
                }
            }

            // The task reads posledniVydej and chybnyVydej when it runs on the UI thread, not when
            // it is built here.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Log.i("Eko", "Poslední výdej: " + posledniVydej);
                    // Parsed as (non-empty and not "Vydej") or chybnyVydej, so a sticky
                    // chybnyVydej forces the error view even after a successful issue.
                    if (!posledniVydej.isEmpty() && !posledniVydej.equals("Vydej") || chybnyVydej) {
                        Log.e("Eko", "zapinam chybny vydej");
                        chybnyVydej = true;
                        // A code matching none of these branches leaves textChyba as it was, while
                        // slot 0 below is still cleared.
                        if (posledniVydej.equals("neznamemedium")) {
                            textChyba.setText(textNeznameMedium);
                        }
                        if (posledniVydej.equals("pokusodruhyvydej")) {
                            textChyba.setText(textPokusODruhyVydej);
                        }
                        if (posledniVydej.equals("neniobjednano")) {
                            textChyba.setText(textNeniObjednano);
                        }
                        if (posledniVydej.equals("chybnaserie")) {
                            textChyba.setText(textChybnaSerie);
                        }
                        if (posledniVydej.equals("druhsenevydava")) {
                            textChyba.setText(textDruhSeNevydava);
                        }
                        if (posledniVydej.equals("chybnevydejnimisto")) {
                            textChyba.setText(textJineVydejniMisto);
                        }
                        if (posledniVydej.equals("chybacipu")) {
                            textChyba.setText(textChybaCipu);
                        }

                        // In the error state, slot 0's kind text and portion image are hidden.
                        textJidlo[0].setText("");
                        imagePorce[0].setImageDrawable(null);
                        imagePorce[0].setVisibility(View.INVISIBLE);
                    } else {
                        textChyba.setText("");

                        // draftZkratkPoslDruh always has length 3, so whether anything is shown
                        // depends only on vyber.
                        if (draftZkratkPoslDruh.length > 0 && vyber.size() > 0) {
                            //neco tady zobrazim
                            if (zobrazitNazevDruhu) {
                                textJidlo[0].setText(draftZkratkPoslDruh[0]);
                            } else {
                                textJidlo[0].setText("");
                            }
                            if (zobrazitPorci) {
                                // Portion size 3 shows getImgPorce3. An out-of-range size is
                                // clamped by getImagePorce.
                                imagePorce[0].setImageDrawable(getImagePorce(vyber.get(0)));
                                imagePorce[0].setVisibility(View.VISIBLE);
                            }
                            else {
                                imagePorce[0].setImageDrawable(null);
                                imagePorce[0].setVisibility(View.INVISIBLE);
                            }

                        } else {
                            //jeste se nic nedialo
                            textJidlo[0].setText("");
                            imagePorce[0].setImageDrawable(null);
                            imagePorce[0].setVisibility(View.INVISIBLE);
                        }

                    }
                }
            };

            // If called on the UI thread, runOnUiThread runs the task at once, still inside the
            // lock. Otherwise the task is queued and runs after the lock is released.
            runOnUiThread(task);
        }
    }

    /**
     * Clamps the size to the range 1 to 5 before choosing an image, so 7 gives image 5, and 0 or
     * -2 give image 1.
     */
    public Drawable getImagePorce(int velikostPorce) {
        if (velikostPorce > 5) {
            return schemaAktualni.getImgPorce5();
        } else if (velikostPorce < 1) {
            return schemaAktualni.getImgPorce1();
        }
        else {
            switch (velikostPorce) {
                case 1:
                    return schemaAktualni.getImgPorce1();
                case 2:
                    return schemaAktualni.getImgPorce2();
                case 3:
                    return schemaAktualni.getImgPorce3();
                case 4:
                    return schemaAktualni.getImgPorce4();
                case 5:
                    return schemaAktualni.getImgPorce5();
                default:
                    return schemaAktualni.getImgPorce1();
            }
        }
    }

    @Deprecated
    private void zapniObrazovku() {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        // Cancelling any pending clear first means repeated calls restart the one-second window
        // instead of clearing the flags early.
        screenSaverHandler.removeCallbacksAndMessages(null);
        // The delayed task only posts the clear to the UI thread; it does not touch the window
        // from the handler's thread.
        screenSaverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        }, 1000);

        setBrightness(80);

        jasTimeout();
    }

    @Deprecated
    public void nastavProdlevuResetCtecky() {
        cteckaTimeoutHandler.removeCallbacksAndMessages(null);
        cteckaTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2500);
    }

    @Deprecated
    public void vypniProdlevuResetCtecky() {
        // Drops every pending callback and message on cteckaTimeoutHandler.
        cteckaTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns a CRLF-separated key=value text describing one diner's orders and the latest Vydej
     * status for each ordered kind. Returns null when the argument is not a number.
     */
    public String ctiStavObjednavek(String evCislo) {

        // Holds the same monitor as vypisPoslVydeje, so a reply cannot mix list states from before
        // and after a change.
        synchronized (MainActivity.kolVydej) {
            long lEvCS = -1;
            try {
                // A null, empty or non-numeric argument throws here and makes the method return
                // null.
                lEvCS = Long.parseLong(evCislo);
            }
            catch (Exception e) {
                return null;
            }
            Stravnik stravnikObjednavka = null;

            for (int i = 0; i < kolStravnik.size(); i++) {
                if (kolStravnik.get(i).getEvCislo() == lEvCS) {
                    stravnikObjednavka = kolStravnik.get(i);
                    break;
                }
            }

            if (stravnikObjednavka == null) {
                // For an unknown number 42 the reply is "EvidencniCislo=42" and "Neexistuje" on
                // two CRLF lines, with no order blocks.
                return "EvidencniCislo=" + evCislo + "\r\nNeexistuje";
            }
            else {
                final Stravnik stravnik = stravnikObjednavka;

                // The header always comes first; DoKancelare is "1" or "0".
                String odpoved = "EvidencniCislo=" + stravnik.getEvCislo() + "\r\n"
                        + "CisloMedia=" + stravnik.getCisloMediaPosledni() + "\r\n"
                        + "DoKancelare=" + (stravnik.isPoslatDoKanc() ? "1" : "0") + "\r\n"
                ;

                ArrayList<ObjednavkyStrav> objPro = new ArrayList<ObjednavkyStrav>();
                for (int i = 0; i < kolObjStravnikuBezFiltru.size(); i++) {
                    if (kolObjStravnikuBezFiltru.get(i).getEvCislo() == lEvCS) {
                        objPro.add(kolObjStravnikuBezFiltru.get(i));
                    }
                }

                ArrayList<Vydej> vydejPro = new ArrayList<Vydej>();
                for (int i = 0; i < kolVydej.size(); i++) {
                    if (kolVydej.get(i).getEvCislo() == lEvCS) {
                        vydejPro.add(kolVydej.get(i));
                    }
                }

                // Sorts by Vydej's natural order; the element that ends up last is treated below
                // as the latest one.
                Collections.sort(vydejPro);

                // This local list shadows the static posledniVydej field inside this method.
                ArrayList<Vydej> posledniVydej = new ArrayList<Vydej>();

                if (vydejPro.size() > 0) {
                    posledniVydej.add(vydejPro.get(vydejPro.size() - 1));
                }

                // Keeps one record per kind, the one sorted latest. For example, sorted [A:V, B:N,
                // A:N] yields [A:N, B:N], because the older A:V is skipped once A is present.
                if (vydejPro.size() > 1) {
                    for (int k = vydejPro.size() - 2; k >= 0; k--) {
                        for (int l = 0; l < posledniVydej.size(); l++) {
                            if (vydejPro.get(k).getDruh().equalsIgnoreCase(posledniVydej.get(l).getDruh())) {
                                break;
                            } else if (l == posledniVydej.size() - 1) {
                                posledniVydej.add(vydejPro.get(k));
                                break;
                            }
                        }
                    }
                }

                ArrayList<String> posledniStavVydeje = new ArrayList<String>();
                ArrayList<String> posledniVydejCas = new ArrayList<String>();

                // Every order adds exactly one status and one time, either from the record of its
                // kind or "N" with a blank time.
                for (int l1 = 0; l1 < objPro.size(); l1++) {
                    if (posledniVydej.size() > 0) {
                        for (int k = 0; k < posledniVydej.size(); k++) {
                            if (objPro.get(l1).getDruh().equalsIgnoreCase(posledniVydej.get(k).getDruh())) {
                                posledniStavVydeje.add(posledniVydej.get(k).getKoDVydeje());
                                try {
                                    // The time is written as yyyyMMddHHmmss. Any formatting
                                    // exception, such as for a missing date, becomes a single
                                    // space.
                                    SimpleDateFormat output = new SimpleDateFormat("yyyyMMddHHmmss");
                                    posledniVydejCas.add(output.format(posledniVydej.get(k).getDatumCasVydeje()));
                                } catch(Exception e) {
                                    posledniVydejCas.add(" ");
                                }
                                break;
                            } else if (k == posledniVydej.size() - 1) {
                                // Reached only after every kept record was compared without a kind
                                // match.
                                posledniStavVydeje.add("N");
                                posledniVydejCas.add(" ");
                                break;
                            }
                        }
                    } else {
                        posledniStavVydeje.add("N");
                        posledniVydejCas.add(" ");
                    }
                }

                // Because every order adds exactly one status, the sizes always match, and the
                // guard comes down to objPro being non-empty.
                if (objPro.size() != 0 && posledniStavVydeje.size() == objPro.size()) {
                    for (int i = 0; i < objPro.size(); i++) {
                        odpoved += "Druh=" + objPro.get(i).getDruh()
                                + "\r\nStavObj=" + posledniStavVydeje.get(i)
                                + "\r\nVelikostPorce=" + objPro.get(i).getVelikostPorce()
                                + "\r\nPocet=" + objPro.get(i).getPocet()
                                + "\r\nDatumCasVydeje=" + posledniVydejCas.get(i)
                                + "\r\n"
                        ;
                    }
                }
                else if (objPro.size() == 0) {
                    // A diner with no orders gets a single block with StavObj=B and all other
                    // fields empty.
                    odpoved += "Druh=\r\nStavObj=B\r\nVelikostPorce=\r\nPocet=\r\nDatumCasVydeje=\r\n";
                }

                return odpoved;
            }
        }
    }

}
