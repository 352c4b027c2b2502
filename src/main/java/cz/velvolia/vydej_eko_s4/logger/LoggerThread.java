/*
 * Writes protocol log lines on a dedicated background thread: log() puts a message into a bounded
 * queue, and run() takes messages one at a time and appends each to protokol.exp on external
 * storage. Only this thread drains the queue, so entries are written in the order they were
 * queued. Each write rewrites the whole file through a temporary copy while holding
 * MainActivity.lockProtokolFile, and the file is rotated to a timestamped name once it grows past
 * about a megabyte. shuttingDown and loggerTerminated are volatile so that caller threads see the
 * flags set by shutDown and by the end of run.
 */
package cz.velvolia.vydej_eko_s4.logger;

import android.util.Log;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LoggerThread extends Thread {
    private static final LoggerThread instance=null;
    private volatile boolean shuttingDown;
    private volatile boolean loggerTerminated;
    MainActivity ctx=null;


    /**
     * The queue holds 100 messages; once it is full, log() blocks the caller until run() takes an
     * entry.
     */
    private BlockingQueue<LogMessage> itemsToLog;


    /**
     * The thread starts as the last step of construction, so the queue and the context are already
     * assigned before run() can read them.
     */
    public LoggerThread(MainActivity ctx) {
        this.itemsToLog=new ArrayBlockingQueue<>(100);
        setName("loggerThread");
        this.ctx=ctx;
        start();
    }


    @Override
    public void run() {
        try {
            // The flag is checked only before each take(), so after shutDown the loop still waits
            // for one more message unless the thread is interrupted.
            while (! shuttingDown) {

                LogMessage message = itemsToLog.take();
                zapisProtokolUnsafe(message.getInfo(),message.getTag(),message.getTime());
            }
        } catch (InterruptedException ignored) {

        }
        finally {
            // This is set on every exit, including interruption, so log() stops queuing messages
            // that would never be written.
            loggerTerminated = true;
        }
    }

    public void log(String info, char tag) {
        // Messages offered after shutdown or termination are dropped without any notice.
        if (! shuttingDown && ! loggerTerminated) {
            try {
                itemsToLog.put(new LogMessage(info,tag));
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an unchecked
                // exception for the caller.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unexpected interruption");
            }
        }
    }

    public void shutDown() throws InterruptedException {
        // Raises the flag and interrupts the thread, so a take() waiting on an empty queue ends;
        // it does not wait for the queue to drain.
        shuttingDown = true;
        interrupt();

    }

    /**
     * Appends one line by copying the existing file into protokolTmp.txt, adding the new entry and
     * renaming the copy over protokol.exp. The storage checks run before the lock is taken, and
     * they report through zapisProtokolInterni with tag 'T'.
     */
    public boolean zapisProtokolUnsafe(String uloz, char type, long cas){
        if (!MainActivity.isExternalStorageWritable()) {
            MainActivity.zapisProtokolInterni("SD karta není dostupná!", 'T');
            return false;
        } else if (MainActivity.FreeMemorySD() == 0) {
            MainActivity.zapisProtokolInterni("SD karta je zaplněna!", 'T');
            return false;
        }


        // The lock is held for the whole copy and rename, so other code that locks the same object
        // cannot interleave with a half-built temp file or a half-replaced original.
        synchronized(MainActivity.lockProtokolFile) {
            File soubor = new File(MainActivity.cestaSD + "/Vydej/data/protokol.exp");

            if (!soubor.exists()) { //když neexistuje vytvor
                try {
                    soubor.createNewFile();
                    Log.d("File protokol.exp", "nenalezen soubor, proto byl vytvoren");
                } catch (IOException e) {
                    Log.d("File protokol.exp", "nenalezen soubor, a nebylo mozne ho ani vytvorit");
                    e.printStackTrace();
                    return false;
                }

            }
            // Size is compared in whole KiB by integer division. A file of 1,024,000 bytes gives
            // 1000 and is kept; 1,025,024 bytes gives 1001 and is renamed to protokol plus a
            // yyMMddHHmmss stamp of the corrected clock, after which an empty file is created.
            if (soubor.length() / 1024 > 1000) {
                Date date = new Date(MainActivity.getCasSKorekci());
                String razitko = new SimpleDateFormat("yyMMddHHmmss").format(date);
                soubor.renameTo(new File(MainActivity.cestaSD + "/Vydej/data/protokol" + razitko + ".exp")); // zpřejmenuj na [protokol+DATUM+ČASS.exp]
                try { // cretor souboru protokolu
                    soubor.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            File fileTemp = new File(MainActivity.cestaSD + "/Vydej/data/protokolTmp.txt"); // obsahuje text před zápisem nového řádku a změnou
            // Deleting and recreating the temp file makes the append-mode stream below start from
            // an empty file.
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
            try {
                fileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fileTemp.exists()) {

                FileOutputStream fosTemp = null;
                try {
                    fosTemp = new FileOutputStream(fileTemp, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                OutputStreamWriter streamWriterTemp = null;
                if (fosTemp != null) {
                    try {
                        // The writer uses the same windows-1250 charset as the reader, so existing
                        // text is copied back unchanged.
                        streamWriterTemp = new OutputStreamWriter(fosTemp, "windows-1250");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                BufferedWriter bufferedWriterTemp = null;
                if (streamWriterTemp != null) {
                    bufferedWriterTemp = new BufferedWriter(streamWriterTemp);
                }

                if (bufferedWriterTemp != null) {
                    FileInputStream fisIn = null;
                    BufferedReader bufferedReaderIn = null;
                    InputStreamReader streamReaderIn = null;

                    try {
                        fisIn = new FileInputStream(soubor);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (fisIn != null) {
                        try {
                            streamReaderIn = new InputStreamReader(fisIn, "windows-1250");
                            bufferedReaderIn = new BufferedReader(streamReaderIn);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if (bufferedReaderIn != null) {
                        try {

                            String currentLine = "";
                            // readLine strips line terminators, so every copied line is written
                            // back with CRLF, whatever ending it had before.
                            while ((currentLine = bufferedReaderIn.readLine()) != null) {
                                bufferedWriterTemp.write(currentLine + "\r\n");
                            }
                            Date date = new Date(cas);
                            // The entry uses the message's own timestamp cas, not the current
                            // time, formatted as day/month/year/hour:minute:second. The date is
                            // followed by " : ", the tag character, a space and the text.
                            String radek = new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss").format(date) + " : " + type + " " + uloz + "\r\n";
                            bufferedWriterTemp.write(radek);


                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        } finally {
                            // Flushing and closing here, before the rename, makes sure the temp
                            // file holds every written byte when it replaces the original. Closing
                            // the writer and the reader also closes the streams beneath them.
                            if (bufferedWriterTemp != null) {
                                try {
                                    bufferedWriterTemp.flush();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    bufferedWriterTemp.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                bufferedWriterTemp = null;
                            }

                            if (bufferedReaderIn != null) {
                                try {
                                    bufferedReaderIn.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }
                        // This is reached only after the copy finishes, because the IOException
                        // branch returns before it. If the rename fails, the original file is left
                        // as it was and false is returned.
                        return fileTemp.renameTo(soubor);
                    }
                }
            }


        }

        return false;
    }
}
