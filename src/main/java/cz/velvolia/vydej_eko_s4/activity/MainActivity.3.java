/*
 * Holds the terminal's process-wide settings in static fields that start with built-in defaults:
 * labels, sound file names, timeouts, the day of issue and network settings for other terminals.
 * aktivujNastaveni copies values from the static Properties object tempProp over these defaults.
 * Each key is applied only when present, so missing keys keep the current value, and numbers that
 * fail to parse are dropped silently so the previous value stays. Choosing a sound set depends on
 * kolSadyZvuku being filled before the call, and once the call returns sadaZvukuAktualni is never
 * null. A change of the time correction is announced by an app-wide broadcast.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;
import cz.velvolia.vydej_eko_s4.data.Schema;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * Source of every setting read by aktivujNastaveni; it is static, so it is shared by all
     * instances, and while it is null the method applies nothing.
     */
    public static Properties tempProp;
    /**
     * Has no built-in default and stays null until the "vydejnimisto" key supplies a value, which
     * is taken untrimmed.
     */
    public static String vydejniMisto = null;
    /**
     * Changed only by the values "ano" or "ne" (any case) of "detailniprotokol"; any other value
     * leaves it as it was.
     */
    public static boolean detProt=true;
    /**
     * Must already be set when aktivujNastaveni runs with a "textvychozischema" key, because that
     * key writes its description here through setPopis.
     */
    public static Schema defaultSchema;
    /**
     * Seconds read from "korekcecasu"; a value that does not parse keeps the old correction and
     * suppresses the broadcast.
     */
    static long korekceCasuSec =0;
    /**
     * Instance flag that only the exact letters "a" or "n" of "cassit" change; it starts as false.
     */
    boolean casSit;
    /**
     * Unlike the other settings, these two are reset to "admin" on every call when their key is
     * missing or empty, so removing the key does not keep an earlier login.
     */
    public static String prihlasJmeno = "admin";
    public static String prihlasHeslo = "admin";
    /**
     * Label defaults; each is replaced when its lowercase key exists. Labels from
     * "textdatumobjednani" onward are trimmed on load, while earlier ones are taken exactly as
     * written.
     */
    public static String textDatumObjednani = "Datum objednání:";
    public static String textCasObjednani = "Čas objednání:";
    public static String textObjednaciMisto = "Čas objednání:";
    public static String textVydejniMisto = "Výdejní místo:";
    public static String textZvuky="Zvuky";
    public static String textMotivy="Motivy";
    public static String textAno = "Ano";
    public static String textNe = "Ne";
    public static String textVychoziSchema = "Výchozí motiv";
    public static String textNastaveni = "";
    public static String textNastaveniZvuku = "Nastavení zvuků";
    public static String textNastaveniVzhledu = "Nastavení vzhledu";
    public static String textZachovatMotiv = "Použít tento barevný motiv?";
    public static String textNacitam = "Načítám";
    /**
     * Package-private unlike its neighbours, so only code in this package reads it directly.
     */
    static String textNeniObjednano = "Není objednáno";
    public static String textPokracuj = "Pokračuj";
    public static String textReport1Nadpis = "Přehled vydané a nevydané stravy:";
    public static String textReport1Sloupec1 = "Druh";
    public static String textReport1Sloupec2 = "Zbývá";
    public static String textReport1Sloupec3 = "Objednáno";
    public static String textReport1Sloupec4 = "Vydáno";
    public static String textReport2Nadpis = "Přehled vydané a nevydané stravy:";
    public static String textReport2Sloupec1 = "Druh";
    public static String textReport2Sloupec2 = "Porce";
    public static String textReport2Sloupec3 = "Zbývá";
    public static String textReport2Sloupec4 = "Objednáno";
    public static String textReport2Sloupec5 = "Vydáno";

    public static String textTrida ="Třída:";
    public static String textUpozorneni = "Poslat do kanceláře";
    public static String textZpet = "Zpět";
    public static String textOdpojeniCtecky = "Byla odpojena čtečka";
    public static String textNaJmeno = "Na jméno";
    /**
     * Refilled from "vydavanedruhy"; it is cleared only when that key is present, so without the
     * key it keeps whatever it already held.
     */
    public static ArrayList<String> vydavaneDruhy = new ArrayList<String>();
    /**
     * Milliseconds from "vydtimeoutms"; timeoutVicenasobnyVyd below comes from
     * "timeoutvicenasobnyvyd". Neither value is range-checked, so zero or negative numbers are
     * accepted.
     */
    public static long vydTimeoutMS = 2000;
    public static long timeoutVicenasobnyVyd = 5000;
    static boolean zobrazitNazevDruhu = true;
    static boolean zobrazitPorci = true;
    /**
     * Integer from "zobrazitpocty", taken with no range check.
     */
    static int zobrazitPocty = 2;
    /**
     * Sound file names, each of which can be replaced by its key. These names are plain strings
     * and are never checked for existence here.
     */
    public static String testovaciZvukSady = "vecere.wav";
    public static String testovaciTonSady = "1dlouze.wav";
    public static String pPorce1 = "prvnstup.wav";
    public static String pPorce2 = "druhstup.wav";
    public static String pPorce3 = "tretstup.wav";
    public static String pPorce4 = "dospeli.wav";
    public static String pPorce5 = "cizi.wav";
    public static String pPocet1 = "1.wav";
    public static String pPocet2 = "2.wav";
    public static String pPocet3 = "3.wav";
    public static String pPocet4 = "4.wav";
    public static String pPocet5 = "5.wav";
    public static String pPocet6 = "6.wav";
    public static String pPocet7 = "7.wav";
    public static String pPocet8 = "8.wav";
    public static String pPocet9 = "9.wav";
    /**
     * The keys for these sounds mostly lack the "p" prefix, for example "druhsenevydava",
     * "neznamakarta" and "chybacteni", while pChybnaSerie uses "pchybnaserie".
     */
    public static String pDruhSeNevydava = "1dlouze.wav";
    public static String pNeniObjednano = "2dlouze.wav";
    public static String pNeznameMedium = "2dlouze.wav";
    public static String pOpakovanyVydej = "2kratce.wav";
    public static String pChybnaSerie = "chybseri.wav";
    public static String pChybaCteni = "chyctopo.wav";
    public static String pPokusODruhyVydej = "2dlouze.wav";
    public static String pJineVydejniMisto = "jivydmis.wav";
    public static String pVicenasobnyVydej = "1dlouze.wav";

    /**
     * Sound sets looked up by directory name when "zvuky" or "sadazvuku" is applied; the lookup
     * finds an existing set only if this list is filled before aktivujNastaveni runs.
     */
    public static ArrayList<SadaZvuku> kolSadyZvuku = new ArrayList<SadaZvuku>();
    /**
     * Still the field that aktivujNastaveni fills, and the final fallback there guarantees it is
     * non-null after the method returns.
     */
    @Deprecated
    public static SadaZvuku sadaZvukuAktualni;
    /**
     * Holds the moment the class was initialised until "datumvydeje" parses, after which it is the
     * start of that day in the default time zone.
     */
    public static Date vydejniDen = new Date();
    /**
     * Filled from "terminalyip" without being cleared first, so each call that carries the key
     * appends its addresses again.
     */
    public static ArrayList<InetAddress> kolIPadresTerminalu = new ArrayList<InetAddress>();
    /**
     * Port, retry count and wait in milliseconds for TCP to the terminals; each is an int with no
     * range check.
     */
    public static int portKomunikaceTCP = 1111;
    public static int pocetOpakovani = 5;
    public static int cekaniNaOdpovedMS = 1000;

    /**
     * Same object as this; it is passed as the context to SadaZvuku constructors.
     */
    MainActivity ctx = this;

    /**
     * This and the instance fields below default to 0 until configured. Because they are not
     * static, they hold values only in the instance that ran aktivujNastaveni.
     */
    int serie;

    long mediumProPozastaveni;

    long sporicTimeoutMS;

    long servisniCip;

    /**
     * Only the letters "a" or "n" of "displejctecky" change this flag; it starts as false.
     */
    public boolean displejCtecky;
    /**
     * Has no default and stays null until "textjinevydejnimisto" supplies a value.
     */
    String textJineVydejniMisto;

    /**
     * Can run more than once, and each run overwrites only the values whose keys exist. The
     * exceptions are the login pair, which falls back to "admin", and the terminal address list,
     * which grows with each run.
     */
    public void aktivujNastaveni() {

        // Without a Properties object there is nothing to apply, so every field keeps its current
        // value.
        if(tempProp == null)
            return;
        Log.e("Eko","aktivuju nastavení");
        if(tempProp!=null && tempProp.getProperty("datumvydeje")!=null) {
            String datumVydejeString;
            // Non-lenient parsing makes out-of-range parts such as month 13 throw a ParseException
            // instead of rolling over. On failure vydejniDen keeps its old value and a protocol
            // entry of type 'T' is written.
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            formatter.setLenient(false);
            datumVydejeString = tempProp.getProperty("datumvydeje").trim();
            try {
                vydejniDen = formatter.parse(datumVydejeString);
            } catch (ParseException e) {
                e.printStackTrace();
                zapisProtokol("DatumVydeje nebylo možné přečíst",'T');
            }

        }
        if(tempProp!=null && tempProp.getProperty("vydejnimisto")!=null)
            vydejniMisto = tempProp.getProperty("vydejnimisto");
        if(tempProp!=null && tempProp.getProperty("textjinevydejnimisto")!=null)
            textJineVydejniMisto = tempProp.getProperty("textjinevydejnimisto");
        if(tempProp!=null && tempProp.getProperty("detailniprotokol")!=null) {
            if (tempProp.getProperty("detailniprotokol").equalsIgnoreCase("ano"))
                detProt = true;
            else if (tempProp.getProperty("detailniprotokol").equalsIgnoreCase("ne"))
                detProt = false;
        }
        if(tempProp!=null && tempProp.getProperty("korekcecasu")!=null){
            try{
                // The broadcast carries no extras, so receivers must read korekceCasuSec
                // themselves. It is sent only when parsing succeeds: "-30" gives -30 and sends it,
                // while " 30" with a space throws and sends nothing.
                korekceCasuSec = Long.parseLong(tempProp.getProperty("korekcecasu"));
                Intent intent = new Intent();
                intent.setAction("vis_vydej_time_correction");
                sendBroadcast(intent);
            } catch (Exception e){}

        }
        // A present but empty value counts as missing here, for example "prihlasjmeno=" gives
        // "admin".
        if(tempProp!=null && tempProp.getProperty("prihlasjmeno")!=null && !tempProp.getProperty("prihlasjmeno").equals(""))
            prihlasJmeno = tempProp.getProperty("prihlasjmeno");
        else
            prihlasJmeno = "admin";
        if(tempProp!=null && tempProp.getProperty("prihlasheslo")!=null && !tempProp.getProperty("prihlasheslo").equals(""))
            prihlasHeslo = tempProp.getProperty("prihlasheslo");
        else
            prihlasHeslo = "admin";
        if(tempProp!=null && tempProp.getProperty("servisnicip")!=null){
            try {
                // The value is not trimmed, so a trailing space makes Long.parseLong throw and the
                // old value stays.
                servisniCip = Long.parseLong(tempProp.getProperty("servisnicip"));
            } catch (Exception e){}

        }

        if(tempProp !=null && tempProp.getProperty("mediumpropozastaveni")!=null) {
            try {
                mediumProPozastaveni = Long.parseLong(tempProp.getProperty("mediumpropozastaveni"));
            } catch (Exception e) {}
        }
        if(tempProp !=null && tempProp.getProperty("sporictimeoutms")!=null) {
            try {
                sporicTimeoutMS = Long.parseLong(tempProp.getProperty("sporictimeoutms"));
            } catch (Exception e) {}
        }

        // Integer series number; a non-numeric value leaves the previous number, which starts at
        // 0.
        if(tempProp != null && tempProp.getProperty("serie")!=null){
            try {
                serie = Integer.parseInt(tempProp.getProperty("serie"));
            } catch (Exception e) {}
        }
        // This group of labels is taken untrimmed, so surrounding spaces from the config show up
        // on screen.
        if(tempProp != null && tempProp.getProperty("textdatasouboru")!=null)
            textDataSouboru = tempProp.getProperty("textdatasouboru");
        if(tempProp != null && tempProp.getProperty("textdruhsenevydava")!=null)
            textDruhSeNevydava = tempProp.getProperty("textdruhsenevydava");
        if(tempProp != null && tempProp.getProperty("textchybacipu")!=null)
            textChybaCipu = tempProp.getProperty("textchybacipu");
        if(tempProp != null && tempProp.getProperty("textchybacteni")!=null)
            textChybaCteni = tempProp.getProperty("textchybacteni");
        if(tempProp != null && tempProp.getProperty("textchybnaserie")!=null)
            textChybnaSerie = tempProp.getProperty("textchybnaserie");
        if(tempProp != null && tempProp.getProperty("textnacitam")!=null)
            textNacitam = tempProp.getProperty("textnacitam");
        if(tempProp != null && tempProp.getProperty("textneniobjednano")!=null)
            textNeniObjednano = tempProp.getProperty("textneniobjednano");
        if(tempProp != null && tempProp.getProperty("textneznamemedium")!=null)
            textNeznameMedium = tempProp.getProperty("textneznamemedium");
        if(tempProp != null && tempProp.getProperty("textpoctyjidel")!=null)
            textPoctyJidel = tempProp.getProperty("textpoctyjidel");
        if(tempProp != null && tempProp.getProperty("textpoctyporci")!=null)
            textPoctyPorci = tempProp.getProperty("textpoctyporci");
        if(tempProp != null && tempProp.getProperty("textpokracuj")!=null)
            textPokracuj = tempProp.getProperty("textpokracuj");
        if(tempProp != null && tempProp.getProperty("textpokusodruhyvydej")!=null)
            textPokusODruhyVydej = tempProp.getProperty("textpokusodruhyvydej");
        if(tempProp != null && tempProp.getProperty("textpozastavenaobrazovka")!=null)
            textPozastavenaObrazovka = tempProp.getProperty("textpozastavenaobrazovka");
        if(tempProp != null && tempProp.getProperty("textpozastavitterminal")!=null)
            textPozastavitTerminal = tempProp.getProperty("textpozastavitterminal");
        // Report headings and column titles; each is replaced on its own, so a partial set mixes
        // configured and default texts.
        if(tempProp !=null && tempProp.getProperty("textreport1nadpis")!=null) {
            textReport1Nadpis = tempProp.getProperty("textreport1nadpis");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec1")!=null) {
            textReport1Sloupec1 = tempProp.getProperty("textreport1sloupec1");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec2")!=null) {
            textReport1Sloupec2 = tempProp.getProperty("textreport1sloupec2");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec3")!=null) {
            textReport1Sloupec3 = tempProp.getProperty("textreport1sloupec3");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec4")!=null) {
            textReport1Sloupec4 = tempProp.getProperty("textreport1sloupec4");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2nadpis")!=null) {
            textReport2Nadpis = tempProp.getProperty("textreport2nadpis");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec1")!=null) {
            textReport2Sloupec1 = tempProp.getProperty("textreport2sloupec1");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec2")!=null) {
            textReport2Sloupec2 = tempProp.getProperty("textreport2sloupec2");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec3")!=null) {
            textReport2Sloupec3 = tempProp.getProperty("textreport2sloupec3");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec4")!=null) {
            textReport2Sloupec4 = tempProp.getProperty("textreport2sloupec4");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec5")!=null) {
            textReport2Sloupec5 = tempProp.getProperty("textreport2sloupec5");
        }

        if(tempProp != null && tempProp.getProperty("texttrida")!=null)
            textTrida = tempProp.getProperty("texttrida");
        if(tempProp != null && tempProp.getProperty("textupozorneni")!=null)
            textUpozorneni = tempProp.getProperty("textupozorneni");
        if(tempProp != null && tempProp.getProperty("textdatumvydeje")!=null)
            textDatumVydeje = tempProp.getProperty("textdatumvydeje");
        if(tempProp != null && tempProp.getProperty("textvydavane")!=null)
            textVydavane = tempProp.getProperty("textvydavane");
        if(tempProp != null && tempProp.getProperty("textzbyvavydat")!=null)
            textZbyvaVydat = tempProp.getProperty("textzbyvavydat");
        if(tempProp != null && tempProp.getProperty("textzpet")!=null)
            textZpet = tempProp.getProperty("textzpet");
        if(tempProp != null && tempProp.getProperty("textodpojenictecky")!=null)
            textOdpojeniCtecky = tempProp.getProperty("textodpojenictecky");
        if(tempProp != null && tempProp.getProperty("textnajmeno")!=null)
            textNaJmeno = tempProp.getProperty("textnajmeno");




        // Splits on any run of whitespace, commas or semicolons, so "A, B;C" gives A, B and C.
        if(tempProp != null && tempProp.getProperty("vydavanedruhy")!=null){
            String vydavaneTemp = tempProp.getProperty("vydavanedruhy");
            vydavaneDruhy.clear();
            // druhy oddělené mezerami, čárkami nebo středníky
            for(String str:vydavaneTemp.split("[\\s,;\\n\\t]+")) {
                // A leading separator produces an empty first element, for example ",A" splits
                // into "" and "A", and that empty element is skipped here.
                if (!str.equals(""))
                    vydavaneDruhy.add(str);
            }
        }
        if(tempProp != null && tempProp.getProperty("vydtimeoutms")!=null){
            try {
                vydTimeoutMS = Long.parseLong(tempProp.getProperty("vydtimeoutms"));
            } catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("timeoutvicenasobnyvyd")!=null){
            try {
                timeoutVicenasobnyVyd = Long.parseLong(tempProp.getProperty("timeoutvicenasobnyvyd"));
            } catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("zobrazitnazevdruhu")!=null){
            // Accepts "ano" or "a" for true and "ne" or "n" for false in any case; any other value
            // leaves the flag unchanged.
            if(tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("ano") || tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("a")){
                zobrazitNazevDruhu = true;
            }
            else if(tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("ne") || tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("n")){
                zobrazitNazevDruhu = false;
            }
        }
        if(tempProp != null && tempProp.getProperty("zobrazitporci")!=null){
            if(tempProp.getProperty("zobrazitporci").equalsIgnoreCase("ano") || tempProp.getProperty("zobrazitporci").equalsIgnoreCase("a")){
                zobrazitPorci = true;
            }
            else if(tempProp.getProperty("zobrazitporci").equalsIgnoreCase("ne") || tempProp.getProperty("zobrazitporci").equalsIgnoreCase("n")){
                zobrazitPorci = false;
            }
        }
        if(tempProp != null && tempProp.getProperty("zobrazitpocty")!=null){
            try {
                zobrazitPocty = Integer.parseInt(tempProp.getProperty("zobrazitpocty"));
            } catch (Exception e) {}
        }
        // Integer taken with no range check; a value that fails to parse keeps the previous
        // volume.
        if(tempProp != null && tempProp.getProperty("zhlasitostzvuku")!=null){
            try {
                zHlasitostZvuku = Integer.parseInt(tempProp.getProperty("zhlasitostzvuku"));
            } catch (Exception e) {}
        }
        // "Z", "M" or "P" picks the set whose directory is "Zena", "Muz" or "Pipani". Other
        // letters are ignored. If no set matches and one is already chosen, that earlier set
        // stays; a new set is built only while the field is null, with true passed only for
        // "Pipani".
        if(tempProp != null && tempProp.getProperty("zvuky")!=null){
            String nastaveniZvuku = tempProp.getProperty("zvuky");
            if(nastaveniZvuku.equalsIgnoreCase("Z")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Zena")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Žena","Zena",false);
                }
            }
            else if(nastaveniZvuku.equalsIgnoreCase("M")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Muz")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Muž","Muz",false);
                }
            }
            else if(nastaveniZvuku.equalsIgnoreCase("P")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Pipani")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Pípání","Pipani",true);
                }
            }
        }
        // Sound file names taken untrimmed, exactly as written in the config.
        if(tempProp != null && tempProp.getProperty("pporce1")!=null)
            pPorce1 = tempProp.getProperty("pporce1");
        if(tempProp != null && tempProp.getProperty("pporce2")!=null)
            pPorce2 = tempProp.getProperty("pporce2");
        if(tempProp != null && tempProp.getProperty("pporce3")!=null)
            pPorce3 = tempProp.getProperty("pporce3");
        if(tempProp != null && tempProp.getProperty("pporce4")!=null)
            pPorce4 = tempProp.getProperty("pporce4");
        if(tempProp != null && tempProp.getProperty("pporce5")!=null)
            pPorce5 = tempProp.getProperty("pporce5");
        if(tempProp != null && tempProp.getProperty("ppocet1")!=null)
            pPocet1 = tempProp.getProperty("ppocet1");
        if(tempProp != null && tempProp.getProperty("ppocet2")!=null)
            pPocet2 = tempProp.getProperty("ppocet2");
        if(tempProp != null && tempProp.getProperty("ppocet3")!=null)
            pPocet3 = tempProp.getProperty("ppocet3");
        if(tempProp != null && tempProp.getProperty("ppocet4")!=null)
            pPocet4 = tempProp.getProperty("ppocet4");
        if(tempProp != null && tempProp.getProperty("ppocet5")!=null)
            pPocet5 = tempProp.getProperty("ppocet5");
        if(tempProp != null && tempProp.getProperty("ppocet6")!=null)
            pPocet6 = tempProp.getProperty("ppocet6");
        if(tempProp != null && tempProp.getProperty("ppocet7")!=null)
            pPocet7 = tempProp.getProperty("ppocet7");
        if(tempProp != null && tempProp.getProperty("ppocet8")!=null)
            pPocet8 = tempProp.getProperty("ppocet8");
        if(tempProp != null && tempProp.getProperty("ppocet9")!=null)
            pPocet9 = tempProp.getProperty("ppocet9");
        if(tempProp != null && tempProp.getProperty("chybacteni")!=null)
            pChybaCteni = tempProp.getProperty("chybacteni");
        if(tempProp != null && tempProp.getProperty("pchybnaserie")!=null)
            pChybnaSerie = tempProp.getProperty("pchybnaserie");
        if(tempProp != null && tempProp.getProperty("druhsenevydava")!=null)
            pDruhSeNevydava = tempProp.getProperty("druhsenevydava");
        if(tempProp != null && tempProp.getProperty("pokusovydejneobjednanestravy")!=null)
            pNeniObjednano = tempProp.getProperty("pokusovydejneobjednanestravy");
        if(tempProp != null && tempProp.getProperty("neznamakarta")!=null)
            pNeznameMedium = tempProp.getProperty("neznamakarta");
        if(tempProp != null && tempProp.getProperty("opakovanyvydej")!=null)
            pOpakovanyVydej = tempProp.getProperty("opakovanyvydej");
        if(tempProp != null && tempProp.getProperty("pokusodruhyvydej")!=null)
            pPokusODruhyVydej = tempProp.getProperty("pokusodruhyvydej");
        if(tempProp != null && tempProp.getProperty("chybnevydejnimisto")!=null)
            pJineVydejniMisto = tempProp.getProperty("chybnevydejnimisto");
        if(tempProp != null && tempProp.getProperty("vicenasobnyvydej")!=null)
            pVicenasobnyVydej = tempProp.getProperty("vicenasobnyvydej");

        // Splits on commas only and does not trim entries. The first entry that
        // InetAddress.getByName rejects ends the loop: earlier addresses stay added and later ones
        // are skipped.
        if(tempProp != null && tempProp.getProperty("terminalyip")!=null){
            try {
                String[] adresy = tempProp.getProperty("terminalyip").split(",");
                for(int i = 0; i < adresy.length; i++){
                    kolIPadresTerminalu.add(InetAddress.getByName(adresy[i]));
                }
            }
            catch (Exception e){}
        }
        // A value that fails to parse leaves the port, retry count or wait time as it was.
        if(tempProp != null && tempProp.getProperty("portkomunikacetcp")!=null){
            try {
                portKomunikaceTCP = Integer.parseInt(tempProp.getProperty("portkomunikacetcp"));
            }
            catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("pocetopakovanitcp")!=null){
            try {
                pocetOpakovani = Integer.parseInt(tempProp.getProperty("pocetopakovanitcp"));
            }
            catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("cekaninaodpovedms")!=null){
            try {
                cekaniNaOdpovedMS = Integer.parseInt(tempProp.getProperty("cekaninaodpovedms"));
            }
            catch (Exception e){}
        }
        // From here on labels are trimmed, so "  Třída " becomes "Třída".
        if(tempProp != null && tempProp.getProperty("textdatumobjednani")!=null){
            textDatumObjednani = tempProp.getProperty("textdatumobjednani").trim();
        }
        if(tempProp != null && tempProp.getProperty("textcasobjednani")!=null){
            textCasObjednani = tempProp.getProperty("textcasobjednani").trim();
        }
        if(tempProp != null && tempProp.getProperty("textobjednacimisto")!=null){
            textObjednaciMisto = tempProp.getProperty("textobjednacimisto").trim();
        }
        if(tempProp != null && tempProp.getProperty("textvydejnimisto")!=null){
            textVydejniMisto = tempProp.getProperty("textvydejnimisto").trim();
        }
        if(tempProp != null && tempProp.getProperty("textzvuky")!=null){
            textZvuky = tempProp.getProperty("textzvuky").trim();
        }
        if(tempProp != null && tempProp.getProperty("textmotivy")!=null){
            textMotivy = tempProp.getProperty("textmotivy").trim();
        }
        if(tempProp != null && tempProp.getProperty("textano")!=null){
            textAno = tempProp.getProperty("textano").trim();
        }
        if(tempProp != null && tempProp.getProperty("textne")!=null){
            textNe = tempProp.getProperty("textne").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastaveni")!=null){
            textNastaveni = tempProp.getProperty("textnastaveni").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastavenizvuku")!=null){
            textNastaveniZvuku = tempProp.getProperty("textnastavenizvuku").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastavenivzhledu")!=null){
            textNastaveniVzhledu = tempProp.getProperty("textnastavenivzhledu").trim();
        }
        if(tempProp != null && tempProp.getProperty("textzachovatmotiv")!=null){
            textZachovatMotiv = tempProp.getProperty("textzachovatmotiv").trim();
        }
        if(tempProp != null && tempProp.getProperty("textvychozischema")!=null){
            textVychoziSchema = tempProp.getProperty("textvychozischema").trim();
            // Also renames the default colour scheme, which throws if defaultSchema is still null
            // at this point.
            defaultSchema.setPopis(tempProp.getProperty("textvychozischema").trim());
        }
        // Runs after "zvuky", so it wins when both keys exist. With no match the last pass falls
        // back to the first set: with sets "Zena" and "Muz" and value "Pipani", i=1 picks index 0.
        // An empty list skips the loop and keeps any earlier choice.
        if(tempProp != null && tempProp.getProperty("sadazvuku")!=null){
            String nastaveniZvuku = tempProp.getProperty("sadazvuku").trim();
            for(int i = 0; i<kolSadyZvuku.size();i++){
                if(nastaveniZvuku.equalsIgnoreCase(kolSadyZvuku.get(i).getNazevAdresare())){
                    sadaZvukuAktualni = kolSadyZvuku.get(i);
                    break;
                }
                else if(i == kolSadyZvuku.size()-1){
                    sadaZvukuAktualni = kolSadyZvuku.get(0);
                }
            }
            // Reached with a null choice only when kolSadyZvuku is empty, so a new set is built,
            // with "Pipani" as its directory.
            if(sadaZvukuAktualni==null){
                if(kolSadyZvuku.size()==0) {
                    sadaZvukuAktualni = new SadaZvuku(ctx, "Muž", "Pipani", true);
                }
                else
                    sadaZvukuAktualni = kolSadyZvuku.get(0);
            }
        }
        if(tempProp != null && tempProp.getProperty("testovacizvuksady")!=null) {
            testovaciZvukSady = tempProp.getProperty("testovacizvuksady").trim();
        }
        if(tempProp != null && tempProp.getProperty("testovacitonsady")!=null) {
            testovaciTonSady = tempProp.getProperty("testovacitonsady").trim();
        }
        // Final guarantee whatever keys were present: use the first known set, or build a new set
        // when none are registered.
        if(sadaZvukuAktualni==null){
            if(kolSadyZvuku.size()==0) {
                sadaZvukuAktualni = new SadaZvuku(ctx, "Muž", "Pipani", true);
            }
            else
                sadaZvukuAktualni = kolSadyZvuku.get(0);
        }

        // Only the single letters "a" or "n" count here; "ano" or "ne" leave casSit unchanged.
        if(tempProp != null && tempProp.getProperty("cassit")!=null){
            if(tempProp.getProperty("cassit").equalsIgnoreCase("a")) {
                casSit = true;
            }
            else if(tempProp.getProperty("cassit").equalsIgnoreCase("n")){
                casSit = false;
            }
        }
        // Same single-letter rule as "cassit"; any other value keeps the current display flag.
        if(tempProp != null && tempProp.getProperty("displejctecky")!=null){
            if(tempProp.getProperty("displejctecky").equalsIgnoreCase("a")) {
                displejCtecky = true;
            }
            else if(tempProp.getProperty("displejctecky").equalsIgnoreCase("n")){
                displejCtecky = false;
            }
        }
    }

}
