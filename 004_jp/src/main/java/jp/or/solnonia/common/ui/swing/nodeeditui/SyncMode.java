package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * Holds the integer mode constants 1 to 3. values() hands out a fresh copy, so callers cannot
 * change ALL.
 */
public final class SyncMode {
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    private static final int[] ALL = new int[]{1, 2, 3};

    // Returns a copy of every mode constant in declaration order.
    public static int[] values() {
        return (int[]) ALL.clone();
    }
}
