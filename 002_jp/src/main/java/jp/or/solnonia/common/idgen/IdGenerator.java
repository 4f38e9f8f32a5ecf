/*
 * Builds random identifiers by joining a prefix, a run of secure random bytes, a separator, the
 * trailing bytes of a SHA-1 digest of caller-supplied input, and a suffix. generate drives the
 * flow: it takes random bytes from LicenseHelper, asks computeHashTail for the digest tail,
 * renders each part as hex or Base64 according to its own setting, and then concatenates the
 * pieces. The raw bytes and texts from the last call are kept in fields, and each call overwrites
 * them. The digest helper is created on first use and reused afterwards.
 */
package jp.or.solnonia.common.idgen;

import java.security.SecureRandom;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.license.LicenseHelper;
import jp.or.solnonia.common.errors.IoFailureException;
import jp.or.solnonia.common.errors.SimpleException;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.util.Base64Codec;
import jp.or.solnonia.common.util.ByteUtils;

/**
 * ランダムIDジェネレータ
 */
public final class IdGenerator
{
  private SecureRandom random = null;
  private LicenseHelper hasher = null;
  
  private String prefix = "";
  private String suffix = "";
  private String separator = "";
  
  private RandomEncoding randomEncoding = RandomEncoding.HEX;
  private HashEncoding hashEncoding = HashEncoding.HEX;
  
  private byte[] randomBytes = null;
  private String randomText = null;
  /**
   * These are byte counts, not character counts. With HEX each byte becomes two characters, so the
   * defaults give 32 + 32 = 64 characters between prefix and suffix.
   */
  private int randomLength = 16; //16 Bytes
  
  private byte[] hashBytes = null;
  private String hashText = null;
  private int hashLength = 16; //16 Bytes
  
  public final void setRandomEncoding(RandomEncoding encoding) { this.randomEncoding = encoding; }
  public final void setRandomLength(int length) { this.randomLength = length; }
  public final void setHashEncoding(HashEncoding encoding) { this.hashEncoding = encoding; }
  public final void setHashLength(int length) { this.hashLength = length; }
  
  public final void setPrefix(String prefix) { this.prefix = prefix; }
  
  /**
   * length must lie between 0 and the digest size, which is 20 bytes for SHA-1, or the arraycopy
   * below throws. A null hashinput also fails there, because computeDigest returns null when no
   * data is set.
   */
  private byte[] computeHashTail(int length, byte[] hashinput)
    throws IoFailureException
  {
    byte[] tail = null;
    byte[] hash = null;
    if(this.hasher == null){
      this.hasher = new LicenseHelper();
      this.hasher.setDigestAlgorithm("SHA-1");
    }
    
    tail = new byte[length];
    try{
      hash = this.hasher.digestOf(hashinput);
    }
    catch(SimpleException se){
      String reason = " at TWMIDGenerator::getHashBytes() " + se.getLocalizedMessage();
      AppEnvironment.logDebug(reason);
      throw new IoFailureException(reason);
    }
    //Truncate hash bytes
    System.arraycopy(hash, hash.length - length, tail, 0, length);
    return tail;
  }
  
  public final String generate(byte[] hashinput)
    throws StateException, IoFailureException
  {
    String result = "";
    //Get random & hash bytes
    this.randomBytes = LicenseHelper.randomBytes(this.randomLength);
    this.hashBytes = computeHashTail(this.hashLength, hashinput);
    
    if(this.randomBytes != null){
      if(this.randomEncoding == RandomEncoding.HEX){
        this.randomText = ByteUtils.toHexString(this.randomBytes);
      }
      else if(this.randomEncoding == RandomEncoding.BASE64){
        Base64Codec base64encoder = null;
        base64encoder = new Base64Codec();
        // Line breaks are turned off so the encoded part stays on a single line inside the
        // identifier.
        base64encoder.setLineBreaks(false);
        this.randomText = base64encoder.encode(randomBytes);
      }
    }
    else{
      this.randomText = "";
    }
    
    if(this.hashBytes != null){
      if(this.hashEncoding == HashEncoding.HEX){
        this.hashText = ByteUtils.toHexString(this.hashBytes);
      }
      else if(this.hashEncoding == HashEncoding.BASE64){
        Base64Codec base64encoder = null;
        base64encoder = new Base64Codec();
        base64encoder.setLineBreaks(false);
        this.hashText = base64encoder.encode(this.hashBytes);
      }
    }
    else{
      this.hashText = "";
    }
    
    //連結文字列をリード文字列として使う
    StringBuffer catsn = new StringBuffer(this.prefix);
    // The separator appears only between the random and hash parts. With an empty prefix,
    // separator and suffix, the result is just the two encodings back to back.
    catsn.append(this.randomText).append(this.separator).append(this.hashText);
    catsn.append(this.suffix);
    result = catsn.toString();
    
    return result;
  }
}
