package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Vydej;

/** Job 2: a chip presented at the terminal, each outcome of spustVydej and the rules behind it. */
public class VydejDleCipuTest extends Terminal {

    static final String NAST = "ZobrazitNazevDruhu=ano\nZobrazitPorci=ano\nZobrazitPocty=2\nDetailniProtokol=ano\n"
            + "VydTimeoutMS=0\nTimeoutVicenasobnyVyd=0\n";

    /** Lets the toast's timer thread end here, so its post does not land in the next test. */
    @After
    public void dobehniToast() {
        if (main != null) cekej(() -> main.findViewById(R.id.buttonNastaveni).getVisibility() == View.VISIBLE);
    }

    /** A [P] block of vydej.exp as written by zapisVydej. */
    static String zaznam(long ev, long medium, String datum, String druh, int pocet, String kod) {
        return "[P]\nEvCislo=" + ev + "\nCisloMedia=" + medium + "\nDatum=" + datum + "\nDruh=" + druh
                + "\nPocet=" + pocet + "\nKodVydeje=" + kod + "\nDatumCasVydeje=" + datum + "120000\n";
    }

    /** vydej.exp as "EvCislo/CisloMedia/Druh/Pocet/Kod" per record; every record is dated today. */
    List<String> zaznamy() throws Exception {
        List<String> l = new ArrayList<>();
        for (String blok : cti("vydej.exp").split("\\[P\\]\r\n")) {
            if (blok.isEmpty()) continue;
            String[] r = blok.split("\r\n");
            assertEquals("Datum=" + DNES, r[2]);
            assertTrue(r[6].startsWith("DatumCasVydeje=" + DNES));
            l.add(r[0].substring(8) + "/" + r[1].substring(11) + "/" + r[3].substring(5) + "/" + r[4].substring(6)
                    + "/" + r[5].substring(10));
        }
        return l;
    }

    /** The DatumCasVydeje of every record. */
    List<String> casy() throws Exception {
        List<String> l = new ArrayList<>();
        for (String r : cti("vydej.exp").split("\r\n"))
            if (r.startsWith("DatumCasVydeje=")) l.add(r.substring(15));
        return l;
    }

    /** Presents a chip and waits until PrihlasDleCipuAsynch is done. */
    void sken(long cip) {
        prilozCip(cip);
        cekej(() -> MainActivity.newPrihlasAsynch == null);
    }

