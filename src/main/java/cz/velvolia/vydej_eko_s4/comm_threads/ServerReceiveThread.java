/*
 * Serves one accepted TCP connection: run() reads fixed 1000-byte packets through
 * ClientThreadRunnable.ctiPaket, verifies them with packetToTCPMessage and answers with packets
 * built by dataToPacket. A poll with ID 1 makes it push the queued Vydej items from the static
 * MainActivity.kolVydejeKrozeslani one at a time, removing each only after an ID 0 reply. An ID 10
 * message carries one Vydej, which is handed to ctx.pridejVydejTCP and acknowledged. The counter
 * cis limits the number of failed attempts, and threadRunning and casSpusteni are exposed so
 * another thread can stop this session or age it out.
 */
package cz.velvolia.vydej_eko_s4.comm_threads;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.ZpravaTCP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.zip.CRC32;

public class ServerReceiveThread implements Runnable {

    final boolean log = false;
    /**
     * Set true when run() starts and false when it ends; setThreadRunning(false) from another
     * thread makes the loops stop at their next check.
     */
    boolean threadRunning = false;
    /**
     * Start time in milliseconds, which stays 0 until run() begins, so an outside monitor can tell
     * a finished session from one not yet started.
     */
    long casSpusteni = 0;

    Socket clientSocket;
    MainActivity ctx;
    /**
     * Both streams are created once on the first pass; the buffered input may already hold bytes
     * of the next packet, so it must not be recreated.
     */
    BufferedInputStream input;
    BufferedOutputStream output;

