/*
 * Holds one message for a TCP connection: an integer identifier that selects the communication
 * function, and a string payload. The empty constructor gives identifier 0 and null data.
 */
package cz.velvolia.vydej_eko_s4.data;

// Zpráva průchozí TCP spojení
public class ZpravaTCP
{
    int identifikator; // identifikuje nutnou komunikační funkci
    String data;       // Obsahuje samotná data

    public ZpravaTCP()
    {
        super();
        identifikator = 0;
        // After this constructor, data is null rather than empty, so callers of getData must allow
        // for null.
        data = null;
    }

    public ZpravaTCP(int identifikator, String data)
    {
        super();
        this.identifikator = identifikator;
        this.data = data;
    }

    public int getIdentifikator()
    {
        return identifikator;
    }

    public void setIdentifikator(int identifikator)
    {
        this.identifikator = identifikator;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}
