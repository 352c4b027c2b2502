/*
 * Loads canteen data from two text files under the external storage root into shared static lists,
 * and appends food-issue records back to one of them. The nactiStravnik method reads stravnik.exp
 * section by section, builds one data object per bracketed block, and then runs post-processing
 * through metody. The nactiVydej method reads the "[P]" blocks of vydej.exp and keeps only the
 * complete ones. The static zapisVydej method appends a block in the same key=value layout, so
 * nactiVydej can read it back. Both the reader and the writer of vydej.exp hold lockVydejFile, so
 * an append never interleaves with a read of that file.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import cz.velvolia.vydej_eko_s4.data.ChodyJidel;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednaciMista;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejniMista;
import cz.velvolia.vydej_eko_s4.methods.Metody;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * All loaded data lives in static fields. Every instance of the activity and the static zapisVydej
 * therefore see one shared set of lists.
 */
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {

    /**
     * Starts as null and is dereferenced after stravnik.exp is parsed, so it must be assigned
     * before nactiStravnik runs.
     */
    public static Metody metody = null;

    /**
     * Class-wide monitors. nactiStravnik reads stravnik.exp only while holding the first one, and
     * both nactiVydej and zapisVydej hold the second for the whole file operation.
     */
    public static final Object lockStravnikFile = new Object();
    public static final Object lockVydejFile = new Object();

    /**
     * Evaluated once when the class loads, and every file path below is built relative to this
     * directory.
     */
    public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Filled by nactiStravnik, one list per section type. Nothing in this code clears them, so
     * loading a second time appends to the existing entries.
     */
    public static ArrayList<Stravnik> kolStravnik = new ArrayList<Stravnik>();
    public static ArrayList<ChodyJidel> kolChodyJid = new ArrayList<ChodyJidel>();
    public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<DruhyJidel>();
    /**
     * After a load this field refers to the same list object as kolDruhyJid, so a change made
     * through either name is visible through the other until one of the fields is reassigned.
     */
    public static ArrayList<DruhyJidel> kolDruhyJidBezFiltru = new ArrayList<DruhyJidel>();
    public static ArrayList<ObjednaciMista> kolObjMista = new ArrayList<ObjednaciMista>();
    public static ArrayList<VydejniMista> kolVydMista = new ArrayList<VydejniMista>();
    public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<ObjednavkyStrav>();
    /**
     * Set to the very list object held in kolObjStravniku at the end of nactiStravnik.
     */
    public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<ObjednavkyStrav>();
    /**
     * Filled by nactiVydej while it holds this list's own monitor.
     */
    public static ArrayList<Vydej> kolVydej = new ArrayList<Vydej>();

    /**
     * Returns false when the file can't be opened, is missing or fails with an IOException, and
     * true otherwise. Entries parsed before an IOException stay in the lists.
     */
    private boolean nactiStravnik() {
        Log.e("Eko", "nacitam stravnika");
        // One working object per section type. Each is filled key by key, added to its list when
        // its block ends, and then replaced.
        Stravnik str = new Stravnik();
        ObjednavkyStrav os = new ObjednavkyStrav();
        VydejniMista vm = new VydejniMista();
        ObjednaciMista om = new ObjednaciMista();
        DruhyJidel dj = new DruhyJidel();
        ChodyJidel cj = new ChodyJidel();

        // The whole open, parse and post-processing sequence runs under lockStravnikFile.
        synchronized (lockStravnikFile) {
            FileInputStream fis = null;
            File file = null;
            try {
                file = new File(cestaSD, "/Vydej/data/stravnik.exp");
                fis = new FileInputStream(file);
            } catch (FileNotFoundException fnfe) {
                Log.d("File stravnik.exp", "nenalezen");
                zapisProtokol("Soubor stravnik.exp nebyl nalezen. ", 'F');
                fnfe.printStackTrace();
                return false;
            }
            if (file.exists()) {
                BufferedReader in;
                String line;

                try {
                    in = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
                    line = in.readLine();
                    // Each pass tests the headers in the fixed order S, O, V, Z, D, C. A block
                    // stops at end of file, at a blank line, or at a line starting with '['. That
                    // stopping line stays in line, so the next test can open the following block
                    // in the same pass. A header that appears out of this order waits for the next
                    // pass.
                    while (line != null) {
                        // The whole line is compared ignoring case, so "[s]" matches but "[S] "
                        // with a trailing space does not.
                        if (line != null && line.equalsIgnoreCase("[S]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    // Worked example: "P18=abc" splits into two parts and is used.
                                    // "P18=a=b" gives three parts and is skipped. "P18=" gives one
                                    // part, because split drops trailing empty strings, and is
                                    // skipped. Keys are not trimmed, so "P18 =abc" matches no
                                    // branch.
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("P17")) {
                                            try {
                                                // A value that isn't a number is silently ignored,
                                                // and the field keeps whatever the object already
                                                // held.
                                                str.setEvCislo(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P18")) {
                                            str.setJmeno(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("P19")) {
                                            try {
                                                str.setCisloMedia(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P19D")) {
                                            try {
                                                str.setCisloMediaD(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P19K2")) {
                                            try {
                                                str.setCisloMediaK2(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P19K2D")) {
                                            try {
                                                str.setCisloMediaK2D(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P19K3")) {
                                            try {
                                                str.setCisloMediaK3(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P19K3D")) {
                                            try {
                                                str.setCisloMediaK3D(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("P26")) {
                                            str.setTrida(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("RozlisInfo")) {
                                            str.setRozlisInfo(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            // Added even when no key matched. For example, "[S]" followed directly
                            // by another header still yields an empty Stravnik.
                            kolStravnik.add(str);
                            // A fresh object is needed so that each list entry is distinct.
                            // Reusing str would make every entry the same instance carrying the
                            // last block's values.
                            str = new Stravnik();
                        }

                        // Order blocks follow the same read, add and replace pattern as "[S]",
                        // storing into kolObjStravniku.
                        if (line != null && line.equalsIgnoreCase("[O]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("EvCislo")) {
                                            try {
                                                os.setEvCislo(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("Druh")) {
                                            os.setDruh(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("Pocet")) {
                                            try {
                                                os.setPocet(Integer.parseInt(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("DatCasObjednani")) {
                                            os.setDatCasObjednani(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("VydMisto")) {
                                            os.setVydMisto(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("ObjMisto")) {
                                            os.setObjMisto(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("VelikostPorce")) {
                                            try {
                                                os.setVelikostPorce(Integer.parseInt(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            kolObjStravniku.add(os);
                            os = new ObjednavkyStrav();
                        }

                        // Issue-point blocks, stored into kolVydMista.
                        if (line != null && line.equalsIgnoreCase("[V]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("VydMisto")) {
                                            vm.setVydMisto(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("PopisVydMista")) {
                                            vm.setPopisVydMista(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            kolVydMista.add(vm);
                            vm = new VydejniMista();
                        }

                        // Order-point blocks, stored into kolObjMista.
                        if (line != null && line.equalsIgnoreCase("[Z]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("ObjMisto")) {
                                            om.setObjMisto(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("PopisObjMista")) {
                                            om.setPopisObjMista(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            kolObjMista.add(om);
                            om = new ObjednaciMista();
                        }

                        // Food-kind blocks, stored into kolDruhyJid.
                        if (line != null && line.equalsIgnoreCase("[D]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("Druh")) {
                                            dj.setDruh(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("PopisDruhu")) {
                                            dj.setPopisDruhu(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("ZkratkaDruhu")) {
                                            dj.setZkratkaDruhu(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("Jidlo")) {
                                            dj.setJidlo(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("Zvuk")) {
                                            // zpracovat pole
                                            String[] zr = attr[1].trim().split(",");
                                            // Zvuk always ends up as exactly two elements. "a,b"
                                            // is kept as split, "a" becomes {"a", ""}, and "a,b,c"
                                            // is cut to {"a", "b"}.
                                            if (zr.length == 2) {
                                                dj.setZvuk(zr);
                                            } else if (zr.length == 1) {
                                                String[] zr2 = { zr[0], "" };
                                                dj.setZvuk(zr2);
                                            } else if (zr.length > 2) {
                                                String[] zr2 = { zr[0], zr[1] };
                                                dj.setZvuk(zr2);
                                            }
                                        } else if (attr[0].equalsIgnoreCase("Ton")) {
                                            dj.setTon(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("PoradiDruhu")) {
                                            dj.setPoradiDruhu(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("S5CisloJidelnicku")) {
                                            dj.setCisloJidelnicku(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            kolDruhyJid.add(dj);
                            dj = new DruhyJidel();
                        }

                        // Course blocks, stored into kolChodyJid.
                        if (line != null && line.equalsIgnoreCase("[C]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("Jidlo")) {
                                            cj.setJidlo(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("PopisJidla")) {
                                            cj.setPopisJidla(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }
                            kolChodyJid.add(cj);
                            cj = new ChodyJidel();
                        }

                        // Only lines that are not one of the six known headers are skipped here. A
                        // known header left over from a finished block must survive to the next
                        // pass, or its section would be lost. Unknown headers, their key lines and
                        // blank lines are consumed one per pass.
                        if (line != null && !line.equalsIgnoreCase("[S]") && !line.equalsIgnoreCase("[O]")
                                && !line.equalsIgnoreCase("[Z]") && !line.equalsIgnoreCase("[D]")
                                && !line.equalsIgnoreCase("[C]") && !line.equalsIgnoreCase("[V]")) {
                            line = in.readLine();
                        }
                    }

                    // Runs only after the whole file has been parsed, so it sees every order, and
                    // it runs before the unfiltered field is pointed at the list.
                    metody.smazNeaktualniObjednavky();

                    kolObjStravnikuBezFiltru = kolObjStravniku;

                    // Receives kolDruhyJid after parsing. The next line then makes the unfiltered
                    // field refer to that same list.
                    metody.priradCislaCteckyDruhum(kolDruhyJid);
                    kolDruhyJidBezFiltru = kolDruhyJid;

                    in.close();
                } catch (IOException e) {
                    Log.d("STR", " chyba cteni IOException");
                    zapisProtokol("Nepodařilo se načíst strávníky z existujícího souboru stravnik.exp .", 'F');
                    return false;
                }
            } else {
                Log.d("STR", " soubor str. neexistuje");
                zapisProtokol("Nepodařilo se načíst strávníky z existujícího souboru stravnik.exp .", 'F');
                return false;
            }
        }
        return true;
    }

    /**
     * Parses each "[P]" block of vydej.exp into a Vydej and adds it to kolVydej only if its key
     * fields are present. It returns false when the file is missing or fails with an IOException,
     * and true otherwise.
     */
    private boolean nactiVydej() {
        Log.e("Eko", "nacitam vydeje");
        Vydej vyd = new Vydej();

        // Holding lockVydejFile keeps zapisVydej from appending while the file is being read.
        synchronized (lockVydejFile) {
            FileInputStream fis = null;
            File file = null;
            try {
                file = new File(cestaSD, "/Vydej/data/vydej.exp");
                fis = new FileInputStream(file);
            } catch (FileNotFoundException fnfe) {
                Log.d("File Vydej.exp", "nenalezen");
                zapisProtokol("Soubor vydej.exp nebyl nalezen. ", 'F');
                fnfe.printStackTrace();
            }
            // When the file doesn't exist, the open above has already logged that, and the else
            // branch returns false without a second protocol entry.
            if (file.exists()) {
                BufferedReader in;
                String line;

                try {
                    in = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
                    line = in.readLine();
                    while (line != null) {
                        // "[P]" is the only section this file contains. Any other line is stepped
                        // over by the check at the bottom of the loop.
                        if (line.equalsIgnoreCase("[P]")) {
                            line = in.readLine();
                            while (line != null && line.trim().length() > 0 && line.charAt(0) != '[') {
                                if (line.indexOf("=") != -1) {
                                    String[] attr = line.split("=");
                                    if (attr.length == 2) {
                                        if (attr[0].equalsIgnoreCase("EvCislo")) {
                                            try {
                                                vyd.setEvCislo(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("CisloMedia")) {
                                            try {
                                                vyd.setCisloMedia(Long.parseLong(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("Datum")) {
                                            vyd.setDatum(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("Druh")) {
                                            vyd.setDruh(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("Pocet")) {
                                            try {
                                                vyd.setPocet(Integer.parseInt(attr[1].trim()));
                                            } catch (Exception e) {

                                            }
                                        } else if (attr[0].equalsIgnoreCase("KoDVydeje")) {
                                            vyd.setKoDVydeje(attr[1].trim());
                                        } else if (attr[0].equalsIgnoreCase("DatumCasVydeje")) {
                                            vyd.setDatumCasVydeje(attr[1].trim());
                                        }
                                    }
                                }
                                line = in.readLine();
                            }

                            // A field that was absent or failed to parse keeps the initial value
                            // of the new Vydej, so this check drops the record only when that
                            // initial value is -1 or null.
                            if (vyd.getEvCislo() != -1 && vyd.getCisloMedia() != -1 && vyd.getDatum() != null
                                    && vyd.getPocet() != -1 && vyd.getDatumCasVydeje() != null) {
                                // The add is done under the list's own monitor, so other code that
                                // synchronizes on kolVydej never sees a half-finished add.
                                synchronized (kolVydej) {
                                    kolVydej.add(vyd);
                                }
                            } else {
                                // A dropped record is logged with whatever EvCislo and CisloMedia
                                // were read, so it can be traced back to the file.
                                zapisProtokol(
                                        "Při čtení souboru vydej.exp byl nalezen/zahozen poškozený záznam výdeje ev.č:"
                                                + vyd.getEvCislo() + " č. média:" + vyd.getCisloMedia(),
                                        'F');
                            }
                            // A fresh Vydej for the next block; otherwise later blocks would
                            // overwrite an object already held in the list.
                            vyd = new Vydej();
                        }

                        // A "[P]" header that ended the previous block is left in place so the
                        // next pass starts a new record from it.
                        if (line != null && !line.equalsIgnoreCase("[P]")) {
                            line = in.readLine();
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    Log.d("STR", " chyba cteni IOException");
                    zapisProtokol("Nepodařilo se načíst výdeje z existujícího souboru vydej.exp .", 'F');
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends one issue record to vydej.exp. It returns false when the storage root is missing,
     * FreeMemorySD reports zero, the file can't be created or opened, or the write fails.
     */
    public static boolean zapisVydej(Vydej vyd) {
        int sdCardPresent = 0;

        // The record can only be stored if the storage root directory exists.
        if (new File(cestaSD, "/").exists()) {
            sdCardPresent = 1;
        }
        if (sdCardPresent != 1) {
            zapisProtokolInterni("Interní úložiště není dostupné!", 'T');
            return false;
        }

        // Only an exact zero from FreeMemorySD stops the write.
        if (FreeMemorySD() == 0) {
            zapisProtokolInterni("Interní úložiště je zaplněno!", 'T');
            return false;
        }

        // New formatter instances on every call, because SimpleDateFormat is not thread-safe and
        // this static method can run from several threads. A time of 14:05:09 formats as the eight
        // date digits followed by "140509", fourteen digits in all.
        SimpleDateFormat sdfCas = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdfDatum = new SimpleDateFormat("yyyyMMdd");
        String KoDVydeje = sdfCas.format(vyd.getDatumCasVydeje());
        String Datum = sdfDatum.format(vyd.getDatum());

        // Same lock as nactiVydej, so a reader never sees half of an appended record.
        synchronized (lockVydejFile) {
            File file = new File(cestaSD + "/Vydej/data/vydej.exp");
            if (!file.exists()) {
                try {
                    // A missing file is created empty first, so the append below starts a new
                    // file.
                    file.createNewFile();
                    Log.d("File vydej.exp", "nenalezen soubor, proto byl vytvoren");
                } catch (IOException e1) {
                    Log.d("File vydej.exp", "nenalezen soubor, a nebylo mozne ho ani vytvorit");
                    e1.printStackTrace();
                    return false;
                }
            }

            OutputStreamWriter fos = null;
            FileOutputStream fWriter = null;

            try {
                // Opened in append mode, which keeps every earlier record in the file.
                fWriter = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                Log.d("File vydej.exp", "k souboru se nelze pripojit");
                e.printStackTrace();
                return false;
            }

            BufferedWriter out = null;

            try {
                // Must match the "windows-1250" decoding used by nactiVydej.
                fos = new OutputStreamWriter(fWriter, "windows-1250");
                out = new BufferedWriter(fos);

                // The keys match what nactiVydej reads. "KodVydeje" still hits its "KoDVydeje"
                // branch because keys are compared ignoring case. The DatumCasVydeje line carries
                // the fourteen-digit string from the local KoDVydeje. No blank line follows the
                // record, but the next record's "[P]" starts with '[' and so ends this block when
                // the file is read. The "\r\n" endings are accepted by readLine.
                out.write("[P]" + "\r\n" + "EvCislo=" + vyd.getEvCislo() + "\r\n" + "CisloMedia="
                        + vyd.getCisloMedia() + "\r\n" + "Datum=" + Datum + "\r\n" + "Druh=" + vyd.getDruh() + "\r\n"
                        + "Pocet=" + vyd.getPocet() + "\r\n" + "KodVydeje=" + vyd.getKoDVydeje() + "\r\n"
                        + "DatumCasVydeje=" + KoDVydeje + "\r\n");
                // Pushes the whole buffered record to the stream before the writer is closed.
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closing out also closes the writer and stream beneath it. If out was never
                // built, the OutputStreamWriter is closed directly when it exists.
                if (out == null) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached once the write and flush have succeeded. An exception while closing is only
        // printed and does not change the result.
        return true;
    }

}
