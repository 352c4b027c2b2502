package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Stravnik;

/** The screens reached from the main screen: issue by name, portion overview, settings, chip. */
public class ObrazovkyTest extends Terminal {

    static final String STRAVNICI = stravnik(1, "Novák Jan", 1001, "1.A") + stravnik(2, "Černá Eva", 1002, "2.B")
            + stravnik(3, "Nosek Petr", 1003, "3.C") + druh("1", "Oběd 1", "O1", 1) + druh("2", "Oběd 2", "O2", 2) + CHOD;

    static void klik(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> jmena(Activity a) {
        ListView list = a.findViewById(R.id.listJmena);
        List<String> jmena = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            jmena.add(((Stravnik) list.getAdapter().getItem(i)).getJmeno());
        Collections.sort(jmena);
        return jmena;
    }

    static void pis(VydejNaJmenoActivity jm, String pismena) {
        for (char c : pismena.toCharArray())
            klik(jm, jm.getResources().getIdentifier("button" + c, "id", jm.getPackageName()));
    }

    static String vydej(long evCislo, long medium, String druh, int pocet, String kod) {
        return "[P]\nEvCislo=" + evCislo + "\nCisloMedia=" + medium + "\nDatum=" + DNES + "\nDruh=" + druh
                + "\nPocet=" + pocet + "\nKodVydeje=" + kod + "\nDatumCasVydeje=" + DNES + "090000\n";
    }

    /** The class of the last activity started for a result ("" for none or a system one). */
    String posledniSpustena() {
        ShadowActivity.IntentForResult i = shadowOf(main).peekNextStartedActivityForResult();
        return i == null || i.intent.getComponent() == null ? "" : i.intent.getComponent().getClassName();
    }

    /** Opens the settings from the main screen. The caller destroys them, which stops their refresh timer. */
    ActivityController<NastaveniActivity> otevriNastaveni() {
        klik(main, R.id.buttonNastaveni);
        ShadowActivity.IntentForResult i = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NastaveniActivity.class.getName(), i.intent.getComponent().getClassName());
        return Robolectric.buildActivity(NastaveniActivity.class, i.intent).setup();
    }

    static void povolVydejNaJmeno() {
        RuntimeEnvironment.getApplication().getSharedPreferences("zobrazitVydejNaJmeno", Context.MODE_PRIVATE)
                .edit().putBoolean("myStore", true).commit();
    }