    /** File names of the last sound sequence. */
    List<String> zvuk() {
        List<String> l = new ArrayList<>();
        for (String c : main.cesta) l.add(new File(c).getName());
        return l;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void protokol(String radek) {
        cekej(() -> cti("protokol.exp").contains(radek));
    }

    /** Clicks "Pokračuj" until the screen ends, then hands its result back. */
    void potvrd(Vydej1Activity v) {
        while (!v.isFinishing()) v.findViewById(R.id.buttonPokracuj).performClick();
        vrat(v);
    }

    @Test
    public void jednaObjednavkaSeVydaAZapise() throws Exception {
        spust(ZAKLADNI_DATA, NAST);
        sken(1001);
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        assertEquals(1, pozadavek);
        assertEquals(0, zadost.getIntExtra("kodSpusteni", -1));
        assertFalse("a device refuses an intent with file descriptors", zadost.hasFileDescriptors());
        assertEquals("O1", v.textJidlo.getText().toString());
        assertEquals("1x", v.textPocet.getText().toString());
        assertEquals(View.INVISIBLE, v.textPocet.getVisibility());
        assertEquals(R.drawable.porce2, shadowOf(v.obrazekPorce.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(MainActivity.pPorce2), zvuk());
        protokol("Jednoduchý výdej evCislo=1 cisloMedia=1001");

        new File(data, "kontrola.exp").delete();
        v.findViewById(R.id.buttonPokracuj).performClick();
        vrat(v);

        assertEquals(Arrays.asList("1/1001/1/1/V"), zaznamy());
        assertEquals("V", cti("kontrola.exp"));
        assertEquals(1, MainActivity.kolObjStravniku.size());
        assertEquals(2, MainActivity.kolObjStravniku.get(0).getEvCislo());
        assertEquals(1, MainActivity.kolVydejeKrozeslani.size());
        assertEquals("O1", text(R.id.textJidlo1));
        ImageView porce = main.findViewById(R.id.imagePorce1);
        assertEquals(View.VISIBLE, porce.getVisibility());
        assertEquals(R.drawable.porce2, shadowOf(porce.getDrawable()).getCreatedFromResId());
        assertEquals("", text(R.id.textChyba));
    }

    @Test
    public void viceObjednavekNeboPocetNadJednaJdouNaPozadavek3() throws Exception {
        spust(ZAKLADNI_DATA + objednavka(1, "2", 1, 4, "") + "[S]\nP17=3\nP18=Malý Petr\nP19=3000\nP19K3D=1003\n\n"
                + objednavka(3, "1", 2, 1, ""), NAST);
        sken(1001);
        Vydej1Activity c = otevreno(Vydej1Activity.class);
        assertEquals(3, pozadavek);
        assertFalse(zadost.hasFileDescriptors());
        assertEquals(Arrays.asList(MainActivity.pVicenasobnyVydej), zvuk());
        assertEquals("O1", c.textJidlo.getText().toString());
        c.findViewById(R.id.buttonPokracuj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O2", c.textJidlo.getText().toString());
        assertEquals(R.drawable.porce4, shadowOf(c.obrazekPorce.getDrawable()).getCreatedFromResId());
        assertFalse(c.isFinishing());
        potvrd(c);
        protokol("Vícenásobný výdej evCislo=1 cisloMedia=1001");
        assertEquals(Arrays.asList("1/1001/1/1/V", "1/1001/2/1/V"), zaznamy());
        assertEquals(casy().get(0), casy().get(1));
        assertEquals("O2", text(R.id.textJidlo1));

        sken(1003);
        c = otevreno(Vydej1Activity.class);
        assertEquals(3, pozadavek);
        assertEquals("2x", c.textPocet.getText().toString());
        assertEquals(View.VISIBLE, c.textPocet.getVisibility());
        potvrd(c);
        assertEquals("3/1003/1/2/V", zaznamy().get(2));
        assertEquals(1, MainActivity.kolObjStravniku.size());
    }

    @Test
    public void tentyzStravnikHnedZnovuVidiVydejBezZapisu() throws Exception {
        spust(ZAKLADNI_DATA, NAST);
        sken(1001);
        potvrd(otevreno(Vydej1Activity.class));
        sken(1001);
        Vydej1Activity c = otevreno(Vydej1Activity.class);
        assertEquals(1, pozadavek);
        assertEquals(1, zadost.getIntExtra("kodSpusteni", -1));
        assertEquals("O1", c.textJidlo.getText().toString());
        assertEquals(Arrays.asList(MainActivity.pOpakovanyVydej), zvuk());
        protokol("Pokus o druhý výdej evCislo=1 cisloMedia=1001");
        potvrd(c);
        assertEquals(1, shadowOf(c).getResultCode());
        assertEquals(Arrays.asList("1/1001/1/1/V"), zaznamy());
        assertEquals(1, MainActivity.kolVydejeKrozeslani.size());
    }

    @Test
    public void drivePodelenyStravnikDostanePokusODruhyVydej() throws Exception {
        zapis("vydej.exp", zaznam(1, 1001, DNES, "1", 1, "V"));
        spust(ZAKLADNI_DATA, NAST);
        sken(1001);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Pokus o druhý výdej", main.textToast.getText().toString());
        assertEquals("Pokus o druhý výdej", text(R.id.textChyba));
        assertEquals("", text(R.id.textJidlo1));
        assertEquals(Arrays.asList(MainActivity.pPokusODruhyVydej), zvuk());
        assertEquals(Arrays.asList("1/1001/1/1/V", "1/1001/1/1/P"), zaznamy());
        assertEquals(1, MainActivity.kolVydejeKrozeslani.size());

        // served in this run, then another diner in between
        sken(1002);
        potvrd(otevreno(Vydej1Activity.class));
        assertEquals("O2", text(R.id.textJidlo1));
        assertEquals("", text(R.id.textChyba));
        sken(1001);
        assertEquals("1/1001/1/1/P", zaznamy().get(3));
        sken(1002);
        assertEquals("2/1002/2/1/P", zaznamy().get(4));
    }

    @Test
    public void neobjednanyDostaneOAneboJdeDoKancelare() throws Exception {
        spust(ZAKLADNI_DATA + stravnik(3, "Malý Petr", 1003, "3.C") + stravnik(4, "Velká Ida", 1004, "4.D"), NAST);
        sken(1003);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Není objednáno", main.textToast.getText().toString());
        assertEquals("Není objednáno", text(R.id.textChyba));
        assertEquals(Arrays.asList(MainActivity.pNeniObjednano), zvuk());
        assertEquals(Arrays.asList("3/1003/ /0/O"), zaznamy());
        protokol("Přiloženo médium č.:1003 - není objednáno");

        assertTrue(main.zmenPoslatDoKancelare("4", "1"));
        sken(1004);
        Vydej1Activity c = otevreno(Vydej1Activity.class);
        assertEquals(1, pozadavek);
        assertEquals(1, zadost.getIntExtra("kodSpusteni", -1));
        assertEquals("Není objednáno", c.textJidlo.getText().toString());
        potvrd(c);
        assertEquals(1, shadowOf(c).getResultCode());
        assertEquals(Arrays.asList("3/1003/ /0/O", "4/1004/ /0/O"), zaznamy());
    }

    @Test
    public void druhKteryTuSeNevydavaNeniVydan() throws Exception {
        spust(ZAKLADNI_DATA, NAST + "VydavaneDruhy=2\n");
        sken(1001);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Druh se nevydává", main.textToast.getText().toString());
        assertEquals("Druh se nevydává", text(R.id.textChyba));
        assertEquals(Arrays.asList(MainActivity.pDruhSeNevydava), zvuk());
        assertEquals("", cti("vydej.exp"));
    }

    @Test
    public void objednavkaProJineVydejniMistoDostaneZ() throws Exception {
        spust(stravnik(1, "Novák Jan", 1001, "1.A") + druh("1", "Oběd 1", "O1", 1) + CHOD
                + objednavka(1, "1", 1, 2, "B") + "[V]\nVydMisto=A\nPopisVydMista=Jídelna A\n\n"
                + "[V]\nVydMisto=B\nPopisVydMista=Jídelna B\n\n", NAST + "VydejniMisto=A\n");
        sken(1001);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Jiné výdejní místo - Jídelna B", main.textToast.getText().toString());
        assertEquals("Jiné výdejní místo", text(R.id.textChyba));
        assertEquals(Arrays.asList(MainActivity.pJineVydejniMisto), zvuk());
        assertEquals(Arrays.asList("1/1001/ /0/Z"), zaznamy());
        protokol("Přiloženo médium č.:1001 - jiné výd. místo");
    }

    @Test
    public void neznamyCipDostaneK() throws Exception {
        spust(ZAKLADNI_DATA, NAST);
        // an id longer than four bytes: bytes 4..1 reversed, 04 11 22 33 44 55 66 → 0x44332211
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66},
                new int[0], new android.os.Bundle[0], 0L);
        controller.newIntent(new android.content.Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag));
        cekej(() -> MainActivity.newPrihlasAsynch == null);
        assertEquals(Arrays.asList("0/" + 0x44332211L + "/ /0/K"), zaznamy());
        new File(data, "vydej.exp").delete();
        sken(0x7F0000FFL);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Neznámé médium", main.textToast.getText().toString());
        assertEquals("Neznámé médium", text(R.id.textChyba));
        assertEquals(Arrays.asList(MainActivity.pNeznameMedium), zvuk());
        assertEquals(Arrays.asList("0/" + 0x7F0000FFL + "/ /0/K"), zaznamy());
        protokol("Přečteno neznámé médium: " + 0x7F0000FFL + " série: 0");
    }

