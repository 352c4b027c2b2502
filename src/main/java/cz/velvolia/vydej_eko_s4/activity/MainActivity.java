/*
 * Sets up the terminal's main screen and the static state that the rest of the program shares. The
 * static state includes the loaded data collections, labels, sound file names, file locks and
 * handles such as metody, logger and finishHandler. onCreate runs a fixed order of steps: it reads
 * the preferences, asks for permissions and checks the files. It then prepares NFC, the logger,
 * the views, the toast, the default schema and a process-wide crash handler. Next it starts the
 * HTTP server, the HTTP message thread, the message handler, sounds and the startup data load, and
 * finally spustCtecku, which brings up the reader picked by vybranaCtecka. CustomHandler copies
 * each incoming Message into kolHttpMessages.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import cz.velvolia.vydej_eko_s4.HTTP.MyHTTPServer;
import cz.velvolia.vydej_eko_s4.Identifikatory.CteckaStandard;
import cz.velvolia.vydej_eko_s4.Identifikatory.CteckaTechFass;
import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.comm_threads.ClientThreadRunnable;
import cz.velvolia.vydej_eko_s4.comm_threads.ServerReceiveThread;
import cz.velvolia.vydej_eko_s4.comm_threads.ServerThreadRunnable;
import cz.velvolia.vydej_eko_s4.data.ChodyJidel;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.ObjednaciMista;
import cz.velvolia.vydej_eko_s4.data.ObjednavkyStrav;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;
import cz.velvolia.vydej_eko_s4.data.Schema;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.data.VydejniMista;
import cz.velvolia.vydej_eko_s4.data.Zvuky;
import cz.velvolia.vydej_eko_s4.logger.LoggerThread;
import cz.velvolia.vydej_eko_s4.methods.Metody;
import cz.velvolia.vydej_eko_s4.vlakna.ProcessHttpMessageThread;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import android.content.SharedPreferences;
import android.media.MediaPlayer.OnCompletionListener;
import android.nfc.Tag;
import android.util.Log;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.text.DateFormat;
import java.text.ParseException;
import android.os.StatFs;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import android.content.pm.PackageInfo;
import android.net.Uri;
import androidx.core.content.FileProvider;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.WindowManager;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import android.media.AudioManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;


/**
 * The static fields of this single activity act as shared state for the rest of the program, so
 * their values outlive any one instance. Implementing MediaPlayer.OnCompletionListener lets the
 * activity be registered as a player's completion callback.
 */
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {
	
	// hodnoty pro "vybranaCtecka"
	public static final int CTECKA_NFC=0;
	/**
	 * CTECKA_FTDI and CTECKA_TECHFASS each make spustCtecku create and start a reader object.
	 * CTECKA_NFC and any unknown value only write a log line, because NFC tags reach this activity
	 * through the pendingIntent built in onCreate.
	 */
	public static final int CTECKA_FTDI=1;
	public static final int CTECKA_TECHFASS=2;

	/**
	 * Set in onCreate from the package's versionName; if the lookup throws, it holds the
	 * four-letter text "null" rather than a null reference.
	 */
	public static String verze;

	/**
	 * Stays null until onCreate reaches the line that assigns it, which comes after the HTTP
	 * server and ProcessHttpMessageThread have already been started.
	 */
	public static CustomHandler finishHandler;	// zprávy z HTTP serveru se ukládají do kolHttpMessages
	/**
	 * Loaded from preferences at the very start of onCreate, before spustCtecku switches on it at
	 * the end.
	 */
	public static int vybranaCtecka; // 0-NFC, 1-FTDI, 2-TechFass
	public static final String CHYBA_CIPU="chybacipu";
	public static final String NENI_OBJEDNANO="neniobjednano";
	public static final String DRUH_SE_NEVYDAVA="druhsenevydava";
	public static final String OPAKOVANY_VYDEJ="opakovanyvydej";
	public static final String CHYBA_CTENI="chybacteni";
	public static final String CHYBNA_SERIE="chybnaserie";
	public static final String NEZNAME_MEDIUM="neznamemedium";
	public static final String VICENASOBNY_VYDEJ ="vicenasobnyvydej";
	public static final String NEZNAMA_KARTA="neznamakarta";
	public static final String CHYBNE_VYDEJNI_MISTO="chybnevydejnimisto";
	public static final String POKUS_O_DRUHY_VYDEJ="pokusodruhyvydej";
	public static final String POKUS_O_VYDEJ_NEOBJEDNANE_STRAVY="pokusovydejneobjednanestravy";
	public static final String JINE_VYDEJNI_MISTO ="chybnevydejnimisto";
	public static final String PCHYBNASERIE ="pchybnaserie";

	public static int pocetOpakovani = 5;
	public static int cekaniNaOdpovedMS = 1000;
	/**
	 * Port, retry count and wait in milliseconds for TCP to the terminals; each is an int with no
	 * range check.
	 */
	public static int portKomunikaceTCP = 1111;
	/**
	 * Cleared to an empty string after a single-order issue is recorded, before vypisPoslVydeje
	 * runs.
	 *
	 * Name of the last rejection outcome (the same key passed to spustZvukSekvenci). Authorised
	 * issues leave it unchanged.
	 *
	 * Outcome code of the latest issue. An empty string or "Vydej" means no error; other values
	 * are matched against fixed lowercase codes in the UI task.
	 *
	 * Reset to an empty string each time a login task starts, and set to "neznamemedium" when an
	 * unknown code is recorded.
	 */
	public static String posledniVydej ="";
	/**
	 * Reset to false whenever request 1 or 3 returns, whatever its result code.
	 *
	 * Once the UI task sets this to true it keeps choosing the error branch; no code in this class
	 * sets it back to false.
	 */
	public static boolean chybnyVydej = false;
	// synchronizaci
	// zapisu vydeje
	// do souboru
	/**
	 * Resolved once when the class loads; every data path in this class is built by appending
	 * /Vydej/data/... to it.
	 *
	 * Evaluated once when the class loads, and every file path below is built relative to this
	 * directory.
	 *
	 * Resolved once when the class loads; FreeMemorySD and jeHtmAktualni build their paths from
	 * it.
	 *
	 * Base directory for every file used here: data files under /Vydej/data and the update under
	 * /Vydej/Update.
	 *
	 * Read once, when the class loads; the load tasks create /Vydej and /Vydej/data beneath this
	 * path.
	 */
	public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Null until onCreate assigns it from getFilesDir(), so any code that reads it earlier sees
	 * null.
	 *
	 * Must be set before zapisProtokolInterni runs, because string concatenation would otherwise
	 * turn a null value into a path starting with the text null.
	 */
	static String cestaFilesDir =null;
	
	/**
	 * These static final monitors are shared by all threads; code touching the protocol, diner,
	 * issue or settings file is expected to synchronize on the matching object so that writes do
	 * not interleave.
	 */
	public static final Object lockProtokolFile = new Object(); //pro synchronizaci
	/**
	 * Class-wide monitors. nactiStravnik reads stravnik.exp only while holding the first one, and
	 * both nactiVydej and zapisVydej hold the second for the whole file operation.
	 *
	 * Each append to stravnik.exp holds this lock for the whole open, write and close, so records
	 * from two threads cannot interleave inside the file.
	 *
	 * Held by both edit methods around the whole read, write and rename, so two rewrites of
	 * stravnik.exp and its temporary copy never interleave.
	 */
	public static final Object lockStravnikFile = new Object(); //pro synchronizaci
	// synchronizaci
	// zapisu
	// stravniku do
	// souboru
	public static final Object lockVydejFile = new Object(); //pro synchronizaci
	// lock objekty
	// zámek pro zápis do nastaveni.exp
	public static final Object lockNastaveniFile = new Object(); //pro synchronizaci

	/**
	 * Distinct request codes passed to requestPermissions, so a permission-result callback can
	 * tell which of the three requests it is answering.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
	private static final int MY_PERMISSIONS_REQUEST_NFC = 3;
	/**
	 * Indexed by a nibble value from 0 to 15.
	 */
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Has no built-in default and stays null until the "vydejnimisto" key supplies a value, which
	 * is taken untrimmed.
	 *
	 * A null or empty value makes aktualizujTextZbyva treat every order as belonging to this
	 * terminal.
	 *
	 * When this is null or empty, spustVydej does no location filtering and treats every order of
	 * the diner as local.
	 */
	public static String vydejniMisto=null;
	private NfcAdapter mAdapter;
	/**
	 * When true, button presses and the power key are recorded with zapisProtokol at level 'D';
	 * when false those entries are skipped.
	 *
	 * Changed only by the values "ano" or "ne" (any case) of "detailniprotokol"; any other value
	 * leaves it as it was.
	 *
	 * Turns on the detailed 'D' protocol entries written after each issue that opens
	 * Vydej1Activity.
	 */
	public static boolean detProt=true;
	/**
	 * True from a load task's onPreExecute until its onPostExecute.
	 */
	public static boolean nacitaDataDoPam=false;
	/**
	 * Volatile because it is read and written across threads; it starts as true.
	 *
	 * Plni funkci semaforu, ktery indikuje zda jsou data z databaze uvolnena pro zapis do souboru.
	 *
	 * Set to false just before Vydej1Activity is opened for an issue. The not-ordered path of
	 * spustVydej sleeps until it is true again, so its search of kolVydej sees the finished
	 * record. It is volatile so that a change made on another thread is seen by that loop.
	 */
	public static volatile boolean dataVydejeUlozena = true;
	public static boolean httpMessageSeZpracovava;
	/**
	 * true zobrazi vydej na jmeno
	 */
	public static boolean jePovolenVydejNaJmeno;
	/**
	 * seradAOdstranDuplicituVydeju polls this flag and waits while it is true.
	 */
	public static boolean serazeniVydPoZmeneStavuBezi;
	/**
	 * Source of every setting read by aktivujNastaveni; it is static, so it is shared by all
	 * instances, and while it is null the method applies nothing.
	 */
	public static Properties tempProp;
	/**
	 * Starts as null and is dereferenced after stravnik.exp is parsed, so it must be assigned
	 * before nactiStravnik runs.
	 */
	public static Metody metody;
	/**
	 * Shared player, released in onDestroy when not null.
	 *
	 * Shared player; prehrajZvuky creates a new one, and play resets and reuses it for the later
	 * items of the same sequence.
	 */
	public static MediaPlayer mp;
	/**
	 * Set once a sequence item has been handed to prepareAsync, and cleared by play when no items
	 * remain; volatile so it can be read without holding zvukovaFrontaLock.
	 */
	public static volatile boolean prehravaSeSekvence;
	/**
	 * Still the field that aktivujNastaveni fills, and the final fallback there guarantees it is
	 * non-null after the method returns.
	 */
	@Deprecated
	public static SadaZvuku sadaZvukuAktualni;
	public Resources res;
	
	public Toast myToast;
	public Button buttonVydejNaJmeno;
	public TextView textChyba;
	public TextView textDatum;
	public TextView textHodiny;
	TextView textToast;
	public View toastLayout;
	public Button buttonPorce;
	public Button buttonNastaveni;
	LinearLayout poslVydLayout;
	/**
	 * PendingIntent and adapter used for NFC foreground dispatch; both must be assigned before
	 * onResume runs, since it dereferences mAdapter.
	 */
	private PendingIntent pendingIntent;

	LayoutInflater inflater;
	/**
	 * Both threads are only asked to stop in onDestroy, by clearing their running flag.
	 */
	public ServerThreadRunnable vlaknoServeruTCP=null;
	public ClientThreadRunnable vlaknoClientaTCP=null;

	public Thread serverThread = null;
	/**
	 * Seconds read from "korekcecasu"; a value that does not parse keeps the old correction and
	 * suppresses the broadcast.
	 *
	 * Clock correction in seconds, added in getCasSKorekci.
	 *
	 * Stays zero until the load tasks run aktivujNastaveni; the start-up task logs it in seconds
	 * afterwards.
	 */
	static long korekceCasuSec=0L;
	static LoggerThread logger;

	public Thread clientThread = null;
	/**
	 * Set exactly once, from the "master" preference, when the start-up load ends.
	 */
	public boolean jeMasterClient=false;

	private CteckaTechFass cteckaTechFass;
	private CteckaStandard cteckaStandard;
	private Zvuky zvuky;
	/**
	 * An alias of this, for use by inner and anonymous classes where the bare this would refer to
	 * the inner object.
	 *
	 * Same object as this; it is passed as the context to SadaZvuku constructors.
	 *
	 * An alias for this, so the anonymous Runnables below can reach the activity.
	 *
	 * Alias of this, used by the tasks for the files directory, the preferences and the
	 * constructors of the TCP runnables.
	 */
	MainActivity ctx = this;
	public boolean servisniRezim = false;
	/**
	 * True from a successful prepareAsync until onCompletion clears it; the loops in prehrajZvuky
	 * and play stop as soon as it is true or the list runs out.
	 */
	volatile boolean prehravaSeZvuk = false;
	/**
	 * Index of the next entry of cesta to prepare, advanced as each entry is opened, also when it
	 * fails.
	 */
	int indexZvuku = 0;
	/**
	 * Guards mp, cesta, indexZvuku and prehravaSeZvuk between the caller thread and the player
	 * callbacks.
	 */
	Object zvukovaFrontaLock = new Object();
	ArrayList<String> cesta = new ArrayList<>();

	/**
	 * Static, so the most recently read chip number is visible to every class; it starts at 0
	 * until a read stores a value.
	 */
	public static long nactenyCip;							// long číslo přečtené z čipu
	/**
	 * Unlike the other settings, these two are reset to "admin" on every call when their key is
	 * missing or empty, so removing the key does not keep an earlier login.
	 */
	public static String prihlasJmeno="admin";
	public static String prihlasHeslo="admin";
	/**
	 * Volatile so that other threads see the update; PrihlasDleCipuAsynch clears it when it
	 * finishes.
	 */
	public volatile boolean prihlasDleCipuAsynchBezi=false;
	/**
	 * Objekt asynchronni ulohy, ktera vyhledava stravnika podle cisla snimace bezkontaktni karty
	 */
	public static PrihlasDleCipuAsynch newPrihlasAsynch;
	/**
	 * Label defaults; each is replaced when its lowercase key exists. Labels from
	 * "textdatumobjednani" onward are trimmed on load, while earlier ones are taken exactly as
	 * written.
	 */
	public static String textDatumObjednani = "Datum objednání:";
	public static String textCasObjednani = "Čas objednání:";
	public static String textObjednaciMisto = "Objednací místo:";
	public static String textVydejniMisto = "Výdejní místo:";
	/**
	 * Must already be set when aktivujNastaveni runs with a "textvychozischema" key, because that
	 * key writes its description here through setPopis.
	 */
	public static Schema defaultSchema;
	/**
	 * getImagePorce dereferences this static field without a null check, so it must be assigned
	 * before any portion image is requested.
	 */
	public static Schema schemaAktualni;

	public static String textZvuky = "Zvuky";
	public static String textMotivy = "Motivy";
	public static String textZmenitSaduZvuku = "Použít tuto sadu zvuků?";
	public static String textAno = "Ano";
	public static String textNe = "Ne";
	public static String textVychoziSchema = "Výchozí motiv";
	public static String textNastaveni = "";
	public static String textNastaveniZvuku = "Nastavení zvuků";
	public static String textNastaveniVzhledu = "Nastavení vzhledu";
	public static String textZachovatMotiv = "Použít tento barevný motiv?";
	public static String textNacitam = "Načítám";
	/**
	 * Package-private unlike its neighbours, so only code in this package reads it directly.
	 *
	 * A static default, so the "neniobjednano" code has a message even if the other texts were
	 * never assigned.
	 */
	static String textNeniObjednano = "Není objednáno";
	public static String textPokracuj = "Pokračuj";
	public static String textReport1Nadpis = "Přehled vydané a nevydané stravy:";
	public static String textReport1Sloupec1 = "Druh";
	public static String textReport1Sloupec2 = "Zbývá";
	public static String textReport1Sloupec3 = "Objednáno";
	public static String textReport1Sloupec4 = "Vydáno";
	public static String textReport2Nadpis = "Přehled vydané a nevydané stravy:";
	public static String textReport2Sloupec1 = "Druh";
	public static String textReport2Sloupec2 = "Porce";
	public static String textReport2Sloupec3 = "Zbývá";
	public static String textReport2Sloupec4 = "Objednáno";
	public static String textReport2Sloupec5 = "Vydáno";
	public static String textTrida = "Třída:";
	public static String textUpozorneni = "Poslat do kanceláře";
	public static String textZpet = "Zpět";
	public static String textOdpojeniCtecky = "Byla odpojena čtečka";
	public static String textNaJmeno = "Na jméno";
	/**
	 * Refilled from "vydavanedruhy"; it is cleared only when that key is present, so without the
	 * key it keeps whatever it already held.
	 *
	 * An empty list means no filtering, so filtrujDataDleNast then keeps every kind.
	 */
	public static ArrayList<String> vydavaneDruhy = new ArrayList<>();
	/**
	 * Milliseconds from "vydtimeoutms"; timeoutVicenasobnyVyd below comes from
	 * "timeoutvicenasobnyvyd". Neither value is range-checked, so zero or negative numbers are
	 * accepted.
	 */
	public static long vydTimeoutMS = 2000L;
	public static long timeoutVicenasobnyVyd = 5000L;
	/**
	 * Both switches are read each time the UI task runs, not when the task is built.
	 *
	 * zobrazitNazevDruhu and zobrazitPorci gate the food-type tone and the portion sound in
	 * spustZvukSekvenci.
	 */
	static boolean zobrazitNazevDruhu = true;
	static boolean zobrazitPorci = true;
	/**
	 * Integer from "zobrazitpocty", taken with no range check.
	 *
	 * Count sounds are added only when this is 0 or 2; with 2 a count of 1 stays silent, while 2 to
	 * 9 are still announced.
	 */
	static int zobrazitPocty = 2;
	// názvy zvukových souborů
	/**
	 * Sound file names, each of which can be replaced by its key. These names are plain strings
	 * and are never checked for existence here.
	 */
	public static String testovaciZvukSady = "vecere.wav";
	/**
	 * Several outcomes share one file, for example pNeniObjednano, pNeznameMedium and
	 * pPokusODruhyVydej all name 2dlouze.wav, so those outcomes sound the same.
	 */
	public static String testovaciTonSady = "1dlouze.wav";
	/**
	 * These names are only tested for emptiness in spustZvukSekvenci; the path actually queued
	 * always comes from the matching getter on sadaZvukuAktualni.
	 */
	public static String pPorce1 = "prvnstup.wav";
	public static String pPorce2 = "druhstup.wav";
	public static String pPorce3 = "tretstup.wav";
	public static String pPorce4 = "dospeli.wav";
	public static String pPorce5 = "cizi.wav";
	public static String pPocet1 = "1.wav";
	public static String pPocet2 = "2.wav";
	public static String pPocet3 = "3.wav";
	public static String pPocet4 = "4.wav";
	public static String pPocet5 = "5.wav";
	public static String pPocet6 = "6.wav";
	public static String pPocet7 = "7.wav";
	public static String pPocet8 = "8.wav";
	public static String pPocet9 = "9.wav";
	/**
	 * The keys for these sounds mostly lack the "p" prefix, for example "druhsenevydava",
	 * "neznamakarta" and "chybacteni", while pChybnaSerie uses "pchybnaserie".
	 */
	public static String pDruhSeNevydava = "1dlouze.wav";
	public static String pNeniObjednano = "2dlouze.wav";
	public static String pNeznameMedium = "2dlouze.wav";
	public static String pOpakovanyVydej = "2kratce.wav";
	public static String pChybnaSerie = "chybseri.wav";
	public static String pChybaCteni = "chyctopo.wav";
	public static String pPokusODruhyVydej = "2dlouze.wav";
	public static String pJineVydejniMisto = "jivydmis.wav";
	public static String pVicenasobnyVydej = "1dlouze.wav";
	/**
	 * Sound sets looked up by directory name when "zvuky" or "sadazvuku" is applied; the lookup
	 * finds an existing set only if this list is filled before aktivujNastaveni runs.
	 */
	public static ArrayList<SadaZvuku> kolSadyZvuku = new ArrayList<>();
	/**
	 * Issue day stored in every Vydej created in onActivityResult, separate from the corrected
	 * timestamp that is also stored there.
	 *
	 * Holds the moment the class was initialised until "datumvydeje" parses, after which it is the
	 * start of that day in the default time zone.
	 *
	 * Servings are kept by filtrujDataDleNast only when their date compares equal to this value,
	 * which means the same millisecond and not just the same calendar day.
	 *
	 * Day stamped into every Vydej record created here. It starts as the time this class is
	 * initialised.
	 *
	 * Set once when the class loads, to the moment of loading. pridejStavObj formats it as the
	 * Datum of every local issue record and stores it in the Vydej entry.
	 *
	 * Used as the date of every unknown-medium issue that PrihlasDleCipuAsynch writes.
	 */
	public static Date vydejniDen = new Date();
	/**
	 * Filled by nactiStravnik, one list per section type. Nothing in this code clears them, so
	 * loading a second time appends to the existing entries.
	 *
	 * These lists are static and shared across instances. Every read below happens inside
	 * synchronized(kolVydej), which only protects them if writers lock the same kolVydej object.
	 *
	 * Diner lookups scan this list in order and take the first match, and pridejStravnika re-sorts
	 * it by Stravnik's natural ordering after each add.
	 */
	public static ArrayList<Stravnik> kolStravnik = new ArrayList<>();
	public static ArrayList<ChodyJidel> kolChodyJid = new ArrayList<>();
	public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<>();
	/**
	 * After a load this field refers to the same list object as kolDruhyJid, so a change made
	 * through either name is visible through the other until one of the fields is reassigned.
	 *
	 * filtrujDataDleNast narrows kolDruhyJid and kolObjStravniku but leaves these unfiltered
	 * copies alone, except that cancelled orders are also removed from kolObjStravnikuBezFiltru.
	 */
	public static ArrayList<DruhyJidel> kolDruhyJidBezFiltru = new ArrayList<>();
	public static ArrayList<ObjednaciMista> kolObjMista = new ArrayList<>();
	public static ArrayList<VydejniMista> kolVydMista = new ArrayList<>();
	// stravniku
	public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<>();
	// filtrovanych
	// objednavek
	// stravniku
	/**
	 * Set to the very list object held in kolObjStravniku at the end of nactiStravnik.
	 *
	 * Unfiltered counterpart of kolObjStravniku; SmazDuplicitniObj removes duplicates from both
	 * lists in the same way.
	 */
	public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<>();
	// globalne vyuzite promenne
	// nefiltrovanych
	// objednavek
	// stravniku
	/**
	 * Filled by nactiVydej while it holds this list's own monitor.
	 *
	 * Recorded issues in the order they were added. spustVydej searches it from the end, so the
	 * newest record for a diner counts first. It is also the monitor that serialises spustVydej.
	 */
	public static ArrayList<Vydej> kolVydej = new ArrayList<>();
	/**
	 * Separate lock for kolCekajicichUsbKodu; the load tasks clear the list only while holding it,
	 * so code that walks the list under the same lock is not cut off halfway.
	 */
	public static Object kolCekajicichUsbLock = new Object();
	/**
	 * Only this list is wrapped with Collections.synchronizedList; the other collections here are
	 * plain ArrayLists with no synchronization of their own.
	 */
	public static List<Long> kolCekajicichUsbKodu = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Filled from "terminalyip" without being cleared first, so each call that carries the key
	 * appends its addresses again.
	 */
	public static ArrayList<InetAddress> kolIPadresTerminalu = new ArrayList<>();
	/**
	 * Kolekce aktivit Vydej1Activity, aby nemohla existovat vice nez jedna instance teto aktivity,
	 * tj. nemohli by probihat dva paralelni vydeje.
	 */
	public static ArrayList<Vydej1Activity> kolAktivitVydej1 = new ArrayList<>();
	/**
	 * Like kolAktivitVydej1, a non-empty list makes spustVydejProCip ignore chip scans while the
	 * portion overview is open.
	 */
	public static ArrayList<PrehlPorciActivity> kolAktivitPrehlPorci = new ArrayList<>();
	/**
	 * A non-empty list makes spustVydejProCip ignore chip scans while the settings screen is open.
	 */
	public static ArrayList<NastaveniActivity> kolAktivitNastaveni = new ArrayList<>();
	/**
	 * Filled on the handler's thread by CustomHandler, which stores copies rather than the
	 * original messages.
	 */
	public static ArrayList<Message> kolHttpMessages = new ArrayList<>();
	/**
	 * Fronta vydanych objednavek k rozeslani na publikacni server
	 *
	 * Records waiting to be sent. Additions stop at 300 entries and are logged instead, but the
	 * record is still written by zapisVydej.
	 *
	 * PrihlasDleCipuAsynch holds this queue to at most 300 entries.
	 */
	public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList<>();
	/**
	 * smazKolekceDat signals each thread to stop before it empties this list.
	 */
	public static ArrayList<ServerReceiveThread> kolServerReceiveThreads = new ArrayList<>();

	/**
	 * A final instance field, so it must be assigned exactly once, which the constructor does by
	 * setting it to 80.
	 */
	private final int BEZNY_JAS;
	/**
	 * Neither handler has an initializer, so each must be assigned before zapniObrazovku or the
	 * reader-timer methods are called.
	 */
	Handler screenSaverHandler;
	Handler cteckaTimeoutHandler;
	// zaznamu
	// o
	// vydeji
	/**
	 * Eater and orders of the current issue; onActivityResult records nothing unless both are set
	 * and the order list is non-empty.
	 *
	 * Diner and orders of the last issue that opened Vydej1Activity. A later presentation with the
	 * same evCislo is treated as a repeat and reopens these orders. Rejections set posledniStr
	 * back to null.
	 */
	Stravnik posledniStr;
	/**
	 * Slots 0 to 2 hold the newest chosen records first. The arrays have no initializer and must
	 * hold at least three elements before vypisPoslVydeje runs.
	 */
	Stravnik[] poslStravnici;
	public boolean[] poslStravnikVicenas;
	ArrayList<ObjednavkyStrav> posledniObjStr;
	long servisniCip;
	long mediumProPozastaveni;
	/**
	 * 1800000 ms, i.e. 1,800,000 / 60,000 = 30 minutes.
	 */
	long sporicTimeoutMS;
	/**
	 * This and the instance fields below default to 0 until configured. Because they are not
	 * static, they hold values only in the instance that ran aktivujNastaveni.
	 */
	int serie;
	/**
	 * Instance flag that only the exact letters "a" or "n" of "cassit" change; it starts as false.
	 */
	boolean casSit;
	/**
	 * Only the letters "a" or "n" of "displejctecky" change this flag; it starts as false.
	 */
	public boolean displejCtecky;
	/**
	 * Has no default and stays null until "textjinevydejnimisto" supplies a value.
	 *
	 * Toast texts for the rejection outcomes of spustVydej; only textNeniObjednano has a fixed
	 * default.
	 */
	String textJineVydejniMisto;
	String textDataSouboru;
	String textDruhSeNevydava;
	String textChybaCipu;
	String textChybaCteni;
	String textChybnaSerie;
	String textNeznameMedium;
	String textPoctyJidel;
	String textPoctyPorci;
	String textPokusODruhyVydej;
	String textPozastavenaObrazovka;
	String textPozastavitTerminal;
	String textDatumVydeje;
	String textVydavane;
	String textZbyvaVydat;
	int zHlasitostZvuku;
	long start;
	boolean stisknuteTajne;
	/**
	 * Only index 0 of textJidlo and imagePorce is written in this class, so both arrays need at
	 * least one element before the UI task of vypisPoslVydeje runs.
	 */
	public TextView[] textJidlo;
	ImageView[] imagePorce;
	/**
	 * Flipped by pozastavTerminal.
	 */
	public boolean pozastaveno;
	/**
	 * Number of toasts whose 2200 ms timers are still running; the settings button is shown again
	 * only when it drops to zero.
	 */
	private int pocetToastu;


	/**
	 * Runs before onCreate, so only plain fields are set here and views cannot be looked up yet.
	 * The three-slot arrays textJidlo, imagePorce, poslStravnici and poslStravnikVicenas share one
	 * size; onCreate binds only index 0 of textJidlo and imagePorce, so slots 1 and 2 stay null.
	 */
	public MainActivity() {
		BEZNY_JAS = 80;
		screenSaverHandler = new Handler();
		cteckaTimeoutHandler = new Handler();
		posledniStr = new Stravnik();
		poslStravnici = new Stravnik[3];
		poslStravnikVicenas = new boolean[3];
		posledniObjStr = new ArrayList<>();
		servisniCip = 0L;
		mediumProPozastaveni = 0L;
		sporicTimeoutMS = 1800000L;
		serie = 0;
		casSit = true;
		displejCtecky = true;
		textJineVydejniMisto = "Jiné výdejní místo";
		textDataSouboru = "Čekejte prosím, data se načítají.";
		textDruhSeNevydava = "Druh se nevydává";
		textChybaCipu = "Chyba přenosu dat z čipu.";
		textChybaCteni = "Chyba čtení";
		textChybnaSerie = "Chybná série";
		textNeznameMedium = "Neznámé médium";
		textPoctyJidel = "Počty jídel";
		textPoctyPorci = "Počty porcí";
		textPokusODruhyVydej = "Pokus o druhý výdej";
		textPozastavenaObrazovka = "TERMINÁL JE POZASTAVEN";
		textPozastavitTerminal = "Pozastavit terminál";
		textDatumVydeje = "Datum výdeje";
		textVydavane = "Vydávané druhy";
		textZbyvaVydat = "Zbývá strávníků";
		zHlasitostZvuku = 100;
		start = 0L;
		stisknuteTajne = false;
		textJidlo = new TextView[3];
		imagePorce = new ImageView[3];
		pozastaveno = false;
		pocetToastu = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

        // Both preferences are read first, and vybranaCtecka must hold its value before
        // spustCtecku runs at the end of this method.
        jePovolenVydejNaJmeno=getPreferenceValue();
        vybranaCtecka=getPreferenceValueCtecka();

		// requestPermissions is asynchronous, so onCreate keeps going without waiting for the
		// answer, and zkontrolujSoubory may run before storage access has been granted.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.NFC)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.NFC},
					MY_PERMISSIONS_REQUEST_NFC);
		}

		zkontrolujSoubory();

		// NfcAdapter.getDefaultAdapter returns null on a device without NFC, so mAdapter can be
		// null.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// Create a PendingIntent object so the Android system can populate it with the details of the tag when it is scanned.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		logger = new LoggerThread(this);

		try {
			verze = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			verze = "null";
			e.printStackTrace();
		}

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

			// The layout has to be set before any findViewById call, or every lookup below returns
			// null.
			setContentView(R.layout.activity_main_mini);

		res=this.getResources();

		cestaFilesDir = getFilesDir().getPath();
		// cestaFilesDir is assigned on the line above, so anything Metody reads from it while
		// being constructed already sees the path.
		metody = new Metody(this);

        // Truncates the static vydejniDen to local midnight. setSeconds leaves the milliseconds in
        // place, so the next line removes them. For example, a time of 1700000000123 gives
        // 1700000000123 % 1000 = 123, and subtracting 123 leaves 1700000000000.
        vydejniDen.setHours(0);
		vydejniDen.setMinutes(0);
		vydejniDen.setSeconds(0);
		vydejniDen.setTime(vydejniDen.getTime()-(vydejniDen.getTime()%1000)); // zbavit se milisekund

		textDatum = (TextView)findViewById(R.id.textDatum);
		textHodiny = (TextView)findViewById(R.id.textHodiny);


        textJidlo[0] = (TextView) findViewById(R.id.textJidlo1);
        imagePorce[0]  = (ImageView) findViewById(R.id.imagePorce1);

        buttonPorce  = (Button) findViewById(R.id.buttonPorce);
        buttonVydejNaJmeno  = (Button) findViewById(R.id.buttonNajmeno);
        buttonNastaveni  = (Button) findViewById(R.id.buttonNastaveni);

        textChyba = (TextView) findViewById(R.id.textChyba);
		// A Toast with a custom inflated view and Gravity.FILL, so the message is stretched to
		// fill the screen rather than shown as a small bubble; textToast is the text view inside
		// it.
		myToast = new Toast(getApplicationContext());
		inflater = getLayoutInflater();
		toastLayout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup)findViewById(R.id.custom_toast));
		textToast = (TextView) toastLayout.findViewById(R.id.toastText);
		myToast.setGravity(Gravity.FILL, 0, 0);
		myToast.setView(toastLayout);

		// Both fields point to the same Schema object at startup, so a change made through either
		// reference is visible through the other until schemaAktualni is reassigned.
		schemaAktualni = defaultSchema = new Schema(this);   // vychozi schéma

		// zápis nezachycené výjimky do protokolu a ukončení procesu
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				StringWriter stackTrace = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stackTrace);
				throwable.printStackTrace(printWriter);
				String s=stackTrace.toString();
				printWriter.close();
				if(MainActivity.logger!=null)
				{
					MainActivity.logger.zapisProtokolUnsafe("Neošetřená výjimka - restart programu:"+s, 'E', MainActivity.getCasSKorekci());
				}

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(2);
			}
		});


		// The HTTP server receives this activity. jeHtmAktualni returning 1 means index.html was
		// updated, and only in that case is a 'T' log line written.
		MyHTTPServer.main(this);
		if(jeHtmAktualni() ==1) zapisProtokol("Soubor index.html byl aktualizován", 'T');

		new ProcessHttpMessageThread(this).start();


		// Wraps the activity in a handler and stores it in the static field so that other threads
		// can post to it.
		finishHandler =new CustomHandler(this);

		zvuky = new Zvuky(this);

		// The startup data load begins here via execute(); zapisVydanoKontrola,
		// vytvorSouboryNastaveni and spustCtecku follow right after it in the same method.
		new NactiDataPoSpusteni().execute();

		zapisVydanoKontrola();
		vytvorSouboryNastaveni();

		// The reader starts last, after the logger, views and handlers it may rely on exist.
		spustCtecku();

	}


	/**
	 * Holds the activity only through a WeakReference, so the static finishHandler does not keep a
	 * destroyed activity in memory.
	 */
	public static class CustomHandler extends Handler {
		WeakReference<MainActivity> ctx;
		CustomHandler(MainActivity ctx) {this.ctx = new WeakReference<>(ctx);}
        @Override
		public void handleMessage(Message msg) {
        	// The Message passed to handleMessage is recycled by the Looper once this method
        	// returns, so Message.obtain(msg) stores a copy that stays valid while it waits in the
        	// list.
        	MainActivity.kolHttpMessages.add(Message.obtain(msg));
		}
	}


	/**
	 * Both readers are stopped first, so calling this again after vybranaCtecka changes switches
	 * readers instead of running two at once. The old fields keep their objects after konecCtecky,
	 * so a later call stops them again before the switch decides what to start.
	 */
	public void spustCtecku()
	{
		if(cteckaStandard!=null) cteckaStandard.konecCtecky();
		if(cteckaTechFass!=null) cteckaTechFass.konecCtecky();
		switch(vybranaCtecka)
		{
			// default shares the NFC branch, so an out-of-range vybranaCtecka such as 7 only logs
			// NFC and starts no reader object.
			case CTECKA_NFC:
			default:
				zapisProtokol("Zapojena čtečka NFC.", 'S');
				break;
			case CTECKA_FTDI:
				cteckaStandard = new CteckaStandard(this);
				cteckaStandard.startCtecky();
				zapisProtokol("Zapojena čtečka FTDI.", 'S');
				break;
			case CTECKA_TECHFASS:
				cteckaTechFass = new CteckaTechFass(this);
				cteckaTechFass.startCtecky();
				zapisProtokol("Zapojena čtečka TechFass.", 'S');
		}
	}

	/*
	 * Runs the main screen of a meal-issuing terminal. An NFC tag scan arrives in onNewIntent and is
	 * turned into a numeric chip code. Unless another issuing, portion overview or settings screen is
	 * open, that code starts a PrihlasDleCipuAsynch lookup. The screens started from here report back
	 * through onActivityResult, where confirmed issues are written to vydej.exp, appended to the
	 * shared kolVydej list and queued in kolVydejeKrozeslani for sending. Much of the state lives in
	 * static fields shared with other activities and threads, and kolVydej and lockNastaveniFile serve
	 * as locks; nactiNastaveni and ulozNastaveni read and rewrite nastaveni.exp as windows-1250
	 * key=value lines under the same lock.
	 */
	/*
	 * Kontroluje zápis dat do souboru a řízení sekvence snímání čipu. Pro komunikaci s publikačním
	 * klientem implementuje vlákno serveru.
	 */


    /**
     * Vraci informaci zda se ma pri vydeji bezne zobrazit prihlaska pro vydej na jmeno
     */
    public Boolean getPreferenceValue() {
        // Reads the boolean under key myStore from the private preference file
        // zobrazitVydejNaJmeno; false when nothing was ever stored.
        SharedPreferences sharedPref = getSharedPreferences("zobrazitVydejNaJmeno", MODE_PRIVATE);
        return sharedPref.getBoolean("myStore", false);
    }

    /**
     * Vraci cislo zaskrtnuteho buttonu, ktery urcuje zdroj informace o cipu; NFC ctecka integrovana
     * na tabletu, nebo externi USB ctecka
     */
    public int getPreferenceValueCtecka() {
        // Stores the view id of the chosen radio button, so the stored value only matches while
        // resource ids stay the same; default is the NFC reader button.
        SharedPreferences sharedPref = getSharedPreferences("vyberCtecky", MODE_PRIVATE);
        return sharedPref.getInt("myStore", R.id.radio_ctecka_nfc);
    }

    /**
     * Vytvori soubory nastaveni.exp vydej.exp a stravnik.exp. Pouze v pripade, ze neexistuji
     */
    private void vytvorSouboryNastaveni() {
        // Needs the data directory made by zkontrolujSoubory; otherwise createNewFile throws and
        // the method logs and returns.
        File fileNastaveni = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
        if (!fileNastaveni.exists()) {
            try {
                fileNastaveni.createNewFile();
            } catch (IOException e) {
                // Returning here means stravnik.exp and vydej.exp are not attempted either; the
                // same holds for stravnik.exp and vydej.exp below.
                zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }

        File fileStravnik = new File(MainActivity.cestaSD + "/Vydej/data/stravnik.exp");
        if (!fileStravnik.exists()) {
            try {
                fileStravnik.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor stravnik.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }

        File fileVydej = new File(MainActivity.cestaSD + "/Vydej/data/vydej.exp");
        if (!fileVydej.exists()) {
            try {
                fileVydej.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor vydej.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
            }
        }
    }

    /**
     * Vytvori adresar s daty, pokud neexistuje.
     */
    private void zkontrolujSoubory() {
        // mkdirs also creates missing parent directories and just returns false, without throwing,
        // when the directory already exists.
        File dir = new File(MainActivity.cestaSD + "/Vydej/data/");
        dir.mkdirs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enableForegroundDispatch in onResume, as dispatch may only be active while
        // the activity is in the foreground.
        mAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null filters and tech lists act as a wildcard, so every tag is delivered to onNewIntent
        // as ACTION_TAG_DISCOVERED, the only action handled there.
        mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);

        // jestli je zapnuto zobrazeni vydej podle jmena, nastavim viditelnost buttonu
        buttonVydejNaJmeno.setVisibility((jePovolenVydejNaJmeno ? View.VISIBLE : View.GONE));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A missing tag, an empty id or a non-hex string throws inside this try and is only
            // logged, so a bad scan never reaches spustVydejProCip.
            Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                // Logovaci vypisy
                Log.e("Eko", "ID RAW: " + Arrays.toString(myTag.getId()));
                // Ids longer than four bytes use bytes 4..1 reversed: id 04 11 22 33 44 55 66
                // gives 44 33 22 11, hex 44332211, code 1144201745. Shorter ids are read as they
                // are, e.g. 01 02 03 04 gives 16909060; eight hex digits always fit in a long.
                if (myTag.getId().length > 4) {
                    // cteni pres DES, bajty 4..1 v obracenem poradi
                    byte[] idDesfire = new byte[4];
                    idDesfire[0] = myTag.getId()[4];
                    idDesfire[1] = myTag.getId()[3];
                    idDesfire[2] = myTag.getId()[2];
                    idDesfire[3] = myTag.getId()[1];
                    Log.e("Eko", "ID DESFire HEX: " + bytesToHex(idDesfire));
                    Log.e("Eko", "ID DESFire Long: " + Long.parseLong(bytesToHex(idDesfire), 16));
                    spustVydejProCip(Long.parseLong(bytesToHex(idDesfire), 16));
                } else {
                    Log.e("Eko", "ID Classic HEX: " + bytesToHex(myTag.getId()));
                    Log.e("Eko", "ID Classic  Long: " + Long.parseLong(bytesToHex(myTag.getId()), 16));
                    spustVydejProCip(Long.parseLong(bytesToHex(myTag.getId()), 16));
                }
            }
        } catch (Exception e) {
            Log.e("NFC", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Entry point for a chip code; a scan arriving while any issue, portion overview or settings
     * screen is registered is dropped, so at most one issue runs at a time.
     */
    public void spustVydejProCip(long kod) {
        // kontroly
        if (kolAktivitVydej1.size() > 0) {
            Log.d("Eko", "Existuje předchozí výdej, nový bude zahozen");
            return;
        }
        if (kolAktivitPrehlPorci.size() > 0) {
            Log.d("Eko", "Je zobrazen prehled porci");
            return;
        }
        if (kolAktivitNastaveni.size() > 0) {
            Log.d("Eko", "Je zobrazen nastaveni");
            return;
        }

        // Each accepted scan replaces the static task reference with a new PrihlasDleCipuAsynch,
        // because an AsyncTask instance can be executed only once.
        MainActivity.newPrihlasAsynch = new PrihlasDleCipuAsynch();
        MainActivity.newPrihlasAsynch.execute(kod);
    }

    /**
     * Builds an uppercase hex string with two characters per byte, high nibble first.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns byte -1 into 255, which gives FF; without it the
            // sign-extended shift would index far outside hexArray.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Threads are asked to stop by clearing their running flag before the player is released.
     */
    @Override
    protected void onDestroy() {

        // uzavreni otevrenych spojeni
        if (vlaknoClientaTCP != null)
            if (vlaknoClientaTCP.isThreadRunning() == true)
                vlaknoClientaTCP.setThreadRunning(false);

        // uzavreni otevrenych spojeni
        if (vlaknoServeruTCP != null)
            if (vlaknoServeruTCP.isThreadRunning() == true)
                vlaknoServeruTCP.setThreadRunning(false);

        // uzavre zvuk
        if (mp != null)
            mp.release();

        super.onDestroy();
        // Ends the whole process after destruction, so the static collections and flags start
        // fresh on the next launch instead of surviving in a reused process.
        System.exit(0);
    }

    /**
     * Zpracuje vysledek spustene aktivity. Podle kodu pozadavku a navratove hodnoty zapise vydej do
     * souboru a kolekci, nebo zpracuje vybraneho stravnika.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // nastavi zpetne jas
        setBrightness(BEZNY_JAS);
        // Every returning child screen restores brightness to 80 and restarts jasTimeout before
        // any request code is examined.
        jasTimeout();

        // Request 1 records one issued order: only the first entry of posledniObjStr becomes a
        // Vydej, although the whole list is passed to smazVydaneObjednavky.
        if (requestCode == 1) // vydej1
        {
            MainActivity.chybnyVydej = false;
            Log.e("Eko", "Vydej1");

            // RESULT_CANCELED is the confirmed path here, so the issuing screens must finish with
            // that code for an issue to be recorded.
            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                // Holding the kolVydej lock keeps the add and the later get(size - 1) together, so
                // the queued entry is the Vydej just added.
                synchronized (MainActivity.kolVydej) {
                    // vlozim vydej do kolekce vydanych
                    if (posledniStr != null && posledniObjStr != null && posledniObjStr.size() > 0) {
                        // vezmu cas synchronizovany od pearu
                        long casSKorekci = MainActivity.getCasSKorekci();
                        // Uses the peer-corrected clock, formatted as fourteen digits
                        // yyyyMMddHHmmss so that string order matches time order.
                        Date date = new Date(casSKorekci);
                        Format formatter;
                        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String s = formatter.format(date);

                        // vytvorim objekt vydej a zapisu jej do souboru vydej.exp
                        Vydej vydej = new Vydej(posledniStr.getEvCislo(), posledniStr.getCisloMediaPosledni(), vydejniDen,
                                posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet(), "V",
                                s);
                        // Written to vydej.exp first, so the record reaches the file even when the
                        // send queue below is full.
                        zapisVydej(vydej);
                        // a pridam do globalni kolekce vydane objednavky
                        MainActivity.kolVydej.add(vydej);
                        Log.i("Eko", "Vydáno " + vydej.toString());

                        // prida k rozeslani
                        if (MainActivity.kolVydejeKrozeslani.size() < 300) {
                            // The send queue holds at most 300 entries; once full, a new issue
                            // stays in the file and kolVydej but is not queued, and a 'T' protocol
                            // entry is written instead.
                            MainActivity.kolVydejeKrozeslani
                                    .add(new VydejKRozeslani(MainActivity.kolVydej.get(MainActivity.kolVydej.size() - 1), ""));

                        } else {
                            zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');

                        }

                        // smaze objednavky z pole objednavek
                        smazVydaneObjednavky(posledniObjStr);
                        // Runs after smazVydaneObjednavky so the remaining count shown reflects
                        // the orders just removed.
                        aktualizujTextZbyva();

                        posledniVydej = "";
                        vypisPoslVydeje();
                    }
                }

            }

            // Set on every request-1 return, also when nothing was recorded, so the data flag is
            // released whenever this screen closes.
            MainActivity.dataVydejeUlozena = true;

        }
        // Request 2 records nothing here; it only refreshes the remaining count and the last-issue
        // list.
        if (requestCode == 2) // vydej2
        {

            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                aktualizujTextZbyva();
                vypisPoslVydeje();
            }

        }
        // Request 3 records every order in posledniObjStr with one shared timestamp: two orders
        // give two Vydej rows with identical time, both queued if there is room.
        if (requestCode == 3) // vydej3
        {
            MainActivity.chybnyVydej = false;
            Log.e("Eko", "rusim chybny vydej vydej3");

            if (resultCode == RESULT_CANCELED) // potvrzen je vydej
            {
                synchronized (MainActivity.kolVydej) {
                    // vlozim vydej do kolekce vydanych
                    if (posledniStr != null && posledniObjStr != null && posledniObjStr.size() > 0) {
                        // vezmu cas synchronizovany od pearu
                        long casSKorekci = MainActivity.getCasSKorekci();
                        Date date = new Date(casSKorekci);
                        Format formatter;
                        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String s = formatter.format(date);
                        for (int i = 0; i < posledniObjStr.size(); i++) {
                            // vytvorim objekt vydej a zapisu jej do souboru vydej.exp
                            Vydej vydej = new Vydej(posledniStr.getEvCislo(), posledniStr.getCisloMediaPosledni(), vydejniDen,
                                    posledniObjStr.get(i).getDruh(), posledniObjStr.get(i).getPocet(), "V",
                                    s);
                            zapisVydej(vydej);
                            // a pridam do globalni kolekce vydane objednavky
                            MainActivity.kolVydej.add(vydej);
                            // prida k rozeslani
                            if (MainActivity.kolVydejeKrozeslani.size() < 300) {
                                MainActivity.kolVydejeKrozeslani
                                        .add(new VydejKRozeslani(MainActivity.kolVydej.get(MainActivity.kolVydej.size() - 1), ""));

                            } else {
                                zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');

                            }
                        }

                        // smaze objednavky z pole objednavek
                        smazVydaneObjednavky(posledniObjStr);
                        aktualizujTextZbyva();
                        vypisPoslVydeje();
                    }
                }
            }

            MainActivity.dataVydejeUlozena = true;
        }
        // Requests 10 and 11 only repeat the brightness reset already done at the top.
        if (requestCode == 10) {
            setBrightness(BEZNY_JAS);
            jasTimeout();
        }
        if (requestCode == 11) {
            setBrightness(BEZNY_JAS);
            jasTimeout();
        }
        // Request 4 is used by both the portion overview and the issue-by-name screen; a
        // RESULT_CANCELED return with extras hands the selectedStr long to porovnejKod, and a
        // missing key yields 0.
        if (requestCode == 4) // vybrany stravnik
        {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                        porovnejKod(bundle.getLong("selectedStr"));
                }
            }
        }

    }

    /**
     * Pri uvolneni libovolneho tlacitka
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the power key is consumed and, with detProt set, logged; every other key reports as
        // not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_POWER:
                if (MainActivity.detProt)
                    zapisProtokol("Terminál vypnut pomocí HW tlačítka", 'D');
                return true;
        }
        return false;
    }

    public void otevriNastaveni(View v) {
        // prejde do aktivity nastaveni
        Intent nastaveniIntent = new Intent(this, NastaveniActivity.class);
        // Request code 15 has no branch in onActivityResult, so only the brightness reset applies
        // when settings closes.
        startActivityForResult(nastaveniIntent, 15);
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(BEZNY_JAS);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Nastavení\"", 'D');

    }

    public void startPoctyPorci(View v) {
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(BEZNY_JAS);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Počty porcí\"", 'D');

        // prejde do aktivity prehledu porci
        Intent prehlPorciIntent = new Intent(this, PrehlPorciActivity.class);
        // Request 4 routes an eater chosen on the overview back through porovnejKod.
        startActivityForResult(prehlPorciIntent, 4);

    }

    public void startVydejNaJmeno(View v) {
        // nastavi zpetne jas a restartuje jasTimeout
        setBrightness(BEZNY_JAS);
        jasTimeout();
        if (MainActivity.detProt)
            zapisProtokol("Stisknuto tlačítko \"Vydej na jmeno\"", 'D');

        // prejde do aktivity vydeje na jmeno
        Intent vydejNaJmenoIntent = new Intent(this, VydejNaJmenoActivity.class);
        startActivityForResult(vydejNaJmenoIntent, 4);

    }

    /**
     * Prepne stav pozastaveni terminalu vydeju.
     */
    public void pozastavTerminal() {
        // Each call reverses the previous one.
        pozastaveno = !pozastaveno;
    }

    /**
     * Zobrazi Toast a po dobu jeho zobrazeni skryje tlacitko nastaveni.
     */
    public void vypisToast(final String s) {
        Log.e("Eko", "TOAST");

        // The Toast is created once with the first text and reused; later calls change the shared
        // textToast view and shorten the duration.
        if (myToast == null)
            myToast = Toast.makeText(this, s, Toast.LENGTH_LONG);

        // Counted before the timer starts, so overlapping toasts keep the button hidden: two
        // toasts one second apart give 2, the first timer at 2.2 s leaves 1, and the button
        // returns at 3.2 s.
        pocetToastu++;

        // View changes are posted to the UI thread, because Android views may only be touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonNastaveni.setVisibility(View.INVISIBLE);
                textToast.setText(s);
                myToast.setDuration(Toast.LENGTH_SHORT);
                myToast.show();

            }
        });
        Thread thr = new Thread() {

            @Override
            public void run() {
                try {
                    Log.e("Eko", "Thread start");
                    Thread.sleep(2200);
                    pocetToastu--;
                    if (pocetToastu == 0)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonNastaveni.setVisibility(View.VISIBLE);
                            }
                        });
                    Log.e("Eko", "Thread end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        thr.start();

    }

    /**
     * Prochazi obsah adresare data a porovnava nazvy souboru se stravnik.exp a nastaveni.exp.
     */
    public void kontrolaDat() {
        File dir = new File(MainActivity.cestaSD + "/Vydej/data");
        String[] file = null;
        if (dir.exists() && dir.isDirectory())
            file = dir.list();
        if (file != null && file.length > 0)
            for (int i = 0; i < file.length; i++) {

                if (file[i].equalsIgnoreCase("stravnik.exp"))
                    continue;
                if (file[i].equalsIgnoreCase("nastaveni.exp"))
                    continue;
            }

    }

    /**
     * Nacte informace ulozene v soboru nastaveni.exp
     *
     * @return objekt Properties obsahujici informace o nastaveni
     */
    public static Properties nactiNastaveni() {
        // Returns null when nastaveni.exp is missing or reading fails, so callers must handle
        // null; ulozNastaveni writes nothing for a null Properties.
        Properties prop = new Properties();
        Log.e("Eko", "nacitam nastaveni");

        synchronized (MainActivity.lockNastaveniFile) {

            File file = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
            if (!file.exists()) {
                Log.e("soubor", "nastaveni.exp nenalezen");
                return null;
            }
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                // Read as windows-1250, the same encoding ulozNastaveni writes.
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
                String s = new String();
                while ((s = reader.readLine()) != null) {
                    // Keys are lowercased, and a later duplicate key overwrites an earlier one.
                    // Since split drops trailing empty strings, key= gives one part and an empty
                    // value, while a=b=c gives three parts and is skipped; lines without = are
                    // ignored.
                    if (s.lastIndexOf("=") != -1 && s.split("=").length == 2)
                        prop.setProperty(s.split("=")[0].toLowerCase(), s.split("=")[1]);
                    else if (s.lastIndexOf("=") != -1 && s.split("=").length == 1)
                        prop.setProperty(s.split("=")[0].toLowerCase(), "");

                }
                reader.close();
                return prop;
            } catch (FileNotFoundException e) {
                Log.e("soubor", "nastaveni.exp FIlenotfoundex");
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                Log.e("soubor", "nastaveni.exp encoding");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("soubor", "nastaveni.exp IOex");
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uklada do soboru nastaveni.exp upravene nastaveni terminalu.
     *
     * @param prop nastaveni tak jak bylo nacteno, aby se neprepsaly ostatni radky
     * @param k    klic prvku nastaveni, jehoz hodnota je upravena
     * @param v    nova hodnota prvku nastaveni
     */
    public static void ulozNastaveni(Properties prop, String k, String v) {
        // Nothing is written when prop is null, for example after nactiNastaveni failed.
        if (prop == null)
            return;
        synchronized (MainActivity.lockNastaveniFile) {

            File file = new File(MainActivity.cestaSD + "/Vydej/data/nastaveni.exp");
            if (!file.exists()) {
                zapisProtokol("Soubor nastaveni.exp nexistuje a byl proto vytvoren", 'S');
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                    e.printStackTrace();
                    return;
                }

            }
            BufferedWriter writer = null;
            try {
                FileOutputStream fos = null;
                // The file is truncated and rebuilt from prop, so only keys present in prop are
                // written: a k not already in prop is not added, and k must match the lowercased
                // key as loaded.
                fos = new FileOutputStream(file, false);
                writer = new BufferedWriter(new OutputStreamWriter(fos, "windows-1250"));

                // propertyNames follows the hash order of Properties, so lines may come out in a
                // different order than they were read; prop itself is unchanged, and only the line
                // for k carries v.
                ArrayList<?> lstKey = Collections.list(prop.propertyNames());
                try {
                    for (int i = 0; i < lstKey.size(); i++) {
                        if (lstKey.get(i).toString().equals(k)) {
                            // Every line ends with CRLF.
                            writer.write(k + "=" + v + "\r\n");
                        } else {
                            writer.write(lstKey.get(i).toString() + "=" + prop.getProperty(lstKey.get(i).toString()) + "\r\n");
                        }
                    }

                    writer.flush();
                    lstKey.clear();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the writer also closes the underlying FileOutputStream.
                if (writer != null)
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
    }

	/*
	 * Holds the terminal's process-wide settings in static fields that start with built-in defaults:
	 * labels, sound file names, timeouts, the day of issue and network settings for other terminals.
	 * aktivujNastaveni copies values from the static Properties object tempProp over these defaults.
	 * Each key is applied only when present, so missing keys keep the current value, and numbers that
	 * fail to parse are dropped silently so the previous value stays. Choosing a sound set depends on
	 * kolSadyZvuku being filled before the call, and once the call returns sadaZvukuAktualni is never
	 * null. A change of the time correction is announced by an app-wide broadcast.
	 */


    /**
     * Can run more than once, and each run overwrites only the values whose keys exist. The
     * exceptions are the login pair, which falls back to "admin", and the terminal address list,
     * which grows with each run.
     */
    public void aktivujNastaveni() {

        // Without a Properties object there is nothing to apply, so every field keeps its current
        // value.
        if(tempProp == null)
            return;
        Log.e("Eko","aktivuju nastavení");
        if(tempProp!=null && tempProp.getProperty("datumvydeje")!=null) {
            String datumVydejeString;
            // Non-lenient parsing makes out-of-range parts such as month 13 throw a ParseException
            // instead of rolling over. On failure vydejniDen keeps its old value and a protocol
            // entry of type 'T' is written.
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            formatter.setLenient(false);
            datumVydejeString = tempProp.getProperty("datumvydeje").trim();
            try {
                vydejniDen = formatter.parse(datumVydejeString);
            } catch (ParseException e) {
                e.printStackTrace();
                zapisProtokol("DatumVydeje nebylo možné přečíst",'T');
            }

        }
        if(tempProp!=null && tempProp.getProperty("vydejnimisto")!=null)
            vydejniMisto = tempProp.getProperty("vydejnimisto");
        if(tempProp!=null && tempProp.getProperty("textjinevydejnimisto")!=null)
            textJineVydejniMisto = tempProp.getProperty("textjinevydejnimisto");
        if(tempProp!=null && tempProp.getProperty("detailniprotokol")!=null) {
            if (tempProp.getProperty("detailniprotokol").equalsIgnoreCase("ano"))
                detProt = true;
            else if (tempProp.getProperty("detailniprotokol").equalsIgnoreCase("ne"))
                detProt = false;
        }
        if(tempProp!=null && tempProp.getProperty("korekcecasu")!=null){
            try{
                // The broadcast carries no extras, so receivers must read korekceCasuSec
                // themselves. It is sent only when parsing succeeds: "-30" gives -30 and sends it,
                // while " 30" with a space throws and sends nothing.
                korekceCasuSec = Long.parseLong(tempProp.getProperty("korekcecasu"));
                Intent intent = new Intent();
                intent.setAction("vis_vydej_time_correction");
                sendBroadcast(intent);
            } catch (Exception e){}

        }
        // A present but empty value counts as missing here, for example "prihlasjmeno=" gives
        // "admin".
        if(tempProp!=null && tempProp.getProperty("prihlasjmeno")!=null && !tempProp.getProperty("prihlasjmeno").equals(""))
            prihlasJmeno = tempProp.getProperty("prihlasjmeno");
        else
            prihlasJmeno = "admin";
        if(tempProp!=null && tempProp.getProperty("prihlasheslo")!=null && !tempProp.getProperty("prihlasheslo").equals(""))
            prihlasHeslo = tempProp.getProperty("prihlasheslo");
        else
            prihlasHeslo = "admin";
        if(tempProp!=null && tempProp.getProperty("servisnicip")!=null){
            try {
                // The value is not trimmed, so a trailing space makes Long.parseLong throw and the
                // old value stays.
                servisniCip = Long.parseLong(tempProp.getProperty("servisnicip"));
            } catch (Exception e){}

        }

        if(tempProp !=null && tempProp.getProperty("mediumpropozastaveni")!=null) {
            try {
                mediumProPozastaveni = Long.parseLong(tempProp.getProperty("mediumpropozastaveni"));
            } catch (Exception e) {}
        }
        if(tempProp !=null && tempProp.getProperty("sporictimeoutms")!=null) {
            try {
                sporicTimeoutMS = Long.parseLong(tempProp.getProperty("sporictimeoutms"));
            } catch (Exception e) {}
        }

        // Integer series number; a non-numeric value leaves the previous number, which starts at
        // 0.
        if(tempProp != null && tempProp.getProperty("serie")!=null){
            try {
                serie = Integer.parseInt(tempProp.getProperty("serie"));
            } catch (Exception e) {}
        }
        // This group of labels is taken untrimmed, so surrounding spaces from the config show up
        // on screen.
        if(tempProp != null && tempProp.getProperty("textdatasouboru")!=null)
            textDataSouboru = tempProp.getProperty("textdatasouboru");
        if(tempProp != null && tempProp.getProperty("textdruhsenevydava")!=null)
            textDruhSeNevydava = tempProp.getProperty("textdruhsenevydava");
        if(tempProp != null && tempProp.getProperty("textchybacipu")!=null)
            textChybaCipu = tempProp.getProperty("textchybacipu");
        if(tempProp != null && tempProp.getProperty("textchybacteni")!=null)
            textChybaCteni = tempProp.getProperty("textchybacteni");
        if(tempProp != null && tempProp.getProperty("textchybnaserie")!=null)
            textChybnaSerie = tempProp.getProperty("textchybnaserie");
        if(tempProp != null && tempProp.getProperty("textnacitam")!=null)
            textNacitam = tempProp.getProperty("textnacitam");
        if(tempProp != null && tempProp.getProperty("textneniobjednano")!=null)
            textNeniObjednano = tempProp.getProperty("textneniobjednano");
        if(tempProp != null && tempProp.getProperty("textneznamemedium")!=null)
            textNeznameMedium = tempProp.getProperty("textneznamemedium");
        if(tempProp != null && tempProp.getProperty("textpoctyjidel")!=null)
            textPoctyJidel = tempProp.getProperty("textpoctyjidel");
        if(tempProp != null && tempProp.getProperty("textpoctyporci")!=null)
            textPoctyPorci = tempProp.getProperty("textpoctyporci");
        if(tempProp != null && tempProp.getProperty("textpokracuj")!=null)
            textPokracuj = tempProp.getProperty("textpokracuj");
        if(tempProp != null && tempProp.getProperty("textpokusodruhyvydej")!=null)
            textPokusODruhyVydej = tempProp.getProperty("textpokusodruhyvydej");
        if(tempProp != null && tempProp.getProperty("textpozastavenaobrazovka")!=null)
            textPozastavenaObrazovka = tempProp.getProperty("textpozastavenaobrazovka");
        if(tempProp != null && tempProp.getProperty("textpozastavitterminal")!=null)
            textPozastavitTerminal = tempProp.getProperty("textpozastavitterminal");
        // Report headings and column titles; each is replaced on its own, so a partial set mixes
        // configured and default texts.
        if(tempProp !=null && tempProp.getProperty("textreport1nadpis")!=null) {
            textReport1Nadpis = tempProp.getProperty("textreport1nadpis");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec1")!=null) {
            textReport1Sloupec1 = tempProp.getProperty("textreport1sloupec1");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec2")!=null) {
            textReport1Sloupec2 = tempProp.getProperty("textreport1sloupec2");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec3")!=null) {
            textReport1Sloupec3 = tempProp.getProperty("textreport1sloupec3");
        }
        if(tempProp !=null && tempProp.getProperty("textreport1sloupec4")!=null) {
            textReport1Sloupec4 = tempProp.getProperty("textreport1sloupec4");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2nadpis")!=null) {
            textReport2Nadpis = tempProp.getProperty("textreport2nadpis");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec1")!=null) {
            textReport2Sloupec1 = tempProp.getProperty("textreport2sloupec1");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec2")!=null) {
            textReport2Sloupec2 = tempProp.getProperty("textreport2sloupec2");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec3")!=null) {
            textReport2Sloupec3 = tempProp.getProperty("textreport2sloupec3");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec4")!=null) {
            textReport2Sloupec4 = tempProp.getProperty("textreport2sloupec4");
        }
        if(tempProp !=null && tempProp.getProperty("textreport2sloupec5")!=null) {
            textReport2Sloupec5 = tempProp.getProperty("textreport2sloupec5");
        }

        if(tempProp != null && tempProp.getProperty("texttrida")!=null)
            textTrida = tempProp.getProperty("texttrida");
        if(tempProp != null && tempProp.getProperty("textupozorneni")!=null)
            textUpozorneni = tempProp.getProperty("textupozorneni");
        if(tempProp != null && tempProp.getProperty("textdatumvydeje")!=null)
            textDatumVydeje = tempProp.getProperty("textdatumvydeje");
        if(tempProp != null && tempProp.getProperty("textvydavane")!=null)
            textVydavane = tempProp.getProperty("textvydavane");
        if(tempProp != null && tempProp.getProperty("textzbyvavydat")!=null)
            textZbyvaVydat = tempProp.getProperty("textzbyvavydat");
        if(tempProp != null && tempProp.getProperty("textzpet")!=null)
            textZpet = tempProp.getProperty("textzpet");
        if(tempProp != null && tempProp.getProperty("textodpojenictecky")!=null)
            textOdpojeniCtecky = tempProp.getProperty("textodpojenictecky");
        if(tempProp != null && tempProp.getProperty("textnajmeno")!=null)
            textNaJmeno = tempProp.getProperty("textnajmeno");




        // Splits on any run of whitespace, commas or semicolons, so "A, B;C" gives A, B and C.
        if(tempProp != null && tempProp.getProperty("vydavanedruhy")!=null){
            String vydavaneTemp = tempProp.getProperty("vydavanedruhy");
            vydavaneDruhy.clear();
            // druhy oddělené mezerami, čárkami nebo středníky
            for(String str:vydavaneTemp.split("[\\s,;\\n\\t]+")) {
                // A leading separator produces an empty first element, for example ",A" splits
                // into "" and "A", and that empty element is skipped here.
                if (!str.equals(""))
                    vydavaneDruhy.add(str);
            }
        }
        if(tempProp != null && tempProp.getProperty("vydtimeoutms")!=null){
            try {
                vydTimeoutMS = Long.parseLong(tempProp.getProperty("vydtimeoutms"));
            } catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("timeoutvicenasobnyvyd")!=null){
            try {
                timeoutVicenasobnyVyd = Long.parseLong(tempProp.getProperty("timeoutvicenasobnyvyd"));
            } catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("zobrazitnazevdruhu")!=null){
            // Accepts "ano" or "a" for true and "ne" or "n" for false in any case; any other value
            // leaves the flag unchanged.
            if(tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("ano") || tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("a")){
                zobrazitNazevDruhu = true;
            }
            else if(tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("ne") || tempProp.getProperty("zobrazitnazevdruhu").equalsIgnoreCase("n")){
                zobrazitNazevDruhu = false;
            }
        }
        if(tempProp != null && tempProp.getProperty("zobrazitporci")!=null){
            if(tempProp.getProperty("zobrazitporci").equalsIgnoreCase("ano") || tempProp.getProperty("zobrazitporci").equalsIgnoreCase("a")){
                zobrazitPorci = true;
            }
            else if(tempProp.getProperty("zobrazitporci").equalsIgnoreCase("ne") || tempProp.getProperty("zobrazitporci").equalsIgnoreCase("n")){
                zobrazitPorci = false;
            }
        }
        if(tempProp != null && tempProp.getProperty("zobrazitpocty")!=null){
            try {
                zobrazitPocty = Integer.parseInt(tempProp.getProperty("zobrazitpocty"));
            } catch (Exception e) {}
        }
        // Integer taken with no range check; a value that fails to parse keeps the previous
        // volume.
        if(tempProp != null && tempProp.getProperty("zhlasitostzvuku")!=null){
            try {
                zHlasitostZvuku = Integer.parseInt(tempProp.getProperty("zhlasitostzvuku"));
            } catch (Exception e) {}
        }
        // "Z", "M" or "P" picks the set whose directory is "Zena", "Muz" or "Pipani". Other
        // letters are ignored. If no set matches and one is already chosen, that earlier set
        // stays; a new set is built only while the field is null, with true passed only for
        // "Pipani".
        if(tempProp != null && tempProp.getProperty("zvuky")!=null){
            String nastaveniZvuku = tempProp.getProperty("zvuky");
            if(nastaveniZvuku.equalsIgnoreCase("Z")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Zena")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Žena","Zena",false);
                }
            }
            else if(nastaveniZvuku.equalsIgnoreCase("M")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Muz")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Muž","Muz",false);
                }
            }
            else if(nastaveniZvuku.equalsIgnoreCase("P")){
                for(int i = 0; i<kolSadyZvuku.size();i++){
                    if(kolSadyZvuku.get(i).getNazevAdresare().equalsIgnoreCase("Pipani")){
                        sadaZvukuAktualni = kolSadyZvuku.get(i);
                        break;
                    }
                }
                if(sadaZvukuAktualni==null){
                    sadaZvukuAktualni = new SadaZvuku(ctx,"Pípání","Pipani",true);
                }
            }
        }
        // Sound file names taken untrimmed, exactly as written in the config.
        if(tempProp != null && tempProp.getProperty("pporce1")!=null)
            pPorce1 = tempProp.getProperty("pporce1");
        if(tempProp != null && tempProp.getProperty("pporce2")!=null)
            pPorce2 = tempProp.getProperty("pporce2");
        if(tempProp != null && tempProp.getProperty("pporce3")!=null)
            pPorce3 = tempProp.getProperty("pporce3");
        if(tempProp != null && tempProp.getProperty("pporce4")!=null)
            pPorce4 = tempProp.getProperty("pporce4");
        if(tempProp != null && tempProp.getProperty("pporce5")!=null)
            pPorce5 = tempProp.getProperty("pporce5");
        if(tempProp != null && tempProp.getProperty("ppocet1")!=null)
            pPocet1 = tempProp.getProperty("ppocet1");
        if(tempProp != null && tempProp.getProperty("ppocet2")!=null)
            pPocet2 = tempProp.getProperty("ppocet2");
        if(tempProp != null && tempProp.getProperty("ppocet3")!=null)
            pPocet3 = tempProp.getProperty("ppocet3");
        if(tempProp != null && tempProp.getProperty("ppocet4")!=null)
            pPocet4 = tempProp.getProperty("ppocet4");
        if(tempProp != null && tempProp.getProperty("ppocet5")!=null)
            pPocet5 = tempProp.getProperty("ppocet5");
        if(tempProp != null && tempProp.getProperty("ppocet6")!=null)
            pPocet6 = tempProp.getProperty("ppocet6");
        if(tempProp != null && tempProp.getProperty("ppocet7")!=null)
            pPocet7 = tempProp.getProperty("ppocet7");
        if(tempProp != null && tempProp.getProperty("ppocet8")!=null)
            pPocet8 = tempProp.getProperty("ppocet8");
        if(tempProp != null && tempProp.getProperty("ppocet9")!=null)
            pPocet9 = tempProp.getProperty("ppocet9");
        if(tempProp != null && tempProp.getProperty("chybacteni")!=null)
            pChybaCteni = tempProp.getProperty("chybacteni");
        if(tempProp != null && tempProp.getProperty("pchybnaserie")!=null)
            pChybnaSerie = tempProp.getProperty("pchybnaserie");
        if(tempProp != null && tempProp.getProperty("druhsenevydava")!=null)
            pDruhSeNevydava = tempProp.getProperty("druhsenevydava");
        if(tempProp != null && tempProp.getProperty("pokusovydejneobjednanestravy")!=null)
            pNeniObjednano = tempProp.getProperty("pokusovydejneobjednanestravy");
        if(tempProp != null && tempProp.getProperty("neznamakarta")!=null)
            pNeznameMedium = tempProp.getProperty("neznamakarta");
        if(tempProp != null && tempProp.getProperty("opakovanyvydej")!=null)
            pOpakovanyVydej = tempProp.getProperty("opakovanyvydej");
        if(tempProp != null && tempProp.getProperty("pokusodruhyvydej")!=null)
            pPokusODruhyVydej = tempProp.getProperty("pokusodruhyvydej");
        if(tempProp != null && tempProp.getProperty("chybnevydejnimisto")!=null)
            pJineVydejniMisto = tempProp.getProperty("chybnevydejnimisto");
        if(tempProp != null && tempProp.getProperty("vicenasobnyvydej")!=null)
            pVicenasobnyVydej = tempProp.getProperty("vicenasobnyvydej");

        // Splits on commas and trims each entry. An entry that InetAddress.getByName rejects is
        // written to the protocol and skipped; the later ones are still added.
        if(tempProp != null && tempProp.getProperty("terminalyip")!=null){
                String[] adresy = tempProp.getProperty("terminalyip").split(",");
                for(int i = 0; i < adresy.length; i++){
                    try {
                        kolIPadresTerminalu.add(InetAddress.getByName(adresy[i].trim()));
                    }
                    catch (Exception e){
                        zapisProtokol("Chybná adresa terminálu v TerminalyIP: " + adresy[i], 'S');
                    }
                }
        }
        // A value that fails to parse leaves the port, retry count or wait time as it was.
        if(tempProp != null && tempProp.getProperty("portkomunikacetcp")!=null){
            try {
                portKomunikaceTCP = Integer.parseInt(tempProp.getProperty("portkomunikacetcp"));
            }
            catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("pocetopakovanitcp")!=null){
            try {
                pocetOpakovani = Integer.parseInt(tempProp.getProperty("pocetopakovanitcp"));
            }
            catch (Exception e){}
        }
        if(tempProp != null && tempProp.getProperty("cekaninaodpovedms")!=null){
            try {
                cekaniNaOdpovedMS = Integer.parseInt(tempProp.getProperty("cekaninaodpovedms"));
            }
            catch (Exception e){}
        }
        // From here on labels are trimmed, so "  Třída " becomes "Třída".
        if(tempProp != null && tempProp.getProperty("textdatumobjednani")!=null){
            textDatumObjednani = tempProp.getProperty("textdatumobjednani").trim();
        }
        if(tempProp != null && tempProp.getProperty("textcasobjednani")!=null){
            textCasObjednani = tempProp.getProperty("textcasobjednani").trim();
        }
        if(tempProp != null && tempProp.getProperty("textobjednacimisto")!=null){
            textObjednaciMisto = tempProp.getProperty("textobjednacimisto").trim();
        }
        if(tempProp != null && tempProp.getProperty("textvydejnimisto")!=null){
            textVydejniMisto = tempProp.getProperty("textvydejnimisto").trim();
        }
        if(tempProp != null && tempProp.getProperty("textzvuky")!=null){
            textZvuky = tempProp.getProperty("textzvuky").trim();
        }
        if(tempProp != null && tempProp.getProperty("textmotivy")!=null){
            textMotivy = tempProp.getProperty("textmotivy").trim();
        }
        if(tempProp != null && tempProp.getProperty("textano")!=null){
            textAno = tempProp.getProperty("textano").trim();
        }
        if(tempProp != null && tempProp.getProperty("textne")!=null){
            textNe = tempProp.getProperty("textne").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastaveni")!=null){
            textNastaveni = tempProp.getProperty("textnastaveni").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastavenizvuku")!=null){
            textNastaveniZvuku = tempProp.getProperty("textnastavenizvuku").trim();
        }
        if(tempProp != null && tempProp.getProperty("textnastavenivzhledu")!=null){
            textNastaveniVzhledu = tempProp.getProperty("textnastavenivzhledu").trim();
        }
        if(tempProp != null && tempProp.getProperty("textzachovatmotiv")!=null){
            textZachovatMotiv = tempProp.getProperty("textzachovatmotiv").trim();
        }
        if(tempProp != null && tempProp.getProperty("textvychozischema")!=null){
            textVychoziSchema = tempProp.getProperty("textvychozischema").trim();
            // Also renames the default colour scheme, which throws if defaultSchema is still null
            // at this point.
            defaultSchema.setPopis(tempProp.getProperty("textvychozischema").trim());
        }
        // Runs after "zvuky", so it wins when both keys exist. With no match the last pass falls
        // back to the first set: with sets "Zena" and "Muz" and value "Pipani", i=1 picks index 0.
        // An empty list skips the loop and keeps any earlier choice.
        if(tempProp != null && tempProp.getProperty("sadazvuku")!=null){
            String nastaveniZvuku = tempProp.getProperty("sadazvuku").trim();
            for(int i = 0; i<kolSadyZvuku.size();i++){
                if(nastaveniZvuku.equalsIgnoreCase(kolSadyZvuku.get(i).getNazevAdresare())){
                    sadaZvukuAktualni = kolSadyZvuku.get(i);
                    break;
                }
                else if(i == kolSadyZvuku.size()-1){
                    sadaZvukuAktualni = kolSadyZvuku.get(0);
                }
            }
            // Reached with a null choice only when kolSadyZvuku is empty, so a new set is built,
            // with "Pipani" as its directory.
            if(sadaZvukuAktualni==null){
                if(kolSadyZvuku.size()==0) {
                    sadaZvukuAktualni = new SadaZvuku(ctx, "Muž", "Pipani", true);
                }
                else
                    sadaZvukuAktualni = kolSadyZvuku.get(0);
            }
        }
        if(tempProp != null && tempProp.getProperty("testovacizvuksady")!=null) {
            testovaciZvukSady = tempProp.getProperty("testovacizvuksady").trim();
        }
        if(tempProp != null && tempProp.getProperty("testovacitonsady")!=null) {
            testovaciTonSady = tempProp.getProperty("testovacitonsady").trim();
        }
        // Final guarantee whatever keys were present: use the first known set, or build a new set
        // when none are registered.
        if(sadaZvukuAktualni==null){
            if(kolSadyZvuku.size()==0) {
                sadaZvukuAktualni = new SadaZvuku(ctx, "Muž", "Pipani", true);
            }
            else
                sadaZvukuAktualni = kolSadyZvuku.get(0);
        }

        // Only the single letters "a" or "n" count here; "ano" or "ne" leave casSit unchanged.
        if(tempProp != null && tempProp.getProperty("cassit")!=null){
            if(tempProp.getProperty("cassit").equalsIgnoreCase("a")) {
                casSit = true;
            }
            else if(tempProp.getProperty("cassit").equalsIgnoreCase("n")){
                casSit = false;
            }
        }
        // Same single-letter rule as "cassit"; any other value keeps the current display flag.
        if(tempProp != null && tempProp.getProperty("displejctecky")!=null){
            if(tempProp.getProperty("displejctecky").equalsIgnoreCase("a")) {
                displejCtecky = true;
            }
            else if(tempProp.getProperty("displejctecky").equalsIgnoreCase("n")){
                displejCtecky = false;
            }
        }
    }

	/*
	 * Loads canteen data from two text files under the external storage root into shared static lists,
	 * and appends food-issue records back to one of them. The nactiStravnik method reads stravnik.exp
	 * section by section, builds one data object per bracketed block, and then runs post-processing
	 * through metody. The nactiVydej method reads the "[P]" blocks of vydej.exp and keeps only the
	 * complete ones. The static zapisVydej method appends a block in the same key=value layout, so
	 * nactiVydej can read it back. Both the reader and the writer of vydej.exp hold lockVydejFile, so
	 * an append never interleaves with a read of that file.
	 */
	/*
	 * All loaded data lives in static fields. Every instance of the activity and the static zapisVydej
	 * therefore see one shared set of lists.
	 */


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
                    try { fis.close(); } catch (IOException e1) { e1.printStackTrace(); }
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
                // Returns here, as nactiStravnik does: onCreate's vytvorSouboryNastaveni may
                // create the file meanwhile, and the check below would then read a null stream.
                return false;
            }
            // Reached only with the file open; the else branch is kept for a file removed since.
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
        String datumCasVydeje = sdfCas.format(vyd.getDatumCasVydeje());
        String datum = sdfDatum.format(vyd.getDatum());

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

            OutputStreamWriter osw = null;
            FileOutputStream fos = null;

            try {
                // Opened in append mode, which keeps every earlier record in the file.
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                Log.d("File vydej.exp", "k souboru se nelze pripojit");
                e.printStackTrace();
                return false;
            }

            BufferedWriter out = null;

            try {
                // Must match the "windows-1250" decoding used by nactiVydej.
                osw = new OutputStreamWriter(fos, "windows-1250");
                out = new BufferedWriter(osw);

                // The keys match what nactiVydej reads. "KodVydeje" still hits its "KoDVydeje"
                // branch because keys are compared ignoring case. The DatumCasVydeje line carries
                // the fourteen-digit string from the local datumCasVydeje. No blank line follows the
                // record, but the next record's "[P]" starts with '[' and so ends this block when
                // the file is read. The "\r\n" endings are accepted by readLine.
                out.write("[P]" + "\r\n" + "EvCislo=" + vyd.getEvCislo() + "\r\n" + "CisloMedia="
                        + vyd.getCisloMedia() + "\r\n" + "Datum=" + datum + "\r\n" + "Druh=" + vyd.getDruh() + "\r\n"
                        + "Pocet=" + vyd.getPocet() + "\r\n" + "KodVydeje=" + vyd.getKoDVydeje() + "\r\n"
                        + "DatumCasVydeje=" + datumCasVydeje + "\r\n");
                // Pushes the whole buffered record to the stream before the writer is closed.
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closing out also closes the writer and stream beneath it. If out was never
                // built, the OutputStreamWriter is closed directly when it exists.
                if (out == null) {
                    if (osw != null) {
                        try {
                            osw.close();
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
        return (int) ((sdAvailSize)/1048576);  // v MegaBytes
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
                long pocetRadku = spoctiRadky(cestaFilesDir + "/" +"protokolInt.exp");
                File fl2 = new File(cestaFilesDir +"/protokolInt.exp"); //hlavni zaznamovy soubor
                FileInputStream is2 = new FileInputStream(fl2);
                BufferedReader br2 = new BufferedReader(new InputStreamReader(is2,"windows-1250"));
                //preskoci 1/2 zaznamu
                for(int z = 0; z < (pocetRadku/2) ; z++)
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
        InputStream isResource;
        try{
            // R.raw.index is the bundled copy that the SD file must match.
            isResource = getResources().openRawResource(R.raw.index);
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

        BufferedReader br;
        String radek;
        StringBuilder							// builder pro obsah resource indexu.htm
                sbResource = new StringBuilder();
        StringBuilder							// builder pro obsah souboru index.htm
                sbSoubor = new StringBuilder();
        try
        {
            radek = new String();
            //ctu z resource indexu htm
            br = new BufferedReader(new InputStreamReader(isResource, "windows-1250"));
            try {
                while ((radek = br.readLine()) != null) {
                    sbResource.append(radek + "\r\n");
                }
                // A read error on the resource is only printed, so a partly read resource is still
                // compared.
                isResource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //ctu i ze souboru index.htm
            radek = new String();
            br = new BufferedReader(new InputStreamReader(fis, "windows-1250"));
            try {
                while ((radek = br.readLine()) != null) {
                    sbSoubor.append(radek + "\r\n");
                }
                br.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }

            //porovnavam nactene obsahy
            if (sbResource.toString().equals(sbSoubor.toString())) {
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
            // A fresh resource stream is opened because isResource was read to the end and closed. The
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
		    // Refilled in place: kolVydej is the lock held here and by other threads.
		    kolVydej.clear();
		    kolVydej.addAll(filtered);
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

	/*
	 * Decides and records what happens when a diner's medium is presented at a meal-issue point, and
	 * holds the shared in-memory data for that work. spustVydej compares the diner with the filtered
	 * orders in kolObjStravniku and picks one outcome: wrong location, single issue, multiple issue,
	 * repeat, second attempt, kind not issued, or not ordered. Each outcome plays a sound sequence and
	 * may write a Vydej record, queue it for sending (capped at 300) or open Vydej1Activity. The
	 * static collections, vydejniMisto, vydejniDen and the dataVydejeUlozena flag are shared state.
	 * Helpers rewrite nastaveni.exp under a lock, write the kontrola.exp marker and start installation
	 * of an update APK after checking its signature.
	 */




    // uloží hodnotu properties do properties souboru
    public static void ulozInfo(Properties properties, String kod, String txt)   {
        // Rewrites nastaveni.exp from scratch with every property, using txt as the value of kod,
        // or appends kod=txt when kod is absent. Example: {a=1, b=2} with kod=b and txt=5 writes
        // a=1 and b=5; with kod=c it writes a=1, b=2, c=5. Lines end in CRLF and use windows-1250.
        // The properties object itself is not changed. Null properties returns before the file is
        // touched.
        FileOutputStream fos = null;
        BufferedWriter bufferedWriter = null;
        if(properties == null) return;
        // The file is truncated and rewritten, so two writers running at once could mix their
        // lines; every writer of nastaveni.exp must hold this lock.
        synchronized (lockNastaveniFile) {
            File f = new File(cestaSD + "/Vydej/data/nastaveni.exp");
            if (!f.exists()) {
                zapisProtokol("Soubor nastaveni.exp nexistuje a byl proto vytvoren", 'S');
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    zapisProtokol("Soubor nastaveni.exp nebylo mozno vytvorit.", 'S');
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // false truncates the file, so it ends up holding only what the loop below writes.
                fos = new FileOutputStream(f, false);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "windows-1250");
                bufferedWriter = new BufferedWriter(osw);
                // The key list is taken once; propertyNames also returns keys that come only from
                // the defaults of properties.
                ArrayList<?> keys = Collections.list(properties.propertyNames());
                boolean nalezeno = false;
                try {
                    for (int i = 0; i < keys.size(); i++) {
                        // Property keys are unique, so kod is written at most once by the loop,
                        // and nalezeno keeps it from being appended a second time.
                        if (keys.get(i).toString().equals(kod)) {
                            bufferedWriter.write(kod + "=" + txt + "\r\n");
                            nalezeno = true;
                        }
                        else {
                            // Entries are written as plain key=value text, not through
                            // Properties.store, so no escaping and no header line is added.
                            bufferedWriter.write(keys.get(i).toString() + "=" + properties.getProperty(keys.get(i).toString()) + "\r\n");
                        }
                    }
                    if(!nalezeno) bufferedWriter.write(kod + "=" + txt + "\r\n");
                    bufferedWriter.flush();
                    keys.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered writer also closes the OutputStreamWriter and the
                // FileOutputStream under it.
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates and executes NactiDataDoPameti on the UI thread, so this method may be called from
     * any thread.
     */
    public void spustNactiDataDoPamAsy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NactiDataDoPameti().execute();
            }
        });
    }

    // akce ke spuštění výdeje
    // nejprve zjistím, kde je vydejniMisto
    public void spustVydej(Stravnik stravnik) {

        // Chooses the outcome for one presented medium. Local orders lead to an issue screen; a
        // previous authorised issue for the same diner leads to a repeat screen; otherwise past
        // records and unfiltered orders decide between a second attempt, kind not issued and not
        // ordered. Wrong location or not ordered write a 'Z' or 'O' record.
        Log.e( "Eko", "Spustim vydej");
        // The whole decision runs under the kolVydej monitor, so two media can't interleave their
        // reads of kolVydej and their appends to it.
        synchronized (kolVydej) {

            // The reader-reset countdown is cleared first; each rejection branch below starts it
            // again.
            vypniProdlevuResetCtecky();  // timeout zruš (nastaví se znovu po vyřízení výdeje)

        ArrayList<ObjednavkyStrav> kolPoslObjStr = new ArrayList<ObjednavkyStrav>();
        boolean jineVydMisto=false;
        String popisVydMista = new String("");
        int j, m;
        // Splits the diner's orders. An order with a non-empty vydMisto that differs, ignoring
        // case, from the current location only sets jineVydMisto. All other orders, including
        // those with an empty vydMisto, are kept for issue. Example: at location "A", orders at
        // "a" and "" are kept and an order at "B" is not.
        for (j = 0; j < kolObjStravniku.size(); j++) {
            if (kolObjStravniku.get(j).getEvCislo() == stravnik.getEvCislo()) {
                if (vydejniMisto != null && !vydejniMisto.equals("") && !kolObjStravniku.get(j).getVydMisto().equalsIgnoreCase(vydejniMisto) && !kolObjStravniku.get(j).getVydMisto().equals("")) {
                    // zobrazí výdejní místo, kde se objednalo
                    for (m = 0; m < kolVydMista.size(); m++) {
                        // If several orders or locations match, the description from the last
                        // match is the one shown.
                        if (kolVydMista.get(m).getVydMisto().equalsIgnoreCase(kolObjStravniku.get(j).getVydMisto()))
                            popisVydMista = kolVydMista.get(m).getPopisVydMista();
                    }
                    jineVydMisto = true;
                } else {
                    kolPoslObjStr.add(kolObjStravniku.get(j));
                }
            }
        }
        // Sorted by the natural order of ObjednavkyStrav, so get(0), used for size and kind in the
        // sounds, is the first order in that order.
        Collections.sort(kolPoslObjStr);

            Log.i("VydejMini", "Vydavam: " + stravnik.getJmeno() + " id: " + stravnik.getEvCislo() + " cip: " + stravnik.getCisloMediaPosledni());
        // Rejection happens only when nothing is left to issue here. A diner with orders both here
        // and elsewhere is served the local ones.
        if(jineVydMisto && kolPoslObjStr.size()==0) {
            nastavProdlevuResetCtecky();  // odpočet
            spustZvukSekvenci("chybnevydejnimisto", stravnik, -1, null, -1);
            posledniVydej = "chybnevydejnimisto";
            vypisToast(textJineVydejniMisto+ " - " + popisVydMista);
            zapisProtokol("Přiloženo médium č.:" + stravnik.getCisloMediaPosledni() + " - jiné výd. místo", 'T');  // zápis do logu T
            posledniStr = null;
            // Rejected record: kind " ", count 0, code "Z", time from getCasSKorekci formatted as
            // yyyyMMddHHmmss.
            Vydej vydej = new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen , " ", 0, "Z", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(getCasSKorekci())));
            zapisVydej(vydej);
            // Queued only while fewer than 300 entries wait.
            if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(vydej, ""));
            else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
        }
        else if (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() == 1) {  // oprávněný výdej (objednáno a dáno 1x)
            // Exactly one local order with count 1: a simple issue, opened with request code 1 and
            // kodSpusteni 0. The diner and orders are kept for a repeat.
            posledniStr = stravnik;  // ulož si poslední výdej (pro případný opakovaný výdej)
            posledniObjStr = kolPoslObjStr;
            if (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() == 1)  //  1x výdej jidla
                spustZvukSekvenci("OpravnenyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), kolPoslObjStr.get(0).getDruh(), kolPoslObjStr.get(0).getPocet());
            else if (kolPoslObjStr.size() > 1 || (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() > 1)) //  více x výdej jidla
                spustZvukSekvenci("OpravnenyVicenasobnyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());

            // Cleared before the issue screen opens; the not-ordered path waits on this flag.
            dataVydejeUlozena = false;
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", stravnik);
            intent.putExtra("kodSpusteni", 0);
            intent.putParcelableArrayListExtra("objednavky", kolPoslObjStr);
            startActivityForResult(intent, 1);
            // Raises the screen brightness to 80 %, and jasTimeout starts the countdown that
            // restores the original value.
            setBrightness(BEZNY_JAS);  // 80 %
            jasTimeout(); // spustí odpočet pro vrácení jasu na původní hodnotu
            if (detProt)
                zapisProtokol("Jednoduchý výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
        }
        else if (kolPoslObjStr.size() > 1 || (kolPoslObjStr.size() == 1 && kolPoslObjStr.get(0).getPocet() > 1)) {  // Více objednávek - vícenásobný výdej
            // Several local orders, or one with a count above 1: a multiple issue. It differs from
            // the simple case in the sound key and in request code 3.
            posledniStr = stravnik;  // ulož si poslední výdej (pro případný opakovaný výdej)
            posledniObjStr = kolPoslObjStr;
            spustZvukSekvenci("OpravnenyVicenasobnyVydej", stravnik, kolPoslObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            dataVydejeUlozena = false;
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", stravnik);
            intent.putExtra("kodSpusteni", 0);
            intent.putParcelableArrayListExtra("objednavky", kolPoslObjStr);
            startActivityForResult(intent, 3);
            setBrightness(BEZNY_JAS);
            jasTimeout();
            if (detProt)
                zapisProtokol("Vícenásobný výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
        } else if (kolPoslObjStr.size() == 0) {        // není objednáno -> zkoušim jestli není někdo kdo jedl v posledním výdeji
          // With no local orders, the same evCislo as the last authorised issue means a repeated
          // presentation (handled in the final else). Any other diner goes through the history
          // checks.
          if (posledniStr == null || posledniStr.getEvCislo() != stravnik.getEvCislo()) {
            // počkej, až budou uložena data předchozího výdeje
            while (!dataVydejeUlozena) {
                // Polls every 50 ms. An interrupt is only printed and the loop continues, so it
                // ends only once dataVydejeUlozena is true.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            boolean vydavam = false;
            // Cleared so that the next presentation by anyone is not taken as a repeat of an older
            // issue.
            posledniStr = null;
            // Scans this diner's records from newest to oldest. The first 'V' or 'P' found
            // produces a new 'P' record that copies its kind and count. A 'Z' stops the search.
            // Other codes, such as 'O', are skipped. Example: V for kind X followed later by Z;
            // the scan meets Z first, so no P is made.
            for (int t = kolVydej.size() - 1; t >= 0; t--) { // projdi celou kolekci výdejů zpět
                if (kolVydej.get(t).getEvCislo() == stravnik.getEvCislo()) {
                    Log.e(kolVydej.get(t).getEvCislo() + "", "druh:" +  kolVydej.get(t).getDruh() + "stav:" + kolVydej.get(t).getKoDVydeje() );
                    if (kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("V") || kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("P")) { // existuje výdej hledaného stravníka
                        long timeCas = getCasSKorekci();
                        Date datum =  new Date(timeCas);
                        String cas = new SimpleDateFormat("yyyyMMddHHmmss").format(datum);
                        zapisVydej(new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, kolVydej.get(t).getDruh(), kolVydej.get(t).getPocet(), "P", cas));
                        // Appended so the next search meets this P first; the queued item is this
                        // new last element. The same data is built twice, once for the file and
                        // once for memory.
                        kolVydej.add(new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, kolVydej.get(t).getDruh(), kolVydej.get(t).getPocet(), "P", cas));  // přidej i do kolekce výdejů v paměti
                        // zařaď výdej k rozeslání
                        if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(kolVydej.get(kolVydej.size()-1), ""));
                        else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                        vydavam = true;
                        // Only one second-attempt record is made per presentation.
                        break;
                    }

                    if (kolVydej.get(t).getKoDVydeje().equalsIgnoreCase("Z")) break;  // zamítnutý výdej - dál nehledej
                }
            }
            // A second attempt opens no screen: only the sound, the toast and the reset countdown.
            if(vydavam) {
                spustZvukSekvenci("pokusodruhyvydej", stravnik, -1, null, -1);
                nastavProdlevuResetCtecky();  // odpočet
                posledniVydej = "pokusodruhyvydej";
                vypisToast(textPokusODruhyVydej);
            } else {   // není objednáno žádný druh
                // True when the diner has any order in the unfiltered list. Only the diner's first
                // order there is checked, and a 'Z' record with the same kind turns the result
                // false. Example: first order of kind K and a Z record of kind K means the
                // not-ordered path.
                boolean nejakyDruhUzDan = false;
                for (int b = 0; b < kolObjStravnikuBezFiltru.size(); b++) { // projdu všechny objednávky (nevyřízené i vyřízené)
                    if (stravnik.getEvCislo() == kolObjStravnikuBezFiltru.get(b).getEvCislo()) {
                        nejakyDruhUzDan = true;
                        for (int v = kolVydej.size() - 1; v >= 0; v--) {  // seznam všech výdejů zpětně
                            if (stravnik.getEvCislo() == kolVydej.get(v).getEvCislo()) {
                                if (kolObjStravnikuBezFiltru.get(b).getDruh().equalsIgnoreCase(kolVydej.get(v).getDruh()) && kolVydej.get(v).getKoDVydeje().equalsIgnoreCase("Z")) {
                                    nejakyDruhUzDan = false;
                                    break;
                                }
                            }
                        }
                        break;  // rozhoduje první objednávka stravníka
                    }
                }
                // The diner has orders, none of them local, and nothing was issued before: the
                // kind is not issued here, and no record is written.
                if (nejakyDruhUzDan) {

                    nastavProdlevuResetCtecky();  // odpočet
                    spustZvukSekvenci("druhsenevydava", stravnik, -1, null, -1);
                    posledniVydej = "druhsenevydava";
                    posledniStr = null;
                    vypisToast(textDruhSeNevydava);
                } else { // není objednáno v žádné výdejně

                    // Not ordered anywhere: an 'O' record with kind " " and count 0 is written and
                    // queued.
                    spustZvukSekvenci("neniobjednano", stravnik, -1, null, -1);
                    long timeCas = getCasSKorekci();
                    Date datum =  new Date(timeCas);
                    String cas = new SimpleDateFormat("yyyyMMddHHmmss").format(datum);
                    Vydej vydej = new Vydej(stravnik.getEvCislo(), stravnik.getCisloMediaPosledni(), vydejniDen, " ", 0, "O", cas);
                    zapisVydej(vydej);
                    if(kolVydejeKrozeslani.size()<300)kolVydejeKrozeslani.add(new VydejKRozeslani(vydej, ""));
                    else zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                    zapisProtokol("Přiloženo médium č.:" + stravnik.getCisloMediaPosledni() + " - není objednáno", 'T');  // zápis do logu T

                    posledniStr = null;

                      // When isPoslatDoKanc is set, Vydej1Activity opens with kodSpusteni 1 and no
                      // orders instead of showing the toast. posledniVydej is not changed on this
                      // path.
                      if (stravnik.isPoslatDoKanc()) {  // požadavek, aby se výdej navrhnul do kanceláře;
                          dataVydejeUlozena = false;
                          Intent intent = new Intent(this, Vydej1Activity.class);
                          intent.putExtra("stravnik", stravnik);
                          intent.putExtra("kodSpusteni", 1);
                          intent.putParcelableArrayListExtra("objednavky", null);
                          startActivityForResult(intent, 1);
                      }
                      else {
                        posledniVydej = "neniobjednano";
                        vypisToast(textNeniObjednano);
                        vypisPoslVydeje();
                        nastavProdlevuResetCtecky();   // započnulo čekání na nový výdej po "není objednáno"
                    }
                }
            }
          } else {  // opakované přiložení média stejného stravníka - pokus o druhý výdej
            // Repeat: the screen is reopened with the earlier Stravnik object and its orders
            // (kodSpusteni 1, request code 1), not with the newly presented one.
            dataVydejeUlozena = false;
            if (posledniObjStr.size() == 1 && posledniObjStr.get(0).getPocet() == 1)
                spustZvukSekvenci("OpakovanyVydej", stravnik, posledniObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            else if (posledniObjStr.size() > 1 || (posledniObjStr.size() == 1 && posledniObjStr.get(0).getPocet() > 1))
                spustZvukSekvenci("OpakovanyVicenasobnyVydej", stravnik, posledniObjStr.get(0).getVelikostPorce(), posledniObjStr.get(0).getDruh(), posledniObjStr.get(0).getPocet());
            Intent intent = new Intent(this, Vydej1Activity.class);
            intent.putExtra("stravnik", posledniStr);
            intent.putExtra("kodSpusteni", 1);
            intent.putParcelableArrayListExtra("objednavky", posledniObjStr);
            startActivityForResult(intent, 1);
            setBrightness(BEZNY_JAS);
            jasTimeout();
            if (detProt)
                zapisProtokol("Pokus o druhý výdej evCislo=" + stravnik.getEvCislo() + " cisloMedia=" + stravnik.getCisloMediaPosledni(), 'D');
          }
        }
        }
    }


    /**
     * Starts the system installer for Vydej/Update/vis_vydej.apk, but only if jeApkTetoAplikace
     * accepts it. A missing or rejected file writes an 'A' protocol entry. The content URI comes
     * from FileProvider with the authority "<package>.provider". getUriForFile throws
     * IllegalArgumentException when no provider with that authority covers the file.
     */
    public void aktualizujApk() {
    // Vytvoříme intent pro instalaci APK souboru
        Log.e("VydejMini", "Aktualizuju");
    // Vytvořte instanci File pro soubor .apk ve vaší aplikaci
        File apkFile = new File(cestaSD +"/Vydej/Update/vis_vydej.apk");
        if(apkFile.exists()) {
            Log.e("VydejMini", "Soubor existuje");
            if (!jeApkTetoAplikace(apkFile)) {
                zapisProtokol("Nelze spustit aktualizaci programu, soubor nepatri teto aplikaci nebo neni podepsan stejnym klicem", 'A');
                return;
            }
            Intent installIntent = new Intent(Intent.ACTION_VIEW);

            // Spusťte intent pro instalaci
            Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", apkFile);
            // The read grant lets the installer open the content URI. setFlags replaces any flags
            // set earlier on the intent.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Log.e("VydejMini", "Spouštím " + apkUri);
            startActivity(installIntent);
        } else zapisProtokol("Nelze spustit aktualizaci programu, soubor není dostupný", 'A');
    }

    // ověří, že APK patří této aplikaci a je podepsané stejným klíčem jako nainstalovaná verze
    private boolean jeApkTetoAplikace(File apkFile) {
        // Accepts the archive only if it can be parsed, names this package and has a signature
        // array equal, element by element and in order, to the installed one. An empty or missing
        // installed signature array and NameNotFoundException both give false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiv = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiv == null || archiv.signatures == null || !getPackageName().equals(archiv.packageName)) return false;
            PackageInfo nainstalovano = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return nainstalovano.signatures != null && nainstalovano.signatures.length > 0
                    && Arrays.equals(archiv.signatures, nainstalovano.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


         /**
          * Recreates kontrola.exp holding the single character "V" with no line end. Any old file
          * is deleted first, so the result never depends on earlier content. If the file can't be
          * created, an 'S' entry is written and the method returns.
          */
         static public void zapisVydanoKontrola() {
        File f = new File(cestaSD + "/Vydej/data/kontrola.exp");
        if(f.exists()) f.delete();
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                zapisProtokol("Soubor kontrola.exp nebylo mozno vytvorit.", 'S');
                e.printStackTrace();
                return;
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            // false truncates, although the file is always freshly created at this point.
            FileOutputStream fos = new FileOutputStream(f, false);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "windows-1250");
            bufferedWriter = new BufferedWriter(osw);
            bufferedWriter.write("V");
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/*
	 * Keeps static in-memory lists of Stravnik, DruhyJidel, ObjednavkyStrav and Vydej records shared
	 * by every instance, and reads them for two jobs. vypisPoslVydeje walks kolVydej from the newest
	 * entry back and picks up to three displayable "V" records. It then shows either the first
	 * record's kind abbreviation and portion image, or an error text chosen by the static
	 * posledniVydej code. ctiStavObjednavek builds a CRLF-separated key=value text for one
	 * EvidencniCislo from the same lists. Both hold the kolVydej monitor while reading, and all view
	 * updates are posted to the UI thread. The remaining methods manage window flags and timers
	 * through two Handlers.
	 */


    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or null when InetAddress rejects the byte
     * array built below.
     */
    public String getIP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();

        String ipString = null;

        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // toByteArray gives the minimal two's-complement form, so 0xC0A8010A yields the four bytes
        // C0 A8 01 0A.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        try {
            ipString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            // getByAddress throws only for an array that is not 4 or 16 bytes long; the error is
            // logged and null is returned.
            Log.e("WIFIIP", "Unable to get host address.");
        }

        return ipString;
    }

    /**
     * Fills poslStravnici and poslStravnikVicenas for up to three of the most recent "V" records,
     * looks up each one's kind and portion size, then posts a task that redraws slot 0 or the
     * error text.
     */
    private void vypisPoslVydeje() {
        Log.e("Eko", "vypisuji poslední vydeje");

        // The lock spans the whole scan, so the four shared lists cannot change between the
        // backward pass and the lookups.
        synchronized (kolVydej) {
            // vydejeNaVys collects the chosen "V" records, newest first. druhyJidelNaVys and
            // evCisloNaVys are parallel lists of (kind, EvCislo) pairs whose last record in
            // kolVydej is "N" or "B".
            ArrayList<Vydej> vydejeNaVys = new ArrayList<Vydej>();
            ArrayList<String> druhyJidelNaVys = new ArrayList<String>();
            ArrayList<Long> evCisloNaVys = new ArrayList<Long>();

            // Cleared first so slots from a previous call cannot survive when fewer than three
            // records are found now.
            poslStravnici[0] = null;
            poslStravnici[1] = null;
            poslStravnici[2] = null;

            poslStravnikVicenas[0] = false;
            poslStravnikVicenas[1] = false;
            poslStravnikVicenas[2] = false;

            // Counts the chosen records; the scan stops once it reaches 3.
            int zorganizovano = 0;

            // Walking from the end means later "N"/"B" records are put into the pair lists before
            // any older "V" record of the same diner and kind is reached.
            for (int i = (kolVydej.size()-1); i >= 0; i--) {
                if (kolVydej.get(i).getKoDVydeje().equals("V")
                        && kolVydej.get(i).isZobrazovat()) {

                    if (vydejeNaVys.size() > 0) {
                        // A "V" record for a different diner than the last chosen one may take a
                        // new slot.
                        if (vydejeNaVys.get(vydejeNaVys.size()-1).getEvCislo() != kolVydej.get(i).getEvCislo()) {
                            // The record is added only if the loop reaches the last pair without a
                            // match. A matching "N"/"B" pair means a later record overrides this
                            // issue, so the record is skipped.
                            for (int k = 0; k < druhyJidelNaVys.size(); k++) {
                                if (evCisloNaVys.get(k) == kolVydej.get(i).getEvCislo()
                                        && druhyJidelNaVys.get(k).equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                                    break;
                                }

                                if (k == (druhyJidelNaVys.size()-1)) {
                                    zorganizovano++;
                                    vydejeNaVys.add(kolVydej.get(i));
                                }
                            }

                            // With no pairs collected, the loop above never runs, so the record is
                            // added here.
                            if (druhyJidelNaVys.size() == 0) {
                                zorganizovano++;
                                vydejeNaVys.add(kolVydej.get(i));
                            }
                            if (zorganizovano == 3) {
                                // When the third slot is filled, the earlier neighbour (i-1) is
                                // checked: if it is a displayable "V" for the same diner, slot 3
                                // is flagged as multiple before the scan stops.
                                if (i > 0 && zorganizovano > 0 && kolVydej.get(i).getEvCislo() == kolVydej.get(i-1).getEvCislo()
                                        && kolVydej.get(i-1).getKoDVydeje().equalsIgnoreCase("V")
                                        && kolVydej.get(i-1).isZobrazovat()) {
                                    poslStravnikVicenas[zorganizovano - 1] = true;
                                }
                                break;
                            }
                        }
                        else { //jen pokud je více vydejů na stravníka
                            // The same diner as the newest chosen record takes no new slot; it
                            // only marks that slot as having more than one issue.
                            if (zorganizovano > 0 && kolVydej.get(i).getEvCislo() == vydejeNaVys.get(vydejeNaVys.size()-1).getEvCislo()
                                    && kolVydej.get(i).isZobrazovat()) {
                                poslStravnikVicenas[zorganizovano - 1] = true;
                            }
                        }
                    }
                    else {
                        // The first candidate passes the same override test against the pair lists
                        // as later candidates do.
                        for (int k = 0; k < druhyJidelNaVys.size(); k++) {
                            if (evCisloNaVys.get(k) == kolVydej.get(i).getEvCislo() && druhyJidelNaVys.get(k).equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                                break;
                            }

                            if (k == (druhyJidelNaVys.size()-1)) {
                                zorganizovano++;
                                vydejeNaVys.add(kolVydej.get(i));
                            }
                        }

                        if (druhyJidelNaVys.size() == 0) {
                            zorganizovano++;
                            vydejeNaVys.add(kolVydej.get(i));
                        }
                    }
                }
                else if (kolVydej.get(i).getKoDVydeje().equals("N") || kolVydej.get(i).getKoDVydeje().equals("B")) {
                    int j;
                    // Looks forward for any later record with the same EvCislo and kind. The pair
                    // is stored only when none exists. For example, "N" at index 2 followed by "V"
                    // for that pair at index 4 is not stored.
                    for (j = (i + 1); j < kolVydej.size(); j++) {
                        if (kolVydej.get(j).getEvCislo() == kolVydej.get(i).getEvCislo() && kolVydej.get(j).getDruh().equalsIgnoreCase(kolVydej.get(i).getDruh())) {
                            break;
                        }

                        if (j == (kolVydej.size()-1)) {
                            druhyJidelNaVys.add(kolVydej.get(i).getDruh());
                            evCisloNaVys.add(kolVydej.get(i).getEvCislo());
                        }
                    }

                    //ktery je posledni
                    if ((i + 1) >= kolVydej.size()) {
                        // For the last index the forward loop never runs, so its pair is always
                        // stored.
                        druhyJidelNaVys.add(kolVydej.get(i).getDruh());
                        evCisloNaVys.add(kolVydej.get(i).getEvCislo());
                    }
                }
            }

            // Maps each chosen EvCislo to its Stravnik and stops early once all three are found;
            // an EvCislo with no Stravnik leaves its slot null.
            for (int i = 0; i < kolStravnik.size(); i++) {
                if (vydejeNaVys.size() > 0) {
                    if (vydejeNaVys.get(0).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[0] = kolStravnik.get(i);
                    }
                }
                if (vydejeNaVys.size() > 1) {
                    if (vydejeNaVys.get(1).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[1] = kolStravnik.get(i);
                    }
                }
                if (vydejeNaVys.size() > 2) {
                    if (vydejeNaVys.get(2).getEvCislo() == kolStravnik.get(i).getEvCislo()) {
                        poslStravnici[2] = kolStravnik.get(i);
                    }
                }
                if (poslStravnici[0] != null && poslStravnici[1] != null && poslStravnici[2] != null) {
                    break;
                }
            }

            // Padded with nulls, so fewer than three chosen records give empty trailing slots.
            Vydej[] draftPoslVydej = new Vydej[3];

            //1.
            if (vydejeNaVys.size() > 0) {
                draftPoslVydej[0] = vydejeNaVys.get(0);
            } else {
                draftPoslVydej[0] = null;
            }

            //2.
            if (vydejeNaVys.size() > 1) {
                draftPoslVydej[1] = vydejeNaVys.get(1);
            } else {
                draftPoslVydej[1] = null;
            }

            //3.
            if (vydejeNaVys.size() > 2) {
                draftPoslVydej[2] = vydejeNaVys.get(2);
            } else {
                draftPoslVydej[2] = null;
            }

            String[] draftPoslDruh = new String[3];
            String[] draftZkratkaPoslDruh = new String[3];

            for (int i = 0; i < 3; i++) {
                if (draftPoslVydej[i] != null) {
                    // Uses the first kind that matches case-insensitively. An unknown kind leaves
                    // both its description and its abbreviation null.
                    for (int j = 0; j < kolDruhyJid.size(); j++) {
                        if (kolDruhyJid.get(j).getDruh().equalsIgnoreCase(draftPoslVydej[i].getDruh())) {
                            draftPoslDruh[i] = kolDruhyJid.get(j).getPopisDruhu();
                            draftZkratkaPoslDruh[i] = kolDruhyJid.get(j).getZkratkaDruhu();
                            break;
                        }
                    }
                }
            }

            final String[] draftZkratkPoslDruh = new String[3];
            draftZkratkPoslDruh[0] = draftZkratkaPoslDruh[0];
            draftZkratkPoslDruh[1] = draftZkratkaPoslDruh[1];
            draftZkratkPoslDruh[2] = draftZkratkaPoslDruh[2];

            final ArrayList<Integer> vyber = new ArrayList<Integer>();

            // A portion size is taken only from a record that has a matching order, and only while
            // every newer record had one, so vyber.get(k) belongs to slot k. vyber can therefore
            // be shorter than three, and it is empty when the newest record has no order.
            for (int i = 0; i < 3; i++) {
                if (draftPoslVydej[i] != null && vyber.size() == i) {
                    for (int j = 0; j < kolObjStravnikuBezFiltru.size(); j++) {
                        if (draftPoslVydej[i].getEvCislo() == kolObjStravnikuBezFiltru.get(j).getEvCislo() && draftPoslVydej[i].getDruh().equalsIgnoreCase(kolObjStravnikuBezFiltru.get(j).getDruh())) {
                            vyber.add(kolObjStravnikuBezFiltru.get(j).getVelikostPorce());
                            break;
                        }
                    }
                }
            }

            // The task reads posledniVydej and chybnyVydej when it runs on the UI thread, not when
            // it is built here.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Log.i("Eko", "Poslední výdej: " + posledniVydej);
                    // Parsed as (non-empty and not "Vydej") or chybnyVydej, so a sticky
                    // chybnyVydej forces the error view even after a successful issue.
                    if (!posledniVydej.isEmpty() && !posledniVydej.equals("Vydej") || chybnyVydej) {
                        Log.e("Eko", "zapinam chybny vydej");
                        chybnyVydej = true;
                        // A code matching none of these branches leaves textChyba as it was, while
                        // slot 0 below is still cleared.
                        if (posledniVydej.equals("neznamemedium")) {
                            textChyba.setText(textNeznameMedium);
                        }
                        if (posledniVydej.equals("pokusodruhyvydej")) {
                            textChyba.setText(textPokusODruhyVydej);
                        }
                        if (posledniVydej.equals("neniobjednano")) {
                            textChyba.setText(textNeniObjednano);
                        }
                        if (posledniVydej.equals("chybnaserie")) {
                            textChyba.setText(textChybnaSerie);
                        }
                        if (posledniVydej.equals("druhsenevydava")) {
                            textChyba.setText(textDruhSeNevydava);
                        }
                        if (posledniVydej.equals("chybnevydejnimisto")) {
                            textChyba.setText(textJineVydejniMisto);
                        }
                        if (posledniVydej.equals("chybacipu")) {
                            textChyba.setText(textChybaCipu);
                        }

                        // In the error state, slot 0's kind text and portion image are hidden.
                        textJidlo[0].setText("");
                        imagePorce[0].setImageDrawable(null);
                        imagePorce[0].setVisibility(View.INVISIBLE);
                    } else {
                        textChyba.setText("");

                        // draftZkratkPoslDruh always has length 3, so whether anything is shown
                        // depends only on vyber.
                        if (draftZkratkPoslDruh.length > 0 && vyber.size() > 0) {
                            //neco tady zobrazim
                            if (zobrazitNazevDruhu) {
                                textJidlo[0].setText(draftZkratkPoslDruh[0]);
                            } else {
                                textJidlo[0].setText("");
                            }
                            if (zobrazitPorci) {
                                // Portion size 3 shows getImgPorce3. An out-of-range size is
                                // clamped by getImagePorce.
                                imagePorce[0].setImageDrawable(getImagePorce(vyber.get(0)));
                                imagePorce[0].setVisibility(View.VISIBLE);
                            }
                            else {
                                imagePorce[0].setImageDrawable(null);
                                imagePorce[0].setVisibility(View.INVISIBLE);
                            }

                        } else {
                            //jeste se nic nedialo
                            textJidlo[0].setText("");
                            imagePorce[0].setImageDrawable(null);
                            imagePorce[0].setVisibility(View.INVISIBLE);
                        }

                    }
                }
            };

            // If called on the UI thread, runOnUiThread runs the task at once, still inside the
            // lock. Otherwise the task is queued and runs after the lock is released.
            runOnUiThread(task);
        }
    }

    /**
     * Clamps the size to the range 1 to 5 before choosing an image, so 7 gives image 5, and 0 or
     * -2 give image 1.
     */
    public Drawable getImagePorce(int velikostPorce) {
        if (velikostPorce > 5) {
            return schemaAktualni.getImgPorce5();
        } else if (velikostPorce < 1) {
            return schemaAktualni.getImgPorce1();
        }
        else {
            switch (velikostPorce) {
                case 1:
                    return schemaAktualni.getImgPorce1();
                case 2:
                    return schemaAktualni.getImgPorce2();
                case 3:
                    return schemaAktualni.getImgPorce3();
                case 4:
                    return schemaAktualni.getImgPorce4();
                case 5:
                    return schemaAktualni.getImgPorce5();
                default:
                    return schemaAktualni.getImgPorce1();
            }
        }
    }

    @Deprecated
    private void zapniObrazovku() {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        // Cancelling any pending clear first means repeated calls restart the one-second window
        // instead of clearing the flags early.
        screenSaverHandler.removeCallbacksAndMessages(null);
        // The delayed task only posts the clear to the UI thread; it does not touch the window
        // from the handler's thread.
        screenSaverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        }, 1000);

        setBrightness(BEZNY_JAS);

        jasTimeout();
    }

    @Deprecated
    public void nastavProdlevuResetCtecky() {
        cteckaTimeoutHandler.removeCallbacksAndMessages(null);
        cteckaTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2500);
    }

    @Deprecated
    public void vypniProdlevuResetCtecky() {
        // Drops every pending callback and message on cteckaTimeoutHandler.
        cteckaTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns a CRLF-separated key=value text describing one diner's orders and the latest Vydej
     * status for each ordered kind. Returns null when the argument is not a number.
     */
    public String ctiStavObjednavek(String evCislo) {

        // Holds the same monitor as vypisPoslVydeje, so a reply cannot mix list states from before
        // and after a change.
        synchronized (MainActivity.kolVydej) {
            long lEvCS = -1;
            try {
                // A null, empty or non-numeric argument throws here and makes the method return
                // null.
                lEvCS = Long.parseLong(evCislo);
            }
            catch (Exception e) {
                return null;
            }
            Stravnik stravnikObjednavka = null;

            for (int i = 0; i < kolStravnik.size(); i++) {
                if (kolStravnik.get(i).getEvCislo() == lEvCS) {
                    stravnikObjednavka = kolStravnik.get(i);
                    break;
                }
            }

            if (stravnikObjednavka == null) {
                // For an unknown number 42 the reply is "EvidencniCislo=42" and "Neexistuje" on
                // two CRLF lines, with no order blocks.
                return "EvidencniCislo=" + evCislo + "\r\nNeexistuje";
            }
            else {
                final Stravnik stravnik = stravnikObjednavka;

                // The header always comes first; DoKancelare is "1" or "0".
                String odpoved = "EvidencniCislo=" + stravnik.getEvCislo() + "\r\n"
                        + "CisloMedia=" + stravnik.getCisloMediaPosledni() + "\r\n"
                        + "DoKancelare=" + (stravnik.isPoslatDoKanc() ? "1" : "0") + "\r\n"
                ;

                ArrayList<ObjednavkyStrav> objPro = new ArrayList<ObjednavkyStrav>();
                for (int i = 0; i < kolObjStravnikuBezFiltru.size(); i++) {
                    if (kolObjStravnikuBezFiltru.get(i).getEvCislo() == lEvCS) {
                        objPro.add(kolObjStravnikuBezFiltru.get(i));
                    }
                }

                ArrayList<Vydej> vydejPro = new ArrayList<Vydej>();
                for (int i = 0; i < kolVydej.size(); i++) {
                    if (kolVydej.get(i).getEvCislo() == lEvCS) {
                        vydejPro.add(kolVydej.get(i));
                    }
                }

                // Sorts by Vydej's natural order; the element that ends up last is treated below
                // as the latest one.
                Collections.sort(vydejPro);

                // This local list shadows the static posledniVydej field inside this method.
                ArrayList<Vydej> posledniVydej = new ArrayList<Vydej>();

                if (vydejPro.size() > 0) {
                    posledniVydej.add(vydejPro.get(vydejPro.size() - 1));
                }

                // Keeps one record per kind, the one sorted latest. For example, sorted [A:V, B:N,
                // A:N] yields [A:N, B:N], because the older A:V is skipped once A is present.
                if (vydejPro.size() > 1) {
                    for (int k = vydejPro.size() - 2; k >= 0; k--) {
                        for (int l = 0; l < posledniVydej.size(); l++) {
                            if (vydejPro.get(k).getDruh().equalsIgnoreCase(posledniVydej.get(l).getDruh())) {
                                break;
                            } else if (l == posledniVydej.size() - 1) {
                                posledniVydej.add(vydejPro.get(k));
                                break;
                            }
                        }
                    }
                }

                ArrayList<String> posledniStavVydeje = new ArrayList<String>();
                ArrayList<String> posledniVydejCas = new ArrayList<String>();

                // Every order adds exactly one status and one time, either from the record of its
                // kind or "N" with a blank time.
                for (int l1 = 0; l1 < objPro.size(); l1++) {
                    if (posledniVydej.size() > 0) {
                        for (int k = 0; k < posledniVydej.size(); k++) {
                            if (objPro.get(l1).getDruh().equalsIgnoreCase(posledniVydej.get(k).getDruh())) {
                                posledniStavVydeje.add(posledniVydej.get(k).getKoDVydeje());
                                try {
                                    // The time is written as yyyyMMddHHmmss. Any formatting
                                    // exception, such as for a missing date, becomes a single
                                    // space.
                                    SimpleDateFormat output = new SimpleDateFormat("yyyyMMddHHmmss");
                                    posledniVydejCas.add(output.format(posledniVydej.get(k).getDatumCasVydeje()));
                                } catch(Exception e) {
                                    posledniVydejCas.add(" ");
                                }
                                break;
                            } else if (k == posledniVydej.size() - 1) {
                                // Reached only after every kept record was compared without a kind
                                // match.
                                posledniStavVydeje.add("N");
                                posledniVydejCas.add(" ");
                                break;
                            }
                        }
                    } else {
                        posledniStavVydeje.add("N");
                        posledniVydejCas.add(" ");
                    }
                }

                // Because every order adds exactly one status, the sizes always match, and the
                // guard comes down to objPro being non-empty.
                if (objPro.size() != 0 && posledniStavVydeje.size() == objPro.size()) {
                    for (int i = 0; i < objPro.size(); i++) {
                        odpoved += "Druh=" + objPro.get(i).getDruh()
                                + "\r\nStavObj=" + posledniStavVydeje.get(i)
                                + "\r\nVelikostPorce=" + objPro.get(i).getVelikostPorce()
                                + "\r\nPocet=" + objPro.get(i).getPocet()
                                + "\r\nDatumCasVydeje=" + posledniVydejCas.get(i)
                                + "\r\n"
                        ;
                    }
                }
                else if (objPro.size() == 0) {
                    // A diner with no orders gets a single block with StavObj=B and all other
                    // fields empty.
                    odpoved += "Druh=\r\nStavObj=B\r\nVelikostPorce=\r\nPocet=\r\nDatumCasVydeje=\r\n";
                }

                return odpoved;
            }
        }
    }

	/*
	 * Records meal-issue events and new diners and orders for a canteen terminal, keeping shared
	 * in-memory lists and appending each accepted record to export files on external storage. Every
	 * add method first checks its string arguments, parses the numeric ones, and checks them against
	 * the static lists of diners and orders. It then appends a CRLF key=value record under a
	 * file-specific lock and only after that updates the lists. Issue records go to vydej.exp, and
	 * diners and orders go to stravnik.exp, both encoded as windows-1250. The order lists are kept in
	 * two forms: an unfiltered master list and a filtered list that issue codes shrink or refill.
	 */
	/*
	 * The collections are static, so every instance of the activity and any other class reading them
	 * sees the same diners, orders and issue records. Only posledniStr belongs to a single instance.
	 */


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

		long evCisloLong;
		Stravnik strav = null;
		int pocetInt;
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
			evCisloLong = Long.parseLong(evCislo);

		} catch (Exception ev) {
			return false;
		}

		try {
			// For example, pocet "abc" or null makes parseInt throw, so the record is written with
			// Pocet=1.
			pocetInt = Integer.parseInt(pocet);
		} catch (Exception ex) {
			// pokud se pocet nepodari prevest, priradi se 1
			pocetInt = 1;
		}

		// najdi stravnika podle e.cisla v seznamu stravniku
		for (int index = 0; index < kolStravnik.size(); index++) {

			// Takes the first diner with this number. The diner's getCisloMediaPosledni value, or
			// the diner's own medium when no chip was presented yet, is used for the CisloMedia line.
			if (kolStravnik.get(index).getEvCislo() == evCisloLong) {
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
			if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisloLong) {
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
		long cisloMedia = strav.getCisloMediaPosledni() != -1 ? strav.getCisloMediaPosledni() : strav.getCisloMedia();

		// vytvor jiz kompletni zaznam pro export
		String vydejRecord = new String("[P]\r\n" + "EvCislo=" + evCislo
				+ "\r\n" + "CisloMedia=" + cisloMedia
				+ "\r\n" + "Datum=" + datumExportniStr + "\r\n" + "Druh="
				+ druh + "\r\n" + "Pocet=" + pocetInt + "\r\n" + "KodVydeje="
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
			kolVydej.add(new Vydej(evCisloLong, cisloMedia,
					vydejniDen, druh, pocetInt, kodVydeje, datCas));
			// pro tento zaznam se oznameni nezobrazuje
			kolVydej.get(kolVydej.size() - 1).setZobrazovat(false);
		}

		// V zavislosti na kodu vydeje bud odstran objednavku, nebo ji
		// v kolekci objednavek stravnika vrat.

		seradAOdstranDuplicituVydeju(evCisloLong, druh);

		// equalsIgnoreCase makes v and V behave the same. Every matching filtered entry is
		// removed, not just the first one.
		if (kodVydeje.equalsIgnoreCase("V") == true
				|| kodVydeje.equalsIgnoreCase("P") == true) {
			// jidlo vydano, proto smaz objednavku ze zobrazovaneho seznamu

			for (int index = 0; index < kolObjStravniku.size(); index++) {

				if (kolObjStravniku.get(index).getEvCislo() == evCisloLong) {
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

				if (kolObjStravniku.get(index).getEvCislo() == evCisloLong) {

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
				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisloLong) {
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

			long evCisloStravnika = strav.getEvCislo();
			// smazani objednavky z filtrovaneho i nefiltrovaneho seznamu
			for (int index = 0; index < kolObjStravniku.size(); index++) {

				if (kolObjStravniku.get(index).getEvCislo() == evCisloStravnika) {
					if (kolObjStravniku.get(index).getDruh()
							.equalsIgnoreCase(druh) == true) {
						kolObjStravniku.remove(index);
						index--;

					}

				}

			}

			for (int index = 0; index < kolObjStravnikuBezFiltru.size(); index++) {

				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisloStravnika) {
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
				if (evCisloStravnika == this.posledniStr.getEvCislo())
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

		long evCisloLong;
		long cisloMediaLong;
		int pocetInt;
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
			evCisloLong = Long.parseLong(evCislo);
		} catch (Exception ev) {
			// evidencni cislo stravnika musi byt cislo
			return false;
		}

		try {
			cisloMediaLong = Long.parseLong(cisloMedi);
		} catch (Exception ev) {
			// cislo media stravnika musi byt cislo
			return false;
		}

		try {
			pocetInt = Integer.parseInt(pocet);
		} catch (Exception ex) {
			// A missing or non-numeric count defaults to 1, the same as in pridejStavObj.
			pocetInt = 1;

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
					+ pocetInt + "\r\n" + "KodVydeje=" + KodVydeje + "\r\n"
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
				if (kolObjStravnikuBezFiltru.get(index).getEvCislo() == evCisloLong) {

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
					+ pocetInt + "\r\n" + "KodVydeje=" + KodVydeje + "\r\n"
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
				kolVydej.add(new Vydej(evCisloLong, cisloMediaLong,
						datumVydeje, druh, pocetInt, KodVydeje, datCasVydeje));
				// pro tento zaznam se oznameni nezobrazuje
				kolVydej.get(kolVydej.size() - 1).setZobrazovat(false);
			}

			// Only V and P change the lists in this method. N, B and Z are written to the file and
			// added to kolVydej but leave both order lists untouched.
			if (KodVydeje.equalsIgnoreCase("V") == true
					|| KodVydeje.equalsIgnoreCase("P") == true) {

				// smaz objednavku stravnika
				for (int index = 0; index < kolObjStravniku.size(); index++) {

					if (kolObjStravniku.get(index).getEvCislo() == evCisloLong) {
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

		long evCisloLong;
		int pocetInt;
		int velikostPorceInt;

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
			evCisloLong = Long.parseLong(evCislo);
			velikostPorceInt = Integer.parseInt(velikostPorce);
			pocetInt = Integer.parseInt(pocet);

		} catch (Exception ev) {

			// parametry se nepodarilo prevest na cislo
			return false;
		}

		// zapis zaznam objednavky stravnika do souboru stravnik.exp
		String stravnikRecord = new String("[O]\r\n" + "EvCislo=" + evCislo
				+ "\r\n" + "Druh=" + druh + "\r\n" + "Pocet=" + pocet + "\r\n"
				+ "VydMisto=" + VydMisto + "\r\n" + "ObjMisto=" + ObjMisto
				+ "\r\n" + "DatCasObjednani=" + datCasPredenani + "\r\n"
				+ "VelikostPorce=" + velikostPorceInt + "\r\n");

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
		kolObjStravnikuBezFiltru.add(new ObjednavkyStrav(evCisloLong, druh,
				pocetInt, datCasPredenani, VydMisto, ObjMisto,
				velikostPorceInt));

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
	 * the file; a failed write takes the diner out of kolStravnik again. poznamka is stored but
	 * never written to the file.
	 */
	public boolean pridejStravnika(String evCislo, String jmeno,
			String cisloMedia, String cipcarID, String aktivni, String poznamka) {

		long evCisloLong;
		long cisloMediaLong;
		Stravnik strav;
		int aktivniInt = 0;
		boolean aktivniLog = false;

		try {

			// A null evCislo or cisloMedia makes the parse throw, and a null aktivni throws on
			// equals. Both are caught below and return false.
			evCisloLong = Long.parseLong(evCislo);
			cisloMediaLong = Long.parseLong(cisloMedia);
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
		strav = new Stravnik(evCisloLong, jmeno, cisloMediaLong, cipcarID,
				aktivniLog, poznamka);
		kolStravnik.add(strav);

		// Stravnik must be Comparable, and sorting after every add keeps the list in order for the
		// linear lookups.
		Collections.sort(kolStravnik);

		String stravnikRecord = new String("[S]\r\n" + "P17=" + evCislo
				+ "\r\n" + "P18=" + jmeno + "\r\n" + "P26=" + cipcarID
				+ "\r\n" + "P19=" + cisloMediaLong + "\r\n" + "P36=" + aktivniInt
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
				kolStravnik.remove(strav);
				return false;

			} catch (IOException ex) {
				kolStravnik.remove(strav);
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

	/*
	 * Handles two side tasks of the serving terminal: editing a single key in the diner export file,
	 * and playing sequences of audio cues. The two edit methods first update matching entries in
	 * kolStravnik. Then, under lockStravnikFile, they read stravnik.exp as windows-1250 text and copy
	 * it line by line, replacing one key inside the block whose P17 value matches. The copy goes to
	 * stravnikNovy.exp, which replaces the original by delete and rename. spustZvukSekvenci builds an
	 * ordered list of sound paths, prehrajZvuky starts the first one, and each onCompletion calls play
	 * to advance indexZvuku until the list runs out.
	 */


  /**
   * Sets the medium number for diner evCislo in memory and in stravnik.exp. Returns false on a
   * non-numeric argument, a missing file, zero free space or an I/O failure; otherwise returns
   * whether any list entry matched. Because the list is updated before the file checks, it can
   * change even when false is returned.
   */
  public boolean zmenMediumStravnika(String evCislo, String mediumCislo)
  {
    long evCisloLong = 0;
    long mediumCisloLong = 0;
    try
    {
      evCisloLong = Long.parseLong(evCislo);
      mediumCisloLong = Long.parseLong(mediumCislo);
    } catch (Exception e)
    {
      return false;
    }

    boolean upraveno = false;
    // Every entry with this number is updated, not just the first one.
    for (int i = 0; i < kolStravnik.size(); i++)
      if (kolStravnik.get(i).getEvCislo() == evCisloLong)
      {
        kolStravnik.get(i).setCisloMedia(mediumCisloLong);
        upraveno = true;
      }

    synchronized (lockStravnikFile) //soubor stravniku prepisujeme jen pod zamkem
    {


      File file = new File(cestaSD, "/Vydej/data/stravnik.exp");
      if (!file.exists())

      {
        zapisProtokolInterni("Nelze provest zmenu stravnik.exp - není dostupný", 'T');
        return false;
      }
      // A zero result from FreeMemorySD stops the edit before anything is written.
      if (FreeMemorySD() == 0)
      {
        zapisProtokolInterni("Nelze provest zmenu stravnik.exp - paměť je zaplněna!", 'T');
        return false;
      }

      FileInputStream fstream = null;
      try
      {
        fstream = new FileInputStream(file);
      } catch (FileNotFoundException e1)
      {
        e1.printStackTrace();
        return false;
      }
      StringBuilder text = new StringBuilder();
      try
      {
        // Reading and writing both use windows-1250, so lines that are not changed keep their
        // bytes.
        BufferedReader br = new BufferedReader(new InputStreamReader(fstream, "windows-1250"));
        String temp = "";

        try
        {
          while ((temp = br.readLine()) != null)
          {
            // Lines that do not split into exactly two parts are copied unchanged; split drops
            // trailing empties, so "P17=" gives one part and is copied as is.
            if (temp.lastIndexOf("=") != -1)
            {
              String[] parts = temp.split("=");
              if (parts.length == 2)
              {
                String kod = parts[0].trim();
                // The key is trimmed and matched case-insensitively; the value is compared as
                // text, so "007" does not match an evCislo of "7" even though both parse to 7.
                if (kod.equalsIgnoreCase("P17"))
                {
                  if (parts[1].trim().equalsIgnoreCase(evCislo.trim()))
                  {
                    // Every copied line is re-terminated with CRLF, whatever line endings the file
                    // had.
                    text.append(temp + "\r\n");
                    // Copies the rest of the matched block until it meets the next section header
                    // or a P19 line. The break returns to the outer loop, which copies the
                    // remainder of the file. If a header comes first, the block is left without a
                    // P19 line.
                    while ((temp = br.readLine()) != null)
                    {
                      if (temp.length() > 0 && temp.charAt(0) == '[')//zacina dalsi blok, konec zaznamu stravnika
                      {
                        text.append(temp + "\r\n");
                        break;
                      }
                      if (temp.lastIndexOf("=") != -1)
                      {
                        parts = temp.split("=");
                        if (parts.length == 2)
                        {
                          // Unlike the P17 check, this key is not trimmed, so a line such as "
                          // P19=5" is copied rather than replaced.
                          kod = parts[0];
                          if (kod.equalsIgnoreCase("P19"))//cislo media
                          {
                            // Written from the parsed long, so leading zeros disappear: a medium
                            // of "0042" becomes "P19=42".
                            text.append("P19=" + mediumCisloLong + "\r\n");
                            break;
                          }
                        }
                      }
                      text.append(temp + "\r\n");
                    }
                  } else
                  {
                    text.append(temp + "\r\n");
                  }
                } else
                {
                  text.append(temp + "\r\n");
                }
              } else
              {
                text.append(temp + "\r\n");
              }
            } else
            {
              text.append(temp + "\r\n");
            }
          }

          //Close the input stream
          br.close();
          // An IOException while reading returns false, so a partial copy never replaces the file.
          fstream.close();
        } catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
      } catch (Exception e)
      {
        return false;
      }

      //zapise cely soubor

      file = new File(cestaSD + "/Vydej/data/stravnikNovy.exp");
      FileOutputStream stream = null;
      try
      {
        try
        {
          // Any earlier temporary copy is removed, so append mode below starts on an empty file.
          if (file.exists())
            file.delete();
          file.createNewFile();
        } catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
        stream = new FileOutputStream(file, true);
      } catch (Exception e1)
      {
        return false;
      }
      try
      {
        stream.write(text.toString().getBytes(Charset.forName("windows-1250")));
        stream.flush();
      } catch (Exception e)
      {
        try
        {
          stream.close();
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
        return false;
      }
      try
      {
        stream.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }


      //presune ten novy
      File fileOld = new File(cestaSD + "/Vydej/data/stravnik.exp");
      // The results of delete and renameTo are not checked and do not affect the returned value.
      fileOld.delete();
      file.renameTo(fileOld);
    }
    // True only if a list entry matched; the file is rewritten even when none did, and then its
    // content is unchanged.
    return upraveno;
  }

  /**
   * Same rewrite as zmenMediumStravnika, but for key P36. sPoslat "1" stores true and writes
   * P36=1; any other integer stores false and writes 0; an empty string also gives false and 0. A
   * non-numeric value returns false before anything is touched. After the file work this method
   * returns true whether or not an entry matched.
   */
  public boolean zmenPoslatDoKancelare(String evCislo, String sPoslat)
  {
    long evCisloLong = 0;
    boolean poslat = false;
    int poslatInt = 0;
    try
    {
      evCisloLong = Long.parseLong(evCislo);
      // Empty is checked first because Integer.parseInt would throw on it and make the method
      // return false.
      if (!sPoslat.equals(""))
      {
        poslatInt = Integer.parseInt(sPoslat);
        if (poslatInt == 1)
          poslat = true;
        else
        {
          poslatInt = 0;
          poslat = false;
        }
      } else
        poslat = false;
    } catch (Exception e)
    {
      return false;
    }

    for (int i = 0; i < kolStravnik.size(); i++)
      if (kolStravnik.get(i).getEvCislo() == evCisloLong)
        kolStravnik.get(i).setPoslatDoKanc(poslat);

    // Same lock as in zmenMediumStravnika, so edits of different keys cannot overwrite each
    // other's temporary file.
    synchronized (lockStravnikFile) //soubor stravniku prepisujeme jen pod zamkem
    {


      File file = new File(cestaSD, "/Vydej/data/stravnik.exp");
      if (!file.exists())
      {
        zapisProtokolInterni("Nelze provest zmenu stravnik.exp - neni dostupny", 'T');
        return false;
      }
      if (FreeMemorySD() == 0)
      {
        zapisProtokolInterni("Nelze provest zmenu stravnik.exp - paměť je zaplněna!", 'T');
        return false;
      }

      FileInputStream fstream = null;
      try
      {
        fstream = new FileInputStream(file);
      } catch (FileNotFoundException e1)
      {
        e1.printStackTrace();
        return false;
      }
      StringBuilder text = new StringBuilder();
      try
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(fstream, "windows-1250"));
        String temp = "";

        try
        {
          while ((temp = br.readLine()) != null)
          {
            if (temp.lastIndexOf("=") != -1)
            {
              String[] parts = temp.split("=");
              if (parts.length == 2)
              {
                String kod = parts[0].trim();
                if (kod.equalsIgnoreCase("P17"))
                {
                  if (parts[1].trim().equalsIgnoreCase(evCislo.trim()))
                  {
                    text.append(temp + "\r\n");
                    while ((temp = br.readLine()) != null)
                    {
                      // Ends the scan at the next section header, so a block with no P36 line gets
                      // no new one.
                      if (temp.length() > 0 && temp.charAt(0) == '[')//zacina dalsi blok, konec zaznamu stravnika
                      {
                        text.append(temp + "\r\n");
                        break;
                      }
                      if (temp.lastIndexOf("=") != -1)
                      {
                        parts = temp.split("=");
                        if (parts.length == 2)
                        {
                          kod = parts[0];
                          if (kod.equalsIgnoreCase("P36"))//poslany do kancelare
                          {
                            // The value written is the normalised poslatInt, so an input of "5" ends
                            // up as P36=0.
                            text.append("P36=" + poslatInt + "\r\n");
                            break;
                          }
                        }
                      }
                      text.append(temp + "\r\n");
                    }
                  } else
                  {
                    text.append(temp + "\r\n");
                  }
                } else
                {
                  text.append(temp + "\r\n");
                }
              } else
              {
                text.append(temp + "\r\n");
              }
            } else
            {
              text.append(temp + "\r\n");
            }
          }

          //Close the input stream
          br.close();
          fstream.close();
        } catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
      } catch (Exception e)
      {
        return false;
      }

      //zapise cely soubor

      file = new File(cestaSD + "/Vydej/data/stravnikNovy.exp");
      // Here the temporary file is recreated before the output stream is opened, in a try block of
      // its own.
      try
      {
        if (file.exists())
          file.delete();
        file.createNewFile();
      } catch (IOException e)
      {
        e.printStackTrace();
        return false;
      }
      FileOutputStream stream = null;
      try
      {
        stream = new FileOutputStream(file, true);
      } catch (FileNotFoundException e1)
      {
        return false;
      }
      try
      {
        stream.write(text.toString().getBytes(Charset.forName("windows-1250")));
        stream.flush();
      } catch (Exception e)
      {
        try
        {
          stream.close();
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
        return false;
      }
      try
      {
        stream.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }


      //presune ten novy
      File fileOld = new File(cestaSD + "/Vydej/data/stravnik.exp");
      fileOld.delete();
      file.renameTo(fileOld);
    }
    // Returned after the file rename, whether or not the list held a matching diner.
    return true;
  }

  /**
   * Clears prehravaSeZvuk under the lock before play runs, so play's loop will prepare the next
   * item. The parameter shadows the static field but refers to the player that finished.
   */
  @Override
  public void onCompletion(MediaPlayer mp)
  {
    synchronized (zvukovaFrontaLock)
    {
      prehravaSeZvuk = false;
    }
    mp.stop();
    play();

  }

  /**
   * Stops and resets any sound in progress, replaces the queue by reference and restarts from
   * index 0. It then creates a player for the first item and loops while nothing has been prepared
   * and items remain. Playback itself begins in onPrepared, and later items are chained through
   * onCompletion.
   */
  private void prehrajZvuky(ArrayList<String> cesta)
  {

    synchronized (zvukovaFrontaLock)
    {
      Log.e("Eko", "Přehravam " + cesta.size());
      if (mp != null)
      {
        if (mp.isPlaying())
          mp.stop();
        mp.reset();
      }
      indexZvuku = 0;
      this.cesta = cesta;
      // An empty list still stops the current sound, but leaves prehravaSeSekvence as it was.
      if (cesta.size() == 0)
        return;
      do
      {
        mp = new MediaPlayer();
        while (mp == null)
        {
          mp = new MediaPlayer();
        }
        try
        {
          // The index moves on before the item is opened, so an item that fails is skipped.
          mp.setDataSource(zvuky.getPipnuti(cesta.get(indexZvuku++)));
          mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

          // Registered only here; play later reuses this same player for the following items.
          mp.setOnCompletionListener(this);
          mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
          {

            @Override
            public void onPrepared(MediaPlayer player)
            {
              player.start();

            }
          });
          // Asynchronous, so the lock is not held while the file is being prepared; start happens
          // on the callback.
          mp.prepareAsync();
          prehravaSeZvuk = true;
          prehravaSeSekvence = true;
        } catch (IllegalArgumentException e)
        {
          e.printStackTrace();

        } catch (SecurityException e)
        {
          e.printStackTrace();

        } catch (IllegalStateException e)
        {
          e.printStackTrace();

        } catch (IOException e)
        {
          e.printStackTrace();
        }
      } while (!prehravaSeZvuk && indexZvuku < this.cesta.size());
    }
  }

  // prehraje dalsi zvuk z fronty, po poslednim zastavi prehravani sekvence
  private void play()
  {

    synchronized (zvukovaFrontaLock)
    {
      // An index inside the list means more items remain; otherwise the sequence is finished.
      if (indexZvuku < cesta.size())
      {
        do
        {
          try
          {
            // The player must be reset before setDataSource can be called again after the previous
            // item.
            mp.reset();
            // Moved on before opening, so an item that fails is skipped rather than retried.
            mp.setDataSource(zvuky.getPipnuti(cesta.get(indexZvuku++)));
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

              @Override
              public void onPrepared(MediaPlayer player)
              {
                player.start();

              }
            });
            mp.prepareAsync();
            prehravaSeZvuk = true;
          } catch (Exception e)
          {
          }
        } while (!prehravaSeZvuk && indexZvuku < cesta.size());
        // Reached only if no further item could be prepared; the sequence ends without another
        // completion callback.
        if (!prehravaSeZvuk && indexZvuku >= cesta.size())
        {
          mp.stop();
          prehravaSeSekvence = false;
        }
      } else
      {
        // Normal end of the queue: for a three-item list this is reached on the third
        // onCompletion, when indexZvuku is already 3.
        prehravaSeZvuk = false;
        mp.stop();
        prehravaSeSekvence = false;
      }
    }
  }

  /**
   * Clamps the percentage to 0..100 and scales it to the music stream's maximum, truncating. For
   * example, a maximum of 15 at 50% gives 15/100.0*50 = 7.5, which becomes 7. FLAG_PLAY_SOUND asks
   * the system to play its feedback sound for the change.
   */
  public void nastavHlasitost(int procenta)
  {
    if (procenta > 100)
      procenta = 100;
    if (procenta < 0)
      procenta = 0;
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int volume = (int) (maxVolume / 100.0 * procenta);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);//volbu nastavime

  }

  /**
   * Builds the cue list for one serving event and hands it to prehrajZvuky, which first stops any
   * current sound. The event kind druh is matched case-insensitively. An unknown druh, or a sound
   * set whose jePipani is false, yields an empty list, which only silences playback.
   */
  public void spustZvukSekvenci(String druh, Stravnik str, int porce, String cisJid, int pocetObjektu)
  {
    if (sadaZvukuAktualni == null)
    {
      Log.e("Eko", "sada zvuku je NULL, to by nemělo být");
      return;
    }
    ArrayList<String> cesta = new ArrayList<>();

    DruhyJidel druhJidla = null;
    if (cisJid != null)
    {
      // If several food types share the code, the last one in kolDruhyJid wins.
      for (int i = 0; i < kolDruhyJid.size(); i++)
        if (kolDruhyJid.get(i).getDruh().equalsIgnoreCase(cisJid))
          druhJidla = kolDruhyJid.get(i);
    }

    if (!sadaZvukuAktualni.jePipani())
    {
      Log.e("Eko", "ZVUKY, to by nemělo být");
    } else if (druh.equalsIgnoreCase("OpravnenyVydej"))
    {
      // Full authorisation queues up to three sounds in order: food-type tone, portion and count.
      // For example, with porce 2, count 1 and zobrazitPocty 2, only the tone and the second
      // portion sound are queued.
      if (druhJidla != null && !druhJidla.getTon().equals("") && zobrazitNazevDruhu)
        cesta.add(cestaSD + "/Vydej/Zvuky/" + sadaZvukuAktualni.getNazevAdresare() + "/" + druhJidla.getTon());

      if (zobrazitPorci)
      {
        // A porce outside 1..5 adds nothing.
        switch (porce)
        {
          case 1:
            if (!pPorce1.equals(""))
              cesta.add(sadaZvukuAktualni.getpPorce1());
            break;
          case 2:
            if (!pPorce2.equals(""))
              cesta.add(sadaZvukuAktualni.getpPorce2());
            break;
          case 3:
            if (!pPorce3.equals(""))
              cesta.add(sadaZvukuAktualni.getpPorce3());
            break;
          case 4:
            if (!pPorce4.equals(""))
              cesta.add(sadaZvukuAktualni.getpPorce4());
            break;
          case 5:
            if (!pPorce5.equals(""))
              cesta.add(sadaZvukuAktualni.getpPorce5());
            break;
          default:
            break;
        }
      }

      if (zobrazitPocty == 0 || zobrazitPocty == 2)
      {
        // Counts outside 1..9 add nothing.
        switch (pocetObjektu)
        {
          case 1:
            if (!pPocet1.equals("") && zobrazitPocty != 2)
              cesta.add(sadaZvukuAktualni.getpPocet1());
            break;
          case 2:
            if (!pPocet2.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet2());
            break;
          case 3:
            if (!pPocet3.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet3());
            break;
          case 4:
            if (!pPocet4.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet4());
            break;
          case 5:
            if (!pPocet5.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet5());
            break;
          case 6:
            if (!pPocet6.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet6());
            break;
          case 7:
            if (!pPocet7.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet7());
            break;
          case 8:
            if (!pPocet8.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet8());
            break;
          case 9:
            if (!pPocet9.equals(""))
              cesta.add(sadaZvukuAktualni.getpPocet9());
            break;
        }
      }
    } else if (druh.equalsIgnoreCase("OpravnenyVicenasobnyVydej"))
      cesta.add(sadaZvukuAktualni.getpVicenasobnyVydej());
    else if (druh.equalsIgnoreCase("OpakovanyVicenasobnyVydej"))
    {
      // Falls back to the multiple-serving sound when pOpakovanyVydej is empty.
      if (pOpakovanyVydej.equalsIgnoreCase(""))
        cesta.add(sadaZvukuAktualni.getpVicenasobnyVydej());
      else
        cesta.add(sadaZvukuAktualni.getpOpakovanyVydej());
    } else if (druh.equalsIgnoreCase("druhsenevydava"))
      cesta.add(sadaZvukuAktualni.getpDruhSeNevydava());
    else if (druh.equalsIgnoreCase("neniobjednano"))
      cesta.add(sadaZvukuAktualni.getpNeniObjednano());
    else if (druh.equalsIgnoreCase("neznamemedium"))
      cesta.add(sadaZvukuAktualni.getpNeznameMedium());
    else if (druh.equalsIgnoreCase("OpakovanyVydej"))
    {
      // With pOpakovanyVydej empty, a repeated serving queues the same tone, portion and count
      // sequence as an authorised one; otherwise it queues the single repeat sound.
      if (pOpakovanyVydej.equalsIgnoreCase(""))
      {
        if (druhJidla != null && !druhJidla.getTon().equals("") && zobrazitNazevDruhu)
          cesta.add(cestaSD + "/Vydej/Zvuky/" + sadaZvukuAktualni.getNazevAdresare() + "/" + druhJidla.getTon());

        if (zobrazitPorci)
        {
          switch (porce)
          {
            case 1:
              if (!pPorce1.equals(""))
                cesta.add(sadaZvukuAktualni.getpPorce1());
              break;
            case 2:
              if (!pPorce2.equals(""))
                cesta.add(sadaZvukuAktualni.getpPorce2());
              break;
            case 3:
              if (!pPorce3.equals(""))
                cesta.add(sadaZvukuAktualni.getpPorce3());
              break;
            case 4:
              if (!pPorce4.equals(""))
                cesta.add(sadaZvukuAktualni.getpPorce4());
              break;
            case 5:
              if (!pPorce5.equals(""))
                cesta.add(sadaZvukuAktualni.getpPorce5());
              break;
            default:
              break;
          }
        }

        if (zobrazitPocty == 0 || zobrazitPocty == 2)
        {
          switch (pocetObjektu)
          {
            case 1:
              if (!pPocet1.equals("") && zobrazitPocty != 2)
                cesta.add(sadaZvukuAktualni.getpPocet1());
              break;
            case 2:
              if (!pPocet2.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet2());
              break;
            case 3:
              if (!pPocet3.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet3());
              break;
            case 4:
              if (!pPocet4.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet4());
              break;
            case 5:
              if (!pPocet5.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet5());
              break;
            case 6:
              if (!pPocet6.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet6());
              break;
            case 7:
              if (!pPocet7.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet7());
              break;
            case 8:
              if (!pPocet8.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet8());
              break;
            case 9:
              if (!pPocet9.equals(""))
                cesta.add(sadaZvukuAktualni.getpPocet9());
              break;
          }
        }
      } else cesta.add(sadaZvukuAktualni.getpOpakovanyVydej());
    } else if (druh.equalsIgnoreCase("pokusodruhyvydej"))
      cesta.add(sadaZvukuAktualni.getpPokusODruhyVydej());
    else if (druh.equalsIgnoreCase("chybnevydejnimisto"))
      cesta.add(sadaZvukuAktualni.getpJineVydejniMisto());

    // Called even with an empty list, which stops whatever is playing.
    prehrajZvuky(cesta);
  }

  /**
   * Marked deprecated and empty; calling it has no effect.
   */
  @Deprecated
  private void setBrightness(int i)
  {
  }

  /**
   * Marked deprecated and empty; calling it has no effect.
   */
  @Deprecated
  void jasTimeout()
  {

  }

	/*
	 * Keeps the terminal's working data in static lists that every thread shares, and runs the long
	 * jobs on that data as AsyncTasks, each showing a modal progress dialog while it works.
	 * NactiDataPoSpusteni does the first load after start-up, writes start-up entries to the protocol,
	 * and then starts either the TCP client thread or the TCP server thread, depending on the "master"
	 * preference. NactiDataDoPameti repeats the same load later, without the network step. Both set
	 * nacitaDataDoPam while they run and empty the queue of waiting USB codes when they finish.
	 * PrihlasDleCipuAsynch handles codes passed to execute, and the remaining two tasks sort kolVydej
	 * or drop duplicate orders; kolVydej also serves as the lock for sorting and for writing issues.
	 */
	/*
	 * The static collections below belong to the class, not to one instance, so they outlive any
	 * single activity. The instance fields hold per-screen state, such as the TCP threads.
	 */



    /**
     * Keys orders by getEvCislo() + getDruh(), so for equal keys the order later in the list
     * replaces the earlier one. Both lists are replaced by new ArrayLists in HashMap iteration
     * order, which means the original order is lost and anyone holding the old list reference
     * keeps the old contents.
     */
    public class SmazDuplicitniObj extends AsyncTask<Void, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread creates the dialog at
            // once rather than posting it.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Indeterminate and cancelable; because outside touches are turned off on
                        // the next line, only the back key can dismiss the dialog before the task
                        // ends.
                        waitDialog = ProgressDialog.show(getActivity(), "",
                                textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            Thread.currentThread().setName("smazDuplicitniObjAT");
            // odstrani duplicitni objednavky (stejne ev. cislo a druh)
            HashMap<Object, ObjednavkyStrav> mapDataObjStravnika;
            mapDataObjStravnika = new HashMap();

            for (int k = 0; k < kolObjStravniku.size(); k++) {
                mapDataObjStravnika.put(kolObjStravniku.get(k).getEvCislo() + kolObjStravniku.get(k).getDruh(), kolObjStravniku.get(k));
            }

            kolObjStravniku = new ArrayList(mapDataObjStravnika.values());

            mapDataObjStravnika = new HashMap();

            for (int k = 0; k < kolObjStravnikuBezFiltru.size(); k++) {
                mapDataObjStravnika.put(kolObjStravnikuBezFiltru.get(k).getEvCislo() + kolObjStravnikuBezFiltru.get(k).getDruh(), kolObjStravnikuBezFiltru.get(k));
            }

            kolObjStravnikuBezFiltru = new ArrayList(mapDataObjStravnika.values());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers the case where the dialog was never created.
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }
            });
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Sorts kolVydej by Vydej's natural order. The sort runs under the kolVydej lock, so it cannot
     * interleave with PrihlasDleCipuAsynch, which holds the same lock while it writes issues.
     */
    public class SerazeniVydejuPoZmeneStavu extends AsyncTask<Void, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serazeniVydPoZmeneStavuBezi = true;
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog = ProgressDialog.show(getActivity(), "",
                            textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            Thread.currentThread().setName("serazeniVyjdejuPoZmeneStavuAT");
            synchronized (kolVydej) {
                Collections.sort(kolVydej);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }
            });
            // onPostExecute runs on the UI thread, so the dismiss above has already run by the
            // time the flag is cleared here.
            serazeniVydPoZmeneStavuBezi = false;
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Takes one or more Long codes through execute and holds the kolVydej lock for the whole loop.
     * Only codes for which porovnejKod returns false are handled here, each recorded as an
     * unknown-medium issue.
     */
    public class PrihlasDleCipuAsynch extends AsyncTask<Long, Void, String> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared here, so after the run the value shows only what this run set.
            posledniVydej = "";
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog = ProgressDialog.show(getActivity(), "",
                            textNacitam, true, true);
                    waitDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        protected String doInBackground(Long... qrKody) {
            Thread.currentThread().setName("prihlasDleCipuAsynchAT");
            Log.e("Eko", "doInBackground " + Arrays.toString(qrKody));
            synchronized (kolVydej) {
                for (long qrKod : qrKody) {
                    // neznamy kod - zapise vydej s neznamym mediem
                    if (!porovnejKod(qrKod)) {
                        nastavProdlevuResetCtecky();
                        zapisProtokol("Přečteno neznámé médium: " + qrKod + " série: " + 0, 'N');
                        long casSKorekci = getCasSKorekci();
                        Date datum = new Date(casSKorekci);
                        // The timestamp is the corrected time, formatted as a 14-digit string
                        // running from year to seconds; the other arguments are fixed values for
                        // an unknown medium.
                        Vydej novVydej = new Vydej(0L, qrKod, vydejniDen, " ", 0, "K", new SimpleDateFormat("yyyyMMddHHmmss").format(datum));

                        zapisVydej(novVydej);
                        // Caps the queue at 300 entries. The issue is still written by zapisVydej,
                        // but the 301st and later issues are not queued; the protocol records the
                        // block instead.
                        if (kolVydejeKrozeslani.size() < 300){
                            kolVydejeKrozeslani.add(new VydejKRozeslani(novVydej, ""));
                        }else {
                            zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !", 'T');
                        }
                        spustZvukSekvenci("neznamemedium", null, -1, null, -1);
                        posledniVydej="neznamemedium";
                        vypisToast(textNeznameMedium);
                        // Cleared so that the previous diner is not carried over after an unknown
                        // code.
                        posledniStr = null;
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            /** The system calls this to perform work in the UI thread and delivers
             * the result from doInBackground() */
            if (waitDialog != null) {
                // Dismissed directly, without runOnUiThread, because onPostExecute is already on
                // the UI thread.
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            // Clearing the flag and the static newPrihlasAsynch reference allows a new login task
            // to be created and started.
            prihlasDleCipuAsynchBezi = false;
            newPrihlasAsynch=null;
            vypisPoslVydeje();
        }

        //metoda vracejici aktualni activitu
        final MainActivity getActivity() {
            return MainActivity.this;
        }
    }

    /**
     * Reloads everything during the day. Unlike the start-up task, it wakes the screen and sets
     * the brightness before the dialog appears, and it starts no network thread.
     */
    public class NactiDataDoPameti extends AsyncTask<Void, Void, Void> {
        ProgressDialog waitDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Eko", "nacitam data do paměti");
            nacitaDataDoPam = true;
            zapniObrazovku();
            setBrightness(BEZNY_JAS);
            jasTimeout();
            // tempProp can be null before the first settings load; in that case, or when the
            // TextDataSouboru key is missing, the default Czech message is shown.
            if (tempProp != null) {
                if (tempProp.getProperty("textdatasouboru") != null) {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            tempProp.getProperty("textdatasouboru"), true, true);
                } else {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            "Čekejte prosím, data se načítají.", true, true);
                }
            } else {
                waitDialog = ProgressDialog.show(MainActivity.this, "",
                        "Čekejte prosím, data se načítají.", true, true);
            }
            waitDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setName("nactiDataDoPametiAT");

            // If the storage root does not exist, the whole load is skipped, but onPostExecute
            // still dismisses the dialog and clears the flags.
            if (new File(cestaSD, "/").exists()) {
                File adr = new File(cestaSD + "/Vydej");
                // mkdir creates only one level, so /Vydej has to exist before /Vydej/data is made.
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej", 'T');
                }
                adr = new File(cestaSD + "/Vydej/data");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej/data", 'T');
                }

                Log.e("Eko", "zvuk: " + pPokusODruhyVydej);
                posledniStr = null;
                posledniObjStr = null;

                // The settings result is stored in tempProp, so a later run takes its dialog text
                // from here.
                tempProp = nactiNastaveni();
                nactiStravnik();
                nactiVydej();


                // Every reload resets the active schema to defaultSchema.
                schemaAktualni = defaultSchema;
                kolSadyZvuku = metody.nactiZvuky();
                aktivujNastaveni();
                Log.e("Eko", "řadím");
                // The three lists are sorted only after all loading is done, and
                // filtrujDataDleNast and the output steps then run on the sorted data. kolVydej is
                // sorted under its lock because a login task may be using it.
                Collections.sort(kolChodyJid);
                Collections.sort(kolStravnik);
                synchronized (kolVydej) {
                    Collections.sort(kolVydej);
                }
                filtrujDataDleNast();
                vypisPoslVydeje();
                zmenTexty();


                kontrolaDat();

                // Uses whatever zHlasitostZvuku holds at this point, after the settings have been
                // activated.
                nastavHlasitost(zHlasitostZvuku);

                Log.e("Eko", "zvuk: " + pPokusODruhyVydej);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            // Any codes queued while loading are thrown away, so a scan made during the load is
            // not processed.
            nacitaDataDoPam = false;

            synchronized (kolCekajicichUsbLock) {
                kolCekajicichUsbKodu.clear();
            }

        }


    }

    /**
     * First load after start-up. It also creates protokolInt.exp in the app's files directory if
     * it is missing and logs the start-up entries. Brightness is set in the background step, and
     * the TCP thread is started once the load is done.
     */
    public class NactiDataPoSpusteni extends AsyncTask<Void, Void, Void> {
        ProgressDialog waitDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Eko", "nacitam data po spuštění");
            nacitaDataDoPam = true;
            if (tempProp != null) {
                if (tempProp.getProperty("textdatasouboru") != null) {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            tempProp.getProperty("textdatasouboru"), true, true);
                } else {
                    waitDialog = ProgressDialog.show(MainActivity.this, "",
                            "Čekejte prosím, data se načítají.", true, true);
                }
            } else {
                waitDialog = ProgressDialog.show(MainActivity.this, "",
                        "Čekejte prosím, data se načítají.", true, true);
            }
            waitDialog.setCanceledOnTouchOutside(false);


        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setName("nactiDataPoSpusteniAT");

            if (new File(cestaSD, "/").exists()) {
                File adr = new File(cestaSD + "/Vydej");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej", 'T');
                }
                adr = new File(cestaSD + "/Vydej/data");
                if (!adr.exists()) {
                    adr.mkdir();
                    zapisProtokol("Byl vytvořen chybějící adresář" + cestaSD + "/Vydej/data", 'T');
                }

                String pathIntMem = ctx.getFilesDir().getPath() + "/protokolInt.exp";
                File souborInt = new File(pathIntMem);
                if (!souborInt.exists()) {
                    try {
                        // If creation fails, the stack trace is printed and loading goes on.
                        souborInt.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Boot time is the wall clock minus elapsedRealtime; for example, with one hour
                // since boot, elapsedRealtime is 3,600,000 ms and the logged time is one hour
                // before now.
                zapisProtokol("Android spuštěn: " + new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss").format(new Date(System.currentTimeMillis() -
                        SystemClock.elapsedRealtime())), 'A');
                zapisProtokol("Program spuštěn - veze: " + verze, 'T');

                tempProp = nactiNastaveni();

                // Repeats the protokolInt.exp check, this time under cestaFilesDir; a failure here
                // is only logged.
                File soubor = new File(cestaFilesDir + "/protokolInt.exp");
                if (!soubor.exists()) {
                    try {
                        soubor.createNewFile();
                        Log.d("File protokolInt.exp", "nenalezen soubor, proto byl vytvoren");
                    } catch (IOException e) {
                        Log.d("File protokolInt.exp", "nenalezen soubor, a nebylo mozne ho ani vytvorit");

                    }
                }

                nactiStravnik();
                nactiVydej();


                schemaAktualni = defaultSchema;
                kolSadyZvuku = metody.nactiZvuky();
                aktivujNastaveni();
                // Logged after aktivujNastaveni, so it shows the value that the settings produced.
                zapisProtokol("Korekce času = " + korekceCasuSec + "s vůči skut. času terminálu je načtena.", 'T');
                Collections.sort(kolChodyJid);
                Collections.sort(kolStravnik);
                synchronized (kolVydej) {
                    Collections.sort(kolVydej);
                 }
                filtrujDataDleNast();
                vypisPoslVydeje();
                zmenTexty();

                kontrolaDat();

                setBrightness(BEZNY_JAS);
                jasTimeout();

                nastavHlasitost(zHlasitostZvuku);


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            nacitaDataDoPam = false;

            synchronized (kolCekajicichUsbLock) {
                kolCekajicichUsbKodu.clear();
            }

            SharedPreferences prefs = ctx.getSharedPreferences("dataVydej", Context.MODE_PRIVATE);
            // Only the exact string "true" makes this terminal the master client; a missing or any
            // other value starts the server thread instead.
            if (prefs.getString("master", "false").equals("true")) {
                jeMasterClient = true;
                // The network thread is stored in the instance fields and starts only after
                // loading has finished on the UI thread.
                vlaknoClientaTCP = new ClientThreadRunnable(ctx);
                clientThread = new Thread(vlaknoClientaTCP);
                clientThread.setName("tcpClientThread");
                clientThread.start();
            }else{
                jeMasterClient=false;
                vlaknoServeruTCP = new ServerThreadRunnable(ctx);
                serverThread = new Thread(ctx.vlaknoServeruTCP);
                serverThread.setName("tcpServerThread");
                serverThread.start();

                //start serveru
            }

        }


    }
} // konec hlavni tridy