    /** A horizontal fling over the view, as a finger draws it. */
    static void swipe(View v, float odX, float doX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, odX, y, 0));
        for (int i = 1; i <= 3; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, odX + (doX - odX) * i / 4, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, doX, y, 0));
    }

    @Test
    public void vydejNaJmenoVydaPrvnihoVybranehoStravnika() throws Exception {
        povolVydejNaJmeno();
        spust(STRAVNICI + objednavka(3, "1", 1, 1, ""), "");
        MainActivity.vydTimeoutMS = 0; // the issue screen is closed by its button, not by its timer
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNajmeno).getVisibility());

        klik(main, R.id.buttonNajmeno);
        VydejNaJmenoActivity jm = otevreno(VydejNaJmenoActivity.class);
        assertEquals(4, pozadavek);
        pis(jm, "NOS");
        assertEquals(Collections.singletonList("Nosek Petr"), jmena(jm));
        klik(jm, R.id.buttonOK);
        vrat(jm);

        Vydej1Activity v1 = otevreno(Vydej1Activity.class);
        assertEquals(1, pozadavek);
        klik(v1, R.id.buttonPokracuj);
        vrat(v1);
        assertTrue(cti("vydej.exp"), cti("vydej.exp").contains("EvCislo=3\r\nCisloMedia=1003\r\nDatum=" + DNES
                + "\r\nDruh=1\r\nPocet=1\r\nKodVydeje=V"));
    }

    @Test
    public void hledaniNaJmenoStornoAPrazdnySeznam() throws Exception {
        povolVydejNaJmeno();
        spust(STRAVNICI + objednavka(3, "1", 1, 1, ""), "");

        // Storno returns without an issue
        klik(main, R.id.buttonNajmeno);
        VydejNaJmenoActivity jm = otevreno(VydejNaJmenoActivity.class);
        klik(jm, R.id.buttonStorno);
        vrat(jm);
        assertNotEquals(Vydej1Activity.class.getName(), posledniSpustena());
        assertFalse(cti("vydej.exp").contains("KodVydeje"));

        klik(main, R.id.buttonNajmeno);
        VydejNaJmenoActivity jm2 = otevreno(VydejNaJmenoActivity.class);
        assertEquals(3, jmena(jm2).size());
        // the key is the upper-case name without accents
        pis(jm2, "C");
        assertEquals(Collections.singletonList("Černá Eva"), jmena(jm2));
        klik(jm2, R.id.buttonSmazat);
        pis(jm2, "NOX");
        assertEquals("NOX", text(jm2, R.id.editTextHledany));
        assertTrue(jmena(jm2).isEmpty());
        klik(jm2, R.id.buttonOK);
        assertFalse("OK na prázdném seznamu nic nevrací", jm2.isFinishing());
        klik(jm2, R.id.buttonBackspace);
        assertEquals("NO", text(jm2, R.id.editTextHledany));
        assertEquals(Arrays.asList("Nosek Petr", "Novák Jan"), jmena(jm2));
        // OK returns the first row's medium with result 0
        ListView list = jm2.findViewById(R.id.listJmena);
        long prvni = ((Stravnik) list.getAdapter().getItem(0)).getCisloMedia();
        klik(jm2, R.id.buttonOK);
        assertTrue(jm2.isFinishing());
        assertEquals(0, shadowOf(jm2).getResultCode());
        assertEquals(prvni, shadowOf(jm2).getResultIntent().getLongExtra("selectedStr", -1));
    }

    @Test
    public void prehledPorciPocitaZbyvajiciPorceAStrankuje() throws Exception {
        zapis("vydej.exp", vydej(2, 1002, "1", 2, "V") + vydej(1, 1001, "2", 1, "V"));
        spust(STRAVNICI + stravnik(4, "Dvořák Karel", 1004, "4.D") + druh("3", "Oběd 3", "O3", 3)
                + objednavka(1, "1", 1, 1, "") + objednavka(2, "1", 2, 1, "A") + objednavka(3, "1", 1, 3, "a")
                + objednavka(4, "1", 1, 2, "B") + objednavka(1, "2", 1, 4, "") + objednavka(2, "2", 1, 4, "")
                + objednavka(3, "3", 1, 2, ""), "VydejniMisto=A");

        klik(main, R.id.buttonPorce);
        PrehlPorciActivity p;
        synchronized (MainActivity.kolVydej) { // the recount waits until screen 0 is drawn
            p = otevreno(PrehlPorciActivity.class);
        }
        // the rows that the UI thread draws from change only when the recount hands its own over
        p.prepocetTabulky.get();
        assertTrue("the recount filled the screen's rows", p.kolRadekData.isEmpty());
        cekej(() -> p.prepocetTabulky.getStatus() == AsyncTask.Status.FINISHED);
        int[] sloupec1 = {R.id.druh1, R.id.druh1porce1, R.id.druh1porce2, R.id.druh1porce3, R.id.druh1porce4, R.id.druh1porceSoucet};
        int[] sloupec2 = {R.id.druh2, R.id.druh2porce1, R.id.druh2porce2, R.id.druh2porce3, R.id.druh2porce4, R.id.druh2porceSoucet};
        String[][] strana0 = {{"O1", "1", "0", "1", "0", "2"}, {"O2", "0", "0", "0", "1", "1"}};
        String[][] strana1 = {{"O3", "0", "1", "0", "0", "1"}, {"", "", "", "", "", ""}};
        String[][][] ocekavane = {strana0, strana0, strana1, strana1, strana0, strana0};
        View layout = p.findViewById(R.id.layoutPrehlJidel);
        for (int krok = 0; krok < ocekavane.length; krok++) {
            for (int i = 0; i < 6; i++) {
                assertEquals("krok " + krok, ocekavane[krok][0][i], text(p, sloupec1[i]));
                assertEquals("krok " + krok, ocekavane[krok][1][i], text(p, sloupec2[i]));
            }
            // right at the first screen stays, left twice moves once, then right twice back
            if (krok == 0 || krok >= 3) swipe(layout, 200, 500, 300);
            else swipe(layout, 500, 200, 300);
        }

        klik(p, R.id.buttonNevydano);
        Intent nevydano = shadowOf(p).getNextStartedActivity();
        assertEquals(NevydanoActivity.class.getName(), nevydano.getComponent().getClassName());
        NevydanoActivity n = Robolectric.buildActivity(NevydanoActivity.class, nevydano).setup().get();
        assertEquals(Arrays.asList("Dvořák Karel", "Nosek Petr"), jmena(n));

        klik(p, R.id.buttonZpet);
        vrat(p);
        assertNotEquals(Vydej1Activity.class.getName(), posledniSpustena());
    }

    @Test
    public void casovacZaZvukuNepreskociDalsiJidlo() throws Exception {
        spust(STRAVNICI + objednavka(1, "1", 1, 1, "") + objednavka(1, "2", 1, 2, ""), "");
        MainActivity.timeoutVicenasobnyVyd = 50;
        MainActivity.prehravaSeSekvence = true; // the sounds play; the timeout waits for them
        prilozCip(1001);
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        assertEquals("O1", text(v, R.id.textJidlo));
        Thread.sleep(200);
        MainActivity.timeoutVicenasobnyVyd = 60000;
        klik(v, R.id.buttonPokracuj);
        assertEquals("O2", text(v, R.id.textJidlo));
        MainActivity.prehravaSeSekvence = false;
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the timeout of the first meal skipped the second", v.isFinishing());
        klik(v, R.id.buttonPokracuj);
        vrat(v);
    }

    @Test
    public void nastaveniUkazujeUdajeAUkladaVolby() throws Exception {
        spust(STRAVNICI, "VydavaneDruhy=1");
        assertEquals(View.GONE, main.findViewById(R.id.buttonNajmeno).getVisibility());

        ActivityController<NastaveniActivity> c = otevriNastaveni();
        NastaveniActivity n = c.get();
        assertEquals("1.1.22 (08.03.2024)", text(n, R.id.textVerze));
        assertEquals("O1 - Oběd 1\n", text(n, R.id.textVydavaneDruhy));
        String ip = text(n, R.id.textIPAdresa);
        assertFalse(ip, ip.contains(":") || ip.contains("127.0.0.1"));
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(nic.getInetAddresses()))
                if (a instanceof Inet4Address && !a.isLoopbackAddress())
                    assertTrue(ip, ip.contains(" " + a.getHostAddress() + "\n"));
        assertFalse(((android.widget.CheckBox) n.findViewById(R.id.checkboxVydejNaJmeno)).isChecked());

        klik(n, R.id.checkboxVydejNaJmeno);
        klik(n, R.id.radio_ctecka_ftdi);
        assertTrue(MainActivity.jePovolenVydejNaJmeno);
        assertEquals(1, MainActivity.vybranaCtecka);
        klik(n, R.id.buttonNastaveniUSB);
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
        // a left screen's addresses are no longer refreshed
        ((TextView) n.findViewById(R.id.textIPAdresa)).setText("-");
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", text(n, R.id.textIPAdresa));

        // the next start shows the button and brings up the FTDI reader
        spust();
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNajmeno).getVisibility());
        cekej(() -> cti("protokol.exp").contains("Zapojena čtečka FTDI."));

        c = otevriNastaveni();
        n = c.get();
        assertTrue(((android.widget.RadioButton) n.findViewById(R.id.radio_ctecka_ftdi)).isChecked());
        klik(n, R.id.checkboxVydejNaJmeno);
        klik(n, R.id.radio_ctecka_techfass);
        assertEquals(2, MainActivity.vybranaCtecka);
        c.pause().stop().destroy();
        spust();
        assertEquals(View.GONE, main.findViewById(R.id.buttonNajmeno).getVisibility());
        cekej(() -> cti("protokol.exp").contains("Zapojena čtečka TechFass."));
    }

    @Test
    public void cipovaObrazovkaUkazeCipAZapomeneHo() throws Exception {
        spust(STRAVNICI, "");
        ActivityController<NastaveniActivity> c = otevriNastaveni();
        NastaveniActivity n = c.get();
        klik(n, R.id.buttonNastaveniCip);
        Intent cipIntent = shadowOf(n).getNextStartedActivity();
        assertEquals(CipActivity.class.getName(), cipIntent.getComponent().getClassName());

        ActivityController<CipActivity> cip = Robolectric.buildActivity(CipActivity.class, cipIntent).setup();
        assertEquals("", text(cip.get(), R.id.textCip));
        Tag tag = Tag.createMockTag(new byte[]{0, 0, 0x30, 0x39}, new int[0], new Bundle[0], 0L);
        cip.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("12345", text(cip.get(), R.id.textCip));
        assertEquals(12345L, MainActivity.nactenyCip);

        cip.pause();
        assertEquals(0L, MainActivity.nactenyCip);
        cip.resume();
        cekej(() -> text(cip.get(), R.id.textCip).isEmpty());
        cip.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void cipJeBehemPrehleduANastaveniZahozen() throws Exception {
        spust(STRAVNICI, "");
        klik(main, R.id.buttonPorce);
        PrehlPorciActivity p = otevreno(PrehlPorciActivity.class);
        prilozCip(999);
        cekej(() -> p.prepocetTabulky.getStatus() == AsyncTask.Status.FINISHED);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);

        ActivityController<NastaveniActivity> c = otevriNastaveni();
        prilozCip(997);
        c.pause();

        // once both are left, a scan goes through (an unknown medium is recorded as K)
        prilozCip(998);
        cekej(() -> cti("vydej.exp").contains("CisloMedia=998"));
        assertFalse(cti("vydej.exp").contains("CisloMedia=999"));
        assertFalse(cti("vydej.exp").contains("CisloMedia=997"));
        c.stop().destroy();
        // the rejection's toast hides the settings button; wait until its thread shows it again
        cekej(() -> MainActivity.newPrihlasAsynch == null);
        cekej(() -> main.buttonNastaveni.getVisibility() == View.VISIBLE);
    }
}
