/*
 * Decodes a license key of at least 10 bytes into LicenseAttributes, a 24-bit key ID and a
 * Validity. The first byte is combined with mask to give a seed, and the seed's digest supplies a
 * byte-swap key and a bit-rotation key. The next nine bytes are then un-rotated, un-swapped,
 * unmasked with the inverted first byte and un-chained by XOR, in that order. The decoded last
 * byte must equal the last byte of the SHA-256 of the first eight decoded bytes. encodeKeyId and
 * decodeKeyId are the static 3-byte big-endian conversions for the ID.
 */
package jp.or.solnonia.common.system.license;

import jp.or.solnonia.common.exception.CryptoException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.CharTypes;

/**
 * License Key について
 * 10バイト以上を受け取る。先頭1バイトから復号用の鍵を導出し、続く9バイトを復号する。
 * <pre>
 * 復号後の9バイト:
 * [0]    属性 (LicenseAttributes)
 * [1-3]  ライセンスID (24bits)
 * [4-7]  有効期限 (Validity, NotBefore 2bytes + NotAfter 2bytes)
 * [8]    [0-7] の SHA-256 ハッシュの最終バイト
 * </pre>
 */
public final class LicenseKey {

    private LicenseAttributes attributes = null;
    private int keyId = -1;
    private Validity validity = null;
    private static byte mask =  (byte)0xA5;

    public final LicenseAttributes getAttributes() {
        return attributes;
    }
    public final int getKeyId() {
        return keyId;
    }
    /**
     * Writes big-endian and keeps only the low 24 bits, so higher bits of keyId are dropped.
     */
    public static byte[] encodeKeyId(int keyId) {
        byte[] b = new byte[3];
        b[0] = (byte)((keyId >>> 16) & 0xFF);
        b[1] = (byte)((keyId >>> 8) & 0xFF);
        b[2] = (byte)(keyId & 0xFF);
        AppEnvironment.logDebug("LKeyID(Hex) = " + CharTypes.toHexString(b), 1);
        return b;
    }
    public static int decodeKeyId(byte[] b) {
        // Inverse of encodeKeyId: bytes 01 02 03 give 0x010203, which is 66051. Masking each byte
        // with 0xFF stops sign extension, so the result is 0 to 16,777,215.
        int keyId = ( ((b[0] & 0xFF) << 16) | ((b[1] & 0xFF) << 8) | (b[2] & 0xFF) ) & 0x00FFFFFF;
        return keyId;
    }
    public final Validity getValidity() {
        return validity;
    }

    public static byte checksum(byte[] bytes) throws CryptoException {
        TWMWindowsSystemEnv t = new TWMWindowsSystemEnv(bytes);
        t.setDigestAlgorithm("SHA-256");
        byte[] hash = t.computeDigest();
        return hash[hash.length - 1];
    }

    /**
    * 10バイト以上の符号化済みキーを受け取り、復号して代入する。
    */
    public final void parse(byte[] hashedBytes) throws BadPayloadException, InvalidActivationInfoException {
        if (hashedBytes == null || hashedBytes.length < 10) {
            throw new BadPayloadException("bli");
        }
        byte topBits = hashedBytes[0];
        byte bottomByte = (byte)BytesUtil.rotateBits((byte) (topBits ^ mask), -(mask));
        byte[] encodedBinary = new byte[9];
        // Only bytes 1–9 are decoded, and anything after the tenth byte is ignored.
        System.arraycopy(hashedBytes, 1, encodedBinary, 0, 9);
        TWMWindowsSystemEnv t = new TWMWindowsSystemEnv();
        byte[] hash = null;
        try {
            hash = t.computeDigest(new byte[] { bottomByte, mask });
        } catch (CryptoException e) {
            throw new BadPayloadException("lefk");
        }
        if (hash == null || hash.length < 10) {
            throw new BadPayloadException("lefk2");
        }
        // The first ten digest bytes drive the swaps and the next ten drive the rotations. Each
        // step below undoes one encoding layer, so their order must stay the reverse of the
        // encoding order.
        byte[] swapKey = new byte[10];
        System.arraycopy(hash, 0, swapKey, 0, 10);
        byte[] rotateKey = new byte[10];
        System.arraycopy(hash, 10, rotateKey, 0, 10);
        byte[] lastBinary = new byte[9];
        System.arraycopy(encodedBinary, 0, lastBinary, 0, 9);
        for (int i = 0; i < 9; i++) {
            lastBinary[i] = (byte)BytesUtil.rotateBits(lastBinary[i], -(rotateKey[i]));
        }

        // Swaps are undone from index 8 down to 0. The high and low nibbles of each swapKey byte
        // name the two positions exchanged.
        for (int i = 9; i > 0;) {
            i--;
            int a = (swapKey[i] >> 4) & 0x0F;
            int b = (swapKey[i]) & 0x0F;
            lastBinary = BytesUtil.swapBytes(lastBinary, a, b);
        }
        byte loggedBottomByte = (byte) (~topBits);
        for (int i = 0; i < 9; i++) {
            lastBinary[i] = (byte) (lastBinary[i] ^ loggedBottomByte);
        }
        // This second XOR cancels the one the loop applied, so byte 8 keeps its unmasked value.
        lastBinary[8] = (byte) (lastBinary[8] ^ loggedBottomByte);
        // Chained from the end: each byte i from 7 down to 0 is XORed with byte i+1, which is
        // already decoded, so this pass must run backward.
        for (int i = 8; i > 0;) {
            i--;
            lastBinary[i] = (byte) (lastBinary[i] ^ lastBinary[i+1]);
        }
        if (lastBinary == null || lastBinary.length < 9) {
            throw new BadPayloadException("ef");
        }
        byte[] decodedBytes = lastBinary;
        if (decodedBytes == null || decodedBytes.length < 9) {
            throw new InvalidActivationInfoException("ecnole");
        }
        byte[] attBytes = new byte[1];
        // 製品管理情報
        attBytes[0] = decodedBytes[0];
        LicenseAttributes a = new LicenseAttributes();
        a.parse(attBytes);
        // Fields are stored before the checksum is checked, so after a checksum failure this
        // object already holds the new, unverified values.
        this.attributes = a;
        // ライセンスID
        byte[] idBytes = new byte[3];
        idBytes[0] = decodedBytes[1];
        idBytes[1] = decodedBytes[2];
        idBytes[2] = decodedBytes[3];
        int idVal = decodeKeyId(idBytes);
        this.keyId = idVal;
        // 有効期限ビット
        Validity v = new Validity();
        byte[] validityBits = new byte[4];
        validityBits[0] = decodedBytes[4];
        validityBits[1] = decodedBytes[5];
        validityBits[2] = decodedBytes[6];
        validityBits[3] = decodedBytes[7];
        v.parse(validityBits);
        this.validity = v;
        byte[] nestBytes = new byte[8];
        System.arraycopy(decodedBytes, 0, nestBytes, 0, 8);
        byte hashedBits = decodedBytes[8];
        byte check = 0;
        try {
            check = checksum(nestBytes);
        } catch (CryptoException e) {
            e.printStackTrace();
            throw new InvalidActivationInfoException("cd");
        }
        if (check != hashedBits) {
            throw new InvalidActivationInfoException("hbd");
        }
    }

}
