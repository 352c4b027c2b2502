package cz.velvolia.vydej_eko_s4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.velvolia.vydej_eko_s4.Identifikatory.CteckaTechFass;
import cz.velvolia.vydej_eko_s4.Identifikatory.TechFassRequest;
import cz.velvolia.vydej_eko_s4.Identifikatory.TechFassResponse;
import cz.velvolia.vydej_eko_s4.Identifikatory.Utility;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;

/**
 * The rules the jobs rest on: the TechFass reader's frames (request bytes, chip number per card
 * type, reset and short frames), the diners' sort key and the issue records' dates and order.
 */
@RunWith(RobolectricTestRunner.class)
public class PravidlaTest {

    private static final byte RELACE = 42; // the session the reader thread starts with

    private static byte[] bajty(int... hodnoty) {
        byte[] b = new byte[hodnoty.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) hodnoty[i];
        return b;
    }

    /** The first n bytes of a frame (getData gives the whole 100-byte buffer). */
    private static byte[] zacatek(byte[] ramec, int n) {
        return Arrays.copyOf(ramec, n);
    }

    /**
     * A reply as the reader thread receives it: header with packet number 3 and the session,
     * values Cmd, Status, three bytes, the card type low byte first and the chip bytes, then CRC,
     * sum and ETX; handed over in a 128-byte buffer with its length.
     */
    private static TechFassResponse odpoved(int relace, int typ, int... cip) {
        int[] r = new int[6 + 7 + cip.length + 5];
        int[] hlavicka = {0xF1, 0x01, 3, 0, 0, relace, 0x50, 0, 0, 0, 0, typ & 0xFF, typ >> 8};
        System.arraycopy(hlavicka, 0, r, 0, hlavicka.length);
        System.arraycopy(cip, 0, r, hlavicka.length, cip.length);
        r[r.length - 1] = 0xF2;
        return prijmi(bajty(r));
    }

    private static TechFassResponse prijmi(byte[] ramec) {
        byte[] buffer = Arrays.copyOf(ramec, 128);
        return new TechFassResponse(new TechFassRequest(CteckaTechFass.REQUEST_CTENI_KARTY),
                buffer, ramec.length, RELACE);
    }

    @Test
    public void ramecPozadavkuMaCrcASoucetOdNizsihoBajtu() {
        // CRC-16/CCITT-FALSE check value
        byte[] kontrola = "123456789".getBytes();
        assertEquals(0x29B1, Utility.Crc(kontrola, 0, kontrola.length));
        assertEquals(0x29B1, Utility.Crc(bajty(0, 0, '1', '2', '3', '4', '5', '6', '7', '8', '9'), 2, 9));

        // The reader thread's read request: packet 70000 = 0x011170 low first, session 42,
        // header + payload padded to 16 bytes, CRC 0x8057 and sum 0x1D5 low first, ETX.
        byte[] ramec = new TechFassRequest(CteckaTechFass.REQUEST_CTENI_KARTY, 70000, RELACE).getData();
        assertArrayEquals(bajty(0xF1, 0x01, 0x70, 0x11, 0x01, 0x2A, 0x50, 0x00, 0x01,
                0, 0, 0, 0, 0, 0, 0, 0x57, 0x80, 0xD5, 0x01, 0xF2), zacatek(ramec, 21));
        assertEquals(0, ramec[21]);

        // A longer payload is neither cut nor padded; the short constructor uses packet 0 and
        // session 0x42.
        ramec = new TechFassRequest(bajty(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)).getData();
        assertArrayEquals(bajty(0xF1, 0x01, 0, 0, 0, 0x42, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                0xCD, 0x3E, 0x9C, 0x01, 0xF2), zacatek(ramec, 23));
    }

    @Test
    public void cisloCipuPodleTypuKarty() {
        // EM: the four chip bytes backwards
        TechFassResponse r = odpoved(RELACE, 0x100, 0xA1, 0xB2, 0xC3, 0xD4);
        assertTrue(r.isOK());
        assertTrue(r.hasCip());
        assertEquals(0xD4C3B2A1L, r.getCisloCipu());
        assertEquals(RELACE, r.getIdSession());
        assertEquals(3, r.getPacketNumber());

        // Mifare Classic (1k and 4k CL2): forwards
        assertEquals(0xA1B2C3D4L, odpoved(RELACE, 0x200, 0xA1, 0xB2, 0xC3, 0xD4).getCisloCipu());
        assertEquals(0xA1B2C3D4L, odpoved(RELACE, 0x203, 0xA1, 0xB2, 0xC3, 0xD4).getCisloCipu());

        // DESFire: the byte after the type is skipped, the next four are read backwards
        assertEquals(0xD4C3B2A1L, odpoved(RELACE, 0x204, 0x99, 0xA1, 0xB2, 0xC3, 0xD4).getCisloCipu());

        // Any other type (HID, phone ID): eight bytes forwards
        r = odpoved(RELACE, 0x103, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0xF8);
        assertTrue(r.isOK());
        assertEquals(0x01020304050607F8L, r.getCisloCipu());
        assertEquals(0x0A0B0C0D0E0F1011L,
                odpoved(RELACE, 0x300, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11).getCisloCipu());
    }

