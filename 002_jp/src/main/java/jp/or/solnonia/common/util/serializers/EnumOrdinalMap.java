package jp.or.solnonia.common.util.serializers;

// Switch table for the ListKind constants.
final class EnumOrdinalMap {
    /**
     * Slot 0 is never written and stays 0; only slots 1 and 2 receive values.
     */
    static final int[] ordinals = new int[ListKind.values().length];

    static {
        // Each read fails with NoSuchFieldError if the constant no longer exists.
        try {
            final int first = ListKind.FIRST;
            EnumOrdinalMap.ordinals[1] = 1;
        } catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            final int second = ListKind.SECOND;
            EnumOrdinalMap.ordinals[2] = 2;
        } catch (final NoSuchFieldError noSuchFieldError2) {}
    }
}
