/*
 * Decodes one reader reply frame into a session byte, a packet number, a card type name and a chip
 * number, with an error code for frames it cannot use. The four-argument constructor copies len
 * bytes and runs parseResponse. If the frame's session differs, parseResponse adopts it as a reset
 * frame. If it matches, the bytes between the six-byte header and the five-byte trailer go to
 * zpracujKartu, where the card type decides which bytes form the chip number and in what order.
 * Callers then read isOK, hasCip and the getters, and nothing changes after construction.
 */
package cz.velvolia.vydej_eko_s4.Identifikatory;

import android.util.Log;

public class TechFassResponse {
    private byte[] data;
    private int pcktNr = 0;
    private int error = 0;       // 0 = OK; > 0 chyba
    /**
     * Stays 0 unless card data was decoded. hasCip treats 0 as no card, so a chip whose bytes are
     * all zero counts as none.
     */
    long cisloCipu = 0;
    String typKarty;

    public void printDetailLog() {
        try {
            Log.d("VydejCtecka", "RESPONSE");
            Log.d("VydejCtecka", "STX: " + data[0]);
            Log.d("VydejCtecka", "Flags: " + data[1]);
            Log.d("VydejCtecka", "   PcktNrLo: " + data[2]);
            Log.d("VydejCtecka", "   PcktNr: " + data[3]);
            Log.d("VydejCtecka", "   PcktNrHi: " + data[4]);
            Log.d("VydejCtecka", "   SessionId: " + data[5]);
            Log.d("VydejCtecka", "      Cmd: " + data[6]);
            Log.d("VydejCtecka", "      Status: " + data[7]);
            Log.d("VydejCtecka", "         Typ: " + data[8]);

            for (int i = 9; i < len - 5; i++) {
                Log.d("VydejCtecka", "         Data: " + data[i]);
            }

            Log.d("VydejCtecka", "   CRC Lo: " + data[len - 5]);
            Log.d("VydejCtecka", "   CRC Hi: " + data[len - 4]);
            Log.d("VydejCtecka", "SumLow: " + data[len - 3]);
            Log.d("VydejCtecka", "SumHi: " + data[len - 2]);
            Log.d("VydejCtecka", "ETX: " + data[len - 1]);
        } catch(Exception e){
            Log.d("VydejCtecka", "Špatná délka : " + len);
        }

    }

