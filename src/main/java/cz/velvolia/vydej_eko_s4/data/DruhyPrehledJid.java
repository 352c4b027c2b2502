/*
 * Pairs one meal kind with its ordered, issued and remaining counts for an overview. The
 * constructor stores the counts exactly as given, and nothing here keeps zbyva in step with
 * objednano and vydano, so callers must update them together.
 */
package cz.velvolia.vydej_eko_s4.data;

public class DruhyPrehledJid {

    DruhyJidel druh;
    int objednano;
    int vydano;
    int zbyva;

    public DruhyPrehledJid(DruhyJidel druh, int objednano, int vydano, int zbyva){
        this.druh = druh;
        this.objednano = objednano;
        this.vydano = vydano;
        this.zbyva = zbyva;
    }

    public DruhyJidel getDruh() {return druh;}
    public void setDruh(DruhyJidel druh) {this.druh = druh;}
    public int getObjednano() {return objednano;}
    public void setObjednano(int objednano) {this.objednano = objednano;}
    public int getVydano() {return vydano;}
    public void setVydano(int vydano) {this.vydano = vydano;}
    public int getZbyva() {return zbyva;}
    public void setZbyva(int zbyva) {this.zbyva = zbyva;}

}
