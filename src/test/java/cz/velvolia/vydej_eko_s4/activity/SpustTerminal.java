package cz.velvolia.vydej_eko_s4.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start command (see README): runs the terminal with Robolectric as its host. It does the
 * host's part only: fills and mounts the SD card, launches MainActivity and the activities it
 * starts, hands results back, delivers chips and clicks from standard input, and keeps the main
 * looper running. Options are system properties: vydej, vystup, master, ctecka, sekund.
 */
public class SpustTerminal extends Terminal {

    static final String EOF = "\u0000";
    final ArrayList<ActivityController<? extends Activity>> obrazovky = new ArrayList<>();
    final ArrayList<Intent> zadosti = new ArrayList<>();

    @Test
    public void terminal() throws Exception {
        File zdroj = new File(System.getProperty("vydej", "example/Vydej"));
        File vystup = new File(System.getProperty("vystup", zdroj.getPath()));
        File sd = new File(MainActivity.cestaSD, "Vydej");
        kopiruj(zdroj.toPath(), sd.toPath());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dataVydej", Context.MODE_PRIVATE).edit()
                .putString("master", System.getProperty("master", "false")).commit();
        if (System.getProperty("ctecka") != null)
            app.getSharedPreferences("vyberCtecky", Context.MODE_PRIVATE).edit()
                    .putInt("myStore", Integer.parseInt(System.getProperty("ctecka"))).commit();
        if (System.getProperty("usbserial.zarizeni") != null) // a USB serial reader is plugged in
            shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(CteckyTest.ctecka(), true);
        WifiInfo wifi = ShadowWifiInfo.newInstance(); // the WiFi connection has this machine's address
        shadowOf(wifi).setInetAddress(adresaStroje());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        spust();
        obrazovky.add(controller);
        zadosti.add(null);
        LinkedBlockingQueue<String> radky = new LinkedBlockingQueue<>();
        Thread ctenar = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String s; (s = in.readLine()) != null; ) radky.put(s.trim());
            } catch (Exception e) {
                // end of input
            }
            radky.add(EOF);
        });
        ctenar.setDaemon(true);
        ctenar.start();
        vypis();

        long konec = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("sekund", "86400"));
        while (System.currentTimeMillis() < konec) {
            String radek = radky.poll();
            if (EOF.equals(radek) || main.isFinishing()) break;
            if (radek != null && !radek.isEmpty()) {
                vykonej(radek);
                long pauza = System.currentTimeMillis() + 800;
                while (System.currentTimeMillis() < pauza
                        || MainActivity.newPrihlasAsynch != null && System.currentTimeMillis() < pauza + 5000) krok();
                vypis();
            }
            krok();
        }
        for (int i = 0; i < 50; i++) krok(); // lets the last writes finish
        kopiruj(sd.toPath(), vystup.toPath());
        System.out.println("Vydej zkopírován do " + vystup.getAbsolutePath());
    }

    /**
     * Runs the main looper for 20 ms and does the host's part: an activity started by the one in
     * front is launched (the front one paused), a finished one is destroyed, its result handed
     * back and the one below resumed.
     */
    void krok() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        Activity predni = obrazovky.get(obrazovky.size() - 1).get();
        // Every start is recorded in this list too (a plain one with request code -1), and here
        // last, so a start from another thread is taken whole.
        ShadowActivity.IntentForResult start = shadowOf(predni).getNextStartedActivityForResult();
        Intent zadost = start == null ? null : start.intent;
        if (zadost != null && zadost.getComponent() != null
                && zadost.getComponent().getPackageName().equals(predni.getPackageName())) {
            Class<? extends Activity> trida = Class.forName(zadost.getComponent().getClassName()).asSubclass(Activity.class);
            obrazovky.get(obrazovky.size() - 1).pause();
            obrazovky.add(Robolectric.buildActivity(trida, zadost).setup());
            zadosti.add(start.requestCode >= 0 ? zadost : null);
            vypis();
        } else if (zadost != null) {
            System.out.println("(systém: " + zadost + ")");
        }
        if (obrazovky.size() > 1 && predni.isFinishing()) {
            obrazovky.remove(obrazovky.size() - 1).pause().stop().destroy();
            Intent puvodni = zadosti.remove(zadosti.size() - 1);
            ActivityController<? extends Activity> rodic = obrazovky.get(obrazovky.size() - 1);
            if (puvodni != null)
                shadowOf(rodic.get()).receiveResult(puvodni, shadowOf(predni).getResultCode(), shadowOf(predni).getResultIntent());
            rodic.resume();
            shadowOf(Looper.getMainLooper()).idle();
            vypis();
        }
    }

    /**
     * A number is a chip on the NFC reader; zpet is the Back key; vlevo and vpravo are a finger
     * drawn across the screen to the left or right; anything else is the id of a view to click.
     */
    void vykonej(String radek) {
        Activity predni = obrazovky.get(obrazovky.size() - 1).get();
        if (radek.equals("zpet")) {
            predni.onBackPressed();
            return;
        }
        if (radek.equals("vlevo") || radek.equals("vpravo")) {
            View okno = predni.getWindow().getDecorView();
            float levy = okno.getWidth() * 0.2f, pravy = okno.getWidth() * 0.8f, y = okno.getHeight() / 3f;
            if (radek.equals("vlevo")) ObrazovkyTest.swipe(okno, pravy, levy, y);
            else ObrazovkyTest.swipe(okno, levy, pravy, y);
            return;
        }
        if (radek.matches("\\d+")) {
            long cislo = Long.parseLong(radek);
            byte[] id = {(byte) (cislo >> 24), (byte) (cislo >> 16), (byte) (cislo >> 8), (byte) cislo};
            Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
            Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
            if (predni instanceof CipActivity) ((CipActivity) predni).onNewIntent(intent);
            else main.onNewIntent(intent);
            return;
        }
        int id = predni.getResources().getIdentifier(radek, "id", predni.getPackageName());
        View v = id == 0 ? null : predni.findViewById(id);
        if (v == null) System.out.println("(na obrazovce není " + radek + ")");
        else v.performClick();
    }

    int toasty = 0;

    /** Prints the texts that the screen in front shows. */
    void vypis() {
        Activity predni = obrazovky.get(obrazovky.size() - 1).get();
        StringBuilder sb = new StringBuilder("== " + predni.getClass().getSimpleName() + "\n");
        texty(predni.getWindow().getDecorView(), sb);
        if (ShadowToast.shownToastCount() > toasty && main.textToast != null) {
            toasty = ShadowToast.shownToastCount();
            sb.append("  toast: ").append(main.textToast.getText()).append('\n');
        }
        System.out.print(sb);
        System.out.flush();
    }

    static void texty(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String nazev = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            sb.append("  ").append(nazev).append(": ").append(((TextView) v).getText());
            if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            sb.append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texty(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The first IPv4 address of this machine's network interfaces that are up, else loopback. */
    static InetAddress adresaStroje() throws IOException {
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            if (n.isUp() && !n.isLoopback())
                for (InetAddress a : Collections.list(n.getInetAddresses()))
                    if (a instanceof Inet4Address) return a;
        return InetAddress.getLoopbackAddress();
    }

    static void kopiruj(Path z, Path kam) throws IOException {
        if (!Files.isDirectory(z)) return;
        try (Stream<Path> soubory = Files.walk(z)) {
            for (Path p : (Iterable<Path>) soubory::iterator) {
                Path cil = kam.resolve(z.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(cil);
                else Files.copy(p, cil, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
