/*
 * Holds an optional NotBefore/NotAfter date pair and answers range questions about it. It tells
 * whether a date or another pair lies strictly inside, whether both ends are set and ordered, and
 * how many whole days lie between them. describe is a separate static helper that formats an
 * activation's license ID, attributes, validity dates and support data as newline-separated
 * "Label: value" text. It reads the attributes and dates through LicenseAttributes and Validity.
 */
package jp.or.solnonia.common.system.license;

import jp.or.solnonia.common.system.license.activation.ActivationManager;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.util.BytesUtil;

public class LicenseInfo {
    private CalendarDate notBefore = null;
    private CalendarDate notAfter = null;
    /**
     * Generate an info string of the activation.
     * @param m activation to describe
     * @param b true to omit the hash lines
     * @return the info string, or null if m is null
     */
    public static String describe(ActivationManager m, boolean b) {
        if (m == null) {
            return null;
        }
        int licenseId = m.getLicenseType();
        LicenseAttributes attr = m.getProductInfo();
        Validity validity = m.getDeviceInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("License ID: " + licenseId);
        sb.append("\n\n");
        sb.append("Type: " + attr.getType().toString());
        sb.append("\n");
        sb.append("Type-MajorVersionPurchased: " + attr.getMajorVersion());
        sb.append("\n");
        sb.append("Type-Subscription: " + attr.isSubscription());
        sb.append("\n");
        sb.append("Type-Personal: " + attr.isPersonal());
        sb.append("\n\n");
        sb.append("Validity-NotBefore: " + validity.getNotBeforeText());
        sb.append("\n");
        sb.append("Validity-NotAfter: " + validity.getNotAfterText());
        sb.append("\n\n");
        sb.append("Support ID: " + m.getActivationCode());
        sb.append("\n");
        sb.append("Support-ActivationDate: " + m.getDeviceKey().formatDate());
        sb.append("\n");
        // When b is true the device and user hash lines are left out. Otherwise the string ends
        // with the user hash line, with no trailing newline.
        if (!b) {
            sb.append("Support-DeviceIDHash: " + m.getDeviceHashString());
            sb.append("\n");
            sb.append("Support-UserIDHash: " + BytesUtil.toHex(m.getUserHash()));
        }
        return sb.toString();
    }

    /**
     * Starts with both dates null, which Validity reads as no limit on either side.
     */
    public LicenseInfo() {
        // Clear
        setDates(null, null);
    }

    public LicenseInfo(long notBefore, long notAfter) {
        setDates(new CalendarDate(notBefore), new CalendarDate(notAfter));
    }

    public void setDates(CalendarDate notBefore, CalendarDate notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    /**
     * Both bounds are strict: a date equal to NotBefore or NotAfter gives false.
     */
    public boolean isValidAt(CalendarDate when) {
        if (notBefore.isBefore(when) && notAfter.isAfter(when))
        {
            return true;
        } else {
            return false;
        }
    }

    public boolean covers(LicenseInfo other) {
        // true, if other is between this.
        CalendarDate b = other.getNotBefore();
        CalendarDate a = other.getNotAfter();
        // Strict on both sides, so a pair with the same NotBefore as this one is not covered.
        if (notBefore.isBefore(b) && notAfter.isAfter(a))
        {
            return true;
        } else {
            return false;
        }
    }

    public CalendarDate getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(CalendarDate calendar) {
        notBefore = calendar;
    }

    public CalendarDate getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(CalendarDate calendar) {
        notAfter = calendar;
    }

    public boolean hasNotBefore() {
        return notBefore.isSet();
    }

    public boolean hasNotAfter() {
        return notAfter.isSet();
    }

    public boolean isUsable() {
        // Needs both dates set and NotBefore strictly earlier than NotAfter; equal dates are not
        // usable.
        if (hasNotBefore() && hasNotAfter() && notBefore.isBefore(notAfter)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calc the days between NotBefore and NotAfter.
     * @return -1 if the dates are not usable.
     */
    public int getDaysRemaining() {
        int diffDays = -1;
        if (isUsable()) {
            long notb = getNotBefore().getEpochMillis();
            long nota = getNotAfter().getEpochMillis();
            long diff = nota - notb;
            // 86400 * 1000 is 86,400,000, which fits in an int. The division truncates, so dates
            // 10.5 days apart give 10.
            diffDays = (int)( (diff) / (86400 * 1000) ); // (the number of millisecond in one day)
        }
        return diffDays;
    }
}
