/*
 * The terminal's HTTP interface, a NanoHTTPD server on port 8080. Every request needs HTTP Basic
 * login with MainActivity.prihlasJmeno and prihlasHeslo, otherwise it gets 401. GET / sends the SD
 * card's Vydej/index.htm as it is, in windows-1250. /prikaz puts akce and the other GET or POST
 * parameters into a Message's Bundle, sends it to MainActivity.finishHandler and waits up to 10 s
 * for ProcessHttpMessageThread to put the answer into the OdpovedPrikazu held in the Message's
 * obj; the answer goes back as text/plain in windows-1250, and no answer in time gives 503. One
 * server runs per process: main starts it only once, and each request looks up the current
 * finishHandler, so the server always talks to the newest MainActivity.
 */
package cz.velvolia.vydej_eko_s4.HTTP;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

public class MyHTTPServer extends NanoHTTPD {

    public static final int PORT = 8080;
    /**
     * How long a /prikaz request waits for ProcessHttpMessageThread's answer before it gives 503.
     */
    public static final long CEKANI_NA_ODPOVED_MS = 10000L;
    public static final String KODOVANI = "windows-1250";

    /**
     * The one running server of this process; it stays null while no start has succeeded, so a
     * later main tries the port again.
     */
    private static MyHTTPServer server = null;

    private MyHTTPServer() {
        super(PORT);
    }

    /**
     * Starts the server unless it already runs in this process. A port that can't be bound (for
     * example a second terminal on the same machine) is only logged; nothing is thrown.
     */
    public static synchronized void main(MainActivity ctx) {
        if (server != null)
            return;
        MyHTTPServer novyServer = new MyHTTPServer();
        try {
            // daemon vlákna, aby server nebránil ukončení procesu
            novyServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            server = novyServer;
            MainActivity.zapisProtokol("HTTP server spuštěn na portu " + PORT, 'S');
        } catch (Exception e) {
            e.printStackTrace();
            // uvolní nenavázaný soket
            novyServer.stop();
            MainActivity.zapisProtokol("Nepodařilo se spustit HTTP server na portu " + PORT + ": " + e.toString(), 'T');
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!jePrihlasen(session)) {
            Response odpoved = textovaOdpoved(Response.Status.UNAUTHORIZED, "Je nutné přihlášení");
            odpoved.addHeader("WWW-Authenticate", "Basic realm=\"Vydej\"");
            // nepřečtené tělo POST by zůstalo ve spojení a rozbilo další požadavek (400)
            odpoved.closeConnection(true);
            return odpoved;
        }

        String uri = session.getUri();
        if ("/".equals(uri) && Method.GET.equals(session.getMethod()))
            return indexHtm();
        if ("/prikaz".equals(uri))
            return prikaz(session);
        return textovaOdpoved(Response.Status.NOT_FOUND, "Nenalezeno");
    }

    /**
     * Checks the Authorization header ("Basic " + base64 of jmeno:heslo) against the current
     * prihlasJmeno and prihlasHeslo.
     */
    private boolean jePrihlasen(IHTTPSession session) {
        // NanoHTTPD ukládá názvy hlaviček malými písmeny
        String hlavicka = session.getHeaders().get("authorization");
        if (hlavicka == null || !hlavicka.regionMatches(true, 0, "Basic ", 0, 6))
            return false;
        String udaje;
        try {
            udaje = new String(Base64.decode(hlavicka.substring(6).trim(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            // neplatný base64
            return false;
        }
        int dvojtecka = udaje.indexOf(':');
        if (dvojtecka < 0)
            return false;
        return udaje.substring(0, dvojtecka).equals(MainActivity.prihlasJmeno)
                && udaje.substring(dvojtecka + 1).equals(MainActivity.prihlasHeslo);
    }

    /**
     * Sends Vydej/index.htm byte for byte; a missing or unreadable file gives 404.
     */
    private Response indexHtm() {
        File soubor = new File(MainActivity.cestaSD + "/Vydej/index.htm");
        byte[] obsah;
        try {
            obsah = nactiBajty(soubor);
        } catch (IOException e) {
            return textovaOdpoved(Response.Status.NOT_FOUND, "Soubor index.htm nenalezen");
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=" + KODOVANI,
                new ByteArrayInputStream(obsah), obsah.length);
    }

    /**
     * Hands the command to MainActivity.finishHandler and waits for its answer.
     */
    private Response prikaz(IHTTPSession session) {
        if (Method.POST.equals(session.getMethod())) {
            try {
                // načte parametry formuláře z těla požadavku
                session.parseBody(new HashMap<String, String>());
            } catch (Exception e) {
                return textovaOdpoved(Response.Status.BAD_REQUEST, "CHYBA");
            }
        }

        // akce a ostatní parametry, u opakovaného parametru platí první hodnota
        Bundle bundle = new Bundle();
        for (Map.Entry<String, List<String>> parametr : session.getParameters().entrySet()) {
            if (parametr.getValue() != null && !parametr.getValue().isEmpty())
                bundle.putString(parametr.getKey(), parametr.getValue().get(0));
        }

        MainActivity.CustomHandler handler = MainActivity.finishHandler;
        if (handler == null)
            return textovaOdpoved(Response.Status.SERVICE_UNAVAILABLE, "Terminál není připraven");

        OdpovedPrikazu odpoved = new OdpovedPrikazu();
        Message msg = Message.obtain();
        msg.setData(bundle);
        // Message.obtain(msg) v CustomHandleru kopíruje obj odkazem, vlákno tedy vyplní tento objekt
        msg.obj = odpoved;
        if (!handler.sendMessage(msg))
            return textovaOdpoved(Response.Status.SERVICE_UNAVAILABLE, "Terminál není připraven");

        String text = odpoved.cekej(CEKANI_NA_ODPOVED_MS);
        if (text == null)
            return textovaOdpoved(Response.Status.SERVICE_UNAVAILABLE, "Terminál neodpověděl včas");
        return textovaOdpoved(Response.Status.OK, text);
    }

    /**
     * A text/plain answer encoded in windows-1250.
     */
    private static Response textovaOdpoved(Response.IStatus status, String text) {
        byte[] bajty = text.getBytes(Charset.forName(KODOVANI));
        return newFixedLengthResponse(status, "text/plain; charset=" + KODOVANI,
                new ByteArrayInputStream(bajty), bajty.length);
    }

    private static byte[] nactiBajty(File soubor) throws IOException {
        InputStream is = new FileInputStream(soubor);
        try {
            ByteArrayOutputStream vystup = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int precteno;
            while ((precteno = is.read(buffer)) != -1)
                vystup.write(buffer, 0, precteno);
            return vystup.toByteArray();
        } finally {
            is.close();
        }
    }

    /**
     * The answer to one /prikaz request. The request waits in cekej, ProcessHttpMessageThread
     * fills it in with nastav; a value set after the wait has ended is simply dropped.
     */
    public static class OdpovedPrikazu {
        private final CountDownLatch hotovo = new CountDownLatch(1);
        private volatile String text = null;

        public void nastav(String text) {
            this.text = text;
            hotovo.countDown();
        }

        /**
         * Returns the answer, or null when none came within ms milliseconds.
         */
        public String cekej(long ms) {
            try {
                hotovo.await(ms, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            return text;
        }
    }
}
