/*
 * Holds one named set of sound file paths, built from an SD-card root, a fixed "/Vydej/Zvuky/"
 * segment and a per-set directory name. The constructor sets every sound field to the same
 * directory prefix. Setters can replace any prefix later. Each get method for a p-prefixed field
 * returns its stored prefix with the same-named static field of MainActivity appended, read at
 * call time. The prefixes are fixed when the object is built, so later changes to
 * MainActivity.cestaSD or nazevAdresare do not reach them.
 */
package cz.velvolia.vydej_eko_s4.data;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

@Deprecated
public class SadaZvuku {
	
	/**
	 * Stored exactly as passed to the constructor.
	 */
	MainActivity ctx;
	/**
	 * popis and nazevAdresare are plain values; changing nazevAdresare later does not rebuild any
	 * of the path prefixes below.
	 */
	String popis, nazevAdresare;
	/**
	 * Stored and returned as is; nothing in this class branches on it.
	 */
	boolean jePipani;
	/**
	 * Each field holds a directory prefix ending in "/", not a complete file path; for p-prefixed
	 * fields the file part is appended by the matching get method.
	 */
	String zPorce1, zPorce2, zPorce3, zPorce4, zPorce5, pPorce1, pPorce2, pPorce3, pPorce4, pPorce5;
	/**
	 * There are nine count fields per letter prefix, against five in the portion group above.
	 */
	String zPocet1, zPocet2, zPocet3, zPocet4, zPocet5, zPocet6, zPocet7, zPocet8, zPocet9, pPocet1, pPocet2, pPocet3, pPocet4, pPocet5, pPocet6, pPocet7, pPocet8, pPocet9;
	String zAlarm, pAlarm;
	String zDruhSeNevydava, zNeniObjednano, zOpakovanyVydej, zNeznameMedium, zPokusODruhyVydej, pDruhSeNevydava, pNeniObjednano, pNeznameMedium, pOpakovanyVydej;
	/**
	 * These fields and those on the lines above share the same prefix-only rule as the portion and
	 * count fields.
	 */
	String zChybnaSerie, pChybnaSerie, zChybaCteni, pChybaCteni, pPokusODruhyVydej, zJineVydejniMisto, pJineVydejniMisto, zVicenasobnyVydej, pVicenasobnyVydej; 

	/**
	 * Every sound field receives an identical prefix here, so the sounds differ only by the suffix
	 * their get method appends.
	 */
	public SadaZvuku(MainActivity ctx, String popis, String nazevAdresare, boolean jePipani) {
		this.ctx = ctx;
		this.popis = popis;
		this.nazevAdresare = nazevAdresare;
		this.jePipani = jePipani;

		// MainActivity.cestaSD is read once per assignment at this moment; if nazevAdresare is
		// null, string concatenation puts the text "null" into the path instead of throwing.
		this.zPorce1 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPorce2 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPorce3 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPorce4 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPorce5 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPorce1 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPorce2 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPorce3 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPorce4 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPorce5 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet1 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet2 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet3 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet4 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet5 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet6 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet7 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet8 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPocet9 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet1 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet2 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet3 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet4 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet5 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet6 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet7 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet8 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPocet9 = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		// Alarm prefixes are built the same way as all other fields; there is no special directory
		// for them.
		this.zAlarm = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pAlarm = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zDruhSeNevydava = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zNeniObjednano = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zOpakovanyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zNeznameMedium = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zPokusODruhyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pDruhSeNevydava = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pNeniObjednano = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pNeznameMedium = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pOpakovanyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zChybnaSerie = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pChybnaSerie = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zChybaCteni = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pChybaCteni = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pPokusODruhyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zJineVydejniMisto = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.pJineVydejniMisto = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		this.zVicenasobnyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
		// After this line all sound fields are non-null, even if cestaSD or nazevAdresare were
		// null, because concatenation always yields a String.
		this.pVicenasobnyVydej = MainActivity.cestaSD+"/Vydej/Zvuky/"+nazevAdresare+"/";
	}

	public String getPopis() {
		return popis;
	}

	public void setPopis(String popis) {
		this.popis = popis;
	}

	public String getNazevAdresare() {
		return nazevAdresare;
	}

	/**
	 * Only the stored name changes; prefixes built in the constructor keep the old directory, so
	 * each sound setter must also be called to move sounds to a new directory.
	 */
	public void setNazevAdresare(String nazevAdresare) {
		this.nazevAdresare = nazevAdresare;
	}

	public boolean jePipani() {
		return jePipani;
	}

	/**
	 * Only updates the flag; no path depends on it.
	 */
	public void setJePipani(boolean jePipani) {
		this.jePipani = jePipani;
	}

