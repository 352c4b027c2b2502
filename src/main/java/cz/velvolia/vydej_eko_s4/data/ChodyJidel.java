/*
 * Holds one menu course as a dish name and its description, and orders courses alphabetically by
 * dish name through compareTo.
 */
package cz.velvolia.vydej_eko_s4.data;

public class ChodyJidel implements Comparable<ChodyJidel> {     //Chod v jidelnicku

    // Objekty pro jednotlivé řádky záznamu jednoho chodu jídla
    String jidlo;
    String popisJidla;

    // Standardní konstruktor
    public ChodyJidel() {
        this.jidlo = "";
        this.popisJidla = "";
    }

    // Inicializační konstruktor
    public ChodyJidel(String jidlo, String popisJidla) {
        this.jidlo = jidlo;
        this.popisJidla = popisJidla;
    }

    // Definice get a set metod (pro zabezpečení zapouzdření indormací)
    public String getJidlo() { return jidlo; }
    public void setJidlo(String jidlo) { this.jidlo = jidlo; }
    public String getPopisJidla() { return popisJidla; }
    public void setPopisJidla(String popisJidla) { this.popisJidla = popisJidla; }

    /**
     * Compares by dish name with String.compareTo, so the order is case-sensitive, with "B"
     * sorting before "a". If either name is null, the two courses count as equal rather than
     * throwing.
     */
    public int compareTo(ChodyJidel chod) {
        if (this.getJidlo() == null || chod.getJidlo() == null) {
            return 0;
        }
        return this.getJidlo().compareTo(chod.getJidlo());
    }

}
