/*
 * Pairs a dispensing-point number, kept as a string, with its description. Both start as empty
 * strings, and the accessors store and return them without checks.
 */
package cz.velvolia.vydej_eko_s4.data;

// Reprezentuje výdejní místa
public class VydejniMista
{
    String vydMisto=""; // Výdejní číslo
    String popisVydMista="";

    // Konstruktor bez parametrů
    public VydejniMista()
    {
        super();
    }

    // Konstruktor s parametry
    public VydejniMista(String vydMisto, String popisVydMista)
    {
        super();
        // Both values are stored as given, null included, replacing the empty-string defaults.
        this.vydMisto = vydMisto;
        this.popisVydMista = popisVydMista;
    }

    // Gettery a settery
    public String getVydMisto()
    {
        return vydMisto;
    }

    public void setVydMisto(String vydMisto)
    {
        this.vydMisto = vydMisto;
    }

    public String getPopisVydMista()
    {
        return popisVydMista;
    }

    public void setPopisVydMista(String popisVydMista)
    {
        this.popisVydMista = popisVydMista;
    }
}
