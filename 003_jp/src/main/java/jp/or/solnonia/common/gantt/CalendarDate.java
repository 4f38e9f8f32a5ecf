/*
 * Wraps one java.util.Date, which may be unset (null), and adds formatting, comparison, field
 * access and calendar stepping for the Gantt chart. Every constructor first runs initFormats,
 * which fixes the locale, the display formatters and a Calendar from the resource tree and the
 * language setting. Only the constructors assign the date, so an instance never changes after it
 * is built. The field getters and the stepping methods each build a fresh Calendar in that locale.
 * When the date is unset, most accessors return -1, null or false.
 */
package jp.or.solnonia.common.gantt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.message.MessageBundle;
import jp.or.solnonia.common.ui.resource.ResourceTree;

/**
 * カレンダー.
 *
 */
public final class CalendarDate {

    /**
     * Null means unset; a negative epoch or a failure in the year/month/day constructor leaves it
     * null.
     */
    private Date date = null;
    private SimpleDateFormat dateTimeFormat = null;
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat dateFormat = null;
    /**
     * Set by initFormats and reused by every Calendar and per-call formatter below, so all of them
     * share one locale.
     */
    private Locale locale = null;
    private Calendar calendar = null;

    /**
     * デフォルトコンストラクタ.
     */
    public CalendarDate() {
        // Any exception from reading resources is swallowed, so the date below is still assigned.
        try {
            initFormats();
        } catch (Exception e) {
        }
        date = new Date(); // 現在時刻で初期化
    }

    /**
     * コンストラクタ.
     * @param d 日付/時刻
     */
    public CalendarDate(final Date d) {
        try {
            initFormats();
        } catch (Exception e) {
        }
        this.date = d;
    }

    /**
     * コンストラクタ.
     * @param y 年
     * @param m 月(0～11)
     * @param d 日(1～)
     */
    public CalendarDate(final int y, final int m, final int d) {
        // Builds midnight with zero milliseconds on the given day. The month is 0-based, and the
        // lenient Calendar rolls overflow forward, so month 12 becomes January of y + 1. If
        // anything throws, the trace is printed and date stays null, so isSet reports false.
        try {
            initFormats();
            calendar.set(y, m, d, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            date = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * このクラスのコピーを作成する.
     * @param sub コピー元のオブジェクト
     * @return コピー先のオブジェクト
     */
    public static CalendarDate copyOf(final CalendarDate sub) {
        // Copies only year, month and day through the midnight constructor, so any time of day in
        // sub is dropped.
        final CalendarDate d = new CalendarDate(sub.getYear(), sub.getMonth(), sub.getDayOfMonth());
        return d;
    }

    /**
     * コンストラクタ.
     * @param epoc 1970-1-1からのミリ秒を長整数で
     */
    public CalendarDate(final long epoc) {
        try {
            initFormats();
        } catch (Exception e) {
        }
        // A negative epoch is logged and leaves the date unset instead of holding a time before
        // 1970.
        if (epoc < 0L) {
            AppEnv.logAtLevel("EPOC is lower than 0", 1);
            date = null;
        } else {
            date = new Date(epoc);
        }
    }

    /**
     * (文字列に変換).
     * @return 日付/時刻(デフォルトは"yyyy/MM/dd HH:mm:ss z"形式)
     */
    @Override
    public final String toString() {
        if (date == null) {
            return null;
        }
        return dateTimeFormat.format(date);
    }

    // -----------------------------------------------------------
    // Synchronized public methods
    // -----------------------------------------------------------
    /**
     * 「日付/時刻」文字列に変換する.
     * @return "yyyy-MM-dd HH:mm:ssZ"形式の日付/時刻
     */
    public final synchronized String toDateTimeString() {
    	if (date == null) {
            return null;
        }
    	// Builds a new formatter on each call. Z gives a numeric zone offset such as +0900, where
    	// toString shows the zone by name.
    	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale);
        return format.format(date);
    }

    /**
     * 「日付」文字列に変換する.
     * @return "yyyy-MM-dd"形式の日付
     */
    public final synchronized String toDateString() {
        if (date == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        format.setLenient(false); // 厳密な解析
        return format.format(date);
    }

    /**
     * (デフォルト形式で文字列化).
     * @return 日付/時刻(デフォルトは"yyyy/MM/dd HH:mm:ss z"形式)
     */
    public final String formatDefault() {
        if (date == null) {
            return null;
        }
        return dateTimeFormat.format(date);
    }

    /**
     * (フォーマッタ初期化).
     */
    private void initFormats() {
        // The defaults apply when no resource tree exists; otherwise the Date and Time texts of
        // the /Common/ bundle replace them, with the defaults passed in as fallbacks.
        final ResourceTree res = AppEnv.getUiResources().getResourceTree();
        String datePattern = "yyyy/MM/dd";
        String timePattern = "HH:mm:ss z";

        if (res != null) {
            final MessageBundle msgBundle = res.getBundle("/Common/");
            datePattern = msgBundle.getText("yyyy/MM/dd", "Date");
            timePattern = msgBundle.getText("HH:mm:ss z", "Time");
        }

        final String language = AppEnv.getLanguage(); // 言語指定
        // A language string containing ja becomes the locale as is; any other value, or null,
        // falls back to the JVM default locale.
        if (language != null && language.contains("ja")) {
            locale = new Locale(language);
        } else {
            locale = Locale.getDefault();
        }

        dateTimeFormat = new SimpleDateFormat(datePattern + " " + timePattern, locale);
        dateFormat = new SimpleDateFormat(datePattern, locale);
        timeFormat = new SimpleDateFormat(timePattern, locale);

        calendar = Calendar.getInstance(locale);
    }

    /**
     * (Java Date型に変換).
     * @return java.util.Date
     */
    public final Date getDate() {
        return date;
    }

    //-----------------------------------------
    /**
     * (文字列化).
     * @param epoc エポック
     * @param includeMillis 使用されない
     * @return フォーマットされた時刻文字列
     */
    public static String formatTime(final long epoc, final boolean includeMillis) {
        final Date d = new Date(epoc);
        return String.format("%tT %tL", d, d);
    }

    //-----------------------------------------
    /**
     * (時刻をミリ秒として返す).
     * @return 時刻(ミリ秒)
     */
    public final long getTimeMillis() {
        if (date == null) {
            return -1;
        }
        return date.getTime();
    }

    /**
     * 秒未満の時刻は切り捨てる.
     * @return 秒未満の時刻を切り捨てた時刻
     */
    public final long truncateToSecond() {
        if (date == null) {
            return -1;
        }
        long t = getTimeMillis();
        // Subtracting the remainder drops the sub-second part; for example, 1234567 becomes
        // 1234000.
        t = t - t % 1000; // ミリ秒は切り捨て
        return t;
    }

    //-----------------------------------------
    /**
     * 年月日が同じか.
     * @param other 比較用の日付(時刻は無視)
     * @return 同じ時にtrue/異なる時にfalse
     */
    public final boolean isSameDay(final CalendarDate other) {
        // Compares calendar fields rather than milliseconds, so two different times on one day
        // match. Two unset dates also match, because all three getters return -1.
        if (other == null) {
            return false;
        }
        if (getYear() == other.getYear()
                && getDayOfMonth() == other.getDayOfMonth()
                && getMonth() == other.getMonth()) {
            return true;
        }
        return false;
    }

    /**
     * ある日付よりも前か.
     * @param other 比較用の日付
     * @return ある日付よりも前ならtrue/それ以外ならfalse
     */
    public final boolean isBefore(final CalendarDate other) {
        // The comparison is strict, so equal instants give false here and in isAfter. An unset
        // side also gives false.
        if (null == date || null == other || null == other.date) {
            return false;
        }
        return (date.before(other.date));
    }

    /**
     * ある日付よりも後か.
     * @param other 比較用の日付
     * @return ある日付よりも後ならtrue/それ以外ならfalse
     */
    public final boolean isAfter(final CalendarDate other) {
        if (null == date || null == other || null == other.date) {
            return false;
        }
        return (date.after(other.date));
    }

    // -----------------------------------------------------------
    /**
     * (日付がセットされているか).
     * @return 設定済みならtrue/未設定ならfalse
     */
    public final boolean isSet() {
        if (date == null) {
            return false;
        } else {
            return true;
        }
    }

    // -----------------------------------------------------------
    /**
     * 年を整数で返す.
     * @return 年の整数
     */
    public final int getYear() {
        if (date == null) {
            return -1;
        }
        // A fresh Calendar reads the fields in the locale's default time zone and leaves the
        // shared calendar field untouched.
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);
        return cc.get(Calendar.YEAR);
    }

    /**
     * 月を整数で返す.
     * @return 月の整数(0～11の値が返る)
     */
    public final int getMonth() {
        if (date == null) {
            return -1;
        }
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);
        return cc.get(Calendar.MONTH); // The first month of a year is JANUARY which is 0
    }

    /**
     * 日を整数で返す.
     * @return 日の整数(1～31の値が返る)
     */
    public final int getDayOfMonth() {
        if (date == null) {
            return -1;
        }
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);
        return cc.get(Calendar.DATE); // The first day of a month is 1
    }

