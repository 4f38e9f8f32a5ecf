/*
 * Decodes a scrambled license key of at least ten bytes into flags, a 24-bit license ID and a
 * validity range, then verifies it against a check byte. parse takes byte 0 as a seed and hashes
 * it with the fixed scramble byte using SHA-256. The digest then drives a per-byte rotation and a
 * series of swaps on the next nine bytes, after which two XOR layers are undone. The decoded
 * layout is one flag byte, three ID bytes, four date bytes and one check byte, handed to
 * LicenseFlags, decodeLicenseId and LicenseValidity.
 */
package jp.or.solnonia.common.license;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.license.exceptions.LicenseDataException;
import jp.or.solnonia.common.core.license.exceptions.LicenseFormatException;
import jp.or.solnonia.common.errors.SimpleException;
import jp.or.solnonia.common.util.ByteUtils;
import jp.or.solnonia.common.util.TextUtils;

public final class LicenseKey
{
  private LicenseFlags flags = null;
  private int licenseId = -1;
  private LicenseValidity validity = null;
  @SuppressWarnings("unused")
  private byte[] rawData = null;
  
  
  private static byte scrambleKey = (byte) 0xA5 ; //10100101
  
  //Getters
  public final LicenseFlags getFlags() { return flags; }
  public final int getLicenseId() { return licenseId; }
  public final LicenseValidity getValidity() { return validity; }
  
  /**
   * Keeps only the low 24 bits in big-endian order. For example, 0x12345678 gives {0x34, 0x56,
   * 0x78} and the top byte is lost.
   */
  public static byte[] encodeLicenseId(final int rawLicenseId)
  {
    byte[] result = null;
    result = new byte[3];
    result[0] = (byte) ( (rawLicenseId >>> 16) & 255 );
    result[1] =  (byte) ( (rawLicenseId >>> 8) & 255 );
    result[2] = (byte) ( rawLicenseId & 255 );
    
    AppEnvironment.logDebugAt("LKeyID(Hex) = " + TextUtils.toHex(result), 1);
    return result;
  }
  
  public static int decodeLicenseId(final byte[] source)
  {
    int result = -1;
    
    // Each byte is masked with 0xFF so negative bytes do not sign-extend. For example, {0x01,
    // 0x02, 0x03} gives 0x010203 = 66051.
    result = (int) source[0] & 0xFF;
    result = result << 8;
    result |= (int) source[1] & 0xFF;
    result = result << 8;
    result |= (int) source[2] & 0xFF;
    
    result = result & 0x00FFFFFF;
    return result;
  }
  
  /**
   * LicenseKeyのチェックサムを返す
   * LicenseKeyの内容から、SHA-256でチェックサムを算出する
   */
  public static byte checksum(final byte[] byteDataOfKey)
    throws SimpleException
  {
    LicenseHelper coder = null;
    byte[] digest = null;
    byte cs = 0;
    
    coder = new LicenseHelper(byteDataOfKey);
    
    coder.setDigestAlgorithm("SHA-256");
    digest = coder.computeDigest();
    // The check value is the last byte of the SHA-256 digest. Null input makes computeDigest
    // return null, and this line then throws.
    cs = digest[digest.length - 1];
    return cs;
  }
  
