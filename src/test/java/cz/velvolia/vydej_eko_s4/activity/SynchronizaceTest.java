package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.data.ZpravaTCP;

/** TCP sync between terminals (comm_threads): the test plays the other terminal on 127.0.0.1. */
public class SynchronizaceTest extends Terminal {

    static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();
    /** An issue of diner 2 (kind 2) as the terminals send it. */
    static final String VYDEJ_2 = "2,1002," + DNES + ",2,1,V," + DNES + "120000";
    static final String VYDEJ_1 = "1,1001," + DNES + ",1,1,V," + DNES + "115959";
    static final String ZAZNAM_1 = "[P]\r\nEvCislo=1\r\nCisloMedia=1001\r\nDatum=" + DNES + "\r\nDruh=1\r\nPocet=1\r\n"
            + "KodVydeje=V\r\nDatumCasVydeje=" + DNES + "115959\r\n";
    static final String ZAZNAM_2 = "[P]\r\nEvCislo=2\r\nCisloMedia=1002\r\nDatum=" + DNES + "\r\nDruh=2\r\nPocet=1\r\n"
            + "KodVydeje=V\r\nDatumCasVydeje=" + DNES + "120000\r\n";

    static String nastaveni(int port) {
        return "PortKomunikaceTCP=" + port + "\nCekaniNaOdpovedMS=2000\n";
    }

    @After
    public void zastavVlakna() throws InterruptedException {
        MainActivity.cekaniNaOdpovedMS = 1000; // static, as the app starts with it
        if (main == null) return;
        if (main.vlaknoClientaTCP != null) main.vlaknoClientaTCP.setThreadRunning(false);
        if (main.vlaknoServeruTCP != null) main.vlaknoServeruTCP.setThreadRunning(false);
        for (Thread t : new Thread[]{main.clientThread, main.serverThread})
            if (t != null) t.join(5000);
    }

    /** A packet as comm_threads builds it: id, data, CRC32 of id+data at 984, CRC32 of data at 992. */
    static byte[] paket(int id, String data) {
        byte[] p = new byte[1000];
        ByteBuffer.wrap(p).putInt(id).put(data.getBytes());
        CRC32 a = new CRC32();
        a.update((id + data).getBytes());
        CRC32 b = new CRC32();
        b.update(data.getBytes());
        ByteBuffer.wrap(p, 984, 16).putLong(a.getValue()).putLong(b.getValue());
        return p;
    }

    /** A packet with the CRCs of data but other data in it, as if damaged on the way. */
    static byte[] poskozeny(int id, String data, String jinaData) {
        byte[] p = paket(id, data);
        System.arraycopy(paket(id, jinaData), 4, p, 4, 980);
        return p;
    }

    static void posli(Socket s, byte[] paket) throws IOException {
        s.getOutputStream().write(paket);
        s.getOutputStream().flush();
    }

    /** Sends a packet in two parts, as TCP may deliver it. */
    static void posliPoCastech(Socket s, byte[] paket) throws Exception {
        s.getOutputStream().write(paket, 0, 500);
        s.getOutputStream().flush();
        Thread.sleep(200);
        posli(s, Arrays.copyOfRange(paket, 500, 1000));
    }

    /** Reads one packet and checks both its CRCs. */
    static ZpravaTCP prijmi(Socket s) throws IOException {
        byte[] p = new byte[1000];
        new DataInputStream(s.getInputStream()).readFully(p);
        ZpravaTCP z = new ZpravaTCP(ByteBuffer.wrap(p).getInt(), new String(p, 4, 980).trim());
        assertArrayEquals("CRC", Arrays.copyOfRange(paket(z.getIdentifikator(), z.getData()), 984, 1000),
                Arrays.copyOfRange(p, 984, 1000));
        return z;
    }