	/**
	 * Replaces the whole stored prefix, so the caller must pass the complete directory including
	 * the trailing slash if one is wanted.
	 */
	public void setzPorce1(String zPorce1) {
		this.zPorce1 = zPorce1;
	}

	public void setzPorce2(String zPorce2) {
		this.zPorce2 = zPorce2;
	}

	public void setzPorce3(String zPorce3) {
		this.zPorce3 = zPorce3;
	}

	public void setzPorce4(String zPorce4) {
		this.zPorce4 = zPorce4;
	}

	public void setzPorce5(String zPorce5) {
		this.zPorce5 = zPorce5;
	}

	/**
	 * Example: with nazevAdresare "A", this returns cestaSD + "/Vydej/Zvuky/A/" followed by the
	 * current value of MainActivity.pPorce1; a null static field turns into the text "null" at the
	 * end.
	 */
	public String getpPorce1() {
		return pPorce1+MainActivity.pPorce1;
	}

	/**
	 * The value set here becomes the prefix only; getpPorce1 still appends MainActivity.pPorce1,
	 * so passing a full file path would duplicate the file name.
	 */
	public void setpPorce1(String pPorce1) {
		this.pPorce1 = pPorce1;
	}

	public String getpPorce2() {
		return pPorce2+MainActivity.pPorce2;
	}

	public void setpPorce2(String pPorce2) {
		this.pPorce2 = pPorce2;
	}

	public String getpPorce3() {
		return pPorce3+MainActivity.pPorce3;
	}

	public void setpPorce3(String pPorce3) {
		this.pPorce3 = pPorce3;
	}

	public String getpPorce4() {
		return pPorce4+MainActivity.pPorce4;
	}

	public void setpPorce4(String pPorce4) {
		this.pPorce4 = pPorce4;
	}

	public String getpPorce5() {
		return pPorce5+MainActivity.pPorce5;
	}

	public void setpPorce5(String pPorce5) {
		this.pPorce5 = pPorce5;
	}

	/**
	 * Works like the portion setters: it overwrites the whole prefix for this count sound.
	 */
	public void setzPocet1(String zPocet1) {
		this.zPocet1 = zPocet1;
	}

	public void setzPocet2(String zPocet2) {
		this.zPocet2 = zPocet2;
	}

	public void setzPocet3(String zPocet3) {
		this.zPocet3 = zPocet3;
	}

	public void setzPocet4(String zPocet4) {
		this.zPocet4 = zPocet4;
	}

	public void setzPocet5(String zPocet5) {
		this.zPocet5 = zPocet5;
	}

	public void setzPocet6(String zPocet6) {
		this.zPocet6 = zPocet6;
	}

	public void setzPocet7(String zPocet7) {
		this.zPocet7 = zPocet7;
	}

	public void setzPocet8(String zPocet8) {
		this.zPocet8 = zPocet8;
	}

	public void setzPocet9(String zPocet9) {
		this.zPocet9 = zPocet9;
	}

	/**
	 * Same concatenation as the portion getters: stored prefix plus the static
	 * MainActivity.pPocet1 as it is when the call runs.
	 */
	public String getpPocet1() {
		return pPocet1+MainActivity.pPocet1;
	}

	public void setpPocet1(String pPocet1) {
		this.pPocet1 = pPocet1;
	}

	public String getpPocet2() {
		return pPocet2+MainActivity.pPocet2;
	}

	public void setpPocet2(String pPocet2) {
		this.pPocet2 = pPocet2;
	}

	public String getpPocet3() {
		return pPocet3+MainActivity.pPocet3;
	}

	public void setpPocet3(String pPocet3) {
		this.pPocet3 = pPocet3;
	}

	public String getpPocet4() {
		return pPocet4+MainActivity.pPocet4;
	}

	public void setpPocet4(String pPocet4) {
		this.pPocet4 = pPocet4;
	}

	public String getpPocet5() {
		return pPocet5+MainActivity.pPocet5;
	}

	public void setpPocet5(String pPocet5) {
		this.pPocet5 = pPocet5;
	}

	public String getpPocet6() {
		return pPocet6+MainActivity.pPocet6;
	}

	public void setpPocet6(String pPocet6) {
		this.pPocet6 = pPocet6;
	}

	public String getpPocet7() {
		return pPocet7+MainActivity.pPocet7;
	}

	public void setpPocet7(String pPocet7) {
		this.pPocet7 = pPocet7;
	}

	public String getpPocet8() {
		return pPocet8+MainActivity.pPocet8;
	}

	public void setpPocet8(String pPocet8) {
		this.pPocet8 = pPocet8;
	}

	/**
	 * The last count getter; a prefix set to null through setpPocet9 would yield "null" followed
	 * by the file part.
	 */
	public String getpPocet9() {
		return pPocet9+MainActivity.pPocet9;
	}

