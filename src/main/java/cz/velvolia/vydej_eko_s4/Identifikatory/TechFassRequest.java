/*
 * Builds one outgoing reader frame from a command payload. The frame is a 0xF1 start byte, a flags
 * byte, a three-byte packet number sent low byte first and a session byte, followed by the payload
 * padded with zeros to 16 bytes. After that come a two-byte CRC, a two-byte additive checksum and
 * a 0xF2 end byte. The constructor builds the whole frame once, so getData and printDetailLog only
 * read the finished buffer.
 */
package cz.velvolia.vydej_eko_s4.Identifikatory;

import android.util.Log;

public class TechFassRequest {

    private final int pcktNr;
    private final byte idSession;
    private byte[] request;
    private int len;

    @Override
    public String toString() {
        return super.toString();
    }

    public void printDetailLog() {
        Log.d("VydejCtecka", "REQUEST");
        Log.d("VydejCtecka", "STX: " + request[0]);
        Log.d("VydejCtecka", "Flags: " + request[1]);
        Log.d("VydejCtecka", "   PcktNrLo: " + request[2]);
        Log.d("VydejCtecka", "   PcktNr: " + request[3]);
        Log.d("VydejCtecka", "   PcktNrHi: " + request[4]);
        Log.d("VydejCtecka", "   SessionId: " + request[5]);
        Log.d("VydejCtecka", "      Cmd: " + request[6]);
        Log.d("VydejCtecka", "      Status: " + request[7]);
        Log.d("VydejCtecka", "         Typ: " + request[8]);

        // Bytes between the type byte and the CRC are logged as padding. createRequest always
        // produces at least 21 bytes, so these indexes stay valid.
        for (int i = 9; i < len - 5; i++) {
            Log.d("VydejCtecka", "         Výplň: " + request[i]);
        }

        Log.d("VydejCtecka", "   CRC Lo: " + request[len - 5]);
        Log.d("VydejCtecka", "   CRC Hi: " + request[len - 4]);
        Log.d("VydejCtecka", "SumLow: " + request[len - 3]);
        Log.d("VydejCtecka", "SumHi: " + request[len - 2]);
        Log.d("VydejCtecka", "ETX: " + request[len - 1]);
    }

    private String requestToString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(request[i]).append(" ");
        }
        return builder.toString();
    }

    public TechFassRequest(byte[] data, int pcktNr, byte idSession)
    {
        len = 0;
        this.pcktNr = pcktNr;
        this.idSession = idSession;
        createRequest(data);
    }

    // zjednodušený konstruktor
    public TechFassRequest(byte[] data) {
        // Uses packet number 0 and session byte 0x42.
        this( data, 0, (byte) 0x42);
    }

    private void createRequest(byte[] data) {

        // The buffer is a fixed 100 bytes and the 11 framing bytes leave room for at most 89
        // payload bytes. len counts the bytes in use, and the rest of the array stays zero.
        request = new byte[100];

        request[len++] = (byte) 0xF1;  // STX
        request[len++] = (byte) (0x01);           // flags
        // Example: pcktNr 70000 (0x011170) is written as low 112, mid 17, hi 1.
        request[len++] = (byte) (pcktNr % 0x100);         // pcktNr low
        request[len++] = (byte) ((pcktNr / 0x100) % 0x100);         // pcktNr mid
        request[len++] = (byte) (((pcktNr / 0x100) / 0x100) % 0x100);         // pcktNr hi
        request[len++] = idSession;         // idSession

        for (byte datum : data) {
            request[len++] = datum;
        }

        // doplnit výplň
        while (len < 16)
            request[len++] = 0;

        // compute CRC
        long crc = Utility.Crc(request, 2, len - 2);

        // The CRC comes from Utility.Crc starting at offset 2, so STX and flags are left out. It
        // is stored low byte first.
        request[len++] = (byte) ( crc % 0x100); // CrcLow
        request[len++] = (byte) ( crc / 0x100); // CrcHi

        long sum = 0;


        // The checksum adds the unsigned value of every byte from flags through CrcHi, skipping
        // STX. For example, a sum of 0x2A5 is stored as SumLo 0xA5 and SumHi 0x02.
        for (int i = 1; i < len; i++) {
            int c = request[i] & 0xff;
            sum = sum + c;
        }


        request[len++] = (byte) (sum % 0x100); // SumLo
        request[len++] = (byte) (sum / 0x100); // SumHi


        request[len++] = (byte) 0xF2;  // ETX
    }

    /**
     * Returns the internal 100-byte array itself, including the unused zeros after ETX, so the
     * real frame length is not carried with it.
     */
    public byte[]  getData() {
        return request;
    }
}
