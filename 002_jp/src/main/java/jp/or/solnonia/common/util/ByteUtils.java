/*
 * Static byte-array helpers for hex and Base64 conversion, concatenation, comparison, swapping two
 * elements and rotating bits. Base64 work goes through Base64Codec, using one lazily created codec
 * kept in a static field, and encoding switches that codec's line breaks off before each use. Hex
 * decoding uses Apache Commons Codec's Hex. Failures in either conversion come back as null rather
 * than as an exception.
 */
package jp.or.solnonia.common.util;

import java.util.Arrays;

import jp.or.solnonia.common.errors.StateException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public final class ByteUtils {

    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two lowercase digits, e.g. -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    /**
     * Created on first use by encodeBase64 or base64ToBytesInternal and shared by all later calls
     * without any synchronization.
     */
    private static Base64Codec codec = null;

    public static String encodeBase64(byte[] data) {
        if (data == null)  return null;
        if (codec == null)  codec = new Base64Codec();
        // Set on every call so the encoded text is one unbroken line.
        codec.setLineBreaks(false); // 改行コードを入れない
        try {
            return codec.encode(data);
        } catch (StateException e) {
            // Encoding errors yield null, as do null input and, through encode, empty input.
            return null;
        }
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = null;
        // When only one argument is null, the other array itself is returned rather than a copy; a
        // new array is built only when both are present.
        if (a == null && b == null) return null; // 引数が両方nullの場合
        if (a != null && b != null) {
            c = new byte[a.length + b.length];
        } else if (a == null) {
            // a == nullで、両方null という条件は上の条件に含まれるが、
            // ここまでくると、a==nullのみ or b==nullのみ。
            return b;
        } else if (b == null) {
            // a==nullの場合はここは通らない。
            return a;
        }
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        // Unlike Arrays.equals, two nulls compare as unequal here.
        if (a == null || b == null) return false;
        return Arrays.equals(a, b);
    }

    public static byte[] swapElements(byte[] data, int indexa, int indexb) {
        if (data == null) return null;
        // Negative or equal indexes return the input unchanged; otherwise the indexes wrap modulo
        // the length, e.g. length 4 with indexes 1 and 5 gives 1 and 1, which is again unchanged.
        // A swap works on a new array and leaves the input as it was.
        if (indexa <0 || indexb <0 || indexa==indexb) return data;

        indexa = indexa % data.length;
        indexb = indexb % data.length;
        if (indexa == indexb) return data;
        byte[] xc = new byte[data.length];
        System.arraycopy(data, 0, xc, 0, data.length);
        byte xd = xc[indexa];
        xc[indexa] = xc[indexb];
        xc[indexb] = xd;
        return xc;
    }

    public static byte rotateByte(byte data, int magnitude) {
        // Positive magnitudes rotate left and negative ones rotate right, by magnitude % 8, e.g.
        // 0x81 rotated by 1 gives 0x03 and by -1 gives 0xC0.
        int distance = magnitude % 8;
        if (distance == 0) return data;
        int value = data & 0xff; // 符号拡張はdefaultなので0xffで下位8bit抽出
        int normalDistance = Math.abs(distance);
        if (distance > 0) {
            return (byte) ((value << normalDistance) | (value >>> (8 - normalDistance)));
        } else {
            return (byte) ((value >>> normalDistance) | (value << (8 - normalDistance)));
        }
    }

    public static byte[] hexToBytes(String hexstr) {
        return hexToBytesInternal(hexstr, null);
    }

    private static byte[] hexToBytesInternal(String hexstr, String encoding) {
        if (hexstr == null) return null;
        String src = null;

        // Odd-length or non-hex text makes decodeHex throw DecoderException, which is returned as
        // null.
        src = hexstr.toLowerCase(); // 小文字に統一
        try {
            return Hex.decodeHex(src.toCharArray());
        } catch (DecoderException e) {
            return null;
        }
    }

    public static byte[] base64ToBytes(String data) {
        return base64ToBytesInternal(data, null);
    }

    private static byte[] base64ToBytesInternal(String sentence, String encoding) {
        if (sentence == null) {
            return null;
        }

        String src = sentence;
        if (codec == null) {
            codec = new Base64Codec();
        }

        try {
            // Uses the platform default charset; an empty string yields null, and decode errors
            // are printed and returned as null.
            if (src.getBytes().length > 0) {
                return Base64Codec.decode(src.getBytes());
            } else {
                return null;
            }

        } catch (StateException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatHexString(byte[] data, int indent, String lineFeedCode, boolean upperCase) {
        if (data == null) {
            return null;
        }
        String message = null;
        message = toHexString(data);
        // The lowercase hex text is passed to TextUtils.insertEvery along with the indent,
        // line-feed code and case flag.
        return TextUtils.insertEvery(message, indent, lineFeedCode, upperCase);
    }
}
