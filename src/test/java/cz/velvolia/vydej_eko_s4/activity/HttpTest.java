/*
 * Tests the terminal's HTTP interface end to end under Robolectric, each test first starting the
 * terminal with spust. pozadavek sends form requests with an optional Basic login. jednimSpojenim
 * writes raw requests over one socket. Both do their network I/O on a new thread inside a
 * FutureTask, while the test thread waits in cekej so the server can answer. prikaz wraps
 * pozadavek for POSTs to /prikaz with admin:admin and requires status 200. The tests then check
 * the answers, the .exp files the terminal writes, MainActivity's static collections and the
 * screen.
 */
package cz.velvolia.vydej_eko_s4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import cz.velvolia.vydej_eko_s4.R;

/** The HTTP interface (MyHTTPServer on 127.0.0.1:8080, ProcessHttpMessageThread) of a running terminal. */
public class HttpTest extends Terminal {

    /** Status and body (windows-1250) of one answer. */
    static class Odpoved {
        /**
         * The HTTP status as returned by getResponseCode, e.g. 401 for a refused login.
         */
        final int kod;
        final String telo;

        Odpoved(int kod, String telo) {
            this.kod = kod;
            this.telo = telo;
        }
    }

    /**
     * A request with Basic login (null: none) and form parameters (name, value, ...) sent as the
     * query of a GET or the body of a POST; made on another thread while the main looper runs.
     */
    Odpoved pozadavek(String metoda, String cesta, String login, String... parametry) throws Exception {
        // parametry must come as name, value pairs. Only values are URL-encoded (UTF-8) and names
        // go in as given. E.g. ("jmeno", "Dvořák Petr") becomes jmeno=Dvo%C5%99%C3%A1k+Petr.
        StringBuilder formular = new StringBuilder();
        for (int i = 0; i < parametry.length; i += 2)
            formular.append(i == 0 ? "" : "&").append(parametry[i]).append('=')
                    .append(URLEncoder.encode(parametry[i + 1], "UTF-8"));
        boolean post = metoda.equals("POST");
        FutureTask<Odpoved> f = new FutureTask<>(() -> {
            // Only a GET with parameters gets a query string. A POST keeps the form for its body.
            String dotaz = !post && formular.length() > 0 ? "?" + formular : "";
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + cesta + dotaz).openConnection();
            c.setRequestMethod(metoda);
            if (login != null)
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8")));
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    // After URL encoding the form is pure ASCII, so US-ASCII bytes keep its
                    // length.
                    out.write(formular.toString().getBytes("US-ASCII"));
                }
            }
            // getResponseCode sends the request and reads the status. From 400 up, getInputStream
            // throws, so the error stream is read instead. That stream can be null for an empty
            // body, which the loop's null check covers.
            int kod = c.getResponseCode();
            ByteArrayOutputStream telo = new ByteArrayOutputStream();
            try (InputStream in = kod < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) != -1; )
                    telo.write(buf, 0, n);
            }
            // The body is always decoded as CP1250, whatever header the server sends.
            return new Odpoved(kod, new String(telo.toByteArray(), CP1250));
        });
        // The request runs on its own thread so that cekej can keep polling on the test thread
        // until the task is done. f.get then returns the answer or rethrows the task's failure
        // wrapped in ExecutionException.
        new Thread(f).start();
        cekej(f::isDone);
        return f.get();
    }

    /**
     * Raw requests sent one after another over one connection, each after the previous answer;
     * returns the answers' status lines, and " zavreno" when the server closed the connection.
     */
    String jednimSpojenim(String... pozadavky) throws Exception {
        FutureTask<String> f = new FutureTask<>(() -> {
            StringBuilder stavy = new StringBuilder();
            // A single socket keeps all requests on one connection, which is how keep-alive and
            // leftover body bytes are tested.
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                for (String p : pozadavky) {
                    s.getOutputStream().write(p.getBytes("US-ASCII"));
                    StringBuilder hlavicky = new StringBuilder();
                    // Reads one byte at a time up to the blank line that ends the headers. The
                    // char cast is right only for ASCII headers. If the server closes first,
                    // readByte throws EOFException, which is caught below.
                    while (hlavicky.indexOf("\r\n\r\n") < 0)
                        hlavicky.append((char) in.readByte());
                    // Only the status line is kept, e.g. "HTTP/1.1 401 Unauthorized". Lines of
                    // successive answers are joined with no separator.
                    stavy.append(hlavicky.substring(0, hlavicky.indexOf("\r\n")));
                    Matcher delka = Pattern.compile("(?i)content-length: *(\\d+)").matcher(hlavicky);
                    // Consumes exactly Content-Length body bytes so the next read starts at the
                    // next status line. Without the header (matched case-insensitively) the body
                    // is taken as empty.
                    in.readFully(new byte[delka.find() ? Integer.parseInt(delka.group(1)) : 0]);
                }
            } catch (IOException e) {
                // Any IOException, including EOF at a closed connection, ends the loop. Status
                // lines read so far stay, so "HTTP/1.1 401 ... zavreno" means the later request
                // got no answer.
                stavy.append(" zavreno");
            }
            return stavy.toString();
        });
        new Thread(f).start();
        cekej(f::isDone);
        return f.get();
    }

    /**
     * Builds a whole header line, CRLF included, to paste into a raw request.
     */
    static String basic(String login) throws Exception {
        return "Authorization: Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8")) + "\r\n";
    }

    /** A command posted to /prikaz with the default login; returns its answer. */
    String prikaz(String... parametry) throws Exception {
        Odpoved o = pozadavek("POST", "/prikaz", "admin:admin", parametry);
        // The body is the assertion message, so a failure shows the server's answer.
        assertEquals(o.telo, 200, o.kod);
        return o.telo;
    }

    /** Asserts that the text contains (or ends with) the part, showing the text when not. */
    static void obsahuje(String text, boolean naKonci, String cast) {
        assertTrue(text, naKonci ? text.endsWith(cast) : text.contains(cast));
    }

    /** The reload command, then waits until the data are loaded again. */
    void znovuNacti() throws Exception {
        // The command only starts the reload, which runs asynchronously. The wait needs the
        // loading flag cleared and diners present, so an empty diner list keeps it waiting.
        assertEquals("OK", prikaz("akce", "spustNactiDataDoPamAsy"));
        cekej(() -> !MainActivity.nacitaDataDoPam && !MainActivity.kolStravnik.isEmpty());
    }

    @Test
    public void prihlaseniAUvodniStranka() throws Exception {
        // With its own login set, the default admin:admin is refused as well, as the next two
        // requests check.
        spust(ZAKLADNI_DATA, "PrihlasJmeno=spravce\nPrihlasHeslo=tajne\n");

        assertEquals(401, pozadavek("GET", "/", null).kod);
        assertEquals(401, pozadavek("GET", "/", "admin:admin").kod);
        // a refused POST leaves its body unread: the connection must not read it as the next request
        String telo = "akce=pozastavTerminal";
        String stavy = jednimSpojenim("POST /prikaz HTTP/1.1\r\n" + basic("spravce:spatne")
                        + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + telo.length() + "\r\n\r\n" + telo,
                "GET / HTTP/1.1\r\n" + basic("spravce:tajne") + "\r\n");
        // The first answer must be 401, and no 400 may follow, since that would mean the leftover
        // body was parsed as a request. The second answer may be 200 or missing if the server
        // closed the connection.
        assertTrue(stavy, stavy.startsWith("HTTP/1.1 401") && !stavy.contains(" 400 "));
        // The refused command must not have paused the terminal.
        assertEquals(false, main.pozastaveno);

        Odpoved index = pozadavek("GET", "/", "spravce:tajne");
        assertEquals(200, index.kod);
        File naKarte = new File(MainActivity.cestaSD, "Vydej/index.htm");
        // The index page is served unchanged from Vydej/index.htm on the card, compared after
        // CP1250 decoding.
        assertEquals(new String(Files.readAllBytes(naKarte.toPath()), CP1250), index.telo);
        assertTrue(index.telo.contains("Výdejní terminál") && index.telo.contains("action=\"/prikaz\""));

        assertEquals(404, pozadavek("GET", "/jinde", "spravce:tajne").kod);
        // /prikaz also accepts a GET with the form in the query string.
        Odpoved prikaz = pozadavek("GET", "/prikaz", "spravce:tajne", "akce", "pozastavTerminal");
        assertEquals("OK", prikaz.telo);
        assertTrue(main.pozastaveno);
    }

    @Test
    public void stravnikObjednavkaAStavVydeje() throws Exception {
        spust(ZAKLADNI_DATA, "");

        assertEquals("OK", prikaz("akce", "pridejStravnika", "evCislo", "3", "jmeno", "Dvořák Petr",
                "cisloMedia", "1003", "cipcarID", "3.C", "aktivni", "0", "poznamka", "nový"));
        // The new diner is appended as an [S] block with CRLF line ends. Its number, name, class,
        // medium and active flag map to P17, P18, P26, P19 and P36.
        obsahuje(cti("stravnik.exp"), true, "[S]\r\nP17=3\r\nP18=Dvořák Petr\r\nP26=3.C\r\nP19=1003\r\nP36=0\r\n");
        assertEquals("OK", prikaz("akce", "pridejNovouObjednavku", "evCislo", "3", "druh", "1", "pocet", "2",
                "velikostPorce", "3", "datCasPredenani", DNES + "090000", "VydMisto", "", "ObjMisto", "1"));
        obsahuje(cti("stravnik.exp"), true, "[O]\r\nEvCislo=3\r\nDruh=1\r\nPocet=2\r\nVydMisto=\r\nObjMisto=1\r\n"
                + "DatCasObjednani=" + DNES + "090000\r\nVelikostPorce=3\r\n");
        // CisloMedia is the chip presented last: none yet
        String hlavicka = "EvidencniCislo=3\r\nCisloMedia=-1\r\nDoKancelare=0\r\n";
        // Before any issue the state is N and DatumCasVydeje holds a single space.
        assertEquals(hlavicka + "Druh=1\r\nStavObj=N\r\nVelikostPorce=3\r\nPocet=2\r\nDatumCasVydeje= \r\n",
                prikaz("akce", "ctiStavObjednavek", "evCislo", "3"));

        assertEquals("OK", prikaz("akce", "pridejStavObj", "evCislo", "3", "druh", "1", "kodVydeje", "V",
                "pocet", "2", "datCas", DNES + "113000"));
        // no chip presented yet: the record carries the diner's own medium
        String zaznam = "[P]\r\nEvCislo=3\r\nCisloMedia=1003\r\nDatum=" + DNES + "\r\nDruh=1\r\nPocet=2\r\n"
                + "KodVydeje=V\r\nDatumCasVydeje=" + DNES + "113000\r\n";
        obsahuje(cti("vydej.exp"), true, zaznam);
        String stavV = hlavicka + "Druh=1\r\nStavObj=V\r\nVelikostPorce=3\r\nPocet=2\r\nDatumCasVydeje=" + DNES + "113000\r\n";
        assertEquals(stavV, prikaz("akce", "ctiStavObjednavek", "evCislo", "3"));
        // kind 2 is not ordered: refused, nothing written
        assertEquals("CHYBA", prikaz("akce", "pridejStavObj", "evCislo", "3", "druh", "2", "kodVydeje", "V",
                "pocet", "1", "datCas", DNES + "113100"));
        obsahuje(cti("vydej.exp"), true, zaznam);
        // fileToString returns the named file's content exactly as written.
        assertEquals(cti("vydej.exp"), prikaz("akce", "fileToString", "soubor", "vydej.exp"));

        // the diner, the order and its state are read back by a reload
        znovuNacti();
        // The added diner survives the reload, giving three diners.
        assertEquals(3, MainActivity.kolStravnik.size());
        assertEquals(stavV, prikaz("akce", "ctiStavObjednavek", "evCislo", "3"));
        prilozCip(1003);
        // Presenting the chip of an order already issued is refused as a second issue. The wait
        // then needs the main screen's settings button visible again.
        cekej(() -> main.textToast != null && "Pokus o druhý výdej".equals(main.textToast.getText().toString()));
        cekej(() -> main.findViewById(R.id.buttonNastaveni).getVisibility() == View.VISIBLE);
    }

    @Test
    public void zmenaMediaAVydejNovymCipem() throws Exception {
        spust(ZAKLADNI_DATA, "");

        assertEquals("OK", prikaz("akce", "zmenMediumStravnika", "evCislo", "1", "mediumCislo", "5005"));
        // The new medium replaces P19 in the diner's block in stravnik.exp.
        obsahuje(cti("stravnik.exp"), false, "P17=1\r\nP18=Novák Jan\r\nP19=5005\r\n");
        assertEquals("OK", prikaz("akce", "zmenPoslatDoKancelare", "evCislo", "2", "sPoslat", "1"));
        obsahuje(prikaz("akce", "ctiStavObjednavek", "evCislo", "2"), false, "EvidencniCislo=2\r\nCisloMedia=-1\r\nDoKancelare=1\r\n");

        prilozCip(5005);
        // The new chip opens the issue screen. Pressing Pokracuj confirms the issue, and the V
        // record must carry medium 5005.
        Vydej1Activity v = otevreno(Vydej1Activity.class);
        v.findViewById(R.id.buttonPokracuj).performClick();
        vrat(v);
        cekej(() -> cti("vydej.exp").contains("KodVydeje=V"));
        obsahuje(cti("vydej.exp"), false, "EvCislo=1\r\nCisloMedia=5005\r\nDatum=" + DNES + "\r\nDruh=1\r\n");
    }

    @Test
    public void ulozInfoPlatiPoZnovunacteni() throws Exception {
        spust(ZAKLADNI_DATA + stravnik(3, "Dvořák Petr", 1003, "3.C") + objednavka(3, "1", 1, 2, "1"), "");

        // The values go into nastaveni.exp under lowercased keys, together with today's date as
        // datumvydeje. The static vydejniMisto stays null until a reload reads the file.
        assertEquals("OK", prikaz("akce", "ulozInfo", "kod", "VydejniMisto", "txt", "2"));
        assertEquals("OK", prikaz("akce", "ulozInfo", "kod", "TextJineVydejniMisto", "txt", "Jinde, ne zde"));
        String nastaveni = cti("nastaveni.exp");
        obsahuje(nastaveni, false, "vydejnimisto=2\r\n");
        obsahuje(nastaveni, false, "datumvydeje=" + DNES + "\r\n");
        obsahuje(nastaveni, false, "textjinevydejnimisto=Jinde, ne zde\r\n");
        assertEquals(null, MainActivity.vydejniMisto);

        znovuNacti();
        assertEquals("2", MainActivity.vydejniMisto);
        // diner 3 ordered for place 1: refused here with a Z record and the new text
        prilozCip(1003);
        cekej(() -> cti("vydej.exp").contains("KodVydeje=Z"));
        obsahuje(cti("vydej.exp"), false, "EvCislo=3\r\nCisloMedia=1003\r\n");
        assertTrue(main.textToast.getText().toString().startsWith("Jinde, ne zde - "));
    }

    @Test
    public void ostatniPrikazyAChyby() throws Exception {
        spust(ZAKLADNI_DATA, "");

        // An unknown action, a missing akce, a missing mediumCislo, a non-numeric evCislo and a
        // missing file all give CHYBA. An unknown diner number instead gets the two-line answer
        // below.
        assertEquals("CHYBA", prikaz("akce", "smazVse"));
        assertEquals("CHYBA", prikaz("evCislo", "1"));
        assertEquals("CHYBA", prikaz("akce", "zmenMediumStravnika", "evCislo", "1"));
        assertEquals("CHYBA", prikaz("akce", "ctiStavObjednavek", "evCislo", "x"));
        assertEquals("EvidencniCislo=42\r\nNeexistuje", prikaz("akce", "ctiStavObjednavek", "evCislo", "42"));
        assertEquals("CHYBA", prikaz("akce", "fileToString", "soubor", "chybi.exp"));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.5"));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        assertEquals("127.0.0.5", prikaz("akce", "getIP"));

        // The update command answers OK at once, and its failure appears only in protokol.exp.
        assertEquals("OK", prikaz("akce", "aktualizujApk"));
        cekej(() -> cti("protokol.exp").contains("Nelze spustit aktualizaci programu, soubor není dostupný"));
    }
}