    // -----------------------------------------------------------
    /**
     * (来年の1月1日を返す).
     * @return 来年の1月1日の日付
     */
    public final CalendarDate firstDayOfNextYear() {
        // Adds one year, then rebuilds January 1 of that year through the midnight constructor, so
        // the time of day is dropped.
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);
        cc.add(Calendar.YEAR, 1);

        CalendarDate c = new CalendarDate(cc.getTime());
        c = new CalendarDate(c.getYear(), 0, 1);
        return c;
    }

    /**
     * (来月の1日を返す).
     * @return 来月の1日の日付
     */
    public final CalendarDate firstDayOfNextMonth() {
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);
        // Adding a month before forcing day 1 keeps month ends right. From the 31st, add clamps to
        // the last day of the next month, and day 1 of that month follows. December rolls into
        // January of the next year.
        cc.add(Calendar.MONTH, 1);

        CalendarDate c = new CalendarDate(cc.getTime());
        c = new CalendarDate(c.getYear(), c.getMonth(), 1);
        return c;
    }

    /**
     * 次の月曜日を返す.
     * <br>ただし、この日付が月曜日の場合はこの日付の1週間後の月曜日を返す.
     * @return 次の月曜日
     */
    public final CalendarDate nextMonday() {
        final Calendar cc = Calendar.getInstance(locale);
        cc.setTime(date);

        final int dow = cc.get(Calendar.DAY_OF_WEEK);
        // Without this step a Monday would end the loop at once and return the same day; with it,
        // the result is seven days later.
        if (Calendar.MONDAY == dow) {
            cc.add(Calendar.DATE, 1); // いったん次の日に
        }

        // Steps one day at a time, at most six times after the adjustment above. A Wednesday
        // passes Thursday through Sunday and stops on the Monday five days later. The time of day
        // is kept and not reset to midnight.
        while (true) {
            final int dow2 = cc.get(Calendar.DAY_OF_WEEK);
            if (Calendar.MONDAY == dow2) {
                break;
            }
            cc.add(Calendar.DATE, 1); // 次の日に
        } // while()

        return new CalendarDate(cc.getTime()); // 次の月曜日
    }

} // public class CalendarDate