    @Test
    public void zvukKteryNejdeOtevritSePreskoci() throws Exception {
        // the player can open no sound: the unknown chip's sound (on the chip's thread) is skipped
        ShadowMediaPlayer.setMediaInfoProvider(zdroj -> null);
        spust(ZAKLADNI_DATA, NAST.replace("ZobrazitPocty=2", "ZobrazitPocty=0"));
        sken(4242);
        sken(4243);
        assertEquals(Arrays.asList("0/4242/ /0/K", "0/4243/ /0/K"), zaznamy());
        assertFalse(MainActivity.prehravaSeSekvence);

        // the player opens only the first sound: the second sound (portion, then count) is skipped
        AtomicInteger otevreno = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(zdroj ->
                otevreno.getAndIncrement() == 0 ? new ShadowMediaPlayer.MediaInfo(300, 0) : null);
        sken(1001);
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        assertEquals(2, main.cesta.size());
        cekej(() -> MainActivity.prehravaSeSekvence);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MainActivity.prehravaSeSekvence);
        potvrd(v);
        assertEquals("0/4243/ /0/K", zaznamy().get(1));
        assertEquals("1/1001/1/1/V", zaznamy().get(2));
    }

    @Test
    public void skenPriOtevrenemVydejiPrehleduNeboNastaveniSeZahodi() throws Exception {
        spust(ZAKLADNI_DATA, NAST);
        sken(1001);
        Vydej1Activity c = otevreno(Vydej1Activity.class);
        prilozCip(1002);
        assertNull(MainActivity.newPrihlasAsynch);
        potvrd(c);
        assertEquals(Arrays.asList("1/1001/1/1/V"), zaznamy());

        main.findViewById(R.id.buttonPorce).performClick();
        otevreno(PrehlPorciActivity.class);
        prilozCip(1002);
        assertNull(MainActivity.newPrihlasAsynch);
        dite.pause().stop().destroy();

        // The settings screen registers itself the same way; it is not launched here, because
        // its refresh timer (NastaveniActivity.spustRefresh) outlives it and would post to later tests.
        MainActivity.kolAktivitNastaveni.add(new NastaveniActivity());
        prilozCip(1002);
        assertNull(MainActivity.newPrihlasAsynch);
        MainActivity.kolAktivitNastaveni.clear();
        sken(1002);
        otevreno(Vydej1Activity.class);
        assertEquals(1, pozadavek);
    }

    @Test
    public void vydejSamPokraciPoVydTimeoutMS() throws Exception {
        spust(ZAKLADNI_DATA, NAST + "VydTimeoutMS=300\n");
        sken(1001);
        Vydej1Activity c = otevreno(Vydej1Activity.class);
        assertFalse(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sounds end
        vrat(c);
        assertEquals(0, shadowOf(c).getResultCode());
        assertEquals(Arrays.asList("1/1001/1/1/V"), zaznamy());
    }

    @Test
    public void filtrDleNastaveniDruhuDneAZaznamu() throws Exception {
        String vcera = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        String s = "";
        for (int ev = 1; ev <= 5; ev++)
            s += stravnik(ev, "S" + ev, 1000 + ev, "1.A") + objednavka(ev, "1", 1, 1, "") + objednavka(ev, "2", 1, 1, "");
        zapis("vydej.exp", zaznam(1, 1001, DNES, "1", 1, "V") + zaznam(2, 1002, DNES, "1", 1, "P")
                + zaznam(3, 1003, DNES, "1", 1, "Z") + zaznam(4, 1004, vcera, "1", 1, "V")
                + zaznam(5, 1005, DNES, "1", 1, "N") + zaznam(5, 1005, DNES, "2", 1, "O"));
        spust(s + druh("1", "Oběd 1", "O1", 1) + druh("2", "Oběd 2", "O2", 2) + druh("3", "Oběd 3", "O3", 3) + CHOD,
                NAST + "VydavaneDruhy=1;3\n");
        assertEquals(2, MainActivity.kolDruhyJid.size());
        assertEquals("3", MainActivity.kolDruhyJid.get(1).getDruh());
        assertEquals(3, MainActivity.kolDruhyJidBezFiltru.size());
        List<Long> zbyva = new ArrayList<>();
        for (int i = 0; i < MainActivity.kolObjStravniku.size(); i++) {
            assertEquals("1", MainActivity.kolObjStravniku.get(i).getDruh());
            zbyva.add(MainActivity.kolObjStravniku.get(i).getEvCislo());
        }
        java.util.Collections.sort(zbyva);
        assertEquals(Arrays.asList(4L, 5L), zbyva);
        assertEquals(5, MainActivity.kolVydej.size());
        assertEquals(9, MainActivity.kolObjStravnikuBezFiltru.size());
    }

    @Test
    public void duplicitniVydejeDrziPosledniKromeP() throws Exception {
        zapis("vydej.exp", zaznam(1, 1001, DNES, "1", 1, "V") + zaznam(1, 1001, DNES, "1", 1, "Z")
                + zaznam(1, 1001, DNES, "1", 1, "P") + zaznam(1, 1001, DNES, "1", 1, "N")
                + zaznam(1, 1001, DNES, "2", 1, "V") + zaznam(2, 1002, DNES, "1", 1, "V"));
        spust(ZAKLADNI_DATA, NAST);
        List<String> kody = new ArrayList<>();
        for (Vydej v : MainActivity.kolVydej) kody.add(v.getEvCislo() + v.getDruh() + v.getKoDVydeje());
        assertEquals(Arrays.asList("11P", "11N", "12V", "21V"), kody);
    }
}
