/*
 * Holds a display scheme: five text colours as Android colour ints, a set of icon file paths, and
 * the Context used to load packaged images. The one-argument constructor builds the built-in
 * scheme, whose image getters read packaged resources only. The longer constructor builds a user
 * scheme from colour strings and a directory name. There, each colour that fails to parse keeps
 * its field default and is logged. For a user scheme, each portion image getter first tries the
 * file path set in the constructor. When that file cannot be loaded, it logs the path and loads
 * the matching packaged resource. ctx must be set before any image getter runs, because every
 * resource lookup goes through it.
 */
package cz.velvolia.vydej_eko_s4.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.activity.MainActivity;

// Třída, která drží data ve schématech a je jimi naplněna
@Deprecated
public class Schema {
    /**
     * Selects the branch in every getImgPorce getter: true goes straight to packaged resources,
     * false tries the stored file path first.
     */
    boolean isDefault=false;              // Jestli je schéma předdefinované, nebo uloženo v SD kartě
    String popis="";                      // Popis schéma (zobrazuje se v nastavení a uživatel si jím vybírá schéma).
    String nazevAdresare="";              // Odkazuje na adresář, kde jsou součásti schéma uloženy. Tedy Vydej/schemata/NazevAdresare/ ikony naleznete v jednotlivých adresářích
    /**
     * Used only for getResources() in the image getters, which need it on the built-in path and on
     * every fallback.
     */
    MainActivity ctx;                     // Context (Parent Main Activity), pro přístup ke zdrojům, defaultním obrázkům a textům

    // Proměnná barvaTextuTlacitka (chcete-li zadat ve tvaru #RRGGBB)
    int barvaTextuTlacitka = Color.parseColor("#ffffff"); // Barva, ve které je text ve všech tlacitkách
    int barvaTextuPopisky = Color.parseColor("#373737"); // Barva textu ve všech labelech s popiskem. U defaultního schéma – “Jejich číslo na výdejně”, “Zbývá jídel”...
    int barvaTextuHodnoty1 = Color.parseColor("#000000"); // Barva prvního hodnotícího textu. U defaultního schema – jeho absolutní počet jídel.
    int barvaTextuHodnoty2 = Color.parseColor("#335cba"); // Barva druhého hodnotícího textu. U defaultního schema – počet odebraných jídel v posledním měsíci.
    int barvaTextuNadpisy = Color.parseColor("#0d4c86"); // Barva, ve které je v defaultním schématu text v hlavičce (jméno/třída + volná porce)

    // Pro načítání obrázků na používaná tlačítka použijeme metodu Drawable.createFromPath(cestaKImg) kde ImgX je String s adresou k obrázku

    String imgBjidlo;                 // Tlačítko Jídlo v menu před výdejem
    /**
     * None of the path fields are assigned by the one-argument constructor, so in the built-in
     * scheme they all stay null.
     */
    String imgBjidlo2;                // Tlačítko Jídlo v menu před výdejem při výdeji velkého jídla
    String imgBnastaveni;             // Tlačítko v nastavení
    String imgBpoctyJidel;            // Tlačítko Počty jídel v nastavení
    String imgBpoctyPorci;            // Tlačítko Počty porcí v nastavení
    String imgBpokracuj;              // Tlačítko pokračovat v hlavní aktivitě (po nastavení A-Z, číslem a čipem)
    String imgBpokracujVyd;           // Tlačítko stejný název jako ve výdeji, ale v aktivitě Pokračovat v menu před Výdejem (Pokračovat došléto A-Z, či číslem). Viz. postupový diagram
    String imgBpozastavit;            // Tlačítko pozastavit v hlavní aktivitě
    String imgBvpred;                 // Tlačítko vpřed při listování vmenu
    String imgBvyhledat;              // Tlačítko vyhledat v hlavní aktitivitě (viz. postupový diagram)
    String imgBvzad;                  // Tlačítko vzad v hlavní aktivitě při listování v menu
    String imgCidle43;                // Ikona Číslo u hlavní aktivity s rozměrem 4x3
    String imgDidle43;                // Ikona Zbavat se jídel u hlavní aktivity s rozměrem 4x3
    String imgEidle43;                // Ikona Výdej u hlavní aktivity s rozměrem 4x3
    /**
     * Of all the paths, only imgPorce1 to imgPorce4 are read inside this class, by getImgPorce1 to
     * getImgPorce4.
     */
    String imgPorce1;                 // Ikona Výdat 1/6 porce
    String imgPorce2;                 // Ikona Výdat 2/6 porce
    String imgPorce3;                 // Ikona Výdat 3/6 porce
    String imgPorce4;                 // Ikona Výdat 4/6 porce
    String imgPorce5;                 // Ikona Výdat 5/6 porce
    String imgPrehled3b43;            // Ikona Přehled u hlavní aktivity s rozměrem 3b4x3
    String imgPrehled343;             // Ikona Přehled při výdeji s malou frekvencí (vysvětleno v nastavení). Rozměr 3x4
    String imgToastBack;              // Ikona použitá pozadí u výstrah (Toast zprávy)
    String imgVydej043;               // Ikona výdávání nula jídel rozměr 8x3
    String imgVydej143;               // Ikona výdat jedno jídlo
    String imgVydej343;               // Ikona výdat tři  jídla
    String imgZavolat;                // Ikona použitá na tlačítko zavolat (ve varování s kódem, “Hovor proběhl = potvrdit s kódem 31” - viz postupový diagram)
    String imgZrusit;                 // Ikona použitá na tlačítko zrušit v potvrzovací aktivitě (viz. postupový diagram)

