package jp.or.solnonia.common.util.serializers;

/**
 * How text flows around a picture anchored in a Word document (wp:wrapTight or
 * wp:wrapTopAndBottom; any other value means wp:wrapNone).
 */
public final class WrapMode {
    public static final int TIGHT = 1;
    public static final int TOP_AND_BOTTOM = 2;

    private WrapMode() {
    }
}
