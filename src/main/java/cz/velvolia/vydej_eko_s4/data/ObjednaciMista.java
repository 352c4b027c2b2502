/*
 * Holds one ordering place as a code and its description. The no-argument constructor leaves both
 * as empty strings rather than null, and the other constructor stores the given values unchanged;
 * there is no validation or ordering.
 */
package cz.velvolia.vydej_eko_s4.data;

public class ObjednaciMista {    //Definice objednacích mist

    // Objekty pro jednotlivé řádky záznamu jedné položky
    String objMisto;
    String popisObjMista;

    // Standardní konstruktor
    public ObjednaciMista() {
        this.objMisto = "";
        this.popisObjMista = "";
    }

    // Inicializační konstruktor
    public ObjednaciMista(String objMisto, String popisObjMista) {
        this.objMisto = objMisto;
        this.popisObjMista = popisObjMista;
    }

    // Definice get a set metod (pro zabezpečení zapouzdření indormací)
    public String getObjMisto() { return objMisto; }
    public void setObjMisto(String objMisto) { this.objMisto = objMisto; }
    public String getPopisObjMista() { return popisObjMista; }
    public void setPopisObjMista(String popisObjMista) { this.popisObjMista = popisObjMista; }

}
