/*
 * Computes a check byte by subtracting 0x30 from each byte and XORing the results. lrcTrack2 first
 * wraps the data in ';' and '?', and both methods print the running value.
 */
package Main.Classes.Util;

public class Lrc {

    /**Вычисляем Lrc
     * для Track2
     * @param data - данные Track2
     * @return значение Lrc
     */
    public static byte lrcTrack2(byte[] data) {
        byte[] tmp = new byte[data.length + 2];
        tmp[0] = ';';
        System.arraycopy(data, 0, tmp, 1, data.length);
        tmp[tmp.length - 1] = '?';
        byte[] bin = new byte[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            bin[i] = (byte) (tmp[i] - 0x30);
        }

        // For data "1" the bins are 0x0B, 0x01 and 0x0F, giving 0x0A and then 0x05.
        byte exor = (byte) (bin[0] ^ bin[1]);
        System.out.println("exor:" + exor);
        for (int i = 2; i < bin.length; i++) {
            exor = (byte) (exor ^ bin[i]);
        }
        System.out.println("exor:" + exor);
        return exor;
    }
    public static byte lrc(byte[] data) {
        byte[] bin = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bin[i] = (byte) (data[i] - 0x30);
        }

        // Needs at least two bytes; shorter input throws ArrayIndexOutOfBoundsException.
        byte exor = (byte) (bin[0] ^ bin[1]);
        System.out.println("exor:" + exor);
        for (int i = 2; i < bin.length; i++) {
            exor = (byte) (exor ^ bin[i]);
        }
        System.out.println("exor:" + exor);
        return exor;
    }

}
