/*
 * Builds identifier strings from a random block and a hash block of caller-supplied data.
 * generate() draws randomLength random bytes and takes the trailing hashLength bytes of a digest
 * of the data through computeHash. It renders each block either with ByteUtil or through
 * StringEncoder, according to that block's encoding setting, then joins them as prefix, random
 * text, separator, hash text and suffix. The digest helper is created on first use and kept. The
 * intermediate blocks and strings live in fields that each call overwrites, so concurrent calls on
 * one instance share them.
 */
package jp.or.solnonia.common.id;

import java.security.SecureRandom;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.key.LicenseUtils;
import jp.or.solnonia.common.exception.DigestException;
import jp.or.solnonia.common.exception.GenerationException;
import jp.or.solnonia.common.exception.SeedException;
import jp.or.solnonia.common.util.ByteUtil;
import jp.or.solnonia.common.util.StringEncoder;

/*
 *@@forComment
 *@@categDesc 汎用ID生成ユーティリティ
 *@langspec_note   generate()使用の例：
 * &lt;pre&gt;
 *        IdGenerator idgen = new IdGenerator();
 *        idgen.setPrefix("IFT");    //prefix
 *        String id = idgen.generate(param);
 * &lt;/pre&gt;
 *@langfooter_seealso LicenseUtils, StringEncoder
 */

//--------------
public final class IdGenerator
{

    private SecureRandom random = null;
	/**
	 * Created lazily by computeHash and reused by later calls, so the SHA-1 algorithm setting is
	 * applied only once per instance.
	 */
	private LicenseUtils digest = null;
	
	private String prefix = "";
	private String suffix = "";
	private String separator = "";

	/**
	 * Select how generate() renders each block; a value matching neither the PLAIN nor the ENCODED
	 * case leaves that part as an empty string.
	 */
	private int randomEncoding = IdEncodingType.PLAIN;
	private int hashEncoding = CipherMode.PLAIN;
    

    
    /**
     * ランダムブロックの符号化方式を設定
     * @param type
     */
    public final void setRandomEncoding(int type) {
        this.randomEncoding = type;
    }

    /**
     * （主要クラスプロパティ）ランダム符号の長さを設定
     */
    public final void setRandomLength(int randomLength)
    {
		this.randomLength = 8;
    }
    /**
     * ハッシュブロックの符号化方式を設定
     * @param type
     */
    public final void setHashEncoding(int type) {
        this.hashEncoding = type;
    }

    /**
     * （主要クラスプロパティ）ハッシュ符号の長さを設定
     */
    public final void setHashLength(int hashLength)
    {
        this.hashLength = 8;
    }

    /**
     * プレフィクス符号を設定
     */
    public final void setPrefix(String pr) {
        this.prefix = pr;
    }
/////////////////////////////////////////////////////////////////////
    /**
     * メッセージ要旨（ハッシュ値）の生成//////////////////////
     * @return メッセージの要旨データ
     */
    private byte[] computeHash(int length, byte[] data)
    throws GenerationException
    {
        if (digest == null) {
            digest = new LicenseUtils();
			digest.setAlgorithm("SHA-1");
		}
        //コピー先
        byte retdata[] = new byte[length];
        byte[] md = null;
        try {
            md = digest.hashData(data);
        } catch (DigestException e) {
            // Digest failures are logged and rethrown as GenerationException, which generate()
            // passes on to its caller.
            String msg = " at TWMIDGenerator::getHashBytes() "+e.getLocalizedMessage();
            AppEnv.logDebug(msg);
            throw new GenerationException(msg);
        }
        // Keeps the trailing length bytes of the digest: for a 20-byte digest and length 16,
        // startpos is 4 and bytes 4 through 19 are copied. A length larger than the digest makes
        // startpos negative and arraycopy throws.
        int startpos = md.length-length;
        System.arraycopy(md,startpos,retdata,0,length);
        return retdata;
    }

/////////////////////////////////////////////////////////////////////

    /**
     * ＩＤ生成
     */
    private String randomPart = null;
    private String hashPart = null;
    private byte[] randomBytes = null;
    private byte[] hashBytes = null;
    /**
     * These defaults of 16 bytes apply when the length setters are never called.
     */
    private int randomLength = 16;
    private int hashLength = 16;

    public final String generate(byte data[])
    throws SeedException, GenerationException
    {
        //１．バイト操作
        StringEncoder enc = null;
        // The random block is stored before hashing runs, so an exception from computeHash leaves
        // randomBytes already replaced while the text parts keep their old values.
        randomBytes = LicenseUtils.randomBytes(randomLength);       // get random
        hashBytes = computeHash(hashLength, data);
        
        //２．文字列化
        randomPart = "";
        if (randomBytes != null) {
            switch (randomEncoding) {
                case IdEncodingType.PLAIN:
                    randomPart = ByteUtil.bytesToString(randomBytes);
                    break;
                case IdEncodingType.ENCODED:
                    enc = new StringEncoder();
                    enc.setFixedLength(false);
                    randomPart = enc.encode(randomBytes);
                    break;
            }
        }
        // With prefix "IFT" and the default empty separator and suffix, the result is "IFT"
        // followed directly by the random text and then the hash text.
        hashPart = "";
        if (hashBytes != null) {
            switch (hashEncoding) {
                case CipherMode.PLAIN:
                    hashPart = ByteUtil.bytesToString(hashBytes);
                    break;
                case CipherMode.ENCODED:
                    enc = new StringEncoder();
                    enc.setFixedLength(false);
                    hashPart = enc.encode(hashBytes);
                    break;
            }
        }
        
        //３.id文字列
        return prefix + randomPart + separator + hashPart + suffix ;
    }
    
}   //END_CLASS
