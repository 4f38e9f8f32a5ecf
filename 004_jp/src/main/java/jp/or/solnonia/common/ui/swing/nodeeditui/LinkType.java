package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * Holds the link type constants 1 to 3: URL, file path and none. values() hands out a fresh
 * copy, so callers cannot change ALL.
 */
public final class LinkType {
    public static final int URL = 1;
    public static final int FILE = 2;
    public static final int NONE = 3;
    private static final int[] ALL = new int[]{1, 2, 3};

    // Returns a copy of every link type constant in declaration order.
    public static int[] values() {
        return ALL.clone();
    }
}
