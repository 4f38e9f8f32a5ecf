/*
 * Builds string IDs by joining a prefix, a fresh random byte string, a separator, a truncated
 * SHA-1 digest of caller-supplied seed bytes, and a suffix. Setters configure lengths, encodings
 * and prefix before generateId is called. Each call draws new random bytes and stores the encoded
 * parts in fields, overwriting the previous call's values. The digest wrapper is created lazily on
 * first use and kept for later calls.
 */
package jp.or.solnonia.common.system.id;

import jp.or.solnonia.common.exception.CryptoException;
import jp.or.solnonia.common.exception.FatalException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.Base64Codec;

public final class IdGenerator
{
    /** ハッシュ値を計算するためのWrapper */
    private TWMWindowsSystemEnv digestEnv = null;
    private String prefix = "";
    private String suffix = "";
    private String separator = "";
    private int hashEncoding = HashEncoding.PRIMARY;
    private int dataEncoding = Encoding.PRIMARY;
    private byte[] randomBytes = null;
    private String randomPart = null;
    /**
     * Number of random bytes drawn per ID; the hash length below is likewise counted in bytes,
     * before encoding.
     */
    private int randomLength = 16;
    private byte[] hashBytes = null;
    private String hashPart = null;
    private int hashLength = 16;

    public final void setHashEncoding(final int encode)
    {
        this.hashEncoding = encode;
    }

    public final void setRandomLength(final int len)
    {
        this.randomLength = len;
    }

    public final void setDataEncoding(final int encode)
    {
        this.dataEncoding = encode;
    }

    public final void setHashLength(final int len)
    {
        this.hashLength = len;
    }

    public final void setPrefix(final String prefix)
    {
        this.prefix = prefix;
    }

    /** Returns the last truncateLength bytes of the SHA-1 hash of the data. */
    private byte[] hashTruncated(final int truncateLength, final byte[] data) throws FatalException
    {
        // Created once and reused, so the SHA-1 algorithm setting is applied only on first use.
        if (this.digestEnv == null)
        {
            this.digestEnv = new TWMWindowsSystemEnv();
            this.digestEnv.setDigestAlgorithm("SHA-1");
        }
        final byte[] outdata = new byte[truncateLength];
        byte[] hash;
        final int hashLength;
        try
        {
            hash = this.digestEnv.computeDigest(data);
            hashLength = hash.length;
        }
        catch (final CryptoException e)
        {
            // Crypto failures are logged and rethrown as FatalException, so callers see only that
            // type.
            AppEnvironment.debugLog(" at TWMIDGenerator::getHashBytes() " + e.getLocalizedMessage());
            throw new FatalException(" at TWMIDGenerator::getHashBytes() " + e.getLocalizedMessage());
        }
        // Copies the tail of the digest: SHA-1 gives 20 bytes, so a truncateLength of 16 starts
        // copying at index 4. A length above the digest size makes the copy throw an index
        // exception.
        System.arraycopy(hash, hashLength - truncateLength, outdata, 0, truncateLength);
        return outdata;
    }

    /** Builds an ID from a random part and a truncated hash of the seed. */
    public final String generateId(final byte[] seedBytes) throws NodeException, FatalException
    {
        this.randomBytes = TWMWindowsSystemEnv.randomBytes(this.randomLength);
        this.hashBytes = this.hashTruncated(this.hashLength, seedBytes);

        String id = "";

        randomPart = "";
        if (this.randomBytes != null)
        {
            // An encoding value other than the two constants matches no case and leaves this part
            // empty.
            switch (this.dataEncoding)
            {
            case Encoding.PRIMARY:
            {
                randomPart = BytesUtil.toHex(this.randomBytes);
                break;
            }
            case Encoding.SECONDARY:
            {
                final Base64Codec codec = new Base64Codec();
                codec.setChunked(false);
                randomPart = codec.encode(this.randomBytes);
                break;
            }
            }
        }

        hashPart = "";
        if (this.hashBytes != null)
        {
            switch (this.hashEncoding)
            {
            case HashEncoding.PRIMARY:
            {
                hashPart = BytesUtil.toHex(this.hashBytes);
                break;
            }
            case HashEncoding.SECONDARY:
            {
                final Base64Codec codec = new Base64Codec();
                codec.setChunked(false);
                hashPart = codec.encode(this.hashBytes);
                break;
            }
            }
        }
        // With the defaults, the prefix, separator and suffix are empty, so the ID is the hex
        // random part directly followed by the hex hash part.
        id = this.prefix + this.randomPart + this.separator + this.hashPart + this.suffix;
        return id;
    }
}
