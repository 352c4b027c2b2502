/*
 * Starts the terminal with chosen settings and data, then checks the effects on the issue screens,
 * on vydej.exp records and on the protocol files. zaznamy parses vydej.exp into one ordered
 * key-value map per [P] block. cekejSCasem advances the main looper's clock 50 ms per poll so
 * delayed work such as timeouts and sound playback can run. The settings changed here are static
 * fields of MainActivity, so vratNastaveni resets them after every test so the result of one test
 * never depends on which ran before.
 */
package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;
import cz.velvolia.vydej_eko_s4.data.Stravnik;

/** Settings keys, the protocol files, the sound sets, the reload during the day and the update. */
public class NastaveniTest extends Terminal {

    /** The settings these tests change are static and would outlive the test. */
    @After
    public void vratNastaveni() {
        MainActivity.zobrazitNazevDruhu = true;
        MainActivity.zobrazitPorci = true;
        MainActivity.zobrazitPocty = 2;
        MainActivity.textNeniObjednano = "Není objednáno";
        MainActivity.korekceCasuSec = 0;
        // The issue day returns to the current date rather than staying at the configured
        // 20240115.
        MainActivity.vydejniDen = new Date();
    }

    /** The [P] records of vydej.exp, each as its key=value map. */
    List<Map<String, String>> zaznamy() throws Exception {
        List<Map<String, String>> vysledek = new ArrayList<>();
        // Splits at each literal "[P]", and the blank text before the first marker is skipped.
        // Within a block, lines split at CRLF and the key is the text before the first '=', so a
        // value may itself contain '='.
        for (String blok : cti("vydej.exp").split("\\[P\\]")) {
            if (blok.trim().isEmpty()) continue;
            Map<String, String> z = new LinkedHashMap<>();
            for (String radek : blok.split("\r\n"))
                if (radek.contains("=")) z.put(radek.substring(0, radek.indexOf('=')), radek.substring(radek.indexOf('=') + 1));
            vysledek.add(z);
        }
        return vysledek;
    }

    /** As cekej, but the main looper's clock runs too, so that the sounds play out. */
    static void cekejSCasem(Callable<Boolean> podminka) {
        cekej(() -> {
            // Each poll advances the main looper's virtual time by 50 ms, so a 2000 ms timeout
            // passes after about 40 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return podminka.call();
        });
    }

    String chyba() {
        return ((TextView) main.findViewById(R.id.textChyba)).getText().toString();
    }

