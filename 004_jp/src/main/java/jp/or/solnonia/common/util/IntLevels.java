/*
 * Holds the four level numbers 1 to 4; values() hands out a fresh copy of their array on each
 * call, so callers cannot change the shared one.
 */
package jp.or.solnonia.common.util;

public final class IntLevels
{
    private static int FIRST = 1;
    private static int SECOND = 2;
    private static int THIRD = 3;
    public final static int FOURTH = 4;
    private static final int[] VALUES = new int[] {FIRST, SECOND, THIRD, FOURTH};

    public static int[] values()
    {
        return VALUES.clone();
    }
}