    // Default konstruktor (pro vychozi schema)
    @Deprecated
    public Schema(MainActivity ctx)
    {
        // Marks the object as built-in, so the image getters never look at the file paths.
        this.ctx=ctx;
        isDefault=true;
        // Copies the description from a static field of MainActivity at construction time; later
        // changes to that field do not reach this object.
        popis=MainActivity.textVychoziSchema;
        nazevAdresare="";
        // Sets the same colours as the field initialisers, so the built-in scheme's colours are
        // fixed even if an initialiser is edited.
        barvaTextuTlacitka=Color.parseColor("#ffffff");
        barvaTextuPopisky=Color.parseColor("#373737");
        barvaTextuHodnoty1=Color.parseColor("#000000");
        barvaTextuHodnoty2=Color.parseColor("#335cba");
        barvaTextuNadpisy=Color.parseColor("#0d4c86");
    }

    // Konstruktor při načítání uživatelského schéma
    public Schema(MainActivity ctx, String popis, String nazevAdresare,
                  String barvaTlacitka,String barvaPopisky,String barvaHodnoty1,String barvaHodnoty2,
                  String barvaNadpisy)
    {
        // A user scheme always starts with isDefault false, so its image getters try the SD paths
        // first.
        this.ctx=ctx;
        isDefault=false;
        this.popis=popis;
        this.nazevAdresare=nazevAdresare;
        // Zkusíme parsovat barvy, v případě chybného formátu ponecháme výchozí barvu a uložíme do protokolu
        try {
            // Each colour is parsed in its own try block, so one bad string affects only its own
            // field. For example, "#12" throws IllegalArgumentException and barvaTextuTlacitka
            // keeps its initialiser value, while the other four colours are still parsed.
            this.barvaTextuTlacitka=Color.parseColor(barvaTlacitka);
        }
        catch (IllegalArgumentException e)
        {
            // The log line names the scheme's directory, so a maintainer can find which scheme
            // file holds the malformed colour.
            MainActivity.zapisProtokol("Barva textu tlacitka ve schéma = "+nazevAdresare+" je zadána ve špatném formátu",'T');
        }
        try {
            this.barvaTextuPopisky=Color.parseColor(barvaPopisky);
        }
        catch (IllegalArgumentException e)
        {
            MainActivity.zapisProtokol("Barva textu popisky ve schéma = "+nazevAdresare+" je zadána ve špatném formátu",'T');
        }
        try {
            this.barvaTextuHodnoty1=Color.parseColor(barvaHodnoty1);
        }
        catch (IllegalArgumentException e)
        {
            MainActivity.zapisProtokol("Barva textu hodnoty1 ve schéma = "+nazevAdresare+" je zadána ve špatném formátu",'T');
        }
        try {
            this.barvaTextuHodnoty2=Color.parseColor(barvaHodnoty2);
        }
        catch (IllegalArgumentException e)
        {
            MainActivity.zapisProtokol("Barva textu hodnoty2 ve schéma = "+nazevAdresare+" je zadána ve špatném formátu",'T');
        }
        try {
            this.barvaTextuNadpisy=Color.parseColor(barvaNadpisy);
        }
        catch (IllegalArgumentException e)
        {
            MainActivity.zapisProtokol("Barva textu nadpis ve schéma = "+nazevAdresare+" je zadána ve špatném formátu",'T');
        }

        // Nastavíme cestu k ikonám v SD kartách
        imgBjidlo=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bjidlo.png"; // Tlačítko Jídlo v menu před výdejem
        // Every path is cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/" + a fixed file name.
        // For example, with cestaSD "/sdcard" and nazevAdresare "Modre", imgBjidlo2 becomes
        // "/sdcard/Vydej/Schemata/Modre/Bjidlo2.png". cestaSD is read once here, so changing it
        // later does not move the paths.
        imgBjidlo2=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bjidlo2.png"; // Tlačítko Jídlo v menu před výdejem při výdeji velkého jídla
        imgBnastaveni=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bnastaveni.png"; // Tlačítko v nastavení
        imgBpoctyJidel=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bpoctyjidel.png"; // Tlačítko Počty jídel v nastavení
        imgBpoctyPorci=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bpoctyporci.png"; // Tlačítko Počty porcí v nastavení
        imgBpokracuj=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bpokracuj.png"; // Tlačítko pokračovat v hlavní aktivitě (po nastavení A-Z, číslem a čipem)
        imgBpokracujVyd=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bpokracujvyd.png"; // Tlačítko stejný název jako ve výdeji, ale v aktivitě Pokračovat v menu před Výdejem (Pokračovat došléto A-Z, či číslem). Viz. postupový diagram
        imgBpozastavit = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/Bpozastavit.png"; // Tlačítko pozastavit v hlavní aktivitě
        imgBvpred =MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bvpred.png"; // Tlačítko vpřed při listování vmenu
        imgBvyhledat=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bvyhledat.png"; // Tlačítko vyhledat v hlavní aktitivitě (viz. postupový diagram)
        imgBvzad=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/Bvzad.png"; // Tlačítko vzad v hlavní aktivitě při listování v menu
        imgCidle43 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/cidle43.png"; // Ikona Číslo u hlavní aktivity s rozměrem 4x3
        imgDidle43 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/didle43.png"; // Ikona Zbavat se jídel u hlavní aktivity s rozměrem 4x3
        imgEidle43 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/eidle43.png"; // Ikona Výdej u hlavní aktivity s rozměrem 4x3
        imgPorce1 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/porce1.png"; // Ikona Výdat 1/6 porce
        imgPorce2 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/porce2.png"; // Ikona Výdat 2/6 porce
        imgPorce3 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/porce3.png"; // Ikona Výdat 3/6 porce
        imgPorce4 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/porce4.png"; // Ikona Výdat 4/6 porce
        imgPorce5 = MainActivity.cestaSD + "/Vydej/Schemata/" + nazevAdresare + "/porce5.png"; // Ikona Výdat 5/6 porce
        imgPrehled3b43=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/prehled3b43.png"; // Ikona Přehled u hlavní aktivity s rozměrem 3b4x3
        imgPrehled343=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/prehled343.png"; // Ikona Přehled při výdeji s malou frekvencí (vysvětleno v nastavení). Rozměr 3x4
        imgToastBack=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/toastback.png"; // Ikona použitá pozadí u výstrah (Toast zprávy)
        imgVydej043=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/vydej043.png"; // Ikona výdávání nula jídel rozměr 8x3
        imgVydej143=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/vydej143.png"; // Ikona výdat jedno jídlo
        imgVydej343=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/vydej343.png"; // Ikona výdat tři  jídla
        imgZavolat=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/zavolat.png"; // Ikona použitá na tlačítko zavolat (ve varování s kódem, “Hovor proběhl = potvrdit s kódem 31” - viz postupový diagram)
        imgZrusit=MainActivity.cestaSD+"/Vydej/Schemata/"+nazevAdresare+"/zrusit.png"; // Ikona použitá na tlačítko zrušit v potvrzovací aktivitě (viz. postupový diagram)

    }

