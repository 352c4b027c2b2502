package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test helper: a terminal with an SD card (Robolectric's external storage, mounted), NFC, data
 * files written by the test, MainActivity launched as the host launches it, and the host's part of
 * starting activities for a result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Terminal {
    public static final Charset CP1250 = Charset.forName("windows-1250");
    public static final String DNES = new SimpleDateFormat("yyyyMMdd").format(new Date());

    public ActivityController<MainActivity> controller;
    public MainActivity main;
    public File data;

    @Before
    public void pripravTerminal() {
        MainActivity.cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
        data = new File(MainActivity.cestaSD, "Vydej/data");
        data.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(MainActivity.cestaSD + "/", 100000, 100000, 100000);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // the host's media player knows every sound: 300 ms each
        ShadowMediaPlayer.setMediaInfoProvider(zdroj -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app).grantPermissions(Manifest.permission.NFC, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // static state of MainActivity outlives a test
        MainActivity.kolStravnik.clear();
        MainActivity.kolChodyJid.clear();
        MainActivity.kolDruhyJid.clear();
        MainActivity.kolDruhyJidBezFiltru.clear();
        MainActivity.kolObjMista.clear();
        MainActivity.kolVydMista.clear();
        MainActivity.kolObjStravniku.clear();
        MainActivity.kolObjStravnikuBezFiltru.clear();
        MainActivity.kolVydej.clear();
        MainActivity.kolVydejeKrozeslani.clear();
        MainActivity.kolIPadresTerminalu.clear();
        MainActivity.kolHttpMessages.clear();
        MainActivity.kolAktivitVydej1.clear();
        MainActivity.kolAktivitPrehlPorci.clear();
        MainActivity.kolAktivitNastaveni.clear();
        MainActivity.vydavaneDruhy.clear();
        MainActivity.kolSadyZvuku.clear();
        MainActivity.sadaZvukuAktualni = null;
        MainActivity.vydejniMisto = null;
        MainActivity.posledniVydej = "";
        MainActivity.chybnyVydej = false;
        MainActivity.dataVydejeUlozena = true;
        MainActivity.prehravaSeSekvence = false;
        MainActivity.tempProp = null;
        MainActivity.korekceCasuSec = 0;
        MainActivity.vydTimeoutMS = 2000L;
        MainActivity.timeoutVicenasobnyVyd = 5000L;
        MainActivity.portKomunikaceTCP = 1111;
        MainActivity.nactenyCip = 0;
        CipActivity.cipActivity = null;
    }

    /** Writes a file of Vydej/data in windows-1250. */
    public void zapis(String soubor, String obsah) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(data, soubor))) {
            out.write(obsah.replace("\n", "\r\n").getBytes(CP1250));
        }
    }

    public String cti(String soubor) throws IOException {
        return cti(new File(data, soubor));
    }

    /** The file's text, "" while it is missing (the app replaces its protocols by delete and rename). */
    public static String cti(File f) throws IOException {
        try {
            return new String(Files.readAllBytes(f.toPath()), CP1250);
        } catch (NoSuchFileException e) {
            return "";
        }
    }

    /** A diner block of stravnik.exp. */
    public static String stravnik(long evCislo, String jmeno, long medium, String trida) {
        return "[S]\nP17=" + evCislo + "\nP18=" + jmeno + "\nP19=" + medium + "\nP26=" + trida + "\n\n";
    }

    /** A kind block of stravnik.exp. */
    public static String druh(String druh, String popis, String zkratka, int poradi) {
        return "[D]\nDruh=" + druh + "\nPopisDruhu=" + popis + "\nZkratkaDruhu=" + zkratka
                + "\nJidlo=OBED\nPoradiDruhu=" + poradi + "\n\n";
    }

    /** An order block of stravnik.exp. */
    public static String objednavka(long evCislo, String druh, int pocet, int porce, String vydMisto) {
        return "[O]\nEvCislo=" + evCislo + "\nDruh=" + druh + "\nPocet=" + pocet + "\nDatCasObjednani="
                + DNES + "080000\nVydMisto=" + vydMisto + "\nObjMisto=1\nVelikostPorce=" + porce + "\n\n";
    }

    public static final String CHOD = "[C]\nJidlo=OBED\nPopisJidla=Oběd\n\n";

    /** Two diners, two kinds, each diner one order of count 1. */
    public static final String ZAKLADNI_DATA = stravnik(1, "Novák Jan", 1001, "1.A")
            + stravnik(2, "Černá Eva", 1002, "2.B") + druh("1", "Oběd 1", "O1", 1)
            + druh("2", "Oběd 2", "O2", 2) + CHOD + objednavka(1, "1", 1, 2, "") + objednavka(2, "2", 1, 3, "");

    /** Writes stravnik.exp and a nastaveni.exp for today with extra lines, then launches. */
    public MainActivity spust(String stravnici, String nastaveni) throws Exception {
        zapis("stravnik.exp", stravnici);
        zapis("nastaveni.exp", "DatumVydeje=" + DNES + "\n" + nastaveni);
        return spust();
    }

    /** Launches MainActivity and waits until the start-up load and its TCP thread are done. */
    public MainActivity spust() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        cekej(() -> !MainActivity.nacitaDataDoPam && (main.serverThread != null || main.clientThread != null));
        return main;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void cekej(Callable<Boolean> podminka) {
        long konec = System.currentTimeMillis() + 10000;
        try {
            while (!podminka.call()) {
                assertTrue("podmínka nenastala včas", System.currentTimeMillis() < konec);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presents an NFC tag whose id is the four bytes of the number, as the NFC reader does. */
    public void prilozCip(long cislo) {
        byte[] id = new byte[]{(byte) (cislo >> 24), (byte) (cislo >> 16), (byte) (cislo >> 8), (byte) cislo};
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** Waits for the activity that MainActivity starts for a result and launches it. */
    public <T extends Activity> T otevreno(Class<T> trida) {
        cekej(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult i = shadowOf(main).getNextStartedActivityForResult();
        assertTrue("spuštěna " + i.intent.getComponent(), i.intent.getComponent().getClassName().equals(trida.getName()));
        pozadavek = i.requestCode;
        zadost = i.intent;
        dite = Robolectric.buildActivity(trida, i.intent).setup();
        return trida.cast(dite.get());
    }

    /** The controller of the last activity launched by otevreno. */
    public ActivityController<? extends Activity> dite;

    /** Request code and intent of the last activity started for a result. */
    public int pozadavek;
    public Intent zadost;

    /** Hands the result of a finished child activity back to MainActivity, as the host does. */
    public void vrat(Activity hotova) {
        cekej(hotova::isFinishing);
        if (dite != null && dite.get() == hotova) dite.pause().stop().destroy();
        shadowOf(main).receiveResult(zadost,
                shadowOf(hotova).getResultCode(), shadowOf(hotova).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
