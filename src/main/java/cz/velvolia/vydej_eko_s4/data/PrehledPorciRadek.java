/*
 * One row of a portion overview: a meal kind with a portion size and its ordered and issued
 * counts. Rows sort by kind name, then by portion size. The two-argument constructor also copies
 * poradiDruhu from MainActivity.kolDruhyJid, so that list must be loaded before such rows are
 * built.
 */
package cz.velvolia.vydej_eko_s4.data;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

public class PrehledPorciRadek implements Comparable <PrehledPorciRadek>{

    // Objekty pro jednotlivé řádky záznamu jednoho chodu jídla
    String druh;          // Druh jídla
    int velikostPorce;
    int objednano;
    int vydano;
    int poradiDruhu;

    // Konstruktor s druhem a velikostí porce
    public PrehledPorciRadek(String druh, int velikostPorce) {
        this.velikostPorce = -1;
        this.objednano = 0;
        this.vydano = 0;

        this.druh = druh;

        // Pořadí druhu se převezme z kolekce druhů jídel
        for (DruhyJidel druhJidla : MainActivity.kolDruhyJid) {
            if (druhJidla.getDruh().equals(druh)) {
                this.poradiDruhu = druhJidla.poradiDruhu;
            }
        }

        this.velikostPorce  = velikostPorce;
    }

    // Inicializační konstruktor
    public PrehledPorciRadek(String druh, int velikostPorce, int objednano, int vydano) {
        this.druh = druh;
        this.velikostPorce = velikostPorce;
        this.objednano = objednano;
        this.vydano = vydano;
    }


    // Definice get a set metod (pro zabezpečení zapouzdření indormací)
    public String getDruh() { return druh; }
    public void setDruh(String druh) { this.druh = druh; }
    public int getVelikostPorce() { return velikostPorce; }
    public void setVelikostPorce(int velikostPorce) { this.velikostPorce = velikostPorce; }
    public int getObjednano() { return objednano; }
    public void setObjednano(int objednano) { this.objednano = objednano; }
    public int getVydano () { return vydano; }
    public void setVydano(int vydano) { this.vydano = vydano; }

    /**
     * Rows with the same kind sort by portion size, so size 1 comes before size 2. Different kinds
     * sort by String.compareTo of the name, and a null kind on either side counts as equal.
     */
    public int compareTo (PrehledPorciRadek radek) {
        if (this.getDruh() == null || radek.getDruh() == null) {
            return 0;
        }
        if (this.getDruh().equals(radek.getDruh())) {
            return Integer.compare(this.getVelikostPorce(), radek.getVelikostPorce());
        } else {
            return this.getDruh().compareTo(radek.getDruh());
        }
    }
}
