/*
 * Carries out the commands of the HTTP interface. It takes the oldest Message from
 * MainActivity.kolHttpMessages (CustomHandler stores copies there), runs the MainActivity method
 * named by the Bundle's akce with the Bundle's other strings as its parameters, and hands the
 * answer ("OK", "CHYBA" or the method's text) to the waiting request through the
 * MyHTTPServer.OdpovedPrikazu in the Message's obj. httpMessageSeZpracovava is true while a command
 * runs. Any exception of a command only gives CHYBA, so the thread never dies. Only the newest
 * thread keeps polling: once a new MainActivity starts its own, the older one ends after its
 * current message.
 */
package cz.velvolia.vydej_eko_s4.vlakna;

import android.os.Bundle;
import android.os.Message;

import cz.velvolia.vydej_eko_s4.HTTP.MyHTTPServer;
import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.io.File;
import java.io.IOException;

public class ProcessHttpMessageThread extends Thread {

    public static final String OK = "OK";
    public static final String CHYBA = "CHYBA";

    /**
     * The newest thread; an older one leaves its loop when this no longer points to it.
     */
    private static volatile ProcessHttpMessageThread aktualni = null;
    MainActivity ctx = null;

    public ProcessHttpMessageThread(MainActivity ctx) {
        this.ctx = ctx;
        setName("processHttpMessageThread");
        setDaemon(true);
        aktualni = this;
    }

    @Override
    public void run() {
        while (aktualni == this) {
            Message msg = null;
            synchronized (MainActivity.kolHttpMessages) {
                if (!MainActivity.kolHttpMessages.isEmpty())
                    msg = MainActivity.kolHttpMessages.remove(0);
            }
            if (msg == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }

            String odpoved;
            MainActivity.httpMessageSeZpracovava = true;
            try {
                odpoved = proved(msg.getData());
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.zapisProtokol("Chyba při zpracování HTTP příkazu: " + e.toString(), 'T');
                odpoved = CHYBA;
            } finally {
                MainActivity.httpMessageSeZpracovava = false;
            }

            // vrátí odpověď čekajícímu HTTP požadavku
            if (msg.obj instanceof MyHTTPServer.OdpovedPrikazu)
                ((MyHTTPServer.OdpovedPrikazu) msg.obj).nastav(odpoved);
        }
    }

    /**
     * Runs the command akce; an unknown akce or a missing parameter gives CHYBA.
     */
    String proved(Bundle b) {
        String akce = b.getString("akce");
        if (akce == null)
            return CHYBA;

        switch (akce) {
            case "pridejStravnika":
                if (chybi(b, "evCislo", "jmeno", "cisloMedia", "cipcarID", "aktivni", "poznamka"))
                    return CHYBA;
                return okNeboChyba(ctx.pridejStravnika(b.getString("evCislo"), b.getString("jmeno"),
                        b.getString("cisloMedia"), b.getString("cipcarID"), b.getString("aktivni"),
                        b.getString("poznamka")));

            case "pridejNovouObjednavku":
                if (chybi(b, "evCislo", "druh", "pocet", "velikostPorce", "datCasPredenani", "VydMisto", "ObjMisto"))
                    return CHYBA;
                return okNeboChyba(ctx.pridejNovouObjednavku(b.getString("evCislo"), b.getString("druh"),
                        b.getString("pocet"), b.getString("velikostPorce"), b.getString("datCasPredenani"),
                        b.getString("VydMisto"), b.getString("ObjMisto")));

            case "pridejStavObj":
                if (chybi(b, "evCislo", "druh", "kodVydeje", "pocet", "datCas"))
                    return CHYBA;
                return okNeboChyba(ctx.pridejStavObj(b.getString("evCislo"), b.getString("druh"),
                        b.getString("kodVydeje"), b.getString("pocet"), b.getString("datCas")));

            case "zmenMediumStravnika":
                if (chybi(b, "evCislo", "mediumCislo"))
                    return CHYBA;
                return okNeboChyba(ctx.zmenMediumStravnika(b.getString("evCislo"), b.getString("mediumCislo")));

            case "zmenPoslatDoKancelare":
                if (chybi(b, "evCislo", "sPoslat"))
                    return CHYBA;
                return okNeboChyba(ctx.zmenPoslatDoKancelare(b.getString("evCislo"), b.getString("sPoslat")));

            case "ctiStavObjednavek": {
                if (chybi(b, "evCislo"))
                    return CHYBA;
                String stav = ctx.ctiStavObjednavek(b.getString("evCislo"));
                return stav == null ? CHYBA : stav;
            }

            case "spustNactiDataDoPamAsy":
                // znovunačtení dat během dne
                ctx.smazKolekceDat();
                ctx.spustNactiDataDoPamAsy();
                return OK;

            case "ulozInfo":
                if (chybi(b, "kod", "txt"))
                    return CHYBA;
                // nactiNastaveni čte klíče malými písmeny; hodnota platí od příštího načtení dat
                MainActivity.ulozInfo(MainActivity.nactiNastaveni(), b.getString("kod").toLowerCase(), b.getString("txt"));
                return OK;

            case "pozastavTerminal":
                ctx.pozastavTerminal();
                return OK;

            case "aktualizujApk":
                ctx.aktualizujApk();
                return OK;

            case "getIP": {
                String ip = ctx.getIP();
                return ip == null ? CHYBA : ip;
            }

            case "fileToString": {
                if (chybi(b, "soubor"))
                    return CHYBA;
                if (!MainActivity.isExternalStorageReadable())
                    return CHYBA;
                try {
                    return MainActivity.fileToString(new File(MainActivity.cestaSD + "/Vydej/data/" + b.getString("soubor")));
                } catch (IOException e) {
                    return CHYBA;
                }
            }

            default:
                return CHYBA;
        }
    }

    private static boolean chybi(Bundle b, String... nazvy) {
        for (String nazev : nazvy) {
            if (b.getString(nazev) == null)
                return true;
        }
        return false;
    }

    private static String okNeboChyba(boolean vysledek) {
        return vysledek ? OK : CHYBA;
    }
}
