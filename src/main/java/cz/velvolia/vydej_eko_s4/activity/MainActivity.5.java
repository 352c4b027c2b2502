/*
 * Holds the terminal's working data as public static lists (diners, dish courses and kinds,
 * ordering and serving places, orders, servings, terminal addresses, receive threads) that other
 * classes fill and read. It also provides static helpers for corrected time, SD free space, line
 * counting, windows-1250 file reading and a size-capped internal log. Instance methods act on that
 * shared state in a set order: smazKolekceDat empties it before a reload, filtrujDataDleNast then
 * narrows kinds, orders and servings to the settings and the serving day, and
 * odstranDuplicituVydeju keeps one serving per diner and kind. porovnejKod maps a scanned medium
 * number to a diner and starts serving, and jeHtmAktualni keeps index.htm on the SD card
 * byte-equal to the bundled raw resource.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.comm_threads.ServerReceiveThread;
import cz.velvolia.vydej_eko_s4.data.ChodyJidel;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednaciMista;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.data.VydejniMista;
import cz.velvolia.vydej_eko_s4.logger.LoggerThread;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {
	/**
	 * Resolved once when the class loads; FreeMemorySD and jeHtmAktualni build their paths from
	 * it.
	 */
	public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Must be set before zapisProtokolInterni runs, because string concatenation would otherwise
     * turn a null value into a path starting with the text null.
     */
    static String cestaFilesDir = null;
    /**
     * A null or empty value makes aktualizujTextZbyva treat every order as belonging to this
     * terminal.
     */
    public static String vydejniMisto = null;
	/**
	 * Clock correction in seconds, added in getCasSKorekci.
	 */
	static long korekceCasuSec = 0;
    /**
     * Servings are kept by filtrujDataDleNast only when their date compares equal to this value,
     * which means the same millisecond and not just the same calendar day.
     */
    public static Date vydejniDen = new Date();
	public static ArrayList<Stravnik> kolStravnik = new ArrayList<>();
	public static ArrayList<ChodyJidel> kolChodyJid = new ArrayList<>();
	public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<>();
	/**
	 * filtrujDataDleNast narrows kolDruhyJid and kolObjStravniku but leaves these unfiltered
	 * copies alone, except that cancelled orders are also removed from kolObjStravnikuBezFiltru.
	 */
	public static ArrayList<DruhyJidel> kolDruhyJidBezFiltru = new ArrayList<>();
	public static ArrayList<ObjednaciMista> kolObjMista = new ArrayList<>();
	public static ArrayList<VydejniMista> kolVydMista = new ArrayList<>();
	public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<>();
	public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<>();
	public static ArrayList<Vydej> kolVydej = new ArrayList<>();
    static LoggerThread logger;

	/**
	 * An empty list means no filtering, so filtrujDataDleNast then keeps every kind.
	 */
	public static ArrayList<String> vydavaneDruhy = new ArrayList<>(); 	// kolekce obsahujici zkratky druhu, ktere se maji vydavat

	public static ArrayList<InetAddress> kolIPadresTerminalu = new ArrayList<>();
	/**
	 * smazKolekceDat signals each thread to stop before it empties this list.
	 */
	public static ArrayList<ServerReceiveThread> kolServerReceiveThreads = new ArrayList<>();
	public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList<>();
    /**
     * seradAOdstranDuplicituVydeju polls this flag and waits while it is true.
     */
    public static boolean serazeniVydPoZmeneStavuBezi = false;

    /** Vrátí aktuální čas s korekcí. */
    public static long getCasSKorekci() {
        Calendar cal = Calendar.getInstance();
        long curTime;
        curTime = cal.getTimeInMillis();
        // Shifts the time by the zone offset, adds the correction, then removes the offset valid
        // at the shifted instant. For example, with an offset of +1 h and korekceCasuSec = 60, t +
        // 3600000 + 60000 − 3600000 gives t + 60000.
        curTime += cal.getTimeZone().getOffset(cal.getTimeInMillis());
        curTime += korekceCasuSec * 1000;
        // Taking the offset at the new instant means that across a daylight-saving change the
        // result can differ from t plus the correction by the change in offset.
        curTime -= cal.getTimeZone().getOffset(curTime);
        return curTime;
    }

    /**
     * Vrátí volnou paměť na SD kartě
     * @return Megabyty
     */
    public static int FreeMemorySD()
    {
        StatFs stat = new StatFs(cestaSD + "/");
        // The product is computed in double so that block count times block size cannot overflow
        // int on large cards.
        double sdAvailSize = (double)stat.getAvailableBlocks()* (double)stat.getBlockSize();
        // Divides by 2^20 and truncates, so 3,000,000 free bytes gives 2, and anything below 1 MB
        // gives 0, which jeHtmAktualni reports as a full card.
        int pomoc = (int) ((sdAvailSize)/1048576);  // v MegaBytes
        return pomoc;
    }

    /**
     * Vrátí počet řádků v souboru
     * @param filename Cesta k souboru
     * @return Počet řádků
     */
    public static long spoctiRadky(String filename) {
	    // If the file cannot be opened, the error is only printed and the method falls through to
	    // return 0.
	    InputStream is = null;
	    try {
	        is = new FileInputStream(filename);
	    } catch (FileNotFoundException e1) {
	        e1.printStackTrace();
	    }
	    BufferedInputStream bis = null;
	    if (is != null)
	        bis = new BufferedInputStream(is);
	
	    if (bis != null) {
	        try {
	            byte[] c = new byte[1024];
	            long count = 0;
	            int readChars;
	            boolean empty = true;
	            try {
	                // Counts '\n' bytes in 1 KB chunks, so text after the last newline is not
	                // counted: "a\nb" gives 1. A read error keeps the count reached so far.
	                while ((readChars = bis.read(c)) != -1) {
	                    empty = false;
	                    for (int i = 0; i < readChars; ++i) {
	                        if (c[i] == '\n') {
	                            ++count;
	                        }
	                    }
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	
	            // A non-empty file with no newline at all still counts as one line; an empty file
	            // gives 0.
	            return (count == 0 && !empty) ? 1 : count;
	        } finally {
	            try {
	                bis.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return 0;
	}
	
	public static void zapisProtokol(String err, char code) {
	    // Until logger is assigned, messages passed here are dropped silently.
	    if (logger != null) {
	        logger.log(err, code);
	    }
	
	}
    
    /**
     * Převede obsah souboru na string
     * @param fl Soubor
     * @return String obsahu souboru
     * @throws IOException
     */
  	public static String fileToString(File fl) throws IOException
    {
        FileInputStream is = new FileInputStream(fl);
        boolean konec = false;
        String radek;
        // Decodes as windows-1250 and rejoins lines with "\r\n", so LF-only input comes back with
        // CRLF, and a final line without a terminator gains one.
        BufferedReader br=new BufferedReader(new InputStreamReader(is,"windows-1250"));
        final StringBuilder sb = new StringBuilder();
        while (!konec)
        {
            radek= br.readLine();
            if (radek == null)
            {
                konec = true;
                continue;
            }
            sb.append(radek+"\r\n");
        }
        br.close();
        is.close();
        return sb.toString();
    }
    
  	/**
     * Zapíše do souboru protokolInt.exp záznam o probíhajících operacích
     * @param chyba Text záznamu
     * @param kod Kód záznamu
     * @return false pokud se nepodařilo, jinak true
     */
	public static boolean zapisProtokolInterni(String chyba, char kod) {
        // The timestamp uses the corrected clock, so log entries follow korekceCasuSec.
        long curTime = getCasSKorekci();
        Date dateTime = new Date(curTime);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss");

        String vysledek = sdf.format(dateTime);
        File fl = new File(cestaFilesDir + "/" +"protokolInt.exp");

        if (!fl.exists()) {
            try {
                fl.createNewFile();
                Log.d("File protokolInt.exp", "nenalezen soubor, proto byl vytvoren");
            } catch (IOException e) {
                Log.d("File protokolInt.exp", "nenalezen soubor, a nebylo mozne ho ani vytvorit");
                e.printStackTrace();
                return false;
            }
        }

        FileOutputStream fos;
        try {
            // kontrola, ze se k souboru lze pripojit
            fos = new FileOutputStream(fl, true);
        } catch (FileNotFoundException e) {
            Log.d("File protokolInt.exp", "k souboru se nelze pripojit");
            e.printStackTrace();
            return false;
        }
        // Integer division by 1024 compares kibibytes, so trimming starts once the file exceeds
        // 5000 KiB. Trimming copies the second half of the lines into the temporary file and swaps
        // it in; errors here are only printed, and the new entry is still written.
        if((fl.length()/1024) > 5000)
        {
            // kontrola, zda delka souboru nepresahuje 5 MB
            // a kdyz ano, proved se smazani cca 1/2 zaznamu
            File pomocny = new File(cestaFilesDir + "/" + "protokolIntTmp.exp");
            BufferedWriter bufWritePom;
            try
            {
                pomocny.createNewFile();
                fos = new FileOutputStream(pomocny, true);
                OutputStreamWriter writerPom = new OutputStreamWriter(fos,"windows-1250");
                bufWritePom = new BufferedWriter(writerPom);
                String text2;
                // The line count drives the skip: with 10000 lines, readLine is called 5000 times
                // and the remaining 5000 are copied.
                long rr = spoctiRadky(cestaFilesDir + "/" +"protokolInt.exp");
                File fl2 = new File(cestaFilesDir +"/protokolInt.exp"); //hlavni zaznamovy soubor
                FileInputStream is2 = new FileInputStream(fl2);
                BufferedReader br2 = new BufferedReader(new InputStreamReader(is2,"windows-1250"));
                //preskoci 1/2 zaznamu
                for(int z = 0; z < (rr/2) ; z++)
                {
                    text2= br2.readLine();
                }
                text2 = new String();
                String radek;
                while ((radek = br2.readLine()) != null)
                {
                    bufWritePom.write(radek + "\r\n");
                }

                bufWritePom.flush();
                bufWritePom.close();
                br2.close();
                // The old file is deleted before the rename so that the temporary file can take
                // its name.
                fl2.delete();
                pomocny.renameTo(fl2);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // Every entry rewrites the whole log: all existing lines are copied to the temporary file,
        // the new line is appended, and the temporary file replaces the original.
        File pomocny = new File(cestaFilesDir + "/" + "protokolIntTmp.exp");
        BufferedWriter bufWritePom;
        try
        {
            pomocny.createNewFile();
            fos = new FileOutputStream(pomocny, true);
            OutputStreamWriter writerPom = new OutputStreamWriter(fos,"windows-1250");
            bufWritePom = new BufferedWriter(writerPom);
            File fl2 = new File(cestaFilesDir +"/protokolInt.exp"); //puvodni soubor
            FileInputStream is2 = new FileInputStream(fl2);
            BufferedReader br2 = new BufferedReader(new InputStreamReader(is2,"windows-1250"));
            String text2;
            text2 = new String();
            String radek;
            //prekopiruje do noveho souboru vsechny zaznamy puvodniho
            while ((radek = br2.readLine()) != null)
            {
                bufWritePom.write(radek + "\r\n");
            }
            //na zaver pripise novy
            bufWritePom.write(vysledek + " : " + kod + " " + chyba + "\r\n");
            bufWritePom.flush();
            bufWritePom.close();
            br2.close();
            fl2.delete();
            pomocny.renameTo(fl2);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any failure while copying or appending reports false, unlike failures in the
            // trimming step above.
            return false;
        }

        return true;
	}

    /**
     * Porovná soubor index.htm v aplikaci s tím na SD kartě.
     * Pokud se liší, přepíše se soubor na SD kartě.
     * @return 0 - aktuální, 1 - aktualizováno, 2 - chyba
     */
    public int jeHtmAktualni() {

        // Both a missing SD root and zero whole megabytes free count as errors and are logged with
        // code T.
        if (! (new File(cestaSD, "/")).exists())
        {
            zapisProtokolInterni("SD karta nen\u00ed dostupn\u00e1!", 'T');
            return 2;
        }

        if (FreeMemorySD() == 0) {
            zapisProtokolInterni("SD karta je zapln\u011bna!", 'T');
            return 2;
        }

        // A missing index.htm is created empty, so the comparison below differs from a non-empty
        // resource and leads to a full rewrite. createNewFile throws if the Vydej directory does
        // not exist, which returns 2.
        File mfl = new File(cestaSD, "/Vydej/index.htm");
        if (!mfl.exists()) {
            try {
                mfl.createNewFile();
            } catch (IOException e) {
                Log.d("File index.htm", "nenalezen soubor a nebylo mozne ho ani vytvorit");
                e.printStackTrace();
                return 2;
            }
        }

        //ctu obsah resource indexu htm
        InputStream is2;
        try{
            // R.raw.index is the bundled copy that the SD file must match.
            is2 = getResources().openRawResource(R.raw.index);
        } catch (Exception e) {
            Log.d("Interni index.htm", "nenalezen soubor a proto nebylo mozne ho kopirovat");
            return 2;
        }

        //otevru si soubor index.htm
        FileInputStream fis;
        try {
            fis = new FileInputStream(mfl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 2;
        }

        BufferedReader br2;
        String radek;
        StringBuilder							// builder pro obsah resource indexu.htm
                sb2 = new StringBuilder();
        StringBuilder							// builder pro obsah souboru index.htm
                sb3 = new StringBuilder();
        try
        {
            radek = new String();
            //ctu z resource indexu htm
            br2 = new BufferedReader(new InputStreamReader(is2, "windows-1250"));
            try {
                while ((radek = br2.readLine()) != null) {
                    sb2.append(radek + "\r\n");
                }
                // A read error on the resource is only printed, so a partly read resource is still
                // compared.
                is2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //ctu i ze souboru index.htm
            radek = new String();
            br2 = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
            try {
                while ((radek = br2.readLine()) != null) {
                    sb3.append(radek + "\r\n");
                }
                br2.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }

            //porovnavam nactene obsahy
            if (sb2.toString().equals(sb3.toString())) {
                return 0;
            }

        } catch (Exception e){
            return 2;
        }

        /*jesteze to ted doslo az sem, tak to znamena, ze souboru index.htm
        existuje a je odlisny od resource indexu.htm, musim ho tedy smazat
        a vytvorit novy prazdny a zapsat mu tam novou verzi z resourcu */

        try {
            // The file is deleted and recreated so the copy below starts from an empty file, even
            // though the stream opens in append mode.
            mfl.delete();
            mfl.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(mfl, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 2;
        }
        int c;
        //prekopiruju obsah indexu z resourcu
        try {
            // A fresh resource stream is opened because is2 was read to the end and closed. The
            // copy is byte for byte, so the SD file becomes an exact copy of the resource and not
            // the re-joined text.
            InputStream ins = getResources().openRawResource(R.raw.index);
            while ((c = ins.read()) != -1) {
                fout.write(c);
            }
            fout.flush();
            fout.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }


    /**
     * Na UI vlákně sestaví seznam vydávaných druhů a aktualizuje text zbývajících objednávek.
     */
    public void zmenTexty() {
        // Runs on the UI thread, so aktualizujTextZbyva is also called there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String druhy = "";
                for (int i=0; i< kolDruhyJid.size(); i++)
                    druhy += kolDruhyJid.get(i).getDruh() + " ";

                aktualizujTextZbyva();
            }
        });
    }

    /**
     * Sestaví objednávky pro aktuální výdejní místo a mapu jejich evidenčních čísel.
     */
    public void aktualizujTextZbyva() {
        // An order belongs to this terminal when its serving place matches case-insensitively or
        // is "" or " ".
        ArrayList<ObjednavkyStrav> objednavkyAktualnihoMista = new ArrayList<>();

        // if the terminal has no dedicated serving place, use all orders
        if (vydejniMisto != null && !vydejniMisto.equals("")) {
            for (int i = 0; i < kolObjStravniku.size(); i++)
                if (kolObjStravniku.get(i).getVydMisto().equalsIgnoreCase(vydejniMisto) ||
                        kolObjStravniku.get(i).getVydMisto().equals("") ||
                        kolObjStravniku.get(i).getVydMisto().equals(" "))
                    objednavkyAktualnihoMista.add(kolObjStravniku.get(i));
        } else
            objednavkyAktualnihoMista = kolObjStravniku;

        // klicem je evidencni cislo
        HashMap<Integer, String> registrovane = new HashMap<>();

        for(int i = 0; i < objednavkyAktualnihoMista.size(); i++){
            // The long evidence number is cast to int, keeping only its low 32 bits, and orders
            // with the same number collapse into one map key.
            registrovane.put((int) objednavkyAktualnihoMista.get(i).getEvCislo(), "t");
        }
    }

    public void seradAOdstranDuplicituVydeju(long evCislo, String druh){
        // The sorting task is started first; the calling thread then blocks, checking the flag
        // every 150 ms, and removes duplicates only after the flag reads false.
        new SerazeniVydejuPoZmeneStavu().execute();

        while(true) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!serazeniVydPoZmeneStavuBezi)
                break;
        }

        odstranDuplicituVydeju(evCislo, druh);
    }

	public void odstranDuplicituVydeju(long evCislo, String druh){
    	synchronized (kolVydej) {
        	int ponechano = 0;
        	// Walks backwards so that removing an element does not shift the indices still to be
        	// visited. The highest-index matching serving whose code is not P is kept, and earlier
        	// ones are removed. For example, codes V, Z, P, N at indices 0 to 3 for one diner and
        	// kind: N is kept, P is skipped, and Z and V are removed, leaving P, N.
        	for (int i = kolVydej.size() - 1; i >= 0; i--) {
            	if (kolVydej.get(i).getEvCislo() == evCislo)
            	{
                	if (kolVydej.get(i).getDruh().equalsIgnoreCase(druh)) {
                    	if (!kolVydej.get(i).getKoDVydeje().equalsIgnoreCase("P")) {
                        	// ponecha se posledni vydej v kolekci, ostatni se odstrani
                        	if(ponechano == 0) {
                            	ponechano = 1;
                        	}
                        	else {
                            	kolVydej.remove(i);
                        	}
                    	}
                	}
            	}
        	}
    	}
	}
	
    /**
     * Vymaže kolekce důležitých dat, aby nebyly duplicitní, když se na ně zavolá funkce, která je zaplňuje (znovu).
     * Ukončí Vydej1Activity, pokud je v popředí.
     */
    public void smazKolekceDat() {
        try {
            // If the serving screen is in front, its handler is told to close with the command
            // "ukoncit". Any exception from this is ignored, so clearing always proceeds.
            if (Vydej1Activity.isFront) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("command", "ukoncit");
                msg.setData(b);
                Vydej1Activity.finishHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
        
		vydavaneDruhy.clear();     	// kolekci zkratek vydavanych druhu je potreba mazat
		kolStravnik.clear();
		kolChodyJid.clear();
		kolDruhyJid.clear();
		kolObjMista.clear();
		kolVydMista.clear();
		kolObjStravniku.clear();
    	// kolVydej is cleared under its own lock, the same lock odstranDuplicituVydeju takes.
    	synchronized (kolVydej) {
    		kolVydej.clear();
    	}
		kolDruhyJidBezFiltru.clear();
		kolObjStravnikuBezFiltru.clear();
		kolIPadresTerminalu.clear();
		kolVydejeKrozeslani.clear();
		for (int i = 0; i < kolServerReceiveThreads.size(); i++)
		{
			// Threads are only told to stop; the method does not wait for them to end before
			// dropping their references.
			kolServerReceiveThreads.get(i).setThreadRunning(false);
		}
		kolServerReceiveThreads.clear();
    }

    public void smazVydaneObjednavky(ArrayList<ObjednavkyStrav> kolSmazat){
    	for(int i = 0; i < kolSmazat.size(); i++) {
    		// remove(Object) drops the first element equal to each entry, so it relies on
    		// ObjednavkyStrav.equals, and an entry that is not found is ignored.
    		kolObjStravniku.remove(kolSmazat.get(i));
    	}
    }

    /**
     * Vyfiltruje druhy jídel, objednávky a výdeje podle nastavení a výdejního dne.
     * Objednávky, ke kterým už existuje výdej nebo zrušení, odstraní ze seznamu objednávek.
     */
    public void filtrujDataDleNast()
    {
        Log.e("Eko", "filtruji");
    	synchronized (kolVydej) {
		    //// filtrovani druhu podle nastaveni na vydejnim miste
		    {
		    	// A kind is kept when its code matches any entry of vydavaneDruhy ignoring case;
		    	// the break prevents adding it twice.
		    	ArrayList<DruhyJidel> pomoc = new ArrayList<>();
		        for (int i = 0; i < kolDruhyJid.size(); i++)
		        {
		        	for(int j = 0; j < vydavaneDruhy.size(); j++)
		        	{
		        		if(kolDruhyJid.get(i).getDruh().equalsIgnoreCase(vydavaneDruhy.get(j)))
		        		{
		        			pomoc.add(kolDruhyJid.get(i));
		        			break;
		        		}
		        	}
		        	// With no configured kinds, every kind passes.
		        	if (vydavaneDruhy.size() == 0)			// vsechny druhy se budou vydavat, pokud neni vybrana moznost filtrovani druhu
		        	{
		        		pomoc.add(kolDruhyJid.get(i));
		        	}
		        }
		        kolDruhyJid = pomoc;
		    }
		
		    //// vyfiltrovani objednavek: nechame si jenom objednavky pro vydavane druhy
		    {
		    	// Orders survive only if their kind survived the step above, so this step must run
		    	// after the kind filter.
		    	ArrayList<ObjednavkyStrav> filtered = new ArrayList<>();
		        for (int i = 0; i < kolObjStravniku.size(); i++) {
		            for (int j = 0; j < kolDruhyJid.size(); j++) {
		                if (kolObjStravniku.get(i).getDruh().equalsIgnoreCase(kolDruhyJid.get(j).getDruh())) {
		                	filtered.add(kolObjStravniku.get(i));
		                	break;
		                }
		            }
		        }
            kolObjStravniku = filtered;
        }

		//// vyfiltrovani vydeju: nechame si jenom vydeje z vydejniho dne
		{
		    ArrayList<Vydej> filtered = new ArrayList<>();
		    for (int i = 0; i < kolVydej.size(); i++) {
		        // compareTo returning 0 requires the same millisecond, so a serving dated at
		        // another time on the same day is dropped.
		        if(vydejniDen.compareTo(kolVydej.get(i).getDatum()) == 0)
		        {
		        	filtered.add(kolVydej.get(i));
		        }
		    }
		    kolVydej = filtered;
		}
		
		// objednavky, ke kterym existuje vydej (V, P) nebo zruseni (Z), se ze seznamu objednavek odstrani
		{
			for(int i = 0; i < kolObjStravniku.size(); i++) {
                // Duplicates are removed first, so the scan below sees at most one non-P serving
                // per diner and kind.
                odstranDuplicituVydeju(kolObjStravniku.get(i).getEvCislo(), kolObjStravniku.get(i).getDruh());

				// Scanning from the end lets the latest serving decide the order's fate.
				for (int j = kolVydej.size() - 1; j >= 0; j--) {
                    if(
                            (kolObjStravniku.get(i).getEvCislo() == kolVydej.get(j).getEvCislo()) &&
                                    (kolObjStravniku.get(i).getDruh().equalsIgnoreCase(kolVydej.get(j).getDruh()))){
                        // A served order (V or P) leaves the list; i-- keeps the loop index on the
                        // element that moved into this position.
                        if(kolVydej.get(j).getKoDVydeje().equalsIgnoreCase("V") || kolVydej.get(j).getKoDVydeje().equalsIgnoreCase("P")) // vydan
						{
							kolObjStravniku.remove(i);
							i--;
							break;
						}
						else if(kolVydej.get(j).getKoDVydeje().equalsIgnoreCase("N") || kolVydej.get(j).getKoDVydeje().equalsIgnoreCase("B"))
						{
							break;
						}
						else if(kolVydej.get(j).getKoDVydeje().equalsIgnoreCase("Z") ) // Zruseno
						{
							// A cancelled order is also removed from the unfiltered list, along
							// with every entry equal to it, with k-- compensating for each
							// removal.
							for(int k = 0; k < kolObjStravnikuBezFiltru.size(); k++)
							{
								if(kolObjStravnikuBezFiltru.get(k).equals(kolObjStravniku.get(i)))
								{
									kolObjStravnikuBezFiltru.remove(k);
									k--;
								}
							}
							kolObjStravniku.remove(i);
							i--;
							break;
						}
                    }
			    }

			}

		}
    	}

	}

    /**
     * Hledá stravníka, kterému patří zadané číslo média, a pro nalezeného spustí výdej.
     * @param id Číslo média
     * @return TRUE pokud se podařilo najít stravníka, jinak FALSE
     */
	public boolean porovnejKod(long id){
        Log.e("Eko", "Porovnavam kody");
		// Each diner's six medium numbers are checked in a fixed order. The first match stores the
		// scanned number as the last used one, starts serving for that diner, and ends the search,
		// so later diners with the same number are never reached.
		for(int i = 0; i < kolStravnik.size(); i++) {
			Stravnik pom = kolStravnik.get(i);
			if (pom.getCisloMedia() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			} else if (pom.getCisloMediaD() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			} else if (pom.getCisloMediaK2() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			} else if (pom.getCisloMediaK2D() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			} else if (pom.getCisloMediaK3() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			} else if (pom.getCisloMediaK3D() == id) {
				pom.setCisloMediaPosledni(id);
				spustVydej(kolStravnik.get(i));
				return true;
			}

		}
		// When no diner matches, spustVydej is not called.
		return false;
	}

}
