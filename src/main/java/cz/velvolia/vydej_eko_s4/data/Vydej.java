/*
 * Holds one record of handing out food: a record number, a medium number, a kind, a portion count,
 * a code, and two date strings, the day as yyyyMMdd and the moment as yyyyMMddHHmmss. The Date
 * constructor formats its argument into the day string, while the String constructor stores its
 * argument unchecked. The date getters parse on every call in strict mode and return null when a
 * string does not fit its pattern. compareTo orders records by the parsed timestamp.
 */
package cz.velvolia.vydej_eko_s4.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Reprezentuje jeden výdej jídla/porc
public class Vydej implements Comparable<Vydej>, Serializable
{
    long evCislo=-1;          // Evidenční číslo
    long cisloMedia=-1;       // Číslo média (tzv. číslo karty)
    String datum="";          // Datum výdeje
    String druh="";           // Druh výdeje ("ZAK")
    /**
     * -1 marks a count that was never set; both data constructors overwrite it.
     */
    int pocet=-1;             // Počet porcí výdeje
    String kodVydeje="";      // Kód výdeje davaný stravníkovi "42"
    String datumCasVydeje=""; // Datum včetně času ve formatu yyyyMMddHHmmss, např: 20161231125959 (31.12.2016 12:59:59)
    /**
     * Neither data constructor sets this, so every new record starts visible.
     */
    boolean zobrazovat=true;  // Indikuje jestli se má tento výdej zobrazovat v seznamech výdejů při výdeji či u jiného strávníka.

    public Vydej() {

    }

    // Konstruktor
    public Vydej(long evCislo, long cisloMedia, Date datum,
                 String druh, int pocet, String kodVydeje, String datumCasVydeje) // Verze předávání objektem Date
    {
        this.evCislo = evCislo;
        this.cisloMedia = cisloMedia;
        // Formats in the device's default time zone, so the stored day is the local calendar day
        // of datum.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        this.datum = sdf.format(datum);
        this.druh = druh;
        this.pocet = pocet;
        this.kodVydeje = kodVydeje;
        this.datumCasVydeje=datumCasVydeje;
    }

    public Vydej(long evCislo, long cisloMedia, String datum,
                 String druh, int pocet, String kodVydeje, String datumCasVydeje) // Verze předávání stringem
    {
        this.evCislo = evCislo;
        this.cisloMedia = cisloMedia;
        // Stored as given; a string that is not yyyyMMdd is noticed only later, when getDatum
        // returns null.
        this.datum = datum;
        this.druh = druh;
        this.pocet = pocet;
        this.kodVydeje = kodVydeje;
        this.datumCasVydeje=datumCasVydeje;
    }

    // Gettery a settery
    public boolean isZobrazovat() {
        return zobrazovat;
    }

    public void setZobrazovat(boolean zobrazovat) {
        this.zobrazovat = zobrazovat;
    }

    public long getEvCislo() {
        return evCislo;
    }

    public void setEvCislo(long evCislo) {
        this.evCislo = evCislo;
    }

    public long getCisloMedia() {
        return cisloMedia;
    }

    public void setCisloMedia(long cisloMedia) {
        this.cisloMedia = cisloMedia;
    }

    public Date getDatum() {
        // The new Date() is always replaced, either by the parsed value or by null.
        Date datumCtene=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 20160230 instead of rolling them into
        // March.
        sdf.setLenient(false);
        try {
            datumCtene = sdf.parse(datum);
        } catch (ParseException e) {
            e.printStackTrace();
            datumCtene = null;
        }
        return datumCtene;
    }

    // Verze s reprezentací datumu jako stringem
    public void setDatum(String datum)
    {
        this.datum=datum;
    }

    public String getDruh() {
        return druh;
    }

    public void setDruh(String druh) {
        this.druh = druh;
    }

    public int getPocet() {
        return pocet;
    }

    public void setPocet(int pocet) {
        this.pocet = pocet;
    }

    public String getKoDVydeje() {
        return kodVydeje;
    }

    public void setKoDVydeje(String kodVydeje) {
        this.kodVydeje = kodVydeje;
    }

    public Date getDatumCasVydeje()
    {
        Date datumCtene=new Date();
        // Parsed fresh on every call, so after setDatumCasVydeje the new value is used
        // immediately; an empty or malformed string gives null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setLenient(false);
        try {
            datumCtene = sdf.parse(datumCasVydeje);
        } catch (ParseException e) {
            e.printStackTrace();
            datumCtene = null;
        }
        return datumCtene;
    }

    public void setDatumCasVydeje(String datumCasVydeje)
    {
        this.datumCasVydeje=datumCasVydeje;
    }

    @Override
    public int compareTo(Vydej vydejSrovnani) {
        int porovnani=0;
        // Each comparison parses both timestamps again. A record whose timestamp is empty or
        // malformed sorts before every dated record and equal to another such record.
        if (this.getDatumCasVydeje()!=null&& vydejSrovnani.getDatumCasVydeje()!=null)
            porovnani=this.getDatumCasVydeje().compareTo(vydejSrovnani.getDatumCasVydeje());
        else if (this.getDatumCasVydeje()!=null)
            porovnani=1;
        else if (vydejSrovnani.getDatumCasVydeje()!=null)
            porovnani=-1;
        return porovnani;
    }
}
