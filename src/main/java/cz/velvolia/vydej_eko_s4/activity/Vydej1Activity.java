/*
 * Shows a diner's ordered meals one entry at a time on a screen that wakes the device and stays on
 * over the lock screen. The diner, the order list and a start code arrive as intent extras.
 * vypisObjednavku draws the entry at index soucasnyVydej, and dalsiVydej moves to the next one; it
 * runs from the continue button, from a message to the static finishHandler, or from a timer.
 * After the last entry, ukoncitVydej sets the activity result and finishes. The activity adds
 * itself to MainActivity.kolAktivitVydej1 on resume and removes itself on pause.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Vydej1Activity extends Activity {

    Button buttonPokracuj;
    TextView textJidlo, textPocet;
    ImageView obrazekPorce;
    public static CustomHandler finishHandler;
    /**
     * Start code that becomes the activity result (0 or 1); an "ukoncit" message sets it to 1.
     */
    int kodSpusteni = 0;
    /**
     * Index into kolObj of the entry on screen; dalsiVydej increments it before drawing.
     */
    int soucasnyVydej = 0;
    Stravnik stravnik = null;
    Timer timeoutTimer;

    /**
     * Overwritten in onCreate by the intent extra; null there means the diner has nothing ordered.
     */
    ArrayList<ObjednavkyStrav> kolObj = new ArrayList<ObjednavkyStrav>();
    /**
     * Static flag, set true in onCreate and false only in ukoncitVydej; the handler advances only
     * while it is true.
     */
    public static boolean isFront;
    DruhyJidel druhProCtecku = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFront = true;
        setContentView(R.layout.activity_vydej1_mini);

        // Replaced on every onCreate, so messages sent to finishHandler reach the newest instance.
        finishHandler = new CustomHandler(this);

        buttonPokracuj = (Button) findViewById(R.id.buttonPokracuj);
        textJidlo = (TextView) findViewById(R.id.textJidlo);
        obrazekPorce = (ImageView) findViewById(R.id.imagePorceVyd1);
        buttonPokracuj.setText(MainActivity.textPokracuj);
        textPocet = (TextView) findViewById(R.id.textPocet);
        Intent intent = getIntent();
        stravnik = (Stravnik) intent.getSerializableExtra("stravnik");
        kolObj = intent.getParcelableArrayListExtra("objednavky");

        // Wakes the screen and shows over the keyguard; onDestroy clears the same flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // With no orders, the red "not ordered" text is shown, no timer is started, and only the
        // button or a handler message ends the screen; dalsiVydej then sees the null list and
        // calls ukoncitVydej.
        if (kolObj != null) {
            Log.e("Eko", "Vypisuji objednávku");
            vypisObjednavku(0);
        } else {
            Log.e("Eko", "Není objednáno");
            obrazekPorce.setVisibility(View.GONE);
            textJidlo.setText(MainActivity.textNeniObjednano);
            textJidlo.setTextColor(Color.parseColor("#c60000"));
            textJidlo.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    100));
        }
        Bundle bundle = getIntent().getExtras();
        // Read after the first entry is drawn; Bundle.getInt gives 0 when the key is absent.
        kodSpusteni = bundle.getInt("kodSpusteni");

    }

    /**
     * Posts its work to the UI thread because dalsiVydej, which calls it, can also run on the
     * timer's thread.
     */
    private void vypisObjednavku(final int poradiObjednavky) {
        final Vydej1Activity ctx = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the first meal kind whose druh matches case-insensitively; the loop stops
                // there even when that kind's shortcut is empty, and then the text stays empty.
                druhProCtecku = null;
                textJidlo.setText("");
                for (int i = 0; i < MainActivity.kolDruhyJid.size(); i++) {
                    if (MainActivity.kolDruhyJid.get(i).getDruh().equalsIgnoreCase(
                            kolObj.get(poradiObjednavky).getDruh())) {
                        if (!MainActivity.kolDruhyJid.get(i).getZkratkaDruhu().equals("")) {
                            druhProCtecku = MainActivity.kolDruhyJid.get(i);
                            if (MainActivity.zobrazitNazevDruhu) {
                                textJidlo.setVisibility(View.VISIBLE);
                            } else {
                                textJidlo.setVisibility(View.INVISIBLE);
                            }
                            textJidlo.setText(MainActivity.kolDruhyJid.get(i).getZkratkaDruhu());
                        }
                        break;
                    }
                }

                // počty jídel
                if ((MainActivity.zobrazitPocty == 2 && kolObj.get(poradiObjednavky).getPocet() > 1)
                        || MainActivity.zobrazitPocty == 1) {
                    textPocet.setVisibility(View.VISIBLE);
                } else {
                    textPocet.setVisibility(View.INVISIBLE);
                }
                textPocet.setText(kolObj.get(poradiObjednavky).getPocet() + "x");

                // obrazek
                if (kolObj.get(poradiObjednavky).getVelikostPorce() == 1) {
                    obrazekPorce.setImageDrawable(MainActivity.schemaAktualni.getImgPorce1());
                } else if (kolObj.get(poradiObjednavky).getVelikostPorce() == 2) {
                    obrazekPorce.setImageDrawable(MainActivity.schemaAktualni.getImgPorce2());
                } else if (kolObj.get(poradiObjednavky).getVelikostPorce() == 3) {
                    obrazekPorce.setImageDrawable(MainActivity.schemaAktualni.getImgPorce3());
                } else if (kolObj.get(poradiObjednavky).getVelikostPorce() == 4) {
                    obrazekPorce.setImageDrawable(MainActivity.schemaAktualni.getImgPorce4());
                } else if (kolObj.get(poradiObjednavky).getVelikostPorce() == 5) {
                    obrazekPorce.setImageDrawable(MainActivity.schemaAktualni.getImgPorce5());
                }

                if (!MainActivity.zobrazitPorci) {
                    obrazekPorce.setVisibility(View.GONE);
                }

                // Each drawn entry restarts the auto-advance timer unless the diner is flagged
                // isPoslatDoKanc.
                if (!stravnik.isPoslatDoKanc()) {
                    setupLongTimeout(ctx);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending timer from calling dalsiVydej on a destroyed activity.
        if(timeoutTimer!=null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.kolAktivitVydej1.add(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.kolAktivitVydej1.remove(this);
    }

    public void pokracujClick(View V) {
        dalsiVydej();
    }

    /**
     * With two orders, the first call moves the index from 0 to 1 and draws the second; the next
     * call reaches 2 and ends. Synchronized, as the button and the timer's thread both call it.
     */
    public synchronized void dalsiVydej() {
        // Once ended, a press or timeout arriving just after must not end the issue again.
        if (isFinishing()) {
            return;
        }
        Log.e("Eko,", "Dalsi  vydej " + soucasnyVydej);
        soucasnyVydej++;
        if (kolObj != null && kolObj.size() > soucasnyVydej) {
            vypisObjednavku(soucasnyVydej);
        } else {
            ukoncitVydej();
        }
    }

    public void ukoncitVydej() {


        if (kodSpusteni == 0) {
            setResult(0);
        }

        if (kodSpusteni == 1) {
            setResult(1);
        }
        isFront = false;
        // MainActivity.zapisVydanoKontrola runs before finish, whichever path ended the screen.
        MainActivity.zapisVydanoKontrola();
        finish();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
     * "ukoncit" also switches the result code to 1, while "dokoncitVydej" only advances.
     */
    public static class CustomHandler extends Handler {
        WeakReference<Vydej1Activity> ctx;

        CustomHandler(Vydej1Activity activity) {
            ctx = new WeakReference<Vydej1Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Vydej1Activity activity = ctx.get();
            if (activity == null) {
                return;
            }

            if (msg.getData().getString("command") != null && msg.getData().getString("command").equals("ukoncit")) {
                activity.kodSpusteni = 1;
                if (isFront) {

                    activity.dalsiVydej();
                }
            } else if (msg.getData().getString("command") != null && msg.getData().getString("command").equals("dokoncitVydej")) {
                if (isFront) {
                    activity.dalsiVydej();
                }
            }

        }
    }

    void setupLongTimeout(final Vydej1Activity vydAct) {
        long timeoutMS;
        // A single order with a count of at most 1 uses vydTimeoutMS; anything larger uses
        // timeoutVicenasobnyVyd; a value of 0 disables auto-advance.
        if(kolObj.size()<=1 && kolObj.get(0).getPocet()<=1) {
            timeoutMS = MainActivity.vydTimeoutMS;
        } else {
            timeoutMS = MainActivity.timeoutVicenasobnyVyd;
        }
        if(timeoutMS==0) {
            return;
        }

        // Replacing the old timer makes the countdown start again for every displayed entry.
        if(timeoutTimer!=null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if(timeoutTimer==null) {
            // A daemon timer, so it does not keep the process alive.
            timeoutTimer = new Timer(true);
            final int poradi = soucasnyVydej;
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Waits in 300 ms steps while MainActivity reports a sequence playing, and
                    // only then advances.
                    while (MainActivity.prehravaSeSekvence) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    // Advances only from the entry it was set for: a press (or the end) that came
                    // meanwhile has already moved on.
                    synchronized (vydAct) {
                        if (vydAct.soucasnyVydej == poradi)
                            vydAct.dalsiVydej();
                    }
                }
            }, timeoutMS);
        }
    }

}