    @Test
    public void kliceNastaveniPlati() throws Exception {
        // an issue of today, which is not the configured issue day
        zapis("vydej.exp", "[P]\nEvCislo=1\nCisloMedia=1001\nDatum=" + DNES + "\nDruh=1\nPocet=1\nKodVydeje=V\nDatumCasVydeje="
                + DNES + "090000\n");
        // datumvydeje fixes the issue day at 20240115, and KorekceCasu=3600 moves the clock one
        // hour ahead. VydTimeoutMS=brzy is not a number.
        spust(ZAKLADNI_DATA + stravnik(3, "Malý Petr", 1003, "3.C"), "datumvydeje=20240115\nVYDAVANEDRUHY=1\n"
                + "textNeniObjednano=Nic objednáno\nZobrazitNazevDruhu=ne\nZobrazitPorci=n\nZobrazitPocty=1\n"
                + "KorekceCasu=3600\nVydTimeoutMS=brzy\n");

        // Vydej1 shows the count only, and continues by itself after the kept 2000 ms
        prilozCip(1001);
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        // ZobrazitNazevDruhu=ne hides the kind's name, ZobrazitPorci=n removes the portion image
        // and ZobrazitPocty=1 shows the count as "1x".
        assertEquals(View.INVISIBLE, v.findViewById(R.id.textJidlo).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.imagePorceVyd1).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.textPocet).getVisibility());
        assertEquals("1x", ((TextView) v.findViewById(R.id.textPocet)).getText().toString());
        cekejSCasem(v::isFinishing);
        vrat(v);

        // not ordered: the configured text, an O record of the issue day at the corrected time
        prilozCip(1003);
        cekej(() -> chyba().equals("Nic objednáno"));
        // kind 2 is not issued here
        prilozCip(1002);
        cekej(() -> chyba().equals(main.textDruhSeNevydava));

        List<Map<String, String>> z = zaznamy();
        // Three records: the one written before start, the V issue for diner 1 and the O refusal
        // for diner 3. The refused kind 2 for chip 1002 adds none.
        assertEquals(3, z.size());
        // The new issue is dated the configured issue day, not today.
        assertEquals(Arrays.asList("1", "1", "V", "20240115"), Arrays.asList(z.get(1).get("EvCislo"),
                z.get(1).get("Druh"), z.get(1).get("KodVydeje"), z.get(1).get("Datum")));
        assertEquals(Arrays.asList("3", "O", "20240115"), Arrays.asList(z.get(2).get("EvCislo"),
                z.get(2).get("KodVydeje"), z.get(2).get("Datum")));
        long cas = new SimpleDateFormat("yyyyMMddHHmmss").parse(z.get(2).get("DatumCasVydeje")).getTime();
        // The refusal time is now plus 3600 s, allowing 60 s of drift.
        assertEquals(System.currentTimeMillis() + 3600_000, cas, 60_000);
    }

    @Test
    public void protokolSeZapisujeAOdkladaAPriChybeKartyJdeDoInterniho() throws Exception {
        char[] radek = new char[1023];
        Arrays.fill(radek, 'x');
        StringBuilder velky = new StringBuilder();
        // 1001 lines of 1023 'x' plus a newline make 1,025,024 bytes, one byte more than 1000 ×
        // 1024 + 1023 = 1,025,023.
        for (int i = 0; i < 1001; i++) velky.append(radek).append('\n');
        zapis("protokol.exp", velky.toString());
        long velikost = new File(data, "protokol.exp").length();
        assertTrue(velikost > 1000 * 1024 + 1023);

        // -8640000 s is 100 days (8,640,000 / 86,400), so corrected dates land 100 days back.
        spust(ZAKLADNI_DATA, "KorekceCasu=-8640000\n");
        cekej(() -> cti("protokol.exp").contains("Korekce času = -8640000s"));

        File[] odlozene = data.listFiles((d, n) -> n.matches("protokol\\d{12}\\.exp"));
        // The oversized protocol is moved whole to protokol plus twelve digits .exp, and a fresh
        // protokol.exp holds only the new lines.
        assertEquals(1, odlozene.length);
        assertEquals(velikost, odlozene[0].length());
        String protokol = cti("protokol.exp");
        assertFalse(protokol.contains("xxx"));
        String den = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String predSto = new SimpleDateFormat("dd/MM/yyyy").format(new Date(MainActivity.getCasSKorekci())); // 100 days back
        // The start line carries today's real date, while the correction line carries the
        // corrected date 100 days back.
        assertTrue(protokol, protokol.matches("(?s)(.*\r\n)?" + den + "/\\d\\d:\\d\\d:\\d\\d : T Program spuštěn - veze: .*"));
        assertTrue(protokol, protokol.matches("(?s).*\r\n" + predSto + "/\\d\\d:\\d\\d:\\d\\d : T Korekce času = -8640000s .*"));
        // Every line must have the form dd/MM/yyyy/HH:mm:ss, " : ", a capital letter, a space and
        // text.
        for (String r : protokol.split("\r\n"))
            assertTrue(r, r.matches("\\d\\d/\\d\\d/\\d{4}/\\d\\d:\\d\\d:\\d\\d : [A-Z] .+"));

        // no card, then a full card: the line goes to protokolInt.exp in the app's files folder
        File interni = new File(main.getFilesDir(), "protokolInt.exp");
        // With the card reported as removed, the line goes to protokolInt.exp in the app's files
        // folder with a "no card" message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity.zapisProtokol("bez karty", 'T');
        cekej(() -> cti(interni).contains(" : T SD karta není dostupná!\r\n"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the card path with 100000 blocks and 0 available, so the card counts as full
        // and the line again goes to the internal file.
        ShadowStatFs.registerStats(MainActivity.cestaSD + "/", 100000, 100000, 0);
        MainActivity.zapisProtokol("plná karta", 'T');
        cekej(() -> cti(interni).contains(" : T SD karta je zaplněna!\r\n"));
        assertFalse(cti("protokol.exp").contains("karta"));
    }

    @Test
    public void sadyZvukuAPipaniVydeje() throws Exception {
        File zvuky = new File(MainActivity.cestaSD, "Vydej/Zvuky");
        // Four folders are created, but only three sets are expected below, without Ostatni.
        // Pipani's description file marks it as a beep set with "P" on its second line, and Muz
        // has no description file yet is listed as "Muž".
        for (String s : new String[]{"Pipani", "Muz", "Vlastni", "Ostatni"}) new File(zvuky, s).mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(zvuky, "Pipani/_popis.txt"))) {
            o.write("Pípání\r\nP\r\n".getBytes(CP1250));
        }
        try (FileOutputStream o = new FileOutputStream(new File(zvuky, "Vlastni/_popis.txt"))) {
            o.write("Vlastní hlas\r\n".getBytes(CP1250));
        }
        // The setting PIPANI selects the folder Pipani despite the different case. ZobrazitPocty=0
        // is also set.
        spust(ZAKLADNI_DATA, "SadaZvuku=PIPANI\nZobrazitPocty=0\n");

        StringBuilder sady = new StringBuilder();
        for (SadaZvuku s : MainActivity.kolSadyZvuku)
            sady.append(s.getNazevAdresare()).append('=').append(s.getPopis()).append(s.jePipani() ? "/P" : "").append(' ');
        for (String s : new String[]{"Pipani=Pípání/P ", "Muz=Muž ", "Vlastni=Vlastní hlas "})
            assertTrue(sady.toString(), sady.toString().contains(s));
        assertEquals(3, MainActivity.kolSadyZvuku.size());
        assertEquals("Pipani", MainActivity.sadaZvukuAktualni.getNazevAdresare());

        // the portion and the count of a single issue, each the bundled long beep
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main.getAssets().openFd("1dlouze.wav")),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        prilozCip(1001);
        cekej(() -> MainActivity.prehravaSeSekvence);
        assertEquals(DataSource.toDataSource(main.getAssets().openFd("1dlouze.wav")), shadowOf(MainActivity.mp).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the first 100 ms the sequence is still playing the second sound. After another 100
        // ms it is over, which shows two sounds of 100 ms each.
        assertTrue("druhý zvuk hraje", MainActivity.prehravaSeSekvence);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(MainActivity.prehravaSeSekvence);
    }

    @Test
    public void znovunacteniDatBehemDne() throws Exception {
        zapis("vydej.exp", "[P]\nEvCislo=2\nCisloMedia=1002\nDatum=" + DNES + "\nDruh=2\nPocet=1\nKodVydeje=V\nDatumCasVydeje="
                + DNES + "090000\n");
        spust(ZAKLADNI_DATA, "TerminalyIP=127.0.0.2\nTextDataSouboru=Nahrávám nová data\n");
        // Before the reload only one diner order is in the filtered collection.
        assertEquals(1, MainActivity.kolObjStravniku.size());

        // New data: three diners, two kinds, one course and three orders, the new diner 3
        // included.
        zapis("stravnik.exp", stravnik(1, "Nováková Jana", 1001, "1.A") + stravnik(2, "Černá Eva", 1002, "2.B")
                + stravnik(3, "Malý Petr", 1003, "3.C") + druh("1", "Oběd 1", "O1", 1) + druh("2", "Oběd 2", "O2", 2)
                + CHOD + objednavka(1, "1", 1, 2, "") + objednavka(2, "2", 1, 3, "") + objednavka(3, "1", 1, 1, ""));
        // as the HTTP command does it, from its own thread
        Thread http = new Thread(() -> {
            // The collections are cleared and the reload started off the main thread, the way the
            // HTTP command thread does it.
            main.smazKolekceDat();
            main.spustNactiDataDoPamAsy();
        });
        http.start();
        http.join();
        cekej(() -> !MainActivity.nacitaDataDoPam && !MainActivity.kolStravnik.isEmpty());

        // The progress dialog shows the TextDataSouboru text.
        assertEquals("Nahrávám nová data", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        List<String> jmena = new ArrayList<>();
        for (Stravnik s : MainActivity.kolStravnik) jmena.add(s.getJmeno());
        // The diners come out in name order, not the order they appear in the file.
        assertEquals(Arrays.asList("Černá Eva", "Malý Petr", "Nováková Jana"), jmena);
        assertEquals(2, MainActivity.kolDruhyJid.size());
        assertEquals(1, MainActivity.kolChodyJid.size());
        // All three orders are loaded, but the filtered collection holds one fewer.
        assertEquals(3, MainActivity.kolObjStravnikuBezFiltru.size());
        assertEquals(2, MainActivity.kolObjStravniku.size());
        // The issue record written before start is read back, and TerminalyIP gives one terminal
        // address.
        assertEquals(1, MainActivity.kolVydej.size());
        assertEquals(1, MainActivity.kolIPadresTerminalu.size());

        // the new diner is served
        prilozCip(1003);
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        // Diner 3 from the reloaded data is served, and the screen shows kind 1's short name O1.
        assertEquals("O1", ((TextView) v.findViewById(R.id.textJidlo)).getText().toString());
    }

    @Test
    public void aktualizaceBezPlatnehoApkNicNeinstaluje() throws Exception {
        spust(ZAKLADNI_DATA, "");
        // With no package file on the card, the update only writes the "not available" line,
        // tagged A.
        main.aktualizujApk();
        cekej(() -> cti("protokol.exp").contains(" : A Nelze spustit aktualizaci programu, soubor není dostupný\r\n"));

        File apk = new File(MainActivity.cestaSD, "Vydej/Update/vis_vydej.apk");
        apk.getParentFile().mkdirs();
        // A file that starts with "PK" but is not a valid package is refused as foreign or
        // differently signed, and no installer activity is started.
        Files.write(apk.toPath(), "PK není balíček".getBytes(CP1250));
        main.aktualizujApk();
        cekej(() -> cti("protokol.exp").contains(" : A Nelze spustit aktualizaci programu, soubor nepatri teto aplikaci nebo neni podepsan stejnym klicem\r\n"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
