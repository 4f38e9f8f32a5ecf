/*
 * Builds two int lookup tables when the class loads, one sized to each enum, that give listed
 * constants a small case number; any slot not set keeps 0.
 */
package jp.or.solnonia.common.util.serializers.docx;

import jp.or.solnonia.common.util.style.Alignment;
import jp.or.solnonia.common.util.style.Kind;

final class DocxAlignmentSwitchMap {
    static final int[] alignmentSwitchMap;
    static final int[] kindSwitchMap;
    static {
        kindSwitchMap = new int[Kind.values().length];
        // The constants are only read here; the slots they select are fixed.
        try {int second = Kind.SECOND; kindSwitchMap[1] = 1;} catch (NoSuchFieldError ignore) {}
        try {int third = Kind.THIRD; kindSwitchMap[2] = 2;} catch (NoSuchFieldError ignore) {}
        alignmentSwitchMap = new int[Alignment.values().length];
        // Slots are chosen by ordinal, so Left always yields 1 whatever the declaration order; a
        // missing constant raises NoSuchFieldError, caught so the remaining entries still fill.
        try {alignmentSwitchMap[Alignment.Left.ordinal()] = 1;} catch (NoSuchFieldError ignore) {}
        try {alignmentSwitchMap[Alignment.Right.ordinal()] = 2;} catch (NoSuchFieldError ignore) {}
        try {alignmentSwitchMap[Alignment.Center.ordinal()] = 3;} catch (NoSuchFieldError ignore) {}
        try {alignmentSwitchMap[Alignment.None.ordinal()] = 4;} catch (NoSuchFieldError ignore) {}
    }
}
