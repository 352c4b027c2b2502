/*
 * Holds one diner's record: a record number, a name, a class, distinguishing text, a
 * send-to-office flag, six RFID media numbers and the last one touched. -1 marks any number that
 * is not set. The name is kept twice: as given, and as an uppercase sort key with accents and the
 * characters . , _ - removed. compareTo orders diners by that key. The six-argument constructor
 * and setJmeno both rebuild the key, while the empty constructor leaves it as an empty string. The
 * class is Serializable with a fixed serialVersionUID.
 */
package cz.velvolia.vydej_eko_s4.data;

import java.io.Serializable;

// Reprezentuje strávníky
public class Stravnik implements Comparable<Stravnik>, Serializable
{
    /**
     * Changing this value makes Java reject Stravnik objects serialized under the old value with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;                      // Sériové číslo jestli se nenačetly data seraializable
    /**
     * -1 is the "not set" marker for evCislo and every cisloMedia field.
     */
    long evCislo=-1;                        // Evidenční číslo
    String jmeno="";                        // Jméno
    String jmenoBezDiakritiky="";            // Jméno bez diakritiky (pro řazení A-Z)
    long cisloMedia=-1;                     // Číslo média (z RFID)
    long cisloMediaD=-1;                   // Číslo RFID dodatečně dané (při duplicitním, nebo chemejném RFID)
    long cisloMediaK2=-1;                 // Číslo RFID karty 2
    long cisloMediaK2D=-1;               // Číslo RFID karty 2 dané dodatečně
    long cisloMediaK3=-1;               // Číslo RFID karty 3
    long cisloMediaK3D=-1;             // Číslo RFID karty 3-tí dané dodatečně
    /**
     * No constructor sets this; it changes only through setCisloMediaPosledni.
     */
    long cisloMediaPosledni=-1;       // Číslo čipu, který se stravník dotknul naposledy
    String trida="";                       // Označení třídy (pole napořadatelné)
    String rozlisInfo="";                 // String s rozlišovací informací o stravníkovi (pro jmenovce)
    boolean poslatDoKanc=false;          // Táto strávník poslán po vydání do kanceláře. Kvůli označení v seznamu a upozorňování při procházení v menu.

    // Konstruktor
    public Stravnik() {

    }

    // Konstruktor s parametry
    public Stravnik(long evCislo, String jmeno, long cisloMedia, String trida,
                    boolean poslatDoKanc, String rozlisInfo)
    {
        this.evCislo=evCislo;
        this.jmeno=jmeno;
        // Only the first medium is set here; the other five media numbers and cisloMediaPosledni
        // stay at -1.
        this.cisloMedia=cisloMedia;
        this.trida=trida;
        this.poslatDoKanc=poslatDoKanc;
        this.rozlisInfo=rozlisInfo;
        // Také uložíme jméno bez diakritiky pro řazení A-Z
        // Builds the sort key in four steps. Uppercase the name, split each accented letter into a
        // base letter plus a combining mark (NFD), drop the marks, then drop . , _ and -. For
        // example, "Černá-Nováková J." becomes "CERNANOVAKOVA J"; spaces are kept. A null jmeno
        // throws NullPointerException here.
        String ProvizornyString=this.jmeno.toUpperCase();
        ProvizornyString=java.text.Normalizer.normalize(ProvizornyString, java.text.Normalizer.Form.NFD);
        ProvizornyString=ProvizornyString.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        ProvizornyString=ProvizornyString.replaceAll("[.,_-]", "");
        this.setJmenoBezDiakritiky(ProvizornyString);
    }

    // Gettery a settery
    public long getEvCislo() {
        return evCislo;
    }
    public void setEvCislo(long evCislo) {
        this.evCislo = evCislo;
    }

    public String getJmeno() {
        return jmeno;
    }
    public void setJmeno(String jmeno) {
        // Rebuilds the sort key with the same steps as the constructor, so the name and its key
        // stay in step.
        this.jmeno = jmeno;
        // Uložíme si v této třídě jméno bez diakritiky pro řazení A-Z
        String ProvizornyString=this.getJmeno().toUpperCase();
        ProvizornyString=java.text.Normalizer.normalize(ProvizornyString, java.text.Normalizer.Form.NFD);
        ProvizornyString=ProvizornyString.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        ProvizornyString=ProvizornyString.replaceAll("[.,_-]","");
        this.setJmenoBezDiakritiky(ProvizornyString);
    }

    public long getCisloMedia() {
        return cisloMedia;
    }
    public long getCisloMediaD() {
        return cisloMediaD;
    }
    public long getCisloMediaK2() {
        return cisloMediaK2;
    }
    public long getCisloMediaK2D() {
        return cisloMediaK2D;
    }
    public long getCisloMediaK3() {
        return cisloMediaK3;
    }
    public long getCisloMediaK3D() {
        return cisloMediaK3D;
    }
    public long getCisloMediaPosledni(){ return cisloMediaPosledni; }

    public void setCisloMedia(long cisloMedia) {
        this.cisloMedia = cisloMedia;
    }
    public void setCisloMediaD(long cisloMediaD) {
        this.cisloMediaD = cisloMediaD;
    }
    public void setCisloMediaK2(long cisloMediaK2) {
        this.cisloMediaK2 = cisloMediaK2;
    }
    public void setCisloMediaK2D(long cisloMediaK2D) {
        this.cisloMediaK2D = cisloMediaK2D;
    }
    public void setCisloMediaK3(long cisloMediaK3) {
        this.cisloMediaK3 = cisloMediaK3;
    }
    public void setCisloMediaK3D(long cisloMediaK3D) {
        this.cisloMediaK3D = cisloMediaK3D;
    }
    public void setCisloMediaPosledni(long cisloMediaPosledni){ this.cisloMediaPosledni = cisloMediaPosledni; }

    public String getJmenoBezDiakritiky() {
        return jmenoBezDiakritiky;
    }

    /**
     * Sets only the key; jmeno is unchanged, so a direct call can make the key and the name
     * disagree until setJmeno runs again.
     */
    public void setJmenoBezDiakritiky(String jmenoBezDiakritiky) {
        this.jmenoBezDiakritiky = jmenoBezDiakritiky;
    }

    public String getRozlisInfo() {
        return rozlisInfo;
    }
    public void setRozlisInfo(String rozlisInfo) {
        this.rozlisInfo = rozlisInfo;
    }

    public String getTrida() {
        return trida;
    }
    public void setTrida(String trida)
    {
        this.trida=trida;
    }

    public boolean isPoslatDoKanc() {
        return poslatDoKanc;
    }

    public void setPoslatDoKanc(boolean poslatDoKanc) {
        this.poslatDoKanc = poslatDoKanc;
    }

    // Řazení podle jména (bez diakritiky) celkem dobře funguje (malá kočka, velký zajíc) ?
    @Override
    public int compareTo(Stravnik stravnikSrovnani) {
        // Compares the keys with plain String.compareTo, by character code. So CH sorts under C
        // rather than after H, and spaces and digits sort before letters. If either key is null,
        // the two diners count as equal.
        int porovnani=0;
        if (this.getJmenoBezDiakritiky()!=null&& stravnikSrovnani.getJmenoBezDiakritiky()!=null)
            porovnani=this.getJmenoBezDiakritiky().compareTo(stravnikSrovnani.getJmenoBezDiakritiky());
        return porovnani;
    }

}
