/*
 * Holds the lookup tables behind PptxSlideWriter's switches. typeIndex chooses the list numbering
 * in startListItem, and alignIndex chooses the paragraph alignment in applyAlignment. Both tables
 * are filled once, when the class loads.
 */
package jp.or.solnonia.common.util.serializers.pptx;

import jp.or.solnonia.common.util.html.Alignment;
import jp.or.solnonia.common.util.html.ElementType;

// Switch tables for the ElementType and Alignment constants.
final class PptxEnumOrdinalMap {
    /**
     * Sized to the number of ElementType values. Entries that are never set stay 0, which matches
     * no case in startListItem.
     */
    static final int[] typeIndex;
    static final int[] alignIndex;

    static {
        // Each read fails with NoSuchFieldError if the constant no longer exists.
        typeIndex = new int[ElementType.values().length];
        try {
            final int bullet = ElementType.BULLET;
            PptxEnumOrdinalMap.typeIndex[1] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            final int numbered = ElementType.NUMBERED;
            PptxEnumOrdinalMap.typeIndex[2] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            final int alpha = ElementType.ALPHA;
            PptxEnumOrdinalMap.typeIndex[0] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        // Entries 1, 2 and 3 select left, right and centre alignment. An entry left at 0 makes
        // applyAlignment keep the paragraph's existing alignment.
        alignIndex = new int[Alignment.values().length];
        try {
            final int left = Alignment.LEFT;
            PptxEnumOrdinalMap.alignIndex[0] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError4) {}
        try {
            final int right = Alignment.RIGHT;
            PptxEnumOrdinalMap.alignIndex[1] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError5) {}
        try {
            final int center = Alignment.CENTER;
            PptxEnumOrdinalMap.alignIndex[2] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError6) {}
    }
}
