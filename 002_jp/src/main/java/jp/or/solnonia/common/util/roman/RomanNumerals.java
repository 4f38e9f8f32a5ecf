/*
 * Converts a positive int to lowercase Roman numerals by recursively emitting the largest table
 * value not above the remainder.
 */
package jp.or.solnonia.common.util.roman;

import java.util.TreeMap;

/**
 *
 * Class RomanNumerals  算用数字をローマ数字に変換する.
 *
 */
public final class RomanNumerals {

    private static final TreeMap numerals = new TreeMap<Integer, String>();

    static {
        // Subtractive pairs such as 900 and 4 are keys themselves, so the greedy lookup needs no
        // special case.
        numerals.put(1000, "m");
        numerals.put(900, "cm");
        numerals.put(500, "d");
        numerals.put(400, "cd");
        numerals.put(100, "c");
        numerals.put(90, "xc");
        numerals.put(50, "l");
        numerals.put(40, "xl");
        numerals.put(10, "x");
        numerals.put(9, "ix");
        numerals.put(5, "v");
        numerals.put(4, "iv");
        numerals.put(1, "i");
    }

    /**
     *
     * 算用数字をローマ数字に変換する.
     *
     * @param number
     *            変換する数値.
     * @return 小文字のローマ数字.
     */
    public final static String toRoman(int number) {
        // For 14, floorKey gives 10, yielding "x" + toRoman(4) = "xiv"; below 1 it returns null
        // and unboxing throws.
        int floor = (Integer) numerals.floorKey(number);
        if (number == floor) {
            return (String) numerals.get(number);
        }
        return (String) numerals.get(floor) + toRoman(number - floor);
    }
}