    public ServerReceiveThread(Socket clientSocket, MainActivity ctx) {
        this.clientSocket = clientSocket;
        this.ctx = ctx;
        try {
            // Bounds every blocking read to MainActivity.cekaniNaOdpovedMS; an expired read throws
            // SocketTimeoutException, which run() counts as a failed attempt while keeping the
            // socket open.
            clientSocket.setSoTimeout(MainActivity.cekaniNaOdpovedMS);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The start time is stamped first so that the monitor measures the age from this moment.
        casSpusteni = System.currentTimeMillis();
        threadRunning = true;

        ZpravaTCP tcpZprava;
        // Sized to the fixed packet length of 1000 bytes that dataToPacket produces and
        // packetToTCPMessage requires.
        byte[] bufferZpravyTCP = new byte[1000];
        //počítadlo pokusů se zvyšuje jen při chybě komunikace
        for (int cis = 0; cis < MainActivity.pocetOpakovani; ) {
            if (threadRunning && !Thread.currentThread().isInterrupted()) {
                try {
                    //inicializace streamu, jednou pro soket (vyrovnávací paměť drží i načtené části dalších zpráv)
                    if (output == null) {
                        input = new BufferedInputStream(clientSocket.getInputStream());
                        output = new BufferedOutputStream(clientSocket.getOutputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Output is still null, so the next pass tries to create the streams again, at
                    // the cost of one attempt.
                    cis++;
                    continue;
                }

                int ReceivedMessageSize = 0;
                try {
                    //načtení dat ze streamu do pole a jejich zpracování
                    if ((ReceivedMessageSize = ClientThreadRunnable.ctiPaket(input, bufferZpravyTCP)) > 0) {
                        tcpZprava = packetToTCPMessage(bufferZpravyTCP);
                        if (tcpZprava == null) {
                            // A packet that fails either CRC is logged and skipped, and the next
                            // read follows without counting an attempt.
                            MainActivity.zapisProtokol("Prijata zprava s chybnym CRC", 'T');
                            continue;
                        }

                        //pokud je přijatá zpráva typu: ADD JIS, kteři čekají na odeslání k MASTERu, tzn. BYLA VYZVÁNA MASTEREM
                        if (tcpZprava.getIdentifikator() == 1) {
                            //pokud je kolekce čekajících výdejů prázdná
                            if (MainActivity.kolVydejeKrozeslani.size() == 0) {
                                //odesílám odpověď, že nebyl odeslán žádný výdej.
                                tcpZprava = new ZpravaTCP(0, "-");
                                output.write(dataToPacket(tcpZprava));
                                output.flush();
                            }
                            //Prochází kolekci výdejů a postupně je odesílá, dokud není kolekce prázdná.
                            //Pokud je v kolekci poslední výdej -> zpráva typu 20, jinak 21
                            else {
                                // Each pass handles only the head of the queue, so a failed send
                                // or a missing acknowledgement repeats the same Vydej until the
                                // queue empties, the attempt limit is reached or the thread is
                                // stopped.
                                while ((cis < MainActivity.pocetOpakovani) && (MainActivity.kolVydejeKrozeslani.size() > 0) && threadRunning) {
                                    Vydej vydej = MainActivity.kolVydejeKrozeslani.get(0);
                                    String datum = new SimpleDateFormat("yyyyMMdd").format(vydej.getDatum());
                                    String datumVydeje = new SimpleDateFormat("yyyyMMddHHmmss").format(vydej.getDatumCasVydeje());
                                    // Seven comma-separated fields in the order evCislo,
                                    // cisloMedia, date, druh, pocet, koDVydeje, issue timestamp,
                                    // which is the order dataStringToVydej parses.
                                    String data = vydej.getEvCislo() + "," + vydej.getCisloMedia() + "," + datum + "," + vydej.getDruh() +
                                            "," + vydej.getPocet() + "," + vydej.getKoDVydeje() + "," + datumVydeje;
                                    //config data na odeslání
                                    byte[] packetVydeje;
                                    // ID 20 marks the last queued item, and ID 21 means more items
                                    // follow.
                                    if (MainActivity.kolVydejeKrozeslani.size() == 1) {
                                        packetVydeje = dataToPacket(new ZpravaTCP(20, data));
                                    } else {
                                        packetVydeje = dataToPacket(new ZpravaTCP(21, data));
                                    }
                                    //odeslání dat configuraci výdeje
                                    try {
                                        output.write(packetVydeje);
                                        output.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        cis++;
                                        // This continue restarts the inner while with the same
                                        // head item.
                                        continue;
                                    }
                                    //odpověď komunikace
                                    bufferZpravyTCP = new byte[1000];
                                    try {
                                        if ((ReceivedMessageSize = ClientThreadRunnable.ctiPaket(input, bufferZpravyTCP)) > 0) {
                                            tcpZprava = packetToTCPMessage(bufferZpravyTCP);
                                            // Only a valid ID 0 reply removes the head; any other
                                            // reply, including one rejected by CRC, costs an
                                            // attempt and the item is resent.
                                            if (tcpZprava != null && tcpZprava.getIdentifikator() == 0) {
                                                //Smaž první Vydej z kolekce
                                                MainActivity.kolVydejeKrozeslani.remove(0);
                                            } else cis++; //nepotvrzeno, další pokus
                                        } else if (ReceivedMessageSize == -1) {
                                            try {
                                                // Closing a socket's stream also closes the socket,
                                                // so later writes and reads fail and each further
                                                // pass counts an attempt until the limit.
                                                input.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        cis++;
                                        continue;
                                    }
                                    //oznámení, že odeslání nebylo potvrzeno
                                    if (cis >= MainActivity.pocetOpakovani) {
                                        MainActivity.zapisProtokol("Odeslaný výdej SLAVE->MASTER nebyl MASTEREM potvrzen ani po " + cis + " pokusech. Požadavek vynechán.", 'T');
                                    }
                                }
                            }
                        }
                        //pokud přišel vydej z MASTER
                        else if (tcpZprava.getIdentifikator() == 10) {
                            //převod zprávy
                            String[] vydej = tcpZprava.getData().trim().split(",");
                            // Exactly seven fields are required; other lengths are logged and get
                            // no reply.
                            if (vydej.length != 7) {
                                MainActivity.zapisProtokol("ServerReceiverThread prijalo zpravu s chynou delkou. Data: " + tcpZprava.getData(), 'T');
                            } else {
                                //pokusí se přidat nový výdej
                                ctx.pridejVydejTCP(vydej[0], vydej[1], vydej[2], vydej[3], vydej[5], vydej[4], vydej[6]);

                                // transmit data back
                                tcpZprava = new ZpravaTCP(0, "-");
                                // The ID 0 acknowledgement is written after pridejVydejTCP
                                // returns, and nothing it returns is checked.
                                output.write(dataToPacket(tcpZprava));
                                output.flush();
                            }

                        } else {
                            // No reply is sent for an unknown ID, and no attempt is counted.
                            MainActivity.zapisProtokol("ServerReceiverThread prijalo zpravu s neocekavanym ID=" + tcpZprava.getIdentifikator(), 'T');
                        }
                    } else if (ReceivedMessageSize == -1 || ReceivedMessageSize == 0) {
                        // A read result of -1 or 0 ends the session at once: streams and socket
                        // are closed and the retry loop is left.
                        try {
                            input.close();
                            output.close();
                            clientSocket.close();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (IOException e) {
                    try {
                        //po vypršení timeoutu zůstává soket otevřený pro další pokus
                        if (!(e instanceof SocketTimeoutException)) {
                            // Closing these streams closes the socket, so every later read fails
                            // and costs one attempt until cis reaches the limit.
                            input.close();
                            output.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                    // Every caught read or write error on this level costs exactly one attempt.
                    cis++;
                    continue;
                }

                // Detects a socket that was closed inside the send loop, for example by the
                // input.close() after a -1 read, and ends the session.
                if (clientSocket.isClosed()){
                    try {
                        input.close();
                        output.close();

                        clientSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

            } else break;
        }
        // Clearing the flag while casSpusteni is non-zero lets the server's cleanup loop drop this
        // session.
        threadRunning = false;
        try {
            // The null checks cover the case where the streams were never created because
            // getInputStream failed on every attempt.
            if (input != null) input.close();
            if (output != null) output.close();

            clientSocket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isThreadRunning() {
        return threadRunning;
    }

    public void setThreadRunning(boolean threadRunning) {
        this.threadRunning = threadRunning;
    }

    public long getCasSpusteni() {
        return casSpusteni;
    }

    public void setCasSpusteni(long casSpusteni) {
        this.casSpusteni = casSpusteni;
    }

    //konverze
    byte[] dataToPacket(ZpravaTCP message) {
        //převod dat do řetězce
        int id = message.getIdentifikator();
        // Packet layout is bytes 0 to 3 for the ID, 4 to 983 for the data, 984 to 991 for the
        // CRC32 of ID text plus data, and 992 to 999 for the CRC32 of the data alone; unused data
        // bytes stay zero.
        String data = message.getData();

        //alokuje nové pole
        byte[] packet = new byte[1000];
        //Přidání ID
        for (int i = 0; i < 4; i++) {
            // ByteBuffer writes big-endian, so ID 20 becomes bytes 0, 0, 0, 20.
            packet[i] = ByteBuffer.allocate(4).putInt(id).array()[i];
        }
        //přidání dat
        int i = 4;
        // Copies at most 980 bytes of the data's default-charset encoding, and longer data is cut.
        for (; (i < 984) && (i < (data.getBytes().length + 4)); i++) {
            packet[i] = data.getBytes()[i - 4];
        }
        //přidání CH ID+data + vypočítá CRC ID jako long a převede na pole bytů
        CRC32 checksum = new CRC32();
        // id + data joins the decimal ID text with the data, so ID 21 with data "a" is checksummed
        // as the string "21a".
        checksum.update((id + data).getBytes());
        // A CRC32 value is below 2^32, so in the 8-byte big-endian form the first four bytes are
        // always zero.
        byte[] crcA = ByteBuffer.allocate(8).putLong(checksum.getValue()).array();
        for (i = 984; i < 992; i++) {
            packet[i] = crcA[i - 984];
        }
        //vypočítá CRC DAT jako long a převede na pole bytů
        checksum = new CRC32();
        checksum.update((data).getBytes());
        byte[] crcB = ByteBuffer.allocate(8).putLong(checksum.getValue()).array();
        // The index continues from 992, where the previous loop stopped.
        for (; i < 1000; i++) {
            packet[i] = crcB[i - 992];
        }
        return packet;
    }

    ZpravaTCP packetToTCPMessage(byte[] packet) {
        // Arrays of any other length give null, the same result as a CRC failure.
        if (packet.length != 1000) return null;
        //najde id
        int id = 0;
        byte[] idByte = new byte[4];
        for (int i = 0; i < 4; i++) {
            idByte[i] = packet[i];
        }
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put(idByte);
        // Reads the ID big-endian, matching how dataToPacket wrote it.
        id = buffer.getInt(0);

        //převod dat
        byte[] dataByte = new byte[980];
        int i = 4;
        for (; i < 984; i++) {
            dataByte[i - 4] = packet[i];
        }
        // trim() strips the zero padding, but it also strips any leading or trailing characters at
        // or below space in the sent text, and the CRCs are then recomputed on the trimmed string.
        String data = new String(dataByte).trim();

        //přečte CRC ID ve zprávě
        byte[] crcByteA = new byte[8];
        for (; i < 992; i++) {
            crcByteA[i - 984] = packet[i];
        }
        long crcA = 0;
        ByteBuffer bufferA = ByteBuffer.allocate(8);
        bufferA.put(crcByteA);
        crcA = bufferA.getLong(0);

        //vypočítá CRC ID+data jako long
        CRC32 checksum = new CRC32();
        // Uses the same decimal-ID-plus-data string that dataToPacket checksummed.
        checksum.update((id + data).getBytes());

        //přečte CRC DAT ve zprávě
        byte[] crcByteB = new byte[8];
        for (; i < 1000; i++) {
            crcByteB[i - 992] = packet[i];
        }
        long crcB = 0;
        ByteBuffer bufferB = ByteBuffer.allocate(8);
        bufferB.put(crcByteB);
        crcB = bufferB.getLong(0);

        //vypočítá CRC dat jako long
        CRC32 checksumB = new CRC32();
        checksumB.update((data).getBytes());
        //kontola CRC
        if ((crcA == checksum.getValue()) && (crcB == checksumB.getValue())) {
            return new ZpravaTCP(id, data);
        }
        //vrátí null, pokud shodnosti neproběhla
        return null;
    }

    public Vydej dataStringToVydej(String dataString) {
        String[] poleDat = dataString.trim().split(",");
        //test zda je správná délka dat
        if (poleDat.length != 7) return null;


        // Only a wrong field count returns null; a non-numeric field 0, 1 or 4 throws
        // NumberFormatException to the caller.
        long evCislo = Long.parseLong(poleDat[0]);
        long cisloMedia = Long.parseLong(poleDat[1]);
        int pocet = Integer.parseInt(poleDat[4]);

        Vydej vydej = new Vydej();
        vydej.setEvCislo(evCislo);
        vydej.setCisloMedia(cisloMedia);
        // The date and timestamp fields are passed to the setters as raw strings, unparsed.
        vydej.setDatum(poleDat[2]);
        vydej.setDruh(poleDat[3]);
        vydej.setPocet(pocet);
        vydej.setKoDVydeje(poleDat[5]);
        vydej.setDatumCasVydeje(poleDat[6]);

        return vydej;
    }
}
