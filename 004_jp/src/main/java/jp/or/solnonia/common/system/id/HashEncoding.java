package jp.or.solnonia.common.system.id;

/**
 * Values for IdGenerator.setHashEncoding: PRIMARY gives hex, SECONDARY gives Base64Codec output.
 */
public final class HashEncoding
{
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;

    private HashEncoding()
    {
    }
}
