package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import cz.velvolia.vydej_eko_s4.Identifikatory.Utility;
import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Stravnik;

/** The USB chip readers (FTDI and TechFass) on their driver stand-ins, whose line is a file. */
public class CteckyTest extends Terminal {

    @After
    public void zastavCtecky() {
        // stops the reader threads of this test's MainActivity; the stand-ins read the properties
        if (main != null) {
            MainActivity.vybranaCtecka = MainActivity.CTECKA_NFC;
            main.spustCtecku();
        }
        System.clearProperty("ftdi.zarizeni");
        System.clearProperty("ftdi.chyba");
        System.clearProperty("usbserial.zarizeni");
    }

    @Test
    public void ctecka1FtdiVydaDleRamceIPoOdpojeniAPripojeni() throws Exception {
        File linka = linka("ftdi.zarizeni");
        volCtecku(MainActivity.CTECKA_FTDI);
        spust(ZAKLADNI_DATA, "");
        cekejNaCteniFtdi();
        // series 5 with the XOR of bytes 4 to 8 and a closing FF
        assertArrayEquals(new byte[]{-1, -1, -1, (byte) 0xC5, 8, (byte) 0xF0, 1, 5, 0x39, -1},
                Files.readAllBytes(new File(linka + ".out").toPath()));

        // no 06 02 marker (number of diner 2), an unparsable number, then diner 1's chip 1001
        posli(linka, ramecFtdi(3, "000003EA"), ramecFtdi(2, "000003EZ"), ramecFtdi(2, "000003E9"));
        vydej(1);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        String exp = cti("vydej.exp");
        assertTrue(exp, exp.contains("EvCislo=1\r\nCisloMedia=1001\r\n"));
        assertEquals(exp, 1, exp.split("KodVydeje=V").length - 1);

        // unplugged: the receiving stops; plugged in again: it reads again
        UsbDevice ctecka = ctecka();
        vysli(UsbManager.ACTION_USB_DEVICE_DETACHED, ctecka);
        cekej(() -> vlakna("usbReceiveThread") == 0);
        vysli(UsbManager.ACTION_USB_DEVICE_ATTACHED, ctecka);
        cekejNaCteniFtdi();
        posli(linka, ramecFtdi(2, "000003EA"));
        vydej(2);
        assertTrue(cti("vydej.exp").contains("EvCislo=2\r\nCisloMedia=1002\r\n"));

        // a device error while reading: it reads again; noise before a frame (unknown chip 4242)
        System.setProperty("ftdi.chyba", "x");
        cekej(() -> System.getProperty("ftdi.chyba") == null);
        cekejNaCteniFtdi();
        posli(linka, new byte[]{1, 2, 3}, ramecFtdi(2, "00001092"));
        cekej(() -> cti("vydej.exp").contains("CisloMedia=4242\r\n"));
        // 10 bytes of an unparsable frame, then its rest with the next frame (unknown chip 4243)
        byte[] ramec = ramecFtdi(2, "000003EZ");
        posli(linka, Arrays.copyOf(ramec, 10));
        Thread.sleep(500);
        posli(linka, Arrays.copyOfRange(ramec, 10, 15), ramecFtdi(2, "00001093"));
        cekej(() -> cti("vydej.exp").contains("CisloMedia=4243\r\n"));

        // the library fails when a reader starts: no reading, and no crash
        System.setProperty("ftdi.chyba", "x");
        main.spustCtecku();
        cekej(() -> vlakna("usbReceiveThread") == 0);
    }

    @Test
    public void ctecka2TechFassVydaDleOdpovediSeSvymSezenim() throws Exception {
        File linka = spustTechFass();
        File out = new File(linka + ".out");
        cekej(() -> sezeni(out).startsWith(" 42"));
        byte[] dotaz = Files.readAllBytes(out.toPath());
        assertEquals((byte) 0xF1, dotaz[0]);
        assertEquals(0x50, dotaz[6]); // REQUEST_CTENI_KARTY

        // another session: the reader takes it over (next request), resets it and issues nothing
        posli(linka, odpoved(7, 1002));
        cekej(() -> sezeni(out).contains(" 7 42"));
        posli(linka, odpoved(42, 1001));
        vydej(1);
        String exp = cti("vydej.exp");
        assertTrue(exp, exp.contains("EvCislo=1\r\nCisloMedia=1001\r\n"));
        assertFalse(exp, exp.contains("EvCislo=2"));
        assertEquals(exp, 1, exp.split("KodVydeje=V").length - 1);

        // packet number 255 (byte FF): the next request carries 256, bytes 00 01 00
        posli(linka, odpoved(42, 0, 0xFF));
        cekej(() -> {
            byte[] o = Files.readAllBytes(out.toPath());
            for (int i = 0; i + 100 <= o.length; i += 100) if (o[i + 2] == 0 && o[i + 3] == 1) return true;
            return false;
        });
    }

    @Test
    public void ctecka2PoChybeOtevreniSePripojiZnovu() throws Exception {
        shadowOf(usb()).addOrUpdateUsbDevice(ctecka(), true);
        volCtecku(MainActivity.CTECKA_TECHFASS);
        spust(ZAKLADNI_DATA, ""); // the port does not open (the stand-in has no line)
        File linka = linka("usbserial.zarizeni");
        vysli(UsbManager.ACTION_USB_DEVICE_ATTACHED, ctecka());
        posli(linka, odpoved(42, 1001));
        vydej(1);
    }

