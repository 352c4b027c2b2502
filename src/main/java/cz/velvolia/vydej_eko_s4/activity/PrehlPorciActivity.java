/*
 * Shows, for each food kind (druh), how many portions of sizes 1 to 4 are still to be issued, with
 * two kinds per screen and swipes to move between screens. On creation the activity starts
 * PrepocitejTabulkuPrehledu. That task works in the background: it filters MainActivity's
 * unfiltered orders by allowed kind and issuing place, builds one PrehledPorciRadek per kind and
 * portion size, and sums ordered and issued counts. When it finishes on the UI thread it calls
 * vypisTabulku, which gives each kind a slot and computes ordered minus issued per size and per
 * kind. vypisTabulku then fills both columns for the current screen stranka. prepniStranku only
 * changes the screen and redraws from the rows already in kolRadekData; it does not recount.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.PrehledPorciRadek;
import cz.velvolia.vydej_eko_s4.others.OnSwipeTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class PrehlPorciActivity extends Activity {
    TextView textDruh1Nadpis;
    TextView textDruh1Soucet;
    TextView textDruh2Nadpis;
    TextView textDruh2Soucet;
    /**
     * Four cells per column, where index i shows portion size i+1; sizes above 4 have no cell.
     */
    TextView[] textDruh1Porce = new TextView[4];
    TextView[] textDruh2Porce = new TextView[4];
    LinearLayout layout;
    /**
     * Current screen; screen n shows kind slots 2n and 2n+1 of the druhy array built in
     * vypisTabulku.
     */
    int stranka = 0;
    /**
     * Last valid screen index, set by vypisTabulku from the kind count; swipes never go past it.
     */
    int stranka_max = 0;
    /**
     * Number of kind slots, rounded up to an even number so every screen has two.
     */
    int pocetDruhu = 2;
    /**
     * Static, so code outside the activity can post messages to it; each onCreate replaces it with
     * a handler for the newest instance.
     */
    public static CustomHandler finishHandler;

    /**
     * Rows of the last finished recount, one per kind and portion size, read by vypisTabulku on
     * the UI thread. The background task fills its own list, which onPostExecute puts here.
     */
    ArrayList<PrehledPorciRadek> kolRadekData = new ArrayList<>();

    /**
     * An AsyncTask instance can execute only once, so a second execute on this same field would
     * throw; onCreate calls it once.
     */
    PrepocitejTabulkuPrehledu prepocetTabulky = new PrepocitejTabulkuPrehledu();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishHandler = new CustomHandler(this);

        setContentView(R.layout.activity_prehled_jid_mini);

        textDruh1Nadpis = (TextView)findViewById(R.id.druh1);
        textDruh2Nadpis = (TextView)findViewById(R.id.druh2);
        textDruh1Porce[0] = (TextView)findViewById(R.id.druh1porce1);
        textDruh1Porce[1] = (TextView)findViewById(R.id.druh1porce2);
        textDruh1Porce[2] = (TextView)findViewById(R.id.druh1porce3);
        textDruh1Porce[3] = (TextView)findViewById(R.id.druh1porce4);
        textDruh1Soucet = (TextView)findViewById(R.id.druh1porceSoucet);

        textDruh2Porce[0] = (TextView)findViewById(R.id.druh2porce1);
        textDruh2Porce[1] = (TextView)findViewById(R.id.druh2porce2);
        textDruh2Porce[2] = (TextView)findViewById(R.id.druh2porce3);
        textDruh2Porce[3] = (TextView)findViewById(R.id.druh2porce4);
        textDruh2Soucet = (TextView)findViewById(R.id.druh2porceSoucet);

        //aby se zařízení nezamklo
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        stranka_max = 0;

        // Without any kolChodyJid entries the table is never computed or drawn, and the views keep
        // their layout text.
        if (MainActivity.kolChodyJid.size()>0) {
            prepocetTabulky.execute();

            // execute returns at once, so this draws screen 0 from whatever kolRadekData holds
            // now; onPostExecute redraws once the background count is done.
            prepniStranku(0);
        }


        layout =(LinearLayout) findViewById(R.id.layoutPrehlJidel);
        layout.setOnTouchListener(new OnSwipeTouchListener(this) {
            // Swiping right steps back a screen and swiping left steps forward, both kept within
            // 0..stranka_max.
            public void onSwipeRight() {
                if (stranka -1 >=0)
                    prepniStranku(stranka-1);
            }
            public void onSwipeLeft() {
                if (stranka +1 <= stranka_max)
                    prepniStranku(stranka+1);
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clears the same four window flags that onCreate set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void prepniStranku(int kterou){
        // Redraws from the existing rows only; no recount runs.
        stranka=kterou;
        vypisTabulku();
    }

    @Override
    public void onResume() {
        super.onResume();

        //předá sebe do globální kolekce pro přístup z ostatních vláken
        MainActivity.kolAktivitPrehlPorci.add(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        //odstraní sebe z globální kolekce pro přístup z ostatních vláken
        MainActivity.kolAktivitPrehlPorci.remove(this);
    }

    //handler aktivity
    public static class CustomHandler extends Handler {
        /**
         * The weak reference keeps the static handler from holding the activity reachable after it
         * is destroyed, so get() may then return null.
         */
        WeakReference<PrehlPorciActivity> ctx;
        CustomHandler(PrehlPorciActivity context) {
            ctx = new WeakReference<PrehlPorciActivity>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            PrehlPorciActivity context = ctx.get();

            // The command is read from the message's Bundle under the key "command"; messages
            // without it are ignored.
            String commandText = msg.getData().getString("command");

            if (commandText != null)
                if (commandText.equals("ukoncit")) {
                }
        }
    }

    private void vypisTabulku(){
        String aktualniDruh = "";

        // The paging and kind counting below treat consecutive rows of equal druh as one group, so
        // they depend on the sort order of PrehledPorciRadek.
        Collections.sort(kolRadekData);

        //vybrané položky jsou rozděleny na stránky tak, aby na stránce bylo nejvíce 6 řádků s porcemi

        String[] druhy; //pomocný seznam druhů pro jednotlivé sloupce


        // Every row lands on exactly one page, in sorted order, because the four branches below
        // cover all cases. The pages are then only read in order, so the screens are driven by
        // kind changes, not by these 6-row pages.
        ArrayList<StrankaPrehleduPorci> kolStranek = new ArrayList<>();

        int pocetRadkuNaStrance = 0;

        // The first page always exists, so the add calls below never meet an empty list.
        kolStranek.add(new StrankaPrehleduPorci());
        // Seeding aktualniDruh with the first row's kind sends that row to the last branch, onto
        // the first page.
        if (kolRadekData.size() > 0)
            aktualniDruh = kolRadekData.get(0).getDruh();

        for (int i=0;i<kolRadekData.size();i++){
            Log.e("Eko", "Zpracovávám radek " + kolRadekData.get(i));

            // A new kind on a page with room counts its rows first and stays on this page only if
            // all of them fit. For example, with 3 rows used, a kind with 4 rows gives 3+4=7>6, so
            // that kind starts a new page.
            if (pocetRadkuNaStrance < 6 && !aktualniDruh.equalsIgnoreCase(kolRadekData.get(i).getDruh())){
                //přidám řádek na aktuální stránku pouze pokud bych s celým novým druhem nepřekročil 6 řádků
                int pocetRadkuDruhu=1;
                // pocetRadkuDruhu ends as the number of consecutive rows with this kind starting at
                // i, compared ignoring case.
                while ((i+pocetRadkuDruhu)<kolRadekData.size() && kolRadekData.get(i).getDruh().equalsIgnoreCase(kolRadekData.get(i+pocetRadkuDruhu).getDruh())){
                    pocetRadkuDruhu++;
                }

                if (pocetRadkuNaStrance+pocetRadkuDruhu <= 6) {
                    kolStranek.get(kolStranek.size() - 1).getKolRadekData().add(kolRadekData.get(i));
                    pocetRadkuNaStrance++;
                    aktualniDruh = kolRadekData.get(i).getDruh();
                }else{
                    kolStranek.add(new StrankaPrehleduPorci());
                    kolStranek.get(kolStranek.size()-1).getKolRadekData().add(kolRadekData.get(i));
                    aktualniDruh = kolRadekData.get(i).getDruh();
                    pocetRadkuNaStrance=1;
                }
            }else if (pocetRadkuNaStrance >= 6 && aktualniDruh.equalsIgnoreCase(kolRadekData.get(i).getDruh())){
                //pokud překračuji 6 řádků a aktuální řádek náleží stejnému druhu jídlu tak se vytvoří další stránka, ale s daty ze stejného druhu
                kolStranek.add(new StrankaPrehleduPorci());
                kolStranek.get(kolStranek.size()-1).getKolRadekData().add(kolRadekData.get(i));
                // The new page starts with this one row, so the count restarts at 1.
                pocetRadkuNaStrance = 1;
            }else if (pocetRadkuNaStrance >= 6 && !aktualniDruh.equalsIgnoreCase(kolRadekData.get(i).getDruh())){
                //pokud překračuji 6 řádků a aktuální řádek nenáleží stejnému druhu jídlu, tak se vytvoří další stránka s daty z nového druhu
                kolStranek.add(new StrankaPrehleduPorci());
                kolStranek.get(kolStranek.size()-1).getKolRadekData().add(kolRadekData.get(i));
                aktualniDruh = kolRadekData.get(i).getDruh();
                pocetRadkuNaStrance = 1;
            }else if (pocetRadkuNaStrance < 6 && aktualniDruh.equalsIgnoreCase(kolRadekData.get(i).getDruh())){
                //pokud nepřekročuji 6 řádků a řádek náleží stejnému druhu jídla tak ho přidám na aktuální stránku
                kolStranek.get(kolStranek.size()-1).getKolRadekData().add(kolRadekData.get(i));
                pocetRadkuNaStrance++;
            }
        }

        //Vypočítám kolik různých druhů celkem je na stránkách - slouží pro sekvenční zobrazení aktuálně max 2 druhů
        pocetDruhu=0;
        Log.e("Eko", "Počet stranek " + kolStranek.size() );
        aktualniDruh = "";
        // Counts kind changes while walking the pages in order, so it equals the number of
        // distinct kinds only when each kind's rows are consecutive. It uses case-sensitive
        // equals, unlike the paging above.
        for (StrankaPrehleduPorci stranka : kolStranek) {
            Log.e("Eko", "pocet radek " + stranka.getKolRadekData().size() );
            for (PrehledPorciRadek radek: stranka.getKolRadekData()) {
                if (!aktualniDruh.equals(radek.getDruh())) {
                    pocetDruhu++;
                    aktualniDruh = radek.getDruh();
                    Log.e("Eko", "Druh: " + aktualniDruh);
                }
            }
        }

        Log.e("Eko", "Počet druhů celkem: " + pocetDruhu );
        //na stránce jsou vždy 2 druhy, počet zaokrouhlím na sudý
        if (pocetDruhu % 2 == 1)
            pocetDruhu++;
        // With no rows there are still two empty slots, so druhy[0] and druhy[1] exist for the
        // first screen.
        if (pocetDruhu==0)
            pocetDruhu=2;
        // For example, 3 kinds round up to 4 slots, giving screens 0 and 1, so stranka_max = 4/2-1
        // = 1.
        stranka_max = pocetDruhu/2-1;

        //data pro každou stránku vypočítám zvlášť a pak teprve zobrazím
        druhy  = new String[pocetDruhu];
        // data[k][s] holds ordered minus issued for kind slot k and portion size s+1;
        // souctyDruhu[k] is that kind's total over all sizes.
        int[][] data = new int[pocetDruhu][4];
        int[] souctyDruhu = new int[pocetDruhu];

        //vynuluji pole
        for (int j=0; j<pocetDruhu;j++){
            souctyDruhu[j]=0;
            druhy[j]="";
            data[j][0]=0;
            data[j][1]=0;
            data[j][2]=0;
            data[j][3]=0;
        }

        // -1 means no kind seen yet, and the first row fills slot 0.
        int indexDruhu=-1;
        for (StrankaPrehleduPorci stranka : kolStranek) {
            for (PrehledPorciRadek radek: stranka.getKolRadekData()) {
                //vyplním 1. druh
                if (indexDruhu==-1){
                    druhy[0]=radek.getDruh();
                    indexDruhu=0;
                }
                //pokud došlo ke změně druhu jídla tak inkrementuji index pole s daty
                if (!druhy[indexDruhu].equals(radek.getDruh())){
                    // The slot index grows by one per kind change, following the same changes the
                    // counting loop above saw, so it stays below pocetDruhu.
                    if (!(++indexDruhu>=pocetDruhu)) {
                        druhy[indexDruhu] = radek.getDruh();
                    }
                }

                // Portion sizes 1-4 map to columns 0-3; a row with a size above 4 is left out of
                // both its cell and the kind total. Each kind and size pair is a single row, so
                // each cell is assigned once.
                if (indexDruhu<pocetDruhu && radek.getVelikostPorce()-1 < data[indexDruhu].length) {
                    // For example, 10 ordered and 7 issued gives 3 still to issue.
                    data[indexDruhu][radek.getVelikostPorce()-1] = radek.getObjednano() - radek.getVydano();
                    souctyDruhu[indexDruhu] += radek.getObjednano() - radek.getVydano();
                }
            }
        }

        //vypíšu druh jídla a jeho počty na stránce do TextView
        textDruh1Nadpis.setText("");
        textDruh2Nadpis.setText("");

        boolean label1NalezenDruh=false;
        boolean label2NalezenDruh=false;
        //porovnám zda zadaný druh je v seznamu dostupných druhů, pokud ne, nic nevypíšu
        for (DruhyJidel druhJidla : MainActivity.kolDruhyJid){
            // The heading is the kind's abbreviation taken from MainActivity.kolDruhyJid; a kind
            // missing there leaves its whole column blank.
            if (druhJidla.getDruh().equals(druhy[stranka*2+0])){
                label1NalezenDruh=true;
                textDruh1Nadpis.setText(druhJidla.getZkratkaDruhu());
            }
            if (druhJidla.getDruh().equals(druhy[stranka*2+1])){
                label2NalezenDruh=true;
                textDruh2Nadpis.setText(druhJidla.getZkratkaDruhu());
            }
        }

        for(int i=0;i<4;i++){
            if (label1NalezenDruh)
                textDruh1Porce[i].setText(""+data[stranka*2+0][i]);
            else
                textDruh1Porce[i].setText("");

            // The second column is also blanked whenever slot 1 is empty, which with consecutive
            // kinds means there is at most one kind in total.
            if (druhy[1].isEmpty() || !label2NalezenDruh) //pokud není druh 2, nechci ho vypisovat
                textDruh2Porce[i].setText("");
            else
                textDruh2Porce[i].setText(""+data[stranka*2+1][i]);
        }

        textDruh2Soucet.setText("");
        textDruh1Soucet.setText("");

        if (label1NalezenDruh)
            textDruh1Soucet.setText(""+souctyDruhu[stranka*2+0]);
        if (druhy[1].isEmpty() || !label2NalezenDruh) //pokud není druh 2, nechci ho vypisovat
            textDruh2Soucet.setText("");
        else
            textDruh2Soucet.setText(""+souctyDruhu[stranka*2+1]);
    }

    //chcu se vratit v aplikaci zpet, tzn. ukoncit aktivitu
    public void clickZpet(View view) {
        // Has the public void (View) signature that Android needs for a layout onClick handler.
        finish();
    }

    /**
     * Ends the activity without a View argument, so code can call it directly rather than through
     * a click.
     */
    public void vynutitUkonceniPrehledu() {finish();}

    //zobrazí přehled nevydaných
    public void startNevydano(View view) {
        startActivity(new Intent(this, NevydanoActivity.class));
    }

    /**
     * Runs the recount off the UI thread; onPreExecute and onPostExecute run on the UI thread to
     * show a wait dialog and then draw the table.
     */
    public class PrepocitejTabulkuPrehledu extends AsyncTask<byte[], Void, String> {

        ProgressDialog waitDialog;
        /**
         * The recount's own rows, apart from the activity's kolRadekData that the UI thread sorts
         * and reads meanwhile; onPostExecute hands them over.
         */
        ArrayList<PrehledPorciRadek> kolRadekData = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("prepocitejTabulkuPrehleduPorciAT");

            // The last two arguments make the dialog indeterminate and cancelable with the back
            // key; the next line still stops a touch outside from closing it.
            waitDialog = ProgressDialog.show(PrehlPorciActivity.this, "", MainActivity.textNacitam, true, true);
            waitDialog.setCanceledOnTouchOutside(false);

            //aby dialog neztmavil pozadí
            waitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        @Override
        protected String doInBackground(byte[]... params) {

            // The whole recount runs while holding the kolVydej monitor, so code synchronized on
            // the same object cannot change it until the rows are done.
            synchronized (MainActivity.kolVydej) {
                // Starts empty on every run, so a later run does not add onto old counts.
                kolRadekData.clear();

                //vygeneruji seznam povolených druhu bez návaznosti na filtr
                ArrayList<String> povoleneDruhy = new ArrayList<String>();
                for (int i=0; i<MainActivity.kolDruhyJidBezFiltru.size(); i++) {
                    Log.e("Eko", "Druh počítám: " + MainActivity.kolDruhyJidBezFiltru.get(i).getDruh() );
                    povoleneDruhy.add(MainActivity.kolDruhyJidBezFiltru.get(i).getDruh());
                }

                //vyberu jen ty položky ze seznamu objednávek, které jsou mezi povolenými druhy
                // + vyberu jen ty položky, které patří k nastavenému výdejnímu místu
                ArrayList<ObjednavkyStrav> vybrane = new ArrayList<ObjednavkyStrav>();
                // Keeps an order whose kind matches any allowed kind, ignoring case; the break
                // after the first match adds each order at most once.
                for (int i = 0; i < MainActivity.kolObjStravnikuBezFiltru.size(); i++) {
                    for (int j = 0; j < povoleneDruhy.size(); j++) {
                        if (MainActivity.kolObjStravnikuBezFiltru.get(i).getDruh().equalsIgnoreCase(povoleneDruhy.get(j))) {

                            //když není výdejní místo zadáno, beru všechny
                            if (MainActivity.vydejniMisto != null && !MainActivity.vydejniMisto.equals("")) {
                                // With a place set, the code keeps orders for that place (ignoring
                                // case) and orders whose place is empty or a single space.
                                if ( MainActivity.kolObjStravnikuBezFiltru.get(i).getVydMisto().equalsIgnoreCase(MainActivity.vydejniMisto) ||
                                        MainActivity.kolObjStravnikuBezFiltru.get(i).getVydMisto().equals("") ||
                                        MainActivity.kolObjStravnikuBezFiltru.get(i).getVydMisto().equals(" "))
                                    vybrane.add(MainActivity.kolObjStravnikuBezFiltru.get(i));
                            } else
                                vybrane.add(MainActivity.kolObjStravnikuBezFiltru.get(i));
                            break;
                        }
                    }
                }

                //nejdříve vygeneruji řádky, pro každou kombinaci druhu a velikosti porce jeden
                for (int i = 0; i < vybrane.size(); i++) {
                    // A row is added only after scanning all rows without a match. The new row
                    // then matches on the next pass and ends the loop, so each kind and size pair
                    // gets one row.
                    if (kolRadekData.size() > 0) {
                        for (int j = 0; j < kolRadekData.size(); j++) {
                            if (vybrane.get(i).getDruh().equals(kolRadekData.get(j).getDruh()) && vybrane.get(i).getVelikostPorce() == kolRadekData.get(j).getVelikostPorce()) {
                                break;
                            } else {
                                if (j == kolRadekData.size() - 1) {
                                    kolRadekData.add(new PrehledPorciRadek(vybrane.get(i).getDruh(), vybrane.get(i).getVelikostPorce()));
                                }
                            }
                        }
                    } else
                        kolRadekData.add(new PrehledPorciRadek(vybrane.get(i).getDruh(), vybrane.get(i).getVelikostPorce()));
                }

                //pak projdu vybrané a přičtu počty k hodnotě objednaného u odpovídajícího řádku
                for (int j = 0; j < vybrane.size(); j++) {
                    for (int i = 0; i < kolRadekData.size(); i++) {
                        if (vybrane.get(j).getDruh().equals(kolRadekData.get(i).getDruh()) && vybrane.get(j).getVelikostPorce() == kolRadekData.get(i).getVelikostPorce()) {
                            // Adds the pocet of every selected order to its row's ordered count.
                            kolRadekData.get(i).setObjednano(kolRadekData.get(i).getObjednano() + vybrane.get(j).getPocet());
                            break;
                        }
                    }
                }

                //pro každý řádek se podívám v seznamu výdejů zda k němu existuje odpovídající výdej
                //pokud ano, kontroluji, zda byl již započítán
                //pokud ano => nepočítám
                //pokud ne => sečtu do vydaného
                for (int j=0; j<kolRadekData.size(); j++){
                    // Evidence numbers already decided for this row; each number is counted at
                    // most once.
                    ArrayList<Long> spocitaneVydeje = new ArrayList<>();
                    // Walks issues from the end, so for each evCislo only the record with the
                    // highest index decides: N marks it done with nothing counted, and V adds its
                    // pocet once. For example, [V ev5 pocet 1, N ev5, V ev7 pocet 2] gives vydano
                    // 2, because ev7 counts, N blocks ev5, and the earlier V ev5 is skipped.
                    for (int i = MainActivity.kolVydej.size() - 1; i >= 0; i--) {
                        if (MainActivity.kolVydej.get(i).getKoDVydeje().equalsIgnoreCase("N") && kolRadekData.get(j).getDruh().equalsIgnoreCase(MainActivity.kolVydej.get(i).getDruh())){
                            spocitaneVydeje.add(MainActivity.kolVydej.get(i).getEvCislo());
                        }
                        else if (MainActivity.kolVydej.get(i).getKoDVydeje().equalsIgnoreCase("V") && kolRadekData.get(j).getDruh().equalsIgnoreCase(MainActivity.kolVydej.get(i).getDruh())) {
                            //najdu k výdeji odpovídající objednávku se stejným druhem a velikostí porce
                            for (int z=0; z<vybrane.size(); z++){
                                // A V issue counts for this row only if a selected order has the
                                // same evCislo, kind and portion size.
                                if (MainActivity.kolVydej.get(i).getEvCislo() == vybrane.get(z).getEvCislo() &&
                                        kolRadekData.get(j).getDruh().equalsIgnoreCase(vybrane.get(z).getDruh()) &&
                                        vybrane.get(z).getVelikostPorce() == kolRadekData.get(j).getVelikostPorce()) {
                                    //výdej započítám jen pokud jeho evCislo ještě není mezi spočítanými výdeji
                                    if (spocitaneVydeje.size() != 0) {
                                        for (int k = 0; k < spocitaneVydeje.size(); k++) {
                                            //pokud v tuto chvíli nemám k výdeji shodné evCislo
                                            if (spocitaneVydeje.get(k) != MainActivity.kolVydej.get(i).getEvCislo()) {
                                                //a jsem na konci seznamu spočítaných výdejů a nenašel jsem odpovídající evCislo => započítám výdej
                                                if (k == spocitaneVydeje.size() - 1) {
                                                    //uložím počet vydaných porcí aktuálního výdeje k seznamu výsledků
                                                    kolRadekData.get(j).setVydano(kolRadekData.get(j).getVydano() + MainActivity.kolVydej.get(i).getPocet());
                                                    //uložím evCislo z aktuálního výdeje k seznamu již spočítaných výdejů
                                                    spocitaneVydeje.add(MainActivity.kolVydej.get(i).getEvCislo());
                                                    break;
                                                }
                                            } else {
                                                //výdej už byl započítán
                                                break;
                                            }
                                        }
                                    }else {//uložím počet vydaných porcí aktuálního výdeje k seznamu výsledků
                                        kolRadekData.get(j).setVydano(kolRadekData.get(j).getVydano() + MainActivity.kolVydej.get(i).getPocet());
                                        //uložím evCislo z aktuálního výdeje k seznamu již spočítaných výdejů
                                        spocitaneVydeje.add(MainActivity.kolVydej.get(i).getEvCislo());
                                    }
                                }
                            }
                        }
                    }
                }

                Collections.sort(kolRadekData);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses only a dialog that is still showing, for example not one already closed
            // with the back key.
            if (waitDialog != null)
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

            // Redraws the current screen stranka from the new rows on the UI thread.
            PrehlPorciActivity.this.kolRadekData = kolRadekData;
            vypisTabulku();
        }

    }
}
