/*
 * Holds one page of overview rows; PrehlPorciActivity fills these pages in order when splitting
 * rows into groups of at most six.
 */
package cz.velvolia.vydej_eko_s4.activity;

import cz.velvolia.vydej_eko_s4.data.PrehledPorciRadek;

import java.util.ArrayList;

public class StrankaPrehleduPorci {
    ArrayList<PrehledPorciRadek> kolRadekData = new ArrayList<>();

    public ArrayList<PrehledPorciRadek> getKolRadekData() {
        return kolRadekData;
    }

    public void setKolRadekData(ArrayList<PrehledPorciRadek>  kolRadekData) {
        this.kolRadekData = kolRadekData;
    }
}