  /**
   * 10バイト以上のライセンスキーを復号し、LicenseFlags・LicenseId・LicenseValidityを取得する
   * @param byteKeyData
   */
  public final void parse(final byte[] byteKeyData)
    throws LicenseFormatException, LicenseDataException
  {
    //キーを復号する
    byte[] keyData = null;
    byte keyDataXorByte = 0;
    
    if(byteKeyData == null || byteKeyData.length < 10){
      throw new LicenseFormatException("bli");
    }
    
    byte cs = byteKeyData[0];
    keyDataXorByte = (byte) (scrambleKey ^ cs);
    keyDataXorByte = (byte) ByteUtils.rotateByte(keyDataXorByte, -scrambleKey);
    
    //キーもとの部分 9バイト
    keyData = new byte[9];
    System.arraycopy(byteKeyData, 1, keyData, 0, 9);
    
    byte[] restpKeys = null;
    //復号用のダイジェストを生成
    LicenseHelper coder = new LicenseHelper();
    // The default algorithm is SHA-256, so restpKeys holds 32 bytes; bytes 0–9 and 10–19 are split
    // off below.
    try{ restpKeys = coder.digestOf(new byte[]{keyDataXorByte, scrambleKey}); }
    catch(SimpleException e){
      throw new LicenseFormatException("lefk");
    }
    
    if(restpKeys == null || restpKeys.length < 10){
      throw new LicenseFormatException("lefk2");
    }
    byte[] restpKeys1st = new byte[10];
    System.arraycopy(restpKeys, 0, restpKeys1st, 0, 10);
    byte[] restpKeys2nd = new byte[10];
    System.arraycopy(restpKeys, 10, restpKeys2nd, 0, 10);
    
    byte[] rawBytes = new byte[9];
    System.arraycopy(keyData, 0, rawBytes, 0, 9);
    byte rotateKey = 0;
    // Each of the nine bytes is rotated using the matching byte of the second digest block.
    for(int ki=0; ki<9; ki++)
    {
      rotateKey = restpKeys2nd[ki];
      rawBytes[ki] = (byte) ByteUtils.rotateByte(rawBytes[ki], -rotateKey);
    }
    // The loop walks the first digest block from index 8 down to 0, passing each byte's high and
    // low nibble to zSortSwapByDigit. Index 9 is never used.
    for(int si=9; si > 0; ){
      --si;
      byte bw = restpKeys1st[si];
      byte b1 = (byte) ((bw >> 4) & 0x0F) ;
      byte b2 = (byte) (bw & 0x0F);
      rawBytes = ByteUtils.zSortSwapByDigit(rawBytes, b1, b2);
    }
    byte keyByteXor2b = (byte) ~cs;
    // Together with the next line, bytes 0–7 end up XORed with the inverted seed byte. Byte 8 is
    // left as it was, because two XORs with the same value cancel.
    for(int yi=0; yi<9; yi++){ rawBytes[yi] = (byte) (rawBytes[yi] ^ keyByteXor2b); }
    rawBytes[8] = (byte) (rawBytes[8] ^ keyByteXor2b);
    
    // Runs from index 7 down to 0, so each byte is XORed with its successor's already updated
    // value. The result at i is the XOR of the original bytes i through 8.
    for(int xi=8; 0<xi;)
    {
      --xi;
      byte b = rawBytes[xi];
      byte bNext = rawBytes[xi+1];
      int bS = 0xFF & b ;
      int bNextS = 0xFF & bNext;
      b = (byte) (bS ^ bNextS);
      rawBytes[xi] = b;
    }
    
    if(rawBytes == null || rawBytes.length < 9){
      throw new LicenseFormatException("ef");
    }
    
    if(rawBytes == null || rawBytes.length < 9){
      throw new LicenseDataException("ecnole");
    }
    
    LicenseFlags fl = new LicenseFlags();
    fl.parseFlags(new byte[]{rawBytes[0]});
    this.flags = fl;
    
    int lik = decodeLicenseId(new byte[]{rawBytes[1], rawBytes[2], rawBytes[3]});
    this.licenseId = lik;
    
    LicenseValidity lce = new LicenseValidity();
    lce.parseRange(new byte[]{rawBytes[4],rawBytes[5],rawBytes[6],rawBytes[7]});
    this.validity = lce;
    
    //Check Byte/Checksum
    byte CHECK_BYTE = 0;
    
    // The check byte covers the eight decoded bytes before it, and any mismatch rejects the key
    // with a LicenseDataException.
    byte[] chex = new byte[8];
    System.arraycopy(rawBytes, 0, chex, 0, 8);
    try{
      CHECK_BYTE = LicenseKey.checksum(chex);
    }
    catch(SimpleException e){
      e.printStackTrace();
      throw new LicenseDataException("cd");
    }
    
    boolean cOK = (CHECK_BYTE == rawBytes[8]);
    if(!cOK){
      throw new LicenseDataException("hbd");
    }
    
  }
  
}