    @Test
    public void resetovaciAKratkeRamceNedajiCip() {
        // Another session: a reset frame; the session is adopted, the card data is not read.
        TechFassResponse r = odpoved(0x17, 0x100, 0xA1, 0xB2, 0xC3, 0xD4);
        assertTrue(r.isOK());
        assertFalse(r.hasCip());
        assertEquals(0x17, r.getIdSession());
        assertEquals(3, r.getPacketNumber());

        // Too few chip bytes for the type: error 2, no chip
        r = odpoved(RELACE, 0x100, 0xA1, 0xB2, 0xC3);   // EM needs 4
        assertEquals(2, r.getError());
        assertFalse(r.isOK());
        assertFalse(r.hasCip());
        assertEquals(2, odpoved(RELACE, 0x204, 0x99, 0xA1, 0xB2, 0xC3).getError());   // DESFire 5
        assertEquals(2, odpoved(RELACE, 0x103, 1, 2, 3, 4, 5, 6, 7).getError());      // others 8

        // No room for the card type, and no session byte at all
        assertEquals(2, prijmi(bajty(0xF1, 0x01, 0, 0, 0, RELACE)).getError());
        r = prijmi(bajty(0xF1, 0x01, 0, 0, 0));
        assertEquals(100, r.getError());
        assertFalse(r.hasCip());
    }

    @Test
    public void stravniciSeRadiPodleJmenaBezDiakritiky() {
        List<Stravnik> stravnici = new ArrayList<>();
        for (String jmeno : new String[]{"Žák Pavel", "Šťastný Tomáš", "Zeman_Jan", "černá-nováková j.",
                "Sýkora Jiří", "Čermák, Petr", "Adámek Ondřej"}) {
            stravnici.add(new Stravnik(stravnici.size() + 1, jmeno, -1, "", false, ""));
        }
        Stravnik prejmenovany = new Stravnik();
        prejmenovany.setJmeno("Ďuriš Ľubomír");
        stravnici.add(prejmenovany);

        Collections.sort(stravnici);

        List<String> klice = new ArrayList<>();
        List<String> jmena = new ArrayList<>();
        for (Stravnik s : stravnici) {
            klice.add(s.getJmenoBezDiakritiky());
            jmena.add(s.getJmeno());
        }
        assertEquals(Arrays.asList("ADAMEK ONDREJ", "CERMAK PETR", "CERNANOVAKOVA J", "DURIS LUBOMIR",
                "STASTNY TOMAS", "SYKORA JIRI", "ZAK PAVEL", "ZEMANJAN"), klice);
        assertEquals(Arrays.asList("Adámek Ondřej", "Čermák, Petr", "černá-nováková j.", "Ďuriš Ľubomír",
                "Šťastný Tomáš", "Sýkora Jiří", "Žák Pavel", "Zeman_Jan"), jmena);
    }

    @Test
    public void vydejMaPrisnaDataARadiSePodleCasuVydeje() {
        assertEquals(new GregorianCalendar(2016, 1, 29).getTime(), vydej("20160229", "").getDatum());
        assertNull(vydej("20150229", "").getDatum());   // no leap day in 2015
        assertNull(vydej("20161301", "").getDatum());   // month 13
        assertNull(vydej("", "").getDatum());

        assertEquals(new GregorianCalendar(2016, 11, 31, 12, 59, 59).getTime(),
                vydej("20161231", "20161231125959").getDatumCasVydeje());
        assertNull(vydej("20160230", "20160230120000").getDatumCasVydeje());   // 30 February
        assertNull(vydej("20161231", "20161231246000").getDatumCasVydeje());   // hour 24
        assertNull(vydej("20161231", "").getDatumCasVydeje());

        List<Vydej> vydeje = new ArrayList<>(Arrays.asList(
                vydej("20161231", "20161231125959"), vydej("20170101", "20170101000000"),
                vydej("20161230", "20161230235959"), vydej("20161231", "20161231080000")));
        Collections.sort(vydeje);
        List<String> casy = new ArrayList<>();
        for (Vydej v : vydeje) casy.add(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(v.getDatumCasVydeje()));
        assertEquals(Arrays.asList("20161230235959", "20161231080000", "20161231125959", "20170101000000"), casy);

        // a record with a malformed time goes first, the others keep their order
        vydeje = new ArrayList<>(Arrays.asList(vydej("20161231", "20161231125959"), vydej("20161231", "x"),
                vydej("20161231", "20161231080000")));
        Collections.sort(vydeje);
        assertNull(vydeje.get(0).getDatumCasVydeje());
        assertTrue(vydeje.get(1).getDatumCasVydeje().before(vydeje.get(2).getDatumCasVydeje()));
    }

    private static Vydej vydej(String datum, String cas) {
        return new Vydej(1, 1234, datum, "OBED", 1, "42", cas);
    }
}
