/*
 * Handles two side tasks of the serving terminal: editing a single key in the diner export file,
 * and playing sequences of audio cues. The two edit methods first update matching entries in
 * kolStravnik. Then, under lockStravnikFile, they read stravnik.exp as windows-1250 text and copy
 * it line by line, replacing one key inside the block whose P17 value matches. The copy goes to
 * stravnikNovy.exp, which replaces the original by delete and rename. spustZvukSekvenci builds an
 * ordered list of sound paths, prehrajZvuky starts the first one, and each onCompletion calls play
 * to advance indexZvuku until the list runs out.
 */
package cz.velvolia.vydej_eko_s4.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import cz.velvolia.vydej_eko_s4.data.DruhyJidel;
import cz.velvolia.vydej_eko_s4.data.SadaZvuku;
import cz.velvolia.vydej_eko_s4.data.Stravnik;
import cz.velvolia.vydej_eko_s4.data.Zvuky;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener
{
  /**
   * Shared player; prehrajZvuky creates a new one, and play resets and reuses it for the later
   * items of the same sequence.
   */
  public static MediaPlayer mp;
  /**
   * Set once a sequence item has been handed to prepareAsync, and cleared by play when no items
   * remain; volatile so it can be read without holding zvukovaFrontaLock.
   */
  public static volatile boolean prehravaSeSekvence;
  @Deprecated
  public static SadaZvuku sadaZvukuAktualni;
  /**
   * Held by both edit methods around the whole read, write and rename, so two rewrites of
   * stravnik.exp and its temporary copy never interleave.
   */
  public static final Object lockStravnikFile = new Object();
  public static String cestaSD = Environment.getExternalStorageDirectory().getAbsolutePath();
  /**
   * zobrazitNazevDruhu and zobrazitPorci gate the food-type tone and the portion sound in
   * spustZvukSekvenci.
   */
  static boolean zobrazitNazevDruhu = true;
  static boolean zobrazitPorci = true;
  /**
   * Count sounds are added only when this is 0 or 2; with 2 a count of 1 stays silent, while 2 to
   * 9 are still announced.
   */
  static int zobrazitPocty = 2;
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
  public static String pOpakovanyVydej = "2kratce.wav";
  public static ArrayList<Stravnik> kolStravnik = new ArrayList<>();
  public static ArrayList<DruhyJidel> kolDruhyJid = new ArrayList<>();
  private Zvuky zvuky;
  /**
   * True from a successful prepareAsync until onCompletion clears it; the retry loops in
   * prehrajZvuky and play stop as soon as it is true.
   */
  volatile boolean prehravaSeZvuk = false;
  /**
   * Index of the next entry of cesta to prepare, advanced only after prepareAsync returns without
   * an exception.
   */
  int indexZvuku = 0;
  /**
   * Guards mp, cesta, indexZvuku and prehravaSeZvuk between the caller thread and the player
   * callbacks.
   */
  Object zvukovaFrontaLock = new Object();
  ArrayList<String> cesta = new ArrayList<>();

  long start;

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
          // An IOException while reading is only printed, and whatever text was gathered so far is
          // still written out below.
          fstream.close();
        } catch (IOException e)
        {
          e.printStackTrace();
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
        String pom = text.toString();
        stream.write(pom.getBytes(Charset.forName("windows-1250")));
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
    int poslat2 = 0;
    try
    {
      evCisloLong = Long.parseLong(evCislo);
      // Empty is checked first because Integer.parseInt would throw on it and make the method
      // return false.
      if (!sPoslat.equals(""))
      {
        poslat2 = Integer.parseInt(sPoslat);
        if (poslat2 == 1)
          poslat = true;
        else
        {
          poslat2 = 0;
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
                            // The value written is the normalised poslat2, so an input of "5" ends
                            // up as P36=0.
                            text.append("P36=" + poslat2 + "\r\n");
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
        String pom = text.toString();
        stream.write(pom.getBytes(Charset.forName("windows-1250")));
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
          mp.setDataSource(zvuky.getPipnuti(cesta.get(indexZvuku)));
          mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

          // Registered only here; play later reuses this same player for the following items.
          mp.setOnCompletionListener(this);
          mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
          {

            @Override
            public void onPrepared(MediaPlayer play)
            {
              play.start();

            }
          });
          // Asynchronous, so the lock is not held while the file is being prepared; start happens
          // on the callback.
          mp.prepareAsync();
          indexZvuku++;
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
          File mysong = new File(cesta.get(indexZvuku));
          try
          {
            // The player must be reset before setDataSource can be called again after the previous
            // item.
            mp.reset();
            mp.setDataSource(zvuky.getPipnuti(cesta.get(indexZvuku)));
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

              @Override
              public void onPrepared(MediaPlayer play)
              {
                play.start();

              }
            });
            mp.prepareAsync();
            indexZvuku++;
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
}
