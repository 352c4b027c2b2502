/*
 * Lets the operator pick a diner by typing the start of a name on on-screen buttons. Every text
 * change refilters MainActivity.kolStravnik, rebuilds the list and silently selects its first row.
 * OK returns the selected diner's media number in the "selectedStr" extra with result code 0.
 * Storno returns RESULT_OK with no data.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.others.VydejNaJmenoListAdapter;

import java.util.ArrayList;

public class VydejNaJmenoActivity extends Activity {

    EditText editTextHledany;
    Button buttonOk;
    ListView listJmen;
    RelativeLayout layoutVydejNaJmeno;
    /**
     * Cleared on every list refresh and set by any row click, including the automatic click on the
     * first row.
     */
    Stravnik selectedStr = null;
    MainActivity ctx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vydej_na_jmeno_mini);

        layoutVydejNaJmeno = (RelativeLayout) findViewById(R.id.layoutVydejNaJmeno);
        listJmen = (ListView) findViewById(R.id.listJmena);
        editTextHledany = (EditText) findViewById(R.id.editTextHledany);
        buttonOk = (Button) findViewById(R.id.buttonOK);


        // TYPE_NULL keeps the system keyboard away, so text comes only from the on-screen buttons.
        editTextHledany.setInputType(InputType.TYPE_NULL);
        zmenSchema();
        // Every setText in the click handlers below triggers this watcher and thus a full list
        // refresh.
        editTextHledany.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                listRefresh();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        listJmen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedStr = (Stravnik) parent.getItemAtPosition(position);
            }
        });
        listRefresh();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    public void clickSWKeyboard(View view) {
        // Appends the pressed button's label to the search text.
        editTextHledany.setText(editTextHledany.getText().toString() + ((Button) view).getText());
    }

    public void clickBackspace(View view) {
        // Drops the last character; empty text is left alone.
        if (editTextHledany.getText().toString().length() > 0) {
            editTextHledany.setText(editTextHledany.getText().toString().substring(0, editTextHledany.getText().toString().length() - 1));
        }
    }

    public void clickDelVyhledavani(View view) {
        editTextHledany.setText("");
    }

    public void clickVydejNaJmeno(View view) {

        // When the filtered list is empty nothing is selected, so OK does nothing.
        if (selectedStr == null) {
            return;
        }

        Intent returnIntent = new Intent();
        // Returns only the diner's media number, not the diner object.
        returnIntent.putExtra("selectedStr", selectedStr.getCisloMedia());
        setResult(0, returnIntent);
        finish();

    }

    public void clickStorno(View v) {

        // RESULT_OK is -1, which differs from the 0 used when a diner is chosen.
        setResult(RESULT_OK);
        finish();
    }

    public void zmenSchema() {

    }

    public void listRefresh() {
        selectedStr = null;
        ArrayList<Stravnik> kolStr;
        // Empty search text shows every diner; otherwise the prefix filter below is used.
        if (editTextHledany.getText().toString().equals("")) {
            kolStr = MainActivity.kolStravnik;
        } else {
            kolStr = filtrujStravniky(editTextHledany.getText().toString());
        }
        Stravnik poleStravniku[] = kolStr.toArray(new Stravnik[kolStr.size()]);
        VydejNaJmenoListAdapter adapter = new VydejNaJmenoListAdapter(this, poleStravniku, editTextHledany.getText().toString());
        listJmen.setAdapter(adapter);
        // Clicks the first row with sound effects off, so the default selection happens without a
        // click sound.
        if (poleStravniku.length > 0) {
            listJmen.setSoundEffectsEnabled(false);
            listJmen.performItemClick(listJmen.getChildAt(0), 0, listJmen.getAdapter().getItemId(0));
            listJmen.setSoundEffectsEnabled(true);
        }
        editTextHledany.requestFocus();
        // Puts the cursor at the end of the text, after the refresh.
        editTextHledany.setSelection(editTextHledany.getText().length());
    }

    /**
     * Case-sensitive prefix match on the name without diacritics, keeping the source order; "AB"
     * matches "ABC" but not "XAB" or "abc".
     */
    public ArrayList<Stravnik> filtrujStravniky(String zacatekJmena) {
        ArrayList<Stravnik> kolStravniku = new ArrayList<Stravnik>();
        for (int i = 0; i < MainActivity.kolStravnik.size(); i++) {
            if (MainActivity.kolStravnik.get(i).getJmenoBezDiakritiky().startsWith(zacatekJmena)) {
                kolStravniku.add(MainActivity.kolStravnik.get(i));
            }
        }
        return kolStravniku;
    }
}