    /** Connects to the terminal's TCP server (its thread may still be opening the port). */
    static Socket pripoj(int port) throws Exception {
        for (long konec = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            try {
                Socket s = new Socket(LOCALHOST, port);
                s.setSoTimeout(3000);
                return s;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > konec) throw e;
            }
        }
    }

    static boolean maObjednavku(long evCislo) {
        for (int i = 0; i < MainActivity.kolObjStravniku.size(); i++)
            if (MainActivity.kolObjStravniku.get(i).getEvCislo() == evCislo) return true;
        return false;
    }

    @Test
    public void slaveOdpovidaNaDotazSvymVydejemAPrijimaVydejMastera() throws Exception {
        int port = 20810;
        spust(ZAKLADNI_DATA, nastaveni(port));
        assertTrue(main.serverThread.isAlive());

        // an issue at this terminal by chip is queued for the master
        prilozCip(1001);
        Vydej1Activity vydej1 = otevreno(Vydej1Activity.class);
        vydej1.findViewById(R.id.buttonPokracuj).performClick();
        vrat(vydej1);
        assertEquals(1, MainActivity.kolVydejeKrozeslani.size());

        // and one more issue waits behind it
        MainActivity.kolVydejeKrozeslani.add(new VydejKRozeslani(
                new Vydej(3, 1003, DNES, "1", 1, "V", DNES + "113000"), ""));

        // the master's poll (1) is answered by the first issue (21: more follow), confirmed by 0;
        // the master polls again and gets the last one (20)
        try (Socket s = pripoj(port)) {
            posli(s, paket(1, "-"));
            ZpravaTCP odpoved = prijmi(s);
            assertEquals(21, odpoved.getIdentifikator());
            assertTrue(odpoved.getData(), odpoved.getData().startsWith("1,1001," + DNES + ",1,1,V," + DNES));
            assertEquals(14, odpoved.getData().split(",")[6].length());
            posli(s, paket(0, "-"));
            cekej(() -> MainActivity.kolVydejeKrozeslani.size() == 1);
        }
        try (Socket s = pripoj(port)) {
            posli(s, paket(1, "-"));
            ZpravaTCP odpoved = prijmi(s);
            assertEquals(20, odpoved.getIdentifikator());
            assertEquals("3,1003," + DNES + ",1,1,V," + DNES + "113000", odpoved.getData());
            posli(s, paket(0, "-"));
            cekej(() -> MainActivity.kolVydejeKrozeslani.isEmpty());
        }
        // nothing more queued: the next poll (here in two parts) is answered by 0
        try (Socket s = pripoj(port)) {
            posliPoCastech(s, paket(1, "-"));
            assertEquals(0, prijmi(s).getIdentifikator());
        }

        // the master's issue (10, right behind a poll) is written to vydej.exp and kolVydej and confirmed (0)
        assertTrue(maObjednavku(2));
        try (Socket s = pripoj(port)) {
            byte[] dva = Arrays.copyOf(paket(1, "-"), 2000);
            System.arraycopy(paket(10, VYDEJ_2), 0, dva, 1000, 1000);
            posli(s, dva);
            assertEquals(0, prijmi(s).getIdentifikator());
            ZpravaTCP potvrzeni = prijmi(s);
            assertEquals(0, potvrzeni.getIdentifikator());
        }
        assertTrue(cti("vydej.exp"), cti("vydej.exp").endsWith(ZAZNAM_2));
        Vydej posledni = MainActivity.kolVydej.get(MainActivity.kolVydej.size() - 1);
        assertEquals(2, posledni.getEvCislo());
        assertEquals("V", posledni.getKoDVydeje());
        assertFalse(maObjednavku(2));
        assertTrue(MainActivity.kolVydejeKrozeslani.isEmpty());

        // a reply that confirms nothing is a failed try: after pocetOpakovani tries the slave ends, the issue stays queued
        MainActivity.kolVydejeKrozeslani.add(new VydejKRozeslani(
                new Vydej(3, 1003, DNES, "1", 1, "V", DNES + "113000"), ""));
        try (Socket s = pripoj(port)) {
            posli(s, paket(1, "-"));
            for (int n = 0; n < MainActivity.pocetOpakovani; n++) {
                assertEquals(20, prijmi(s).getIdentifikator());
                posli(s, poskozeny(0, "-", "x"));
            }
            assertEquals(-1, s.getInputStream().read());
        }
        assertEquals(1, MainActivity.kolVydejeKrozeslani.size());
    }

    @Test
    public void masterRozesilaSvujVydejAPrebiraVydejSlava() throws Exception {
        int port = 20811;
        RuntimeEnvironment.getApplication().getSharedPreferences("dataVydej", Context.MODE_PRIVATE)
                .edit().putString("master", "true").commit();
        try (ServerSocket slave = new ServerSocket(port, 50, LOCALHOST)) {
            slave.setSoTimeout(5000);
            spust(ZAKLADNI_DATA, "TerminalyIP=127.0.0.1\n" + nastaveni(port));
            assertTrue(main.clientThread.isAlive());

            // the master polls (1); an answer with a bad CRC is not taken nor confirmed, the master polls again
            try (Socket s = slave.accept()) {
                s.setSoTimeout(3000);
                assertEquals(1, prijmi(s).getIdentifikator());
                posli(s, poskozeny(21, VYDEJ_1, VYDEJ_1.replace("115959", "315959")));
                assertEquals(-1, s.getInputStream().read()); // the master closes its socket
            }
            // the slave's issues (21: more follow, 20: the last) are taken and confirmed (0)
            try (Socket s = slave.accept()) {
                s.setSoTimeout(3000);
                assertEquals(1, prijmi(s).getIdentifikator());
                posli(s, paket(21, VYDEJ_1));
                assertEquals(0, prijmi(s).getIdentifikator());
                assertEquals(-1, s.getInputStream().read());
            }
            try (Socket s = slave.accept()) {
                s.setSoTimeout(3000);
                assertEquals(1, prijmi(s).getIdentifikator());
                posliPoCastech(s, paket(20, VYDEJ_2));
                assertEquals(0, prijmi(s).getIdentifikator());
                assertEquals(-1, s.getInputStream().read());
            }
            // a poll left unanswered: the master's wait (2 s) runs out and it closes the socket
            try (Socket s = slave.accept()) {
                s.setSoTimeout(3000);
                assertEquals(1, prijmi(s).getIdentifikator());
                assertEquals(-1, s.getInputStream().read());
            }
            cekej(() -> cti("vydej.exp").endsWith(ZAZNAM_1 + ZAZNAM_2));
            assertFalse(cti("vydej.exp").contains("315959"));
            assertFalse(maObjednavku(2));
            // it is not sent back to the slave it came from
            cekej(() -> MainActivity.kolVydejeKrozeslani.isEmpty());

            // an issue of the master's is sent (10) until the slave confirms it (0)
            MainActivity.kolVydejeKrozeslani.add(new VydejKRozeslani(
                    new Vydej(1, 1001, DNES, "1", 1, "V", DNES + "110000"), ""));
            while (true) {
                try (Socket s = slave.accept()) {
                    s.setSoTimeout(3000);
                    ZpravaTCP z = prijmi(s);
                    if (z.getIdentifikator() == 1) continue; // a poll sent before the issue was queued
                    assertEquals(10, z.getIdentifikator());
                    assertEquals("1,1001," + DNES + ",1,1,V," + DNES + "110000", z.getData());
                    posli(s, paket(0, "-"));
                    assertEquals(-1, s.getInputStream().read());
                    break;
                }
            }
            cekej(() -> MainActivity.kolVydejeKrozeslani.isEmpty());

            // a slave that closes without answering: after pocetOpakovani tries the issue is given up
            MainActivity.kolVydejeKrozeslani.add(new VydejKRozeslani(
                    new Vydej(2, 1002, DNES, "2", 1, "V", DNES + "110000"), ""));
            for (int pokusu = 0; ; ) {
                try (Socket s = slave.accept()) {
                    s.setSoTimeout(3000);
                    int id = prijmi(s).getIdentifikator();
                    if (id == 1 && pokusu > 0) break; // polling again
                    if (id == 10) assertTrue("poslán znovu", ++pokusu <= MainActivity.pocetOpakovani);
                }
            }
        }
    }

    @Test
    public void slaveNebereVydejSChybnymCrc() throws Exception {
        int port = 20812;
        spust(ZAKLADNI_DATA, nastaveni(port));
        try (Socket s = pripoj(port)) {
            posli(s, poskozeny(10, VYDEJ_2, VYDEJ_2.replace("120000", "320000")));
            cekej(() -> cti("protokol.exp").contains("Prijata zprava s chybnym CRC"));
            assertTrue(maObjednavku(2));
            // the same connection still takes a sound one
            posli(s, paket(10, VYDEJ_2));
            assertEquals(0, prijmi(s).getIdentifikator());
        }
        assertTrue(cti("vydej.exp").endsWith(ZAZNAM_2));
        assertFalse(cti("vydej.exp").contains("320000"));
    }
}