    @Test
    public void ctecka2PoOdpojeniAPripojeniCteDal() throws Exception {
        File linka = spustTechFass();
        UsbDevice ctecka = ctecka();
        shadowOf(usb()).removeUsbDevice(ctecka);
        vysli(UsbManager.ACTION_USB_DEVICE_DETACHED, ctecka);
        cekej(() -> vlakna("CteckaTechFass$UsbKeyProcessingThread") == 0);
        shadowOf(usb()).addOrUpdateUsbDevice(ctecka, true);
        vysli(UsbManager.ACTION_USB_DEVICE_ATTACHED, ctecka);
        posli(linka, odpoved(42, 1001));
        vydej(1);
        assertTrue(cti("vydej.exp").contains("EvCislo=1\r\nCisloMedia=1001\r\n"));
    }

    @Test
    public void cipActivityUkazeCipMistoVydeje() throws Exception {
        File linka = spustTechFass();
        ActivityController<CipActivity> cip = Robolectric.buildActivity(CipActivity.class).setup();
        posli(linka, odpoved(42, 1001));
        cekej(() -> "1001".equals(cip.get().textCip.getText().toString()));
        assertEquals(1001, MainActivity.nactenyCip);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("", cti("vydej.exp"));
        cip.pause().stop().destroy();
    }

    /** An empty line file in the test's storage, named by the stand-in's property. */
    File linka(String vlastnost) throws IOException {
        File f = new File(MainActivity.cestaSD, vlastnost);
        assertTrue(f.createNewFile());
        System.setProperty(vlastnost, f.getPath());
        return f;
    }

    static void volCtecku(int ctecka) {
        RuntimeEnvironment.getApplication().getSharedPreferences("vyberCtecky", Context.MODE_PRIVATE)
                .edit().putInt("myStore", ctecka).commit();
    }

    File spustTechFass() throws Exception {
        File linka = linka("usbserial.zarizeni");
        shadowOf(usb()).addOrUpdateUsbDevice(ctecka(), true);
        volCtecku(MainActivity.CTECKA_TECHFASS);
        spust(ZAKLADNI_DATA, "");
        return linka;
    }

    static UsbManager usb() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** The reader as a USB device, FTDI 0403:6001. */
    static UsbDevice ctecka() {
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(d, "mVendorId", 1027);
        ReflectionHelpers.setField(d, "mProductId", 24577);
        return d;
    }

    static void vysli(String akce, UsbDevice d) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(akce).putExtra(UsbManager.EXTRA_DEVICE, d));
        cekej(() -> true);
    }

    static long vlakna(String jmeno) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t.getName().equals(jmeno) || t.getClass().getName().endsWith(jmeno)))
                .count();
    }

    /** Waits until the FTDI receiving thread has purged the line and polls it. */
    static void cekejNaCteniFtdi() {
        cekej(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                t.getName().equals("usbReceiveThread") && t.getState() == Thread.State.TIMED_WAITING));
    }

    static void posli(File linka, byte[]... ramce) throws IOException {
        try (FileOutputStream o = new FileOutputStream(linka, true)) {
            for (byte[] r : ramce) o.write(r);
        }
    }

    /** An FTDI frame: 06 0x, then characters 5 to 12 hold the chip number in hex; 15 bytes. */
    static byte[] ramecFtdi(int druhyBajt, String cislo) {
        byte[] r = ("..ABC" + cislo + "DE").getBytes(StandardCharsets.US_ASCII);
        r[0] = 6;
        r[1] = (byte) druhyBajt;
        return r;
    }

    /** A TechFass response: header, values (Cmd, Status, ..., type 0x200 Mifare Classic, chip), trailer. */
    static byte[] odpoved(int sezeni, long cip) {
        return odpoved(sezeni, cip, 5);
    }

    static byte[] odpoved(int sezeni, long cip, int paket) {
        byte[] r = new byte[22];
        r[0] = (byte) 0xF1;
        r[1] = 1;
        r[2] = (byte) paket; // packet number
        r[5] = (byte) sezeni;
        r[6] = 0x50;
        r[12] = 2;
        for (int i = 0; i < 4; i++) r[13 + i] = (byte) (cip >> (24 - 8 * i));
        long crc = Utility.Crc(r, 2, 15);
        r[17] = (byte) crc;
        r[18] = (byte) (crc >> 8);
        int soucet = 0;
        for (int i = 1; i < 19; i++) soucet += r[i] & 0xFF;
        r[19] = (byte) soucet;
        r[20] = (byte) (soucet >> 8);
        r[21] = (byte) 0xF2;
        return r;
    }

    /** The session bytes of the 100-byte requests the TechFass reader wrote, e.g. " 42 42 7 42". */
    static String sezeni(File out) throws IOException {
        byte[] o = out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 100 <= o.length; i += 100) s.append(' ').append(o[i + 5]);
        return s.toString();
    }

    /** Confirms the issue screen MainActivity opened for the diner; the host pauses it when finished. */
    void vydej(long evCislo) {
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        assertEquals(evCislo, ((Stravnik) zadost.getSerializableExtra("stravnik")).getEvCislo());
        v.findViewById(R.id.buttonPokracuj).performClick();
        vrat(v);
        MainActivity.kolAktivitVydej1.remove(v);
    }
}
