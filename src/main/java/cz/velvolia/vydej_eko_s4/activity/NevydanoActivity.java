/*
 * Lists the diners from MainActivity.kolStravnik who have an order in kolObjStravniku but no
 * served record in kolVydej. The list is rebuilt from those shared lists on each refresh. While
 * the activity exists, its window keeps the screen on and shows over the lock screen. The same
 * flags are cleared in onDestroy.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.others.VydejNaJmenoListAdapter;

public class NevydanoActivity extends Activity {

    ListView listJmen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nevydano_mini);
        listJmen = findViewById(R.id.listJmena);
        listRefresh();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    /**
     * Recomputes the list from the current contents of the shared lists on every call and replaces
     * the adapter.
     */
    public void listRefresh() {
        Stravnik[] neVydano = MainActivity.kolStravnik.stream()
                .filter(s -> neniVydano(s)).toArray(Stravnik[]::new);
        VydejNaJmenoListAdapter objednaniListAdapter = new VydejNaJmenoListAdapter(this, neVydano, "");


        listJmen.setAdapter(objednaniListAdapter);
    }

    // strávník má objednávku a ještě mu nebylo vydáno
    private boolean neniVydano(Stravnik strav){
        // A diner counts as served only with a kolVydej record of the same getEvCislo whose code
        // is V, ignoring case. Both lists are scanned again for every diner.
        return MainActivity.kolObjStravniku.stream().anyMatch(os -> os.getEvCislo()==(strav.getEvCislo())) &&
                !MainActivity.kolVydej.stream()
                        .anyMatch(vyd -> vyd.getEvCislo()==(strav.getEvCislo()) && vyd.getKoDVydeje().equalsIgnoreCase("V"));
    }

}
