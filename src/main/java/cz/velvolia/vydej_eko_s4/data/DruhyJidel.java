/*
 * Describes one kind of meal: its code, description, abbreviation, dish, a two-part sound array
 * and a tone, plus numeric fields used for ordering. Both constructors give the numeric fields the
 * same defaults. The String setters parse text into those fields and keep the old value on bad
 * input. Instances sort by poradiDruhu alone, so that value decides where a kind appears in any
 * sorted list.
 */
package cz.velvolia.vydej_eko_s4.data;

public class DruhyJidel implements Comparable<DruhyJidel> {     //Definice druhu jidla

    // Objekty pro jednotlivé řádky záznamu jednoho druhu jídla
    String druh;            // Druh jídla
    String popisDruhu;
    String zkratkaDruhu;
    String jidlo;

    String[] zvuk;
    String ton;

    /**
     * Defaults to 255, so a kind that never gets an order ties with other unassigned kinds and
     * sorts after any kind given a smaller value.
     */
    int poradiDruhu;
    int cisloProCtecku;
    int cisloJidelnicku;

    // Standardní konstruktor
    public DruhyJidel() {
        this.druh = "";
        this.popisDruhu = "";
        this.zkratkaDruhu = "";
        this.jidlo = "";
        // Two empty strings, so indexes 0 and 1 exist even on a default instance.
        this.zvuk = new String[] {"", ""};
        this.ton = "";
        this.poradiDruhu = 255;
        this.cisloProCtecku = 15;
        this.cisloJidelnicku = 255;
    }

    // Inicializační konstruktor
    public DruhyJidel(String druh, String popisDruhu, String zkratkaDruhu, String jidlo, String[] zvuk, String ton) {
        this.druh = druh;
        this.popisDruhu = popisDruhu;
        this.zkratkaDruhu = zkratkaDruhu;
        this.jidlo = jidlo;
        this.zvuk = zvuk;
        this.ton = ton;
        this.poradiDruhu = 255;
        this.cisloProCtecku = 15;
        this.cisloJidelnicku = 255;
    }

    // Definice get a set metod (pro zabezpečení zapouzdření indormací)
    public String getDruh() { return druh; }
    public void setDruh(String druh) { this.druh = druh; }
    public String getPopisDruhu() { return popisDruhu; }
    public void setPopisDruhu(String popisDruhu) { this.popisDruhu = popisDruhu; }
    public String getZkratkaDruhu() { return zkratkaDruhu; }
    public void setZkratkaDruhu(String zkratkaDruhu) { this.zkratkaDruhu = zkratkaDruhu; }
    public String getJidlo() { return jidlo; }
    public void setJidlo(String jidlo) { this.jidlo = jidlo; }
    public String[] getZvuk() { return zvuk; }
    public void setZvuk(String[] zvuk) { this.zvuk = zvuk; }
    public String getTon() { return ton; }
    public void setTon(String ton) { this.ton = ton; }
    public int getPoradiDruhu() { return poradiDruhu; }
    public void setPoradiDruhu(int poradiDruhu) { this.poradiDruhu = poradiDruhu; }
    /**
     * Integer.parseInt throws on input such as "", "2a" or null, and the catch swallows it. "3"
     * sets 3, while "x" leaves the previous value, which is 255 on a fresh instance.
     */
    public void setPoradiDruhu(String cislo) {
        try{
            this.poradiDruhu = Integer.parseInt(cislo);
        } catch (Exception e){
            // Při neplatném čísle zůstává původní hodnota
        }
    }

    public int getCisloJidelnicku()  {return cisloJidelnicku; }
    public void setCisloJidelnicku(int cisloJidelnicku)  {this.cisloJidelnicku = cisloJidelnicku; }
    /**
     * Same parse rule as setPoradiDruhu: "7" sets 7, and unparsable text keeps the current menu
     * number.
     */
    public void setCisloJidelnicku(String cislo) {
        try{
            this.cisloJidelnicku = Integer.parseInt(cislo);
        } catch (Exception e){
            // Při neplatném čísle zůstává původní hodnota
    } }
    public int getCisloProCtecku() { return cisloProCtecku; }
    public void setCisloProCtecku(int cisloProCtecku) { this.cisloProCtecku = cisloProCtecku; }

    /**
     * Orders ascending by poradiDruhu, so 2 comes before 5 and equal values give 0. Explicit
     * comparisons are used instead of subtraction, so values near the int limits cannot overflow
     * into the wrong sign.
     */
    public int compareTo(DruhyJidel druhJidla) {
        return this.getPoradiDruhu() > druhJidla.getPoradiDruhu() ? 1 : this.getPoradiDruhu() < druhJidla.getPoradiDruhu() ? -1 : 0;
    }

}
