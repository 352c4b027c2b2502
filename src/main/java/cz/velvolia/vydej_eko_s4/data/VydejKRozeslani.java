/*
 * Extends a Vydej record with the IP address it was written from. It can be built empty, from all
 * values with a Date, or by copying an existing Vydej field by field. The copy works because both
 * classes share the package and the fields are package-private.
 */
package cz.velvolia.vydej_eko_s4.data;

import java.util.Date;

// Reprezentuje jeden výdej jídla/porc určený k rozeslání, spolu s IP adresou, ze které byl zapsán
public class VydejKRozeslani extends Vydej
{
    String puvodniIP=""; // Obsahuje IP adresu, ze které byl vydej zapsán

    // Default konstruktor
    public VydejKRozeslani()
    {

    }

    // Konstruktor, kerý kopíruje objekt Vydej
    public VydejKRozeslani(Vydej vydej, String puvodniIP)
    {
        // Copies the seven data fields directly. zobrazovat is not copied, so the new object
        // starts with true from the field initialiser.
        super();
        this.evCislo = vydej.evCislo;
        this.cisloMedia = vydej.cisloMedia;
        this.datum=vydej.datum;
        this.druh = vydej.druh;
        this.pocet = vydej.pocet;
        this.kodVydeje = vydej.kodVydeje;
        this.datumCasVydeje=vydej.datumCasVydeje;
        this.puvodniIP=puvodniIP;
    }

    // Konstruktor s parametry
    public VydejKRozeslani(long evCislo, long cisloMedia, Date datum,
                           String druh, int pocet, String kodVydeje, String datumCasVydeje,
                           String puvodniIP) // Verze předávání objektem Date
    {
        super(evCislo,cisloMedia,datum,druh,pocet,kodVydeje,datumCasVydeje);
        this.puvodniIP=puvodniIP;
    }

    // Gettery a settery
    public String getPuvodniIP()
    {
        return puvodniIP;
    }

    public void setPuvodniIP(String puvodniIP)
    {
        this.puvodniIP=puvodniIP;
    }

}