    // Gettery a settery
    public boolean isDefault() {
        return isDefault;
    }
    /**
     * Only flips the branch the image getters take; it does not build or clear any image path.
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault=isDefault;
    }

    public String getPopis() {
        return popis;
    }
    @Deprecated
    public void setPopis(String popis) {
        // Changes only the text shown for the scheme; no path or colour depends on it.
        this.popis=popis;
    }

    public String getNazevAdresare() {
        return nazevAdresare;
    }
    /**
     * Changes only the stored name; the image paths built in the constructor keep the old
     * directory, so the getters still read from it.
     */
    public void setNazevAdresare(String nazevAdresare) {
        this.nazevAdresare=nazevAdresare;
    }

    public int getBarvaTextuTlacitka() {
        return barvaTextuTlacitka;
    }
    /**
     * Unlike the constructor, none of the colour setters catch anything. A malformed string makes
     * Color.parseColor throw IllegalArgumentException to the caller, and the field keeps its
     * previous value.
     */
    public void setBarvaTextuTlacitka(String barva) {
        barvaTextuTlacitka = Color.parseColor(barva);
    }

    public int getBarvaTextuPopisky() {
        return barvaTextuPopisky;
    }
    public void setBarvaTextuPopisky(String barva) {
        // Same parsing and exception behaviour as setBarvaTextuTlacitka.
        barvaTextuPopisky = Color.parseColor(barva);
    }

