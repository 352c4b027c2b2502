/*
 * Represents one meal order: record number, meal kind, count, order timestamp kept as text, issue
 * and ordering places, and portion size. It can pass between Android components as a Parcelable
 * and can also be serialized. The date getter parses the stored text on each call. Sorting looks
 * up each order's kind in the shared MainActivity.kolDruhyJid list, so that list must be filled
 * before orders are sorted.
 */
package cz.velvolia.vydej_eko_s4.data;

import android.os.Parcel;
import android.os.Parcelable;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjednavkyStrav implements Parcelable, Serializable, Comparable<ObjednavkyStrav> {    //Objednávky jidla

    // Objekty pro jednotlivé řádky záznamu jedné položky
    long evCislo;
    String druh;
    int pocet;
    String datCasObjednani;
    String vydMisto;
    String objMisto;
    int velikostPorce;

    // Standardní konstruktor
    public ObjednavkyStrav() {
        this.evCislo = -1;
        this.druh = "";
        this.pocet = -1;
        this.datCasObjednani = "";
        this.vydMisto = "";
        this.objMisto = "";
        this.velikostPorce = 1; }

    // Inicializační konstruktor
    public ObjednavkyStrav(long evCislo, String druh, int pocet, String datCasObjednani, String vydMisto, String objMisto,
                           int velikostPorce) {
        this.evCislo = evCislo;
        this.druh = druh;
        this.pocet = pocet;
        this.datCasObjednani = datCasObjednani;
        this.vydMisto = vydMisto;
        this.objMisto = objMisto;
        this.velikostPorce = velikostPorce;
    }

    // Definice get a set metod (pro zabezpečení zapouzdření indormací)
    public long getEvCislo() {return evCislo; }
    public void setEvCislo(long evCislo) { this.evCislo = evCislo; }
    public String getDruh() {return druh; }
    public void setDruh(String druh) { this.druh = druh; }
    public int getPocet() {return pocet; }
    public void setPocet(int pocet) { this.pocet = pocet; }

    // Datum a čas objednání ve formátu yyyyMMddHHmmss, při chybě null
    public Date getDatCasObjednani() {
        // The initial new Date() never reaches the caller, because it is always overwritten by the
        // parse result or by null.
        Date datObjednani = new Date();
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Strict parsing rejects out-of-range fields, such as month 13 or minute 61, instead of
        // rolling them into the next unit, so such text yields null.
        dFormat.setLenient(false);

        try { datObjednani = dFormat.parse(datCasObjednani); }
        catch (ParseException e) { e.printStackTrace(); datObjednani = null;}
        return datObjednani;

    }

    public void setDatCasObjednani(String datCasObjednani) { this.datCasObjednani = datCasObjednani; }
    public String getVydMisto() { return vydMisto; }
    public void setVydMisto(String vydMisto) { this.vydMisto = vydMisto; }
    public String getObjMisto() { return objMisto; }
    public void setObjMisto(String objMisto) { this.objMisto = objMisto; }
    public int getVelikostPorce() { return velikostPorce; }
    public void setVelikostPorce(int velikostPorce) { this.velikostPorce = velikostPorce; }

    //Parcelable metody
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(evCislo);
        out.writeString(druh);
        out.writeInt(pocet);
        out.writeString(datCasObjednani);
        out.writeString(vydMisto);
        out.writeString(objMisto);
        out.writeInt(velikostPorce);

    }
    public ObjednavkyStrav(Parcel in) {
        evCislo = in.readLong();
        druh = in.readString();
        pocet = in.readInt();
        datCasObjednani = in.readString();
        vydMisto = in.readString();
        objMisto = in.readString();
        velikostPorce = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and it
     * delegates to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public ObjednavkyStrav createFromParcel(Parcel source) {
            return new ObjednavkyStrav(source);
        }

        @Override
        public ObjednavkyStrav[] newArray(int size) {
            return new ObjednavkyStrav[size];
        }
    };

    /**
     * Orders by the meal kind's poradiDruhu, then by its cisloJidelnicku, both taken from
     * MainActivity.kolDruhyJid by a case-insensitive match on druh. A kind missing from the list
     * keeps 255 for both. Example: kind A with order 1 and menu 2 against kind B with order 1 and
     * menu 1 ties on order, then compares 2 with 1, so A sorts after B.
     */
    public int compareTo(ObjednavkyStrav objednavka) {
        int poradiDruhu = 255;
        int cisloJidelnicku = 255;
        int poradiDruhuParam = 255;
        int cisloJidelnickuParam = 255;
        boolean nalezeno = false;
        boolean nalezenoParam = false;

        // Dohledání pořadí druhu a čísla jídelníčku pro oba porovnávané záznamy
        for (int i = 0; i < MainActivity.kolDruhyJid.size(); i++) {
            if (!nalezeno && MainActivity.kolDruhyJid.get(i).getDruh().equalsIgnoreCase(this.getDruh())) {
                poradiDruhu = MainActivity.kolDruhyJid.get(i).getPoradiDruhu();
                cisloJidelnicku = MainActivity.kolDruhyJid.get(i).getCisloJidelnicku();
                nalezeno = true;
            }
            if (!nalezenoParam && MainActivity.kolDruhyJid.get(i).getDruh().equalsIgnoreCase(objednavka.getDruh())) {
                poradiDruhuParam = MainActivity.kolDruhyJid.get(i).getPoradiDruhu();
                cisloJidelnickuParam = MainActivity.kolDruhyJid.get(i).getCisloJidelnicku();
                nalezenoParam = true;
            }
            if (nalezeno && nalezenoParam) {
                break;
            }
        }

        // Integer.compare returns a negative, zero or positive value without subtraction overflow.
        // Only a tie on the order falls through to the menu number.
        int poradiDruhuRetVal = Integer.compare(poradiDruhu, poradiDruhuParam) ;
        if (poradiDruhuRetVal == 0) {
            return Integer.compare(cisloJidelnicku, cisloJidelnickuParam);
        } else {
            return poradiDruhuRetVal;
        }
    }

}