    private void printDetailLogError() {
        Log.d("VydejCtecka", "STX: " + data[0]);
        Log.d("VydejCtecka", "Flags: " + data[1]);
        Log.d("VydejCtecka", "SumLow: " + data[len - 3]);
        Log.d("VydejCtecka", "SumHi: " + data[len - 2]);
        Log.d("VydejCtecka", "ETX: " + data[len - 1]);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    private String dataToString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(data[i]).append(" ");
        }
        return builder.toString();
    }

    private String arrayToString(byte[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]).append(" ");
        }

        return builder.toString();
    }

    public long getCisloCipu() {
        return cisloCipu;
    }

    /**
     * Only parseResponseOld reads this, in its CRC step.
     */
    private final TechFassRequest request;
    private int len; // délka dat čtečky
    /**
     * Holds the session the caller expects. parseResponse replaces it with the frame's byte 5 when
     * they differ, and getIdSession returns the result.
     */
    private byte idSession;

    /**
     * Any nonzero code means failure. parseResponse sets 100 for frames under six bytes and 2 for
     * frames too short to decode, while 1 and 3 to 6 come only from parseResponseOld.
     */
    public boolean isOK() {
        if (error == 0)
            return true;
        return false;
    }

    public byte getIdSession() {
        return idSession;
    }

    public int getPacketNumber() {
        return pcktNr;
    }


    public TechFassResponse(TechFassRequest request) {
        this.request = request;
        // No reply bytes: an empty frame, which parseResponse marks with error 100.
        this.data = new byte[0];
        parseResponse();
    }

    public TechFassResponse(TechFassRequest request, byte[] data, int len, byte idSession) {
        this.request = request;
        this.data = new byte[len];
        // Copies exactly len bytes, so data.length equals len from here on.
        System.arraycopy(data, 0, this.data, 0, len);
        this.len = len;
        this.idSession = idSession;
        parseResponse();
    }

    private void parseResponse() {
        byte sess;

        // A frame of five bytes or fewer has no session byte at index 5, so error 100 is set and
        // nothing else is parsed.
        if (data.length <= 5) {
            error = 100;
            return;
        }

        sess = data[5];

        pcktNr = (data[2] & 0xFF) + (256 * (data[3] & 0xFF)) + (65536 * (data[4] & 0xFF));

        // A differing session marks a reset frame. Only the new session and packet number are
        // kept, no card data is read and error stays 0.
        if (idSession != sess) {
            Log.i("VydejCtecka", "Resetovací rámec");
            idSession = sess;
        } else {
            // Subtracting 11 drops the 6 header bytes and the CRC, checksum and ETX. For example,
            // a 21-byte frame gives 10 value bytes starting at Cmd.
            int delkaHodnot = len - 2 - 4 - 2 - 2 - 1;
            // At least 7 values are needed because the card type sits in values[5] and values[6].
            if (delkaHodnot < 7) {
                Log.e("VydejCtecka", "Rámec je příliš krátký");
                error = 2;
                return;
            }
            byte[] values = new byte[delkaHodnot];
            System.arraycopy(data, 6, values, 0, values.length);

            zpracujKartu(values);
        }
    }

    /**
     * Sets error 2 and returns false when values holds fewer than delka bytes. Callers then return
     * at once, leaving cisloCipu at 0.
     */
    private boolean maDelku(byte[] values, int delka) {
        if (values.length < delka) {
            Log.e("VydejCtecka", "Rámec je příliš krátký");
            error = 2;
            return false;
        }
        return true;
    }

    private void zpracujKartu(byte[] values) {
        // jsou tu nejaký data ke karte

        // Typ karty
        short rawCardType = (short)((values[6] << 8) + (values[5] & 0xff));
        // The card type is read low byte first. For example, values[5]=0x00 and values[6]=0x02
        // give 0x200, Mifare Classic 1k. Types outside the list still get a name that shows their
        // hex code.
        switch (Short.toUnsignedInt(rawCardType)) {
            case 0x100: typKarty = "EM";
                break;
            case 0x101: typKarty = "Jablotron";
                break;
            case 0x102: typKarty = "Prastel";
                break;
            case 0x103: typKarty = "HID";
                break;
            case 0x200: typKarty = "Mifare Classic 1k";
                break;
            case 0x201: typKarty = "Mifare Classic 4k";
                break;
            case 0x202: typKarty = "Mifare Classic 1k CL2";
                break;
            case 0x203: typKarty = "Mifare Classic 4k CL2";
                break;
            case 0x204: typKarty = "Mifare DESFire";
                break;
            case 0x300: typKarty = "Phone TechFass Mobile ID";
                break;
            default: typKarty = String.format("Unknown type 0x%X", rawCardType);
        }

        // Číslo čipu podle typu karty
        switch (rawCardType) {
            // EM reads values[7..10] backwards, so values[10] ends up as the most significant
            // byte.
            case 0x100 : { // EM
                if (!maDelku(values, 11))
                    return;
                for (int i = 0; i < 4; i++)
                    cisloCipu = cisloCipu * 0x100 + (values[10 - i] & 0xFF);
            } break;

            // The Mifare Classic types read values[7..10] in order, with the first byte most
            // significant.
            case 0x202:
            case 0x200:
            case 0x201:
            case 0x203: {
                if (!maDelku(values, 11))
                    return;
                for (int i = 0; i < 4; i++)
                    cisloCipu = cisloCipu * 0x100 + (values[7 + i] & 0xFF);
            }
            break;

            // DESFire reads values[8..11] backwards, so it needs 12 bytes.
            case 0x204: {
                if (!maDelku(values, 12))
                    return;
                for (int i = 0; i < 4; i++)
                    cisloCipu = cisloCipu * 0x100 + (values[11 - i] & 0xFF);
            }
            break;

            // Every other type, including Jablotron, Prastel, HID and the phone ID, builds an
            // 8-byte number from values[7..14] with the first byte most significant.
            default: {
                if (!maDelku(values, 15))
                    return;
                for (int i = 0; i < 8; i++)
                    cisloCipu = cisloCipu * 0x100 + (values[7 + i] & 0xFF);
            }
        }

        // Logs only when a nonzero chip number was found.
        if (hasCip()) {
            Log.i("VydejCtecka", "PŘEČTENÁ KARTA");
            Log.i("VydejCtecka", "  data: " + arrayToString(values) );
            Log.i("VydejCtecka", "  Typ karty: " + typKarty);
            Log.i("VydejCtecka", "  Číslo karty: " + cisloCipu);
        }
    }

    /**
     * Copies bytes until it meets 0xF2, then checks the frame in order: length, start byte,
     * checksum, CRC and echoed command. Each failure sets its own error code.
     */
    private void parseResponseOld() {

        byte[] tmp = new byte[len];

        for (; ; ) {

            byte c = data[len];
            tmp[len++] = c;

            if (len >= tmp.length) {
                Log.e("VydejCtecka", " overflow");
                error = 1;
                return;
            }

            if (c == (byte) 0XF2) {

                // parsuj odpověd

                Log.i("VydejCtecka", "Rcvd:    ");

                for (int i = 0; i < len; i++) {
                    Log.i("VydejCtecka", "" + tmp[i]);
                }
                Log.i("VydejCtecka", "");

                // 21 bytes is the smallest frame TechFassRequest builds.
                if (len < 21) {
                    Log.e("VydejCtecka", "Rámec je příliš krátký");
                    error = 2;
                    return;
                }

                if (tmp[0] != (byte) 0XF1) {
                    Log.e("VydejCtecka", "Rámec nezačíná 0xF1");
                    error = 3;
                    return;
                }

                int sum = 0;
                for (int i = 1; i < len - 3; i++) {
                    int chs = tmp[i];
                    sum = sum + (chs & 0xFF);
                }

                // The stored checksum is SumLo plus SumHi times 256, the same split
                // TechFassRequest writes.
                int sumu = (tmp[len - 3] & 0xFF) + ((tmp[len - 2] & 0xFF) * 0x100);
                if (sum != sumu) {
                    Log.e("VydejCtecka", "Chybný součet");
                    error = 4;
                    return;
                }

                // Compute CRC
                long crc = Utility.Crc(request.getData(), 2, len - 2);

                long crca = (crc % 0x10000);


                long crct = tmp[len - 5];
                crct = crct << 8;

                crct += tmp[len - 4];

                if (crca != crct) {
                    Log.e("VydejCtecka", "Chybný CRC");
                    error = 5;
                    return;
                }


                // dekóduj data do bytů
                byte[] values = new byte[len - 2 - 4 - 2 - 2 - 1];
                System.arraycopy(tmp, 6, values, 0, values.length);

                idSession = tmp[5];

                // Stores one more than the received packet number.
                pcktNr = (tmp[2] & 0xFF) + (256 * (tmp[3] & 0xFF)) + (65536 * (tmp[4] & 0xFF)) + 1;

                Log.i("VydejCtecka", "Data:    ");
                for (int i = 0; i < values.length; i++) {
                    Log.i("VydejCtecka", "" + values[i]);
                }
                Log.i("VydejCtecka", "");

                // musí sedět cmd
                if (tmp[6] != data[0]) {
                    Log.e("VydejCtecka", "Chybná odpověd");
                    error = 6;
                    return;
                }
            }
        }
    }

    public boolean hasCip() {
        if (cisloCipu != 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getError() {
        return error;
    }
}
