/*
 * Encodes bytes into Base64 text and decodes Base64 bytes back, using a 65-character alphabet
 * whose last entry is the '=' pad and a 256-entry lookup table built once in the static block.
 * encode is an instance method because it reads the lineBreaks flag that setLineBreaks changes;
 * when the flag is on, a CRLF follows every 76 output characters and one more CRLF ends the
 * output. decode is static: it skips spaces and line breaks, requires at most two '=' and only at
 * the end, then checks that the decoded length matches the size it predicted. Both methods turn an
 * array index overrun into StateException.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.errors.StateException;

public final class Base64Codec {
    /**
     * Read by every encode call, so every caller sharing one instance sees the same setting.
     */
    private boolean lineBreaks = true; // BASE64 コード変換で、改行コードを加える処理をするか？

    private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private static byte[] ALPHABET_BYTES = ALPHABET.getBytes();

    /**
     * Maps each byte value to its 6-bit digit 0..63, to -1 for characters decode skips (pad,
     * space, CR, LF), or to -2 for anything else, which decode rejects.
     */
    private static final byte[] DECODE_TABLE = new byte[256];
    static {
        for (int i = 0; i < 256; i++) {
            DECODE_TABLE[i] = -2; // 無効な文字
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        DECODE_TABLE['='] = -1; // パディング文字
        DECODE_TABLE[' '] = -1; // 空白はスキップ
        DECODE_TABLE['\n'] = -1; // 空白はスキップ
        DECODE_TABLE['\r'] = -1; // 空白はスキップ
    }


    public final String encode(byte[] data) throws StateException {
        try {
            // Empty input yields null, not an empty string.
            if (data.length <= 0)  return null;
            int len = data.length;
            if (len <= 0) len = 0;
            else {
                // Each 3-byte group becomes 4 characters, rounded up, e.g. 10 bytes give
                // ((10+2)/3)*4 = 16; with line breaks, 2 bytes are added per 76-character boundary
                // plus 2 for the closing CRLF, e.g. 16 + ((15/76)*2 + 2) = 18.
                len = ((len + 2) / 3) << 2;
                len += (lineBreaks)? (((len - 1) / 76) << 1) + 2 : 0;
            }
            byte[] out = new byte[len];
            // r is the number of pad characters needed, e.g. 10 bytes give (3-1)%3 = 2 and 9 bytes
            // give 0.
            int i = 0, j = 0, r = (3 - (data.length % 3)) % 3;

            while (i < data.length) {

                // The first byte stays signed, but its sign bits land above bit 23 and the 0x3f
                // masks below drop them; later bytes are masked to 0..255, and missing bytes leave
                // zero bits that become filler digits.
                int x = data[i++];  x <<= 8;
                if (i < data.length) x |= 0xFF&data[i++];
                x <<= 8;
                if (i < data.length) x |= 0xFF&data[i++];

                out[j++] = (byte)ALPHABET.charAt(0x3f&(x>>18));
                out[j++] = (byte)ALPHABET.charAt(0x3f&(x>>12));

                if (lineBreaks) {
                    if (j%78==76) {
                        out[j++] = '\r';
                        out[j++] = '\n';
                    }
                }
                out[j++] = (byte)ALPHABET.charAt(0x3f&(x>> 6));
                out[j++] = (byte)ALPHABET.charAt(0x3f&(x>> 0));
                // 条件は78文字ごと。78文字で１レコードで、改行が必要。
                // ただし、レコードの終わりは2文字分( \r\n)が含まれるので
                // ここで 76 になったら改行を挿入する。
                if (lineBreaks) {
                    // The first break comes at j = 76 and the next at j = 154 (154 % 78 = 76),
                    // since each record is 76 characters plus CRLF; none is added after the last
                    // group because the closing CRLF follows.
                    if (j%78==76 && i<data.length) { //データの終わりは改行は入れない
                        out[j++] = '\r';
                        out[j++] = '\n';
                    }
                }
            }
            // Overwrites the last r characters, which were made from zero filler, with '='
            // (alphabet index 64).
            for (i = j-r; i <j; i++) out[i] = (byte)ALPHABET.charAt(64);

            // With line breaks on, the output always ends with the CRLF that the size formula
            // reserved.
            if (lineBreaks) {
                out[j++]='\r';
                out[j]='\n';
            }
            return new String(out);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new StateException( "Base64のフォーマットに異常がある可能性があります(" + e.getMessage() + ")");
        }
    }


    public static byte[] decode(byte[] encoded) throws StateException {

        try {
            if (encoded == null  ||  encoded.length <= 0) {
                return null;
            }

            // 空白・改行と終端文字を除いた配列サイズを計算
            int len = encoded.length;

            if (len > 0) {

                // Whitespace and '=' are counted separately so the output length can be predicted
                // before decoding.
                int nWS = 0; // 空白・改行のみカウント
                int nPad = 0; // 終端文字 '=' の数
                for (int i = 0; i < len; i++) {
                    if (encoded[i] == ' ' || encoded[i] == '\n'|| encoded[i] == '\r') {
                        nWS++;
                    } else if (encoded[i] == '=') {
                        nPad++;
                    }
                }

                if (nPad > 2) {
                    throw new StateException( "Base64エンコード不正。(終端文字数が2文字より多い)");
                }

                // For example, "QUI=" gives len 4, nWS 0 and nPad 1, so ((4+3)/4)*3 - 1 = 2 bytes.
                int outLen = ((len - nWS + 3) / 4) * 3 - nPad;

                // パディングが終端からnPad個あるか。
                for (int i = len-1; i >=0 && nPad > 0; i--) {
                    if (encoded[i]==' ' || encoded[i]=='\n'|| encoded[i]=='\r');
                    else if (encoded[i]=='=') nPad--;
                    else break;
                }
                // The backward scan skips whitespace and counts '=' down from the end, stopping at
                // the first data character; a nonzero remainder means a '=' sits before data, e.g.
                // "QU=I".
                if (nPad != 0) {
                    throw new StateException( "Base64エンコード不正。(空白文字・終端文字不整合)");
                }

                // デコードされたデータを格納する配列
                byte[] outBuff = new byte[outLen];
                int outBuffPos = 0, bits = 0, buffer = 0;
                // データを処理
                for (int i = 0; i < encoded.length; i++) {
                    // Bytes above 0x7F are negative here, so the lookup overruns the table and
                    // ends up in the catch below as StateException.
                    byte entry = DECODE_TABLE[encoded[i]];
                    if (entry >= 0) {
                        // 有効な Base64 文字
                        buffer = (buffer << 6) | entry;
                        bits += 6;
                        // 1 バイト（8 ビット）をバッファに追加
                        if (bits >= 8) {
                            bits -= 8;
                            outBuff[outBuffPos++] = (byte)(buffer >> bits);
                        }
                    } else if (entry < -1) {
                        throw new StateException("不正なBase64入力： 位置=" + i + " 値=" + encoded[i]);
                    }
                }
                // A partial group or a missing pad makes the produced count differ from the
                // prediction, e.g. "QUI" predicts 3 bytes but yields 2.
                if (outBuffPos != outBuff.length) {
                    throw new StateException( "デコード異常。(入力データ長と処理完了データ長が不一致)");
                }
                return outBuff;
            }
            return new byte[0];

        } catch (ArrayIndexOutOfBoundsException e) {
            throw new StateException("デコード異常。(" + e.getMessage() + ")");
        }
    }

    public final void setLineBreaks(boolean value) {
        this.lineBreaks = value;
    }
}