	public void setpPocet9(String pPocet9) {
		this.pPocet9 = pPocet9;
	}

	/**
	 * Alarm prefixes, like the other z-prefixed fields, can only be written through this class.
	 */
	public void setzAlarm(String zAlarm) {
		this.zAlarm = zAlarm;
	}

	public void setpAlarm(String pAlarm) {
		this.pAlarm = pAlarm;
	}

	public void setzDruhSeNevydava(String zDruhSeNevydava) {
		this.zDruhSeNevydava = zDruhSeNevydava;
	}

	public void setzNeniObjednano(String zNeniObjednano) {
		this.zNeniObjednano = zNeniObjednano;
	}

	public void setzOpakovanyVydej(String zOpakovanyVydej) {
		this.zOpakovanyVydej = zOpakovanyVydej;
	}

	public void setzNeznameMedium(String zNeznameMedium) {
		this.zNeznameMedium = zNeznameMedium;
	}

	public void setzPokusODruhyVydej(String zPokusODruhyVydej) {
		this.zPokusODruhyVydej = zPokusODruhyVydej;
	}

	/**
	 * Result is pDruhSeNevydava prefix plus MainActivity.pDruhSeNevydava; if the static field
	 * changes, the next call sees it without touching this object.
	 */
	public String getpDruhSeNevydava() {
		return pDruhSeNevydava+MainActivity.pDruhSeNevydava;
	}

	public void setpDruhSeNevydava(String pDruhSeNevydava) {
		this.pDruhSeNevydava = pDruhSeNevydava;
	}

	public String getpNeniObjednano() {
		return pNeniObjednano+MainActivity.pNeniObjednano;
	}

	public void setpNeniObjednano(String pNeniObjednano) {
		this.pNeniObjednano = pNeniObjednano;
	}

	public String getpNeznameMedium() {
		return pNeznameMedium+MainActivity.pNeznameMedium;
	}

	public void setpNeznameMedium(String pNeznameMedium) {
		this.pNeznameMedium = pNeznameMedium;
	}

	public String getpOpakovanyVydej() {
		return pOpakovanyVydej+MainActivity.pOpakovanyVydej;
	}

	public void setpOpakovanyVydej(String pOpakovanyVydej) {
		this.pOpakovanyVydej = pOpakovanyVydej;
	}

	public void setzChybnaSerie(String zChybnaSerie) {
		this.zChybnaSerie = zChybnaSerie;
	}

	/**
	 * Like the other p getters, the stored prefix and the static suffix are simply joined; no
	 * separator is inserted, so the prefix must end with "/".
	 */
	public String getpChybnaSerie() {
		return pChybnaSerie+MainActivity.pChybnaSerie;
	}

	public void setpChybnaSerie(String pChybnaSerie) {
		this.pChybnaSerie = pChybnaSerie;
	}

	public void setzChybaCteni(String zChybaCteni) {
		this.zChybaCteni = zChybaCteni;
	}

	public String getpChybaCteni() {
		return pChybaCteni+MainActivity.pChybaCteni;
	}

	public void setpChybaCteni(String pChybaCteni) {
		this.pChybaCteni = pChybaCteni;
	}

	/**
	 * Same rule as above: stored prefix joined with MainActivity.pPokusODruhyVydej read at call
	 * time.
	 */
	public String getpPokusODruhyVydej() {
		return pPokusODruhyVydej+MainActivity.pPokusODruhyVydej;
	}

	public void setpPokusODruhyVydej(String pPokusODruhyVydej) {
		this.pPokusODruhyVydej = pPokusODruhyVydej;
	}

	public void setzJineVydejniMisto(String zJineVydejniMisto) {
		this.zJineVydejniMisto = zJineVydejniMisto;
	}

	public String getpJineVydejniMisto() {
		return pJineVydejniMisto+MainActivity.pJineVydejniMisto;
	}

	public void setpJineVydejniMisto(String pJineVydejniMisto) {
		this.pJineVydejniMisto = pJineVydejniMisto;
	}

	public void setzVicenasobnyVydej(String zVicenasobnyVydej) {
		this.zVicenasobnyVydej = zVicenasobnyVydej;
	}

	/**
	 * Follows the same pattern as every other p getter; both the prefix and the suffix must be set
	 * for a usable path.
	 */
	public String getpVicenasobnyVydej() {
		return pVicenasobnyVydej+MainActivity.pVicenasobnyVydej;
	}

	/**
	 * Overwrites only this object's prefix; other SadaZvuku instances and the static suffix stay
	 * unchanged.
	 */
	public void setpVicenasobnyVydej(String pVicenasobnyVydej) {
		this.pVicenasobnyVydej = pVicenasobnyVydej;
	}

}
