package jp.or.solnonia.common.system.id;

/**
 * Values for IdGenerator.setDataEncoding: PRIMARY gives hex, SECONDARY gives Base64Codec output.
 */
public final class Encoding
{
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;

    private Encoding()
    {
    }
}
