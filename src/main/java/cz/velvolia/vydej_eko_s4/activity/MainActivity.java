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
	public static int portKomunikaceTCP = 1111;
	public static String posledniVydej ="";
	public static boolean chybnyVydej = false;
	
	public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Null until onCreate assigns it from getFilesDir(), so any code that reads it earlier sees
	 * null.
	 */
	static String cestaFilesDir =null;
	
	/**
	 * These static final monitors are shared by all threads; code touching the protocol, diner,
	 * issue or settings file is expected to synchronize on the matching object so that writes do
	 * not interleave.
	 */
	public static final Object lockProtokolFile = new Object(); //pro synchronizaci
	public static final Object lockStravnikFile = new Object(); //pro synchronizaci
	public static final Object lockVydejFile = new Object(); //pro synchronizaci
	public static final Object lockNastaveniFile = new Object(); //pro synchronizaci

	/**
	 * Distinct request codes passed to requestPermissions, so a permission-result callback can
	 * tell which of the three requests it is answering.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
	private static final int MY_PERMISSIONS_REQUEST_NFC = 3;

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
		
	public static String vydejniMisto=null;
	private NfcAdapter mAdapter;
	public static boolean detProt=true;
	public static boolean nacitaDataDoPam=false;
	/**
	 * Volatile because it is read and written across threads; it starts as true.
	 */
	public static volatile boolean dataVydejeUlozena = true;
	public static boolean httpMessageSeZpracovava;
	public static boolean jePovolenVydejNaJmeno;
	public static boolean serazeniVydPoZmeneStavuBezi;
	public static Properties tempProp;
	public static Metody metody;
	public static MediaPlayer mp;
	public static volatile boolean prehravaSeSekvence;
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

	private PendingIntent pendingIntent;

	LayoutInflater inflater;

	public ServerThreadRunnable vlaknoServeruTCP=null;
	public ClientThreadRunnable vlaknoClientaTCP=null;

	public Thread serverThread = null;
	static long korekceCasuSec=0L;
	static LoggerThread logger;

	public Thread clientThread = null;
	public boolean jeMasterClient=false;

	private CteckaTechFass cteckaTechFass;
	private CteckaStandard cteckaStandard;
	private Zvuky zvuky;

	/**
	 * An alias of this, for use by inner and anonymous classes where the bare this would refer to
	 * the inner object.
	 */
	MainActivity ctx = this;
	public boolean servisniRezim = false;
	volatile boolean prehravaSeZvuk = false;
	int indexZvuku = 0;
	Object zvukovaFrontaLock = new Object();
	ArrayList<String> cesta = new ArrayList<>();

	/**
	 * Static, so the most recently read chip number is visible to every class; it starts at 0
	 * until a read stores a value.
	 */
	public static long nactenyCip;							// long číslo přečtené z čipu

	public static String prihlasJmeno="admin";
	public static String prihlasHeslo="admin";

	public volatile boolean prihlasDleCipuAsynchBezi=false;
	public static PrihlasDleCipuAsynch newPrihlasAsynch;

	public static String textDatumObjednani = "Datum objednání:";
	public static String textCasObjednani = "Čas objednání:";
	public static String textObjednaciMisto = "Čas objednání:";
	public static String textVydejniMisto = "Výdejní místo:";

	public static Schema defaultSchema;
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

	public static ArrayList<String> vydavaneDruhy = new ArrayList<>();
	public static long vydTimeoutMS = 2000L;
	public static long timeoutVicenasobnyVyd = 5000L;
	static boolean zobrazitNazevDruhu = true;
	static boolean zobrazitPorci = true;
	static int zobrazitPocty = 2;

	// názvy zvukových souborů
	public static String testovaciZvukSady = "vecere.wav";
	/**
	 * Several outcomes share one file, for example pNeniObjednano, pNeznameMedium and
	 * pPokusODruhyVydej all name 2dlouze.wav, so those outcomes sound the same.
	 */
	public static String testovaciTonSady = "1dlouze.wav";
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
	public static String pDruhSeNevydava = "1dlouze.wav";
	public static String pNeniObjednano = "2dlouze.wav";
	public static String pNeznameMedium = "2dlouze.wav";
	public static String pOpakovanyVydej = "2kratce.wav";
	public static String pChybnaSerie = "chybseri.wav";
	public static String pChybaCteni = "chyctopo.wav";
	public static String pPokusODruhyVydej = "2dlouze.wav";
	public static String pJineVydejniMisto = "jivydmis.wav";
	public static String pVicenasobnyVydej = "1dlouze.wav";

	public static ArrayList<SadaZvuku> kolSadyZvuku = new ArrayList<>();
	public static Date vydejniDen = new Date();
	public static ArrayList<Stravnik> kolStravnik = new ArrayList<>();
	public static ArrayList<ChodyJidel> kolChodyJid = new ArrayList<>();
	public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<>();
	public static ArrayList<DruhyJidel> kolDruhyJidBezFiltru = new ArrayList<>();
	public static ArrayList<ObjednaciMista> kolObjMista = new ArrayList<>();
	public static ArrayList<VydejniMista> kolVydMista = new ArrayList<>();
	public static ArrayList<ObjednavkyStrav> kolObjStravniku = new ArrayList<>();
	public static ArrayList<ObjednavkyStrav> kolObjStravnikuBezFiltru = new ArrayList<>();
	public static ArrayList<Vydej> kolVydej = new ArrayList<>();
	public static Object kolCekajicichUsbLock = new Object();
	/**
	 * Only this list is wrapped with Collections.synchronizedList; the other collections here are
	 * plain ArrayLists with no synchronization of their own.
	 */
	public static List<Long> kolCekajicichUsbKodu = Collections.synchronizedList(new ArrayList<>());
	public static ArrayList<InetAddress> kolIPadresTerminalu = new ArrayList<>();
	public static ArrayList<Vydej1Activity> kolAktivitVydej1 = new ArrayList<>();
	public static ArrayList<PrehlPorciActivity> kolAktivitPrehlPorci = new ArrayList<>();
	public static ArrayList<NastaveniActivity> kolAktivitNastaveni = new ArrayList<>();
	/**
	 * Filled on the handler's thread by CustomHandler, which stores copies rather than the
	 * original messages.
	 */
	public static ArrayList<Message> kolHttpMessages = new ArrayList<>();
	public static ArrayList<VydejKRozeslani> kolVydejeKrozeslani = new ArrayList<>();
	public static ArrayList<ServerReceiveThread> kolServerReceiveThreads = new ArrayList<>();

	/**
	 * A final instance field, so it must be assigned exactly once, which the constructor does by
	 * setting it to 80.
	 */
	private final int BEZNY_JAS;
	Handler screenSaverHandler;
	Handler cteckaTimeoutHandler;
	Stravnik posledniStr;
	Stravnik[] poslStravnici;
	public boolean[] poslStravnikVicenas;
	ArrayList<ObjednavkyStrav> posledniObjStr;
	long servisniCip;
	long mediumProPozastaveni;
	/**
	 * 1800000 ms, i.e. 1,800,000 / 60,000 = 30 minutes.
	 */
	long sporicTimeoutMS;
	int serie;
	boolean casSit;
	public boolean displejCtecky;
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
	public TextView[] textJidlo;
	ImageView[] imagePorce;
	public boolean pozastaveno;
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
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
				StringWriter stackTrace = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stackTrace);
				paramThrowable.printStackTrace(printWriter);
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
		NactiDataPoSpusteni nactenidataposp = new NactiDataPoSpusteni();
		nactenidataposp.execute();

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

}
