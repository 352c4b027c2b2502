/*
 * Helper routines over shared MainActivity state: numbering meal kinds, loading sound sets from
 * storage and pruning the order list. priradCislaCteckyDruhum sorts the given list in place and
 * numbers the kinds within each meal. nactiZvuky builds SadaZvuku entries from folders on external
 * storage. smazNeaktualniObjednavky replaces the static MainActivity.kolObjStravniku list with one
 * order per key.
 */
package cz.velvolia.vydej_eko_s4.methods;

import android.util.Log;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Metody {
    MainActivity ctx;

    public Metody(MainActivity ctx) {
        this.ctx=ctx;
    }
    /**
     * Sorts the caller's list in place using DruhyJidel's own ordering, then groups entries whose
     * getJidlo matches while ignoring case, with groups in order of first appearance. Each group
     * is numbered from 1 in sorted order through setCisloProCtecku; for example, sorted jidlo
     * values Polévka, Oběd, polévka get the numbers 1, 1, 2.
     */
    public void priradCislaCteckyDruhum(ArrayList<DruhyJidel> spisekVsechDruhuJidel) {//přiřazuje každému druhu jídla pořadové číslo pro čtečku v rámci stejného jídla
        if (spisekVsechDruhuJidel.size() == 0)
            return;

        Collections.sort(spisekVsechDruhuJidel);

        ArrayList<ArrayList<DruhyJidel>> razeni = new ArrayList<ArrayList<DruhyJidel>>();
        razeni.add(new ArrayList<DruhyJidel>());
        razeni.get(0).add(spisekVsechDruhuJidel.get(0));

        for (int i = 1; i < spisekVsechDruhuJidel.size(); i++) {


            // A match breaks out of the loop at once, so the check below adds a new group only
            // when the last group was reached without a match.
            for (int j = 0; j < razeni.size(); j++) {  //procházení vektorů ve vektoru

                if (razeni.get(j).get(0) == null) {
                } else
                if (spisekVsechDruhuJidel.get(i).getJidlo().equalsIgnoreCase(razeni.get(j).get(0).getJidlo())) { //jestli se druh existujícího shoduje s probíraným
                    razeni.get(j).add(spisekVsechDruhuJidel.get(i)); //patří do existujícího vektoru
                    break;


                }
                if (j == razeni.size() - 1) { // neexistuje a musi byt vytvoren novy vektor
                    razeni.add(new ArrayList<DruhyJidel>());
                    razeni.get(razeni.size() - 1).add(spisekVsechDruhuJidel.get(i));
                    break;


                }

            }
        }


        for (int i = 0; i < razeni.size(); i++) {
            for (int j = 0; j < razeni.get(i).size(); j++) { // procházení vektorů ve vektoru
                razeni.get(i).get(j).setCisloProCtecku(j + 1); // přiřazeno číslo pro čtečku
            }
        }
    }


    @Deprecated
    public ArrayList<SadaZvuku> nactiZvuky(){
        Log.e("Eko","nacitam zvuky");
        ArrayList<SadaZvuku> sady= new ArrayList<SadaZvuku>();
        // listFiles returns null when the folder is missing or cannot be read, and in that case
        // the method returns an empty list.
        File[] seznam = (new File(MainActivity.cestaSD + "/Vydej/Zvuky/")).listFiles();
        if(seznam==null) {//složka neexistuje
            Log.e("Eko","nejsou sobory, sady zvuku "+sady.size());
            return sady;
        }
        File soubor;
        BufferedReader bufferedReaderIn=null;
        for(int i=0;i<seznam.length;i++){
            soubor=new File(seznam[i].getAbsolutePath()+"/_popis.txt");
            if(!soubor.exists()){
                // Without _popis.txt, only the folders Zena, Muz and Pipani (in any case) become
                // sets, each with a fixed name. Other folders are skipped, and only Pipani is
                // marked as a beep set.
                if(seznam[i].getName().equalsIgnoreCase("Zena"))
                    sady.add(new SadaZvuku(ctx,"Žena","Zena",false));
                else if(seznam[i].getName().equalsIgnoreCase("Muz"))
                    sady.add(new SadaZvuku(ctx,"Muž","Muz",false));
                else if(seznam[i].getName().equalsIgnoreCase("Pipani"))
                    sady.add(new SadaZvuku(ctx,"Pípání","Pipani",true));
            }else{
                try {
                    bufferedReaderIn = new BufferedReader(new InputStreamReader(new FileInputStream(soubor), "windows-1250"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    continue;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                String popis="Výchozí popis"+i;
                String slozka=seznam[i].getName();
                boolean jePipani=false;

                String currentLine = "";
                int radek=0;
                try {
                    // Line one is the display name, and a line two equal to P marks a beep set.
                    // Later lines are ignored, and an empty file keeps the default name, which
                    // ends with the folder index.
                    while ((currentLine = bufferedReaderIn.readLine()) != null) {
                        if(radek==0)
                            popis=currentLine;
                        else if(radek==1)
                            jePipani=currentLine.equalsIgnoreCase("P");
                        radek++;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try { bufferedReaderIn.close(); } catch (IOException e) { e.printStackTrace(); }

                sady.add(new SadaZvuku(ctx,popis,slozka,jePipani));
            }

        }
        Log.e("Eko","nactene sady zvuku "+sady.size());
        return sady;
    }

    public void smazNeaktualniObjednavky() {
        HashMap<String,ObjednavkyStrav> map= new HashMap<String,ObjednavkyStrav>();
        for(int i=0;i<MainActivity.kolObjStravniku.size();i++){
            // The key joins the evidence number and the kind as text. A later order with the same
            // key overwrites an earlier one, so the last occurrence in the list wins.
            map.put(MainActivity.kolObjStravniku.get(i).getEvCislo()+MainActivity.kolObjStravniku.get(i).getDruh(),MainActivity.kolObjStravniku.get(i));
        }
        // The rebuilt list follows HashMap iteration order, not the original order.
        MainActivity.kolObjStravniku=new ArrayList<ObjednavkyStrav>(map.values()); // Jen neaktualnejsi objednavka
    }
}
