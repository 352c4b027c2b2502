/*
 * Records meal-issue events and new diners and orders for a canteen terminal, keeping shared
 * in-memory lists and appending each accepted record to export files on external storage. Every
 * add method first checks its string arguments, parses the numeric ones, and checks them against
 * the static lists of diners and orders. It then appends a CRLF key=value record under a
 * file-specific lock and only after that updates the lists. Issue records go to vydej.exp, and
 * diners and orders go to stravnik.exp, both encoded as windows-1250. The order lists are kept in
 * two forms: an unfiltered master list and a filtered list that issue codes shrink or refill.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The collections are static, so every instance of the activity and any other class reading them
 * sees the same diners, orders and issue records. Only posledniStr belongs to a single instance.
 */
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Each append to stravnik.exp holds this lock for the whole open, write and close, so records
	 * from two threads cannot interleave inside the file.
	 */
	public static final Object lockStravnikFile = new Object();// lock pro
																// synchronizaci
																// zapisu
																// stravniku do
																// souboru
	public static final Object lockVydejFile = new Object();// lock pro
															// synchronizaci
															// zapisu vydeje
															// do souboru

	public static String cestaSD = Environment.getExternalStorageDirectory()
			.getAbsolutePath();// cesta k uloziste SD na zarizeni
	/**
	 * Set once when the class loads, to the moment of loading. pridejStavObj formats it as the
	 * Datum of every local issue record and stores it in the Vydej entry.
	 */
	public static Date vydejniDen = new Date();// den vydeje je dnesni den
	/**
	 * Diner lookups scan this list in order and take the first match, and pridejStravnika re-sorts
	 * it by Stravnik's natural ordering after each add.
	 */
	public static ArrayList<Stravnik> kolStravnik = new ArrayList<Stravnik>();// kolekce
																				// stravniku
	public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<ObjednavkyStrav>();// kolekce
																									// filtrovanych
																									// objednavek
																									// stravniku
	public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<ObjednavkyStrav>();// kolekce
																											// nefiltrovanych
																											// objednavek
																											// stravniku
	public static ArrayList<Vydej> kolVydej = new ArrayList<Vydej>();// kolekce
																		// zaznamu
																		// o
																		// vydeji
	Stravnik posledniStr;// posledni zobrazeny stravnik

	/**
	 * Returns true only after the record has been appended to vydej.exp. Every failure returns
	 * before any list changes, except a failure while closing the stream, which is reported only
	 * after the bytes were written. The issue code then decides how the order lists change: V/P
	 * remove the order from the filtered list, N/B put it back from the master list, and Z removes
	 * it from both lists. Any other code only logs the issue.
	 */
	public boolean pridejStavObj(String evCislo, String druh, String kodVydeje,
			String pocet, String datCas) {
		// metoda pro pridani zaznamu vydeje jidla

		long evCisIntent;
		Stravnik strav = null;
		int poctIntent;
		boolean nalezObjStr = false;

		// pocet is deliberately not checked here. A null, empty or non-numeric count falls through
		// to the parse below and becomes 1.
		if (evCislo == null || evCislo.equals("") || druh == null
				|| druh.equals("") || kodVydeje == null || kodVydeje.equals("")
				|| datCas == null || datCas.equals("")) {
			// parametry objednavky nemuzou byt null
			return false;
		}
		// Records are line-oriented, so a CR or LF in a value would split one key=value line into
		// several. evCislo needs no check here because Long.parseLong rejects such characters.
		if (obsahujeKonecRadku(druh, kodVydeje, datCas)) {
			// hodnoty zaznamu nesmi obsahovat konec radku
			return false;
		}
		try {
			evCisIntent = Long.parseLong(evCislo);

		} catch (Exception ev) {
			return false;
		}

		try {
			// For example, pocet "abc" or null makes parseInt throw, so the record is written with
			// Pocet=1.
			poctIntent = Integer.parseInt(pocet);
		} catch (Exception ex) {
			// pokud se pocet nepodari prevest, priradi se 1
			poctIntent = 1;
		}

		// najdi stravnika podle e.cisla v seznamu stravniku
		for (int index = 0; index < kolStravnik.size(); index++) {

			// Takes the first diner with this number. The diner's getCisloMediaPosledni value is
			// used later for the CisloMedia line.
			if (kolStravnik.get(index).getEvCislo() == evCisIntent) {
				strav = kolStravnik.get(index);
				break;
			}
		}

		if (strav == null) {
			// zaznam musi patrit nejakemu stravnikovi
			return false;
		}

		// overuj, zda v kolekci nefiltrovanych objednavek stravnika existuje
		// objednavka odpovidajici danemu stravnikovi a jidlu
		for (int index = 0; index < kolObjStravnikuBezFiltru.size(); index++) {

			// Only the unfiltered list is searched, so an order that was already hidden from the
			// filtered list by an earlier V or P still allows another issue.
			if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisIntent) {
				if (druh.equalsIgnoreCase(kolObjStravnikuBezFiltru.get(index)
						.getDruh())) {
					nalezObjStr = true;
					break;
				}
			}
		}
		if (nalezObjStr == false) {
			// vydej bez objednavky
			return false;
		}

		// z vydejniho dne vytvor datum ve formatu yyyyMMdd pro export do
		// souboru
		SimpleDateFormat sdfAr = new SimpleDateFormat("yyyyMMdd");
		// yyyyMMdd gives an eight-digit year, month and day with no separators, which is the form
		// the Datum line expects.
		String datumExportniStr = sdfAr.format(vydejniDen);

		// vytvor jiz kompletni zaznam pro export
		String vydejRecord = new String("[P]\r\n" + "EvCislo=" + evCislo
				+ "\r\n" + "CisloMedia=" + strav.getCisloMediaPosledni()
				+ "\r\n" + "Datum=" + datumExportniStr + "\r\n" + "Druh="
				+ druh + "\r\n" + "Pocet=" + poctIntent + "\r\n" + "KodVydeje="
				+ kodVydeje + "\r\n" + "DatumCasVydeje=" + datCas + "\r\n");

		// vystupni datovy proud
		FileOutputStream vystup = null;

		// The record is written before kolVydej or the order lists are touched, so a failed write
		// leaves all in-memory state unchanged.
		synchronized (lockVydejFile) {
			try {
				// otevri soubor vydej.exp pro pripisovani
				vystup = new FileOutputStream(new File(cestaSD
						+ "/Vydej/data/vydej.exp"), true);
				vystup.write(vydejRecord.getBytes(Charset
						.forName("windows-1250")));
				vystup.flush();

			} catch (FileNotFoundException e) {
				return false;

			} catch (IOException ex) {
				return false;

			} finally {
				// zavri vystupni proud pro zapis
				if (vystup != null) {
					try {
						vystup.close();
					} catch (IOException ex) {
						// A return from finally replaces any return value already pending, so a
						// failed close reports false even though the data was written.
						return false;
					}
				}
			}
		}

		// synchronizovana manipulace s kolekci
		synchronized (kolVydej) {

			// pridej novy zaznam vydeje do seznamu
			kolVydej.add(new Vydej(evCisIntent, strav.getCisloMediaPosledni(),
					vydejniDen, druh, poctIntent, kodVydeje, datCas));
			// pro tento zaznam se oznameni nezobrazuje
			kolVydej.get(kolVydej.size() - 1).setZobrazovat(false);
		}

		// V zavislosti na kodu vydeje bud odstran objednavku, nebo ji
		// v kolekci objednavek stravnika vrat.

		seradAOdstranDuplicituVydeju(evCisIntent, druh);

		// equalsIgnoreCase makes v and V behave the same. Every matching filtered entry is
		// removed, not just the first one.
		if (kodVydeje.equalsIgnoreCase("V") == true
				|| kodVydeje.equalsIgnoreCase("P") == true) {
			// jidlo vydano, proto smaz objednavku ze zobrazovaneho seznamu

			for (int index = 0; index < kolObjStravniku.size(); index++) {

				if (kolObjStravniku.get(index).getEvCislo() == evCisIntent) {
					if (kolObjStravniku.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {
						kolObjStravniku.remove(index);
						// Stepping index back after remove keeps the element that shifted into
						// this slot from being skipped. For example, with two matching entries at
						// 0 and 1: removing at 0 gives index -1, the loop increments it to 0, and
						// the second entry is removed too.
						index--;

					}

				}

			}

		}

		// All matching filtered entries are removed first and then re-added from the master list,
		// so the filtered list ends up holding whatever the master list has for this diner and
		// kind.
		if (kodVydeje.equalsIgnoreCase("N") == true
				|| kodVydeje.equalsIgnoreCase("B") == true) {
			// jidlo nevydano - objednavka se vraci do zobrazovaneho seznamu

			for (int index = 0; index < kolObjStravniku.size(); index++) {

				if (kolObjStravniku.get(index).getEvCislo() == evCisIntent) {

					if (kolObjStravniku.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {
						kolObjStravniku.remove(index);
						index--;
					}
				}
			}

			// The walk runs from the end of the master list, so entries are re-added in reverse
			// order. It stops completely at the first entry that contains, using ObjednavkyStrav's
			// equals, already finds in the filtered list.
			for (int index = kolObjStravnikuBezFiltru.size() - 1; index >= 0; index--) {
				//pozor! objednavky se mohou stravniku opakovat, proto je v metode ta podminka 
				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisIntent) {
					if (kolObjStravnikuBezFiltru.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {

						if (kolObjStravniku
								.contains(kolObjStravnikuBezFiltru.get(index)) == true) {
							//pokud objednavka jiz je, nech to byt
							break;
						}
						//jinak pridej
						kolObjStravniku
								.add(kolObjStravnikuBezFiltru.get(index));

					}

				}

			}
		}

		// Unlike V/P and N/B, this case also shrinks the master list. Later issues for this diner
		// and kind then fail the order check above and return false.
		if (kodVydeje.equalsIgnoreCase("Z") == true) {

			// vydej zruseny - objednavka se smaze z obou seznamu

			long evCisIntenttemp = strav.getEvCislo();
			// smazani objednavky z filtrovaneho i nefiltrovaneho seznamu
			for (int index = 0; index < kolObjStravniku.size(); index++) {

				if (kolObjStravniku.get(index).getEvCislo() == evCisIntenttemp) {
					if (kolObjStravniku.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {
						kolObjStravniku.remove(index);
						index--;

					}

				}

			}

			for (int index = 0; index < kolObjStravnikuBezFiltru.size(); index++) {

				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisIntenttemp) {
					if (kolObjStravnikuBezFiltru.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {
						kolObjStravnikuBezFiltru.remove(index);
						index--;
					}
				}
			}
			// pokud jde o posledniho zobrazeneho stravnika, zrus odkaz na nej
			if (this.posledniStr != null) {
				// Clears the instance's last-shown diner only when it is the same diner whose
				// order was cancelled.
				if (evCisIntenttemp == this.posledniStr.getEvCislo())
					this.posledniStr = null;
			}

		}

		// aktualizuj text se zbyvajicimi objednavkami
		aktualizujTextZbyva();

		return true;

	}

	/**
	 * Unlike pridejStavObj, this method does not require the diner to be in kolStravnik.
	 * CisloMedia and Datum are taken from the arguments rather than from the diner or vydejniDen.
	 */
	public boolean pridejVydejTCP(String evCislo, String cisloMedi,
			String datum, String druh, String KodVydeje, String pocet,
			String datCasVydeje) {

		// metoda pro pridani zaznamu vydeje prijateho pres TCP

		long evCisIntent;
		long cisloMediaIntent;
		int poctIntent;
		boolean nalezObjStr = false;

		if (evCislo == null || evCislo.equals("") || cisloMedi == null
				|| cisloMedi.equals("") || datum == null || datum.equals("")
				|| druh == null || druh.equals("") || KodVydeje == null
				|| KodVydeje.equals("") || datCasVydeje == null
				|| datCasVydeje.equals("")) {

			// parametry zaznamu vydeje nesmi byt null
			return false;
		}
		// evCislo and cisloMedi are skipped here because both must parse as long values below,
		// which rejects line breaks.
		if (obsahujeKonecRadku(datum, druh, KodVydeje, datCasVydeje)) {
			// hodnoty zaznamu nesmi obsahovat konec radku
			return false;
		}
		try {
			evCisIntent = Long.parseLong(evCislo);
		} catch (Exception ev) {
			// evidencni cislo stravnika musi byt cislo
			return false;
		}

		try {
			cisloMediaIntent = Long.parseLong(cisloMedi);
		} catch (Exception ev) {
			// cislo media stravnika musi byt cislo
			return false;
		}

		try {
			poctIntent = Integer.parseInt(pocet);
		} catch (Exception ex) {
			// A missing or non-numeric count defaults to 1, the same as in pridejStavObj.
			poctIntent = 1;

		}


		// && binds tighter than ||, so this branch is taken for code O with any evCislo, or for
		// code K when evCislo trims to "0". Here the codes are compared case-sensitively.
		if (evCislo.trim().equals("0") == true && KodVydeje.equals("K") == true
				|| KodVydeje.equals("O") == true) {

			// tento zaznam se pouze zapise do souboru

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects values such as month 13 instead of rolling them into the
			// next year. The parsed date itself is discarded.
			dateFormat.setLenient(false);

			try {
				// overeni formatu datumu
				dateFormat.parse(datum);
			} catch (ParseException ex) {
				ex.printStackTrace();
				return false;
			}

			String vydejRecord = new String("[P]\r\n" + "EvCislo=" + evCislo
					+ "\r\n" + "CisloMedia=" + cisloMedi + "\r\n" + "Datum="
					+ datum + "\r\n" + "Druh=" + druh + "\r\n" + "Pocet="
					+ poctIntent + "\r\n" + "KodVydeje=" + KodVydeje + "\r\n"
					+ "DatumCasVydeje=" + datCasVydeje + "\r\n");

			// vystupni datovy proud
			FileOutputStream vystup = null;

			synchronized (lockVydejFile) {
				try {
					// dopln data do souboru vydej.exp
					vystup = new FileOutputStream(new File(cestaSD
							+ "/Vydej/data/vydej.exp"), true);
					vystup.write(vydejRecord.getBytes(Charset
							.forName("windows-1250")));
					vystup.flush();

				} catch (FileNotFoundException e) {
					return false;

				} catch (IOException ex) {
					return false;

				} finally {
					// zavri vystupni datovy proud
					if (vystup != null) {
						try {
							vystup.close();
						} catch (IOException ex) {
							return false;
						}
					}
				}
			}
			// Records in this branch never reach kolVydej or the order lists, and they skip the
			// order check.
			return true;

		} else {

			// najdi, zda existuje v celem seznamu (bez filtru) pozadovana
			// objednavka
			for (int index = 0; index < kolObjStravnikuBezFiltru.size(); index++) {

				// pro dane id strav a druh existuje platna objednavka: ok -
				// smim vydat
				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisIntent) {

					// Orders only need to exist in the master list, as in pridejStavObj. The Datum
					// argument is not validated in this branch.
					if (druh.equalsIgnoreCase(kolObjStravnikuBezFiltru.get(
							index).getDruh())) {
						nalezObjStr = true;
						break;
					}

				}
			}
			if (nalezObjStr == false) {
				return false;// stravnik nema pro dany druh jidla
				// objednavku
			}

			String datumVydeje = new String(datum);

			// zapis zaznam vydeje
			String vydejRecord = new String("[P]\r\n" + "EvCislo=" + evCislo
					+ "\r\n" + "CisloMedia=" + cisloMedi + "\r\n" + "Datum="
					+ datumVydeje + "\r\n" + "Druh=" + druh + "\r\n" + "Pocet="
					+ poctIntent + "\r\n" + "KodVydeje=" + KodVydeje + "\r\n"
					+ "DatumCasVydeje=" + datCasVydeje + "\r\n");

			// vystupni datovy proud
			FileOutputStream vystup = null;

			synchronized (lockVydejFile) {
				try {
					// otevri soubor "vydej.exp" pro pripisovani
					vystup = new FileOutputStream(new File(cestaSD
							+ "/Vydej/data/vydej.exp"), true);
					vystup.write(vydejRecord.getBytes(Charset
							.forName("windows-1250")));
					vystup.flush();

				} catch (FileNotFoundException e) {
					return false;

				} catch (IOException ex) {
					return false;

				} finally {
					// zavri proud pro zapis
					if (vystup != null) {
						try {
							vystup.close();
						} catch (IOException ex) {
							return false;
						}
					}
				}
			}

			// The Vydej stored here keeps the date as the received string, not as a Date.
			synchronized (kolVydej) {

				// pridej novy zaznam vydeje na konec seznamu kolVydej
				kolVydej.add(new Vydej(evCisIntent, cisloMediaIntent,
						datumVydeje, druh, poctIntent, KodVydeje, datCasVydeje));
				// pro tento zaznam se oznameni nezobrazuje
				kolVydej.get(kolVydej.size() - 1).setZobrazovat(false);
			}

			// Only V and P change the lists in this method. N, B and Z are written to the file and
			// added to kolVydej but leave both order lists untouched.
			if (KodVydeje.equalsIgnoreCase("V") == true
					|| KodVydeje.equalsIgnoreCase("P") == true) {

				// smaz objednavku stravnika
				for (int index = 0; index < kolObjStravniku.size(); index++) {

					if (kolObjStravniku.get(index).getEvCislo() == evCisIntent) {
						if (kolObjStravniku.get(index).getDruh()
								.equalsIgnoreCase(druh) == true) {
							kolObjStravniku.remove(index);
							index--;
						}
					}
				}
			}// konec if V/P
		}// end if na test evcisla

		aktualizujTextZbyva();
		return true;

	}

	/**
	 * VydMisto and ObjMisto may be empty but not null. All other arguments must be non-empty, and
	 * evCislo, pocet and velikostPorce must parse as integers.
	 */
	public boolean pridejNovouObjednavku(String evCislo, String druh,
			String pocet, String velikostPorce, String datCasPredenani,
			String VydMisto, String ObjMisto) {

		long evCisIntent;
		int poctIntent;
		int velikostPorceIntent;

		if (evCislo == null || druh == null || pocet == null
				|| velikostPorce == null || datCasPredenani == null
				|| VydMisto == null || ObjMisto == null) {

			// parametry objednavky nemuzou byt null.
			return false;
		}

		if (evCislo.equals("") || druh.equals("") || pocet.equals("")
				|| velikostPorce.equals("") || datCasPredenani.equals("")) {
			// parametry objednavky nemuzou byt ani prazdne
			// VydMisto a ObjMisto muzou dle potreby prazdne byt
			return false;
		}

		if (obsahujeKonecRadku(druh, datCasPredenani, VydMisto, ObjMisto)) {
			// hodnoty zaznamu nesmi obsahovat konec radku
			return false;
		}

		try {

			// The record writes evCislo and pocet as the original strings, so parsing them here
			// also guarantees that they hold no line breaks.
			evCisIntent = Long.parseLong(evCislo);
			velikostPorceIntent = Integer.parseInt(velikostPorce);
			poctIntent = Integer.parseInt(pocet);

		} catch (Exception ev) {

			// parametry se nepodarilo prevest na cislo
			return false;
		}

		// zapis zaznam objednavky stravnika do souboru stravnik.exp
		String stravnikRecord = new String("[O]\r\n" + "EvCislo=" + evCislo
				+ "\r\n" + "Druh=" + druh + "\r\n" + "Pocet=" + pocet + "\r\n"
				+ "VydMisto=" + VydMisto + "\r\n" + "ObjMisto=" + ObjMisto
				+ "\r\n" + "DatCasObjednani=" + datCasPredenani + "\r\n"
				+ "VelikostPorce=" + velikostPorceIntent + "\r\n");

		// vystupni datovy proud
		FileOutputStream vystup = null;

		// The order is appended to stravnik.exp before it is added to either list, so a failed
		// write adds nothing.
		synchronized (lockStravnikFile) {
			try {
				// otevri soubor stravnik.exp na SD karte a zapis zaznam
				vystup = new FileOutputStream(new File(cestaSD
						+ "/Vydej/data/stravnik.exp"), true);
				vystup.write(stravnikRecord.getBytes(Charset
						.forName("windows-1250")));
				vystup.flush();

			} catch (FileNotFoundException e) {
				return false;

			} catch (IOException ex) {
				return false;

			} finally {
				// zavri vystupni proud
				if (vystup != null) {
					try {
						vystup.close();
					} catch (IOException ex) {
						return false;
					}
				}
			}
		}

		// pridani do nefiltrovane kolekce
		kolObjStravnikuBezFiltru.add(new ObjednavkyStrav(evCisIntent, druh,
				poctIntent, datCasPredenani, VydMisto, ObjMisto,
				velikostPorceIntent));

		// a i do filtrovane kolekce
		kolObjStravniku.add(kolObjStravnikuBezFiltru.get(kolObjStravnikuBezFiltru
				.size() - 1));

		// smazani duplicity objednavky
		new SmazDuplicitniObj().execute();

		// The same object is now in both lists, so the contains test in pridejStavObj's N/B branch
		// can find it. SmazDuplicitniObj has already been started before this update.
		aktualizujTextZbyva();

		return true;
	}

	/**
	 * Unlike the other add methods, this one adds the diner and sorts the list before writing to
	 * the file, so a failed write still leaves the diner in kolStravnik. poznamka is stored but
	 * never written to the file.
	 */
	public boolean pridejStravnika(String evCislo, String jmeno,
			String cisloMedia, String cipcarID, String aktivni, String poznamka) {

		long evCisIntent;
		long cisloMediaIntent;
		Stravnik strav;
		int aktivniInt = 0;
		boolean aktivniLog = false;

		try {

			// A null evCislo or cisloMedia makes the parse throw, and a null aktivni throws on
			// equals. Both are caught below and return false.
			evCisIntent = Long.parseLong(evCislo);
			cisloMediaIntent = Long.parseLong(cisloMedia);
			if (aktivni.equals("") == false) {

				// Only 1 makes the diner active. For example, aktivni "2" stores false but still
				// writes P36=2, and an empty aktivni writes P36=0.
				aktivniInt = Integer.parseInt(aktivni);
				if (aktivniInt == 1) {
					aktivniLog = true;
				}

			}

		} catch (Exception ev) {

			// parametry stravnika se nepodarilo prevest
			return false;
		}

		// A null jmeno or cipcarID passes this check because null values are skipped, and it is
		// then written as the text "null".
		if (obsahujeKonecRadku(jmeno, cipcarID)) {
			// hodnoty zaznamu nesmi obsahovat konec radku
			return false;
		}

		// pridej stravnika do kolekce stravniku
		strav = new Stravnik(evCisIntent, jmeno, cisloMediaIntent, cipcarID,
				aktivniLog, poznamka);
		kolStravnik.add(strav);

		// Stravnik must be Comparable, and sorting after every add keeps the list in order for the
		// linear lookups.
		Collections.sort(kolStravnik);

		String stravnikRecord = new String("[S]\r\n" + "P17=" + evCislo
				+ "\r\n" + "P18=" + jmeno + "\r\n" + "P26=" + cipcarID
				+ "\r\n" + "P19=" + cisloMediaIntent + "\r\n" + "P36=" + aktivniInt
				+ "\r\n");

		// vystupni datovy proud
		FileOutputStream vystup = null;

		synchronized (lockStravnikFile) {
			try {
				// otevri soubor stravnik.exp na SD karte a zapis zaznam
				vystup = new FileOutputStream(new File(cestaSD
						+ "/Vydej/data/stravnik.exp"), true);
				vystup.write(stravnikRecord.getBytes(Charset
						.forName("windows-1250")));
				vystup.flush();

			} catch (FileNotFoundException e) {
				return false;

			} catch (IOException ex) {
				return false;

			} finally {
				if (vystup != null) {
					try {
						vystup.close();
					} catch (IOException ex) {
						return false;
					}
				}
			}
		}

		return true;

	}

	/**
	 * Takes any number of values and returns true on the first one that contains CR or LF. Null
	 * values are ignored, and no arguments gives false.
	 */
	private static boolean obsahujeKonecRadku(String... hodnoty) {
		// test, zda nektera z hodnot obsahuje znak konce radku
		for (String hodnota : hodnoty) {
			if (hodnota != null
					&& (hodnota.indexOf('\r') >= 0 || hodnota.indexOf('\n') >= 0)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isExternalStorageWritable() {
		// test na dostupnost zapisu do externiho uloziste
		String state = Environment.getExternalStorageState();
		// Writes are allowed only when storage is fully mounted. A read-only mount counts as not
		// writable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isExternalStorageReadable() {
		// test na dostupnost cteni externiho uloziste
		String state = Environment.getExternalStorageState();
		// Reading is also allowed on a read-only mount. Any other storage state gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

}
