/*
 * Holds a license's NotBefore/NotAfter pair inside a LicenseInfo and converts it to and from four
 * bytes. Each date takes two bytes, packed as a 7-bit year offset from 2015, a 4-bit month and a
 * 5-bit day, with 00 00 meaning no date. checkAt compares a moment against the pair, treating a
 * null NotBefore or NotAfter as open on that side and both null as perpetual. info is created by
 * parse, so parse must run before checkAt, which reads info without a null check.
 */
package jp.or.solnonia.common.system.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.license.errors.SupportInfoException;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.util.BytesUtil;

public final class Validity {

    private LicenseInfo info = null;

    public final void checkAt(CalendarDate now) throws SupportInfoException {
        if (now == null) {
            // A null argument is replaced by a freshly constructed CalendarDate.
            now = new CalendarDate();
        }
        LicenseInfo info = this.info;
        CalendarDate notBefore = info.getNotBefore();
        CalendarDate notAfter = info.getNotAfter();

        AppEnvironment.logDebug("Now: " + now.formatDateTime(), 1);
        if (notBefore != null)
            AppEnvironment.logDebug("NotBefore: " + notBefore.formatDateTime(), 1);
        if (notAfter != null)
            AppEnvironment.logDebug("NotAfter: " + notAfter.formatDateTime(), 1);
        if (notBefore == null && notAfter == null) {
            // Perpetual
            return ;
        }
        // A moment equal to NotBefore passes; only a NotBefore strictly later than now fails.
        if (now != null && notBefore != null && notBefore.isAfter(now)) {
            throw new SupportInfoException("License Check: Error: The license is expired.\nNotBeore: " + notBefore.formatDateTime() + " > Now:" + now.formatDateTime());
        }
        if (notAfter == null) {
            // No Limit
            return ;
        }
        // Likewise, a moment equal to NotAfter passes.
        if (now != null && notAfter.isBefore(now)) {
            throw new SupportInfoException("License Check: Error: The license is expired.\nNotAfter: " + notAfter.formatDateTime() + " < Now:" + now.formatDateTime());
        }
    }

    public final String getNotBeforeText() {
        if (info == null) {
            return null;
        }
        CalendarDate date = info.getNotBefore();
        if (date == null) {
            return null;
        }
        return date.formatDate();
    }

    public final String getNotAfterText() {
        if (info == null) {
            return null;
        }
        CalendarDate date = info.getNotAfter();
        if (date == null) {
            return null;
        }
        return date.formatDate();
    }

    /**
     * Expects at least four bytes: [0-1] for NotBefore and [2-3] for NotAfter. 00 00 in either
     * half gives a null date, meaning no limit on that side. An existing info is reused, so its
     * earlier dates are overwritten.
     */
    public final void parse(byte[] bytes) {
        if (info == null) {
            info = new LicenseInfo();
        }
        byte[] b_notBefore = new byte[2];
        b_notBefore[0] = bytes[0];
        b_notBefore[1] = bytes[1];
        CalendarDate date1 = decodeDate(b_notBefore);
        info.setNotBefore(date1);

        byte[] b_notAfter = new byte[2];
        b_notAfter[0] = bytes[2];
        b_notAfter[1] = bytes[3];
        CalendarDate date2 = decodeDate(b_notAfter);
        info.setNotAfter(date2);
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(9);
        try {
            if (info == null) {
                // With no info the output is four zero bytes, which parse reads back as two null
                // dates.
                byte[] encodedZero = new byte[] { 0, 0, 0, 0 };
                out.write(encodedZero);
            } else {
                // Before
                byte[] notBefore = encodeDate(info.getNotBefore());
                out.write(notBefore);
                // After
                byte[] notAfter = encodeDate(info.getNotAfter());
                out.write(notAfter);
            }
            out.flush();
        } catch (IOException e1) {
            // Never throw.
            e1.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 日付を2バイトに符号化する。null は 00 00。
     * <pre>
     * YYYYYYYM MMMDDDDD
     * Y: 西暦-2015年 (7bit), M: 月 1-12 (4bit), D: 日 (5bit)
     * </pre>
     * @param date 符号化する日付
     * @return 2バイトの符号
     */
    public static byte[] encodeDate(CalendarDate date) {
        byte[] encodedZero = new byte[] { 0, 0 };
        if (date == null) {
            return encodedZero;
        }
        int baseYear = date.getYear();
        int year = baseYear;
        int Y = (year - 2015);
        // The month is stored one higher than getMonth returns, and decodeDate subtracts the one
        // again. For example, 2020-03-15 with getMonth 2 gives Y=5, M=3 and D=15, which encode as
        // o1 = 0x0A and o2 = 0x6F.
        int M = date.getMonth() + 1;
        int D = date.getDay();
        byte o1 = 0;
        // Only 7 bits are kept, so years 2015 to 2142 fit and other years wrap.
        int bits = Y & 0x7F;
        int _h = (bits << 1);
        o1 |= _h; // 7bit
        // The month's top bit goes to bit 0 of the first byte and its low three bits go to the top
        // of the second byte. A month from 1 to 12 therefore always sets some bit, so a real date
        // never encodes as 00 00.
        _h = (M & 0x08) >>> 3;
        o1 |= _h; // 8bit
        byte o2 = 0;
        _h = (M & 0x07);
        _h <<= 5;
        o2 |= _h; // 3bit
        _h = (D & 0x1F);
        o2 |= _h;
        byte[] encoded = new byte[] { o1, o2 };
        return encoded;
    }

    /**
     * {@link #encodeDate(CalendarDate)} の逆変換。00 00 は null。
     * @param encoded 2バイトの符号
     * @return 日付
     */
    public static CalendarDate decodeDate(byte[] encoded) {
        byte[] encodedZero = new byte[] { 0, 0 };
        if (BytesUtil.equalsBytes(encoded, encodedZero)) {
            return null;
        }
        byte out1 = encoded[0];
        byte out2 = encoded[1];
        // Y,M,D
        int _h;
        int Y;
        // 0x0A 0x6F decodes back to year 5 + 2015 = 2020, month (0 << 3) | 3 = 3 and day 15, which
        // is passed to CalendarDate as month 2.
        _h = (out1 & 0xFE); // 0b11111110
        _h >>= 1;
        Y = (_h & 0x7F) + 2015;
        int M;
        _h = (out1 & 0x01); // 0b00000001
        _h <<= 3;
        int _l = (out2 & 0xE0); // 0b11100000
        _l >>>= 5;
        _h |= _l;
        M = _h & 0x0F; // 0b00001111
        int D;
        D = out2 & 0x1F; // 5bits
        D &= 0x1F;
        CalendarDate c = new CalendarDate(Y, M - 1, D);
        return c;
    }
}
