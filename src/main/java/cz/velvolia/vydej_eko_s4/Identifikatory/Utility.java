/*
 * Helper computations for the TechFass reader frames. Crc gives the CRC-16 of a byte range as
 * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection of input or output,
 * no final XOR (the check value of ASCII "123456789" is 0x29B1). TechFassRequest and
 * TechFassResponse store the result as two bytes, low byte first.
 */
package cz.velvolia.vydej_eko_s4.Identifikatory;

public class Utility {

    /**
     * CRC-16/CCITT-FALSE of length bytes of data starting at offset; the result is 0..0xFFFF.
     */
    public static long Crc(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc = crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }
}