    public int getBarvaTextuHodnoty1() {
        return barvaTextuHodnoty1;
    }
    public void setBarvaTextuHodnoty1(String barva) {
        barvaTextuHodnoty1 = Color.parseColor(barva);
    }

    public int getBarvaTextuHodnoty2() {
        return barvaTextuHodnoty2;
    }
    public void setBarvaTextuHodnoty2(String barva) {
        barvaTextuHodnoty2 = Color.parseColor(barva);
    }

    public int getBarvaTextuNadpisy() {
        return barvaTextuNadpisy;
    }
    public void setBarvaTextuNadpisy(String barva) {
        barvaTextuNadpisy = Color.parseColor(barva);
    }

    @Deprecated
    public Drawable getImgPorce1()
    {
        // The built-in scheme reads R.drawable.porce1 directly. A user scheme tries the file
        // first; Drawable.createFromPath returns null when the file is missing or cannot be
        // decoded. In that case the path is logged and the packaged porce1 is used, so a missing
        // file never leaves the portion without an image. Nothing is cached, so each call reads
        // again.
        Drawable img;
        if (this.isDefault)
            img = this.ctx.getResources().getDrawable(R.drawable.porce1);
        else {
            img = Drawable.createFromPath(imgPorce1);
            if (img == null) {
                MainActivity.zapisProtokol("Obrázek schéma:" + imgPorce1 + " není dostupný", 'S');
                img = ctx.getResources().getDrawable(R.drawable.porce1);
            }
        }
        return img;
    }

    @Deprecated
    public Drawable getImgPorce2()
    {
        // Same file-then-resource fallback as getImgPorce1, using imgPorce2 and R.drawable.porce2.
        Drawable img;
        if (this.isDefault)
            img = this.ctx.getResources().getDrawable(R.drawable.porce2);
        else {
            img = Drawable.createFromPath(imgPorce2);
            if (img == null) {
                MainActivity.zapisProtokol("Obrázek schéma:" + imgPorce2 + " není dostupný", 'S');
                img = ctx.getResources().getDrawable(R.drawable.porce2);
            }
        }
        return img;
    }

    @Deprecated
    public Drawable getImgPorce3()
    {
        // Same file-then-resource fallback as getImgPorce1, using imgPorce3 and R.drawable.porce3.
        Drawable img;
        if (this.isDefault)
            img = this.ctx.getResources().getDrawable(R.drawable.porce3);
        else {
            img = Drawable.createFromPath(imgPorce3);
            if (img == null) {
                MainActivity.zapisProtokol("Obrázek schéma:" + imgPorce3 + " není dostupný", 'S');
                img = ctx.getResources().getDrawable(R.drawable.porce3);
            }
        }
        return img;
    }

    @Deprecated
    public Drawable getImgPorce4()
    {
        // Same file-then-resource fallback as getImgPorce1, using imgPorce4 and R.drawable.porce4.
        Drawable img;
        if (this.isDefault)
            img = this.ctx.getResources().getDrawable(R.drawable.porce4);
        else {
            img = Drawable.createFromPath(imgPorce4);
            if (img == null) {
                MainActivity.zapisProtokol("Obrázek schéma:" + imgPorce4 + " není dostupný", 'S');
                img = ctx.getResources().getDrawable(R.drawable.porce4);
            }
        }
        return img;
    }

    // Obrázek pro 5 porcí není k dispozici
    @Deprecated
    public Drawable getImgPorce5()
    {
        return null;
    }

    public Drawable getImgPorceX(int porceCislo)
    {
        Drawable img;
        // Clamps the portion number into 1..5 before the switch, so 7 becomes 5 and 0 or -3 become
        // 1; because of this the default branch is never reached.
        if (porceCislo>5)
            porceCislo=5;
        else if (porceCislo<1)
            porceCislo=1;
        switch (porceCislo)
        {
            case 1: img=getImgPorce1();break;
            case 2: img=getImgPorce2();break;
            case 3: img=getImgPorce3();break;
            case 4: img=getImgPorce4();break;
            case 5: img=getImgPorce5();break;
            default: img=getImgPorce1();break;
        }
        return img;
    }

}
