/*
 * Wraps a java.util.Date that may be absent, and provides formatting, comparison, field access and
 * tick-stepping helpers for the timeline. Each constructor first reads date and time patterns and
 * a locale from the settings store into per-instance formatter, locale and calendar fields; the
 * year-month-day constructor also uses that calendar to build its date. An absent date marks the
 * value as unset: the field getters and getEpochMillis then return -1, the formatters return null
 * and both comparisons return false. The stepping methods build new instances and leave this one
 * unchanged.
 */
package jp.or.solnonia.common.system.timeline;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.I18nConfig;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

/**
 * 日時を表すクラスです。
 *
 * <p>
 * 日付文字列(フォーマット済み)の生成、日時のシリアル値の算出、日時比較、等は
 * このクラスの各メソッドを介して行われます。
 * <p>
 * コンストラクタ CalendarDate(long) に 0 未満(負値)が与えられると、日付は未設定の状態となり
 * 日付文字列は生成されません。
 *
 */
public final class CalendarDate {

    private Date date = null;
    private SimpleDateFormat formatter = null;
    private Locale locale = null;
    private Calendar calendar = null;

    /**
     * コンストラクタ::CalendarDate()は現在日時にセットされた CalendarDate
     * インスタンスを生成します。
     */
    public CalendarDate() {

        // Failures while reading settings are ignored here so that the date below is still
        // assigned.
        try {
            // フォーマッター準備
            initFormatters();
        } catch (Exception e) {
        }

        date = new Date();
    }

    /**
     * コンストラクタ（java::Date型引数）
     *
     * <p>
     * java::Date型インスタンスからCalendarDateインスタンスを生成します。
     *
     * @param date 日付
     */
    public CalendarDate(Date date) {

        try {
            // フォーマッター準備
            initFormatters();
        } catch (Exception e) {
        }
        this.date = date;
    }

    /**
     * コンストラクタ（年月日引数）
     *
     * <p>
     * 年月日から時分秒が0のCalendarDateインスタンスを生成します。
     *
     * @param year 年
     * @param month 月(0始まり)
     * @param day 日
     */
    public CalendarDate(int year, int month, int day) {

        try {
            // フォーマッター準備
            initFormatters();
            // The calendar from initFormatters starts at the current time, and set replaces year
            // through second. month is 0-based, so 0 means January.
            calendar.set(year, month, day, 0, 0, 0);
            this.date = calendar.getTime();
        } catch (Exception e) {
            // On failure the date stays null, so the instance reads as unset.
            e.printStackTrace();
        }
    }

    /**
     * メソッド::truncateToDay
     *
     * <p>
     * 引数に与えられたCalendarDateの時分秒を000にした日時を持つ新たなCalendarDateインスタンスを返します。
     *
     * @return 時分秒を切り捨てた日時のCalendarDate
     * @param calendarDate　CalendarDate
     */
    public static CalendarDate truncateToDay(CalendarDate calendarDate) {

        // The fields are read in the source's locale calendar and rebuilt at midnight by the
        // year-month-day constructor.
        int calDay = calendarDate.getDay();
        int calMonth = calendarDate.getMonth();
        int calYear = calendarDate.getYear();


        return new CalendarDate(calYear, calMonth, calDay);
    }

    /**
     * コンストラクタ::CalendarDate(long)は与えられたエポックミリ秒の日時を持つインスタンスを生成します。
     *
     * <p>
     * 引数に0未満(負値)が与えられると日付を未設定とし、デバグログを出力します。
     *
     * <p>
     * 引数が有効で即ち0未満でない場合、Date型インスタンスを当日時に対応する
     * 値で生成します。
     *
     * @param millis ミリ秒単位の任意の日時を表すシリアル値(long型)
     */
    public CalendarDate(long millis) {

        try {
            // フォーマッター準備
            initFormatters();
        } catch (Exception e) {
        }

        // Zero is valid and means the epoch itself. Because getEpochMillis returns -1 for an unset
        // date, passing its result here gives an unset copy again.
        if (millis < 0) {
            //(デバグ用）  日付未設定となったことをトレースに書き出す。
            AppEnvironment.logDebug("EPOC is lower than 0", 1);
            date = null;
            return;
        }

        date = new java.util.Date(millis);
    }

    /**
     * 日付文字列表現を生成（ toString ）
     *
     * @return 当該導入に保持されている日時の、規定のフォーマットでの文字列が返されます。　日付が未設定の場合、NULL が返されます。
     */
    @Override
    public final String toString() {
        if (date == null) {
            return null;
        }

        // Uses the combined date-and-time pattern built in initFormatters.
        return formatter.format(date);
    }

    /**
     * メソッド::formatDateTimeは「yyyy-MM-dd HH:mm:ssZ」フォーマットで日時を文字
     * 列化します。
     *
     * @return 日時文字列。日付が未設定の場合 null
     */
    public final synchronized String formatDateTime() {
        if (date == null) {
            return null;
        }
        // A new formatter is made for each call; the pattern's Z prints a numeric zone offset such
        // as +0000.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale);
        return fmt.format(date);
    }

    /**
     * メソッド::formatDateは「yyyy-MM-dd」フォーマットで日時を文字
     * 列化します。
     *
     * @return 日付文字列。日付が未設定の場合 null
     */
    public final synchronized String formatDate() {
        if (date == null) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", locale);
        fmt.setLenient(false);
        return fmt.format(date);
    }

    /**
     * 日付文字列表現を生成（ formatDefault ）
     *
     * <p>
     * フォーマッターを適用して文字列を得る場合、本メソッドでフォーマットルールが簡易に適用できる。
     *
     * @return 当該導入に保持されている日時の、規定のフォーマットでの文字列が返されます。　日付が未設定の場合、NULL が返されます。
     */
    public final String formatDefault() {
        if (date == null) {
            return null;
        }

        return (formatter.format(date));
    }

    /**
     * 設定ストアの日付・時刻フォーマットとロケールからフォーマッターとカレンダーを生成します。
     */
    private void initFormatters() {

        // 設定ストア参照
        I18nConfig settings = AppEnvironment.getSettings().getAlphaStore();
        // Fallback patterns for when the settings store is not configured. The date and time parts
        // are later joined with one space into the pattern used by toString and formatDefault.
        String dateformat = "yyyy/MM/dd";
        String timeformat = "HH:mm:ss z";

        // 設定ストア参照が構成されていれば利用
        if (settings != null) {

            TWMUIMessageShell shell = settings.findShell("/Common/");
            // localize gets the default pattern and a key, so entries under "/Common/" can
            // override either pattern.
            dateformat = shell.localize("yyyy/MM/dd", "Date");
            timeformat = shell.localize("HH:mm:ss z", "Time");
        }

        // ロケール解析
        String lang = AppEnvironment.getLanguage();
        // The configured language is used only when it contains "ja"; any other or missing
        // language falls back to the JVM default locale.
        if ((lang != null) && lang.contains("ja")) {
            locale = new Locale(lang);
        } else {
            locale = Locale.getDefault();
        }

        // フォーマット作成
        formatter = new SimpleDateFormat(dateformat + " " + timeformat, locale);
        SimpleDateFormat dformat = new SimpleDateFormat(dateformat, locale);
        SimpleDateFormat tformat = new SimpleDateFormat(timeformat, locale);

        // 時分秒を持つCalendarを取得する
        calendar = Calendar.getInstance(locale);
    }

    public final Date getDate() {
        return date;
    }

    /**
     * ミリ秒値を「時:分:秒 ミリ秒」形式の文字列にします。
     *
     * @param msec 日時のミリ秒値
     * @param emphasize 未使用
     * @return 時刻文字列
     */
    static public String formatMillis(long msec, boolean emphasize) {
        // %tT prints hour:minute:second in 24-hour form and %tL the three-digit millisecond, both
        // in the JVM default time zone. With a UTC default, 1500 gives "00:00:01 500".
        Date dispDate = new Date(msec);
        return String.format("%tT %tL", dispDate, dispDate);
    }

    /**
     * メソッド::getEpochMillis()は、当該導入にセットされた日時(UTC)をミリ秒単位で数値表現し
     * 返します。
     * @return 当該導入にセットされた日時の数値表現(シリアル値)を返します。未セットの場合値 -1 を
     * 返します。
     */
    public final long getEpochMillis() {
        if (date == null) {
            return -1L;
        }

        return (date.getTime());
    }

    public final long truncateToSecond() {

        if (date == null) {
            return -1;
        }

        long msec = getEpochMillis();
        // Drops the sub-second part: 12,345 becomes 12,000.
        return (msec - (msec % 1000));
    }

    /**
     * メソッド::isBefore(CalendarDate)は、引数に与えられた日時が当該導入にセットされた
     * 日時より後の時間かどうかを判定し、真偽値で返します。
     *
     * @param target 比較対象
     * @return 比較対象が当該導入よりも未来(以降)の時間の場合 true が返され、
     * それ以外の場合に false が返されます。
     */
    public final boolean isBefore(CalendarDate target) {

        if (date == null || target == null || target.date == null) {
            return false;
        }

        // Strict comparison: equal instants give false, and so does an unset date on either side.
        return date.before(target.date);
    }

    /**
     * メソッド::isAfter(CalendarDate)は、引数に与えられた日時が当該導入にセットされた
     * 日時より前の時間かどうかを判定し、真偽値で返します。
     *
     * @param target 比較対象
     * @return 比較対象が当該導入よりも過去(以前)の時間の場合 true が返され、
     * それ以外の場合に false が返されます。
     */
    public final boolean isAfter(CalendarDate target) {

        if (date == null || target == null || target.date == null) {
            return false;
        }

        // Follows the same strict rule as isBefore, so two equal dates are neither before nor
        // after each other.
        return date.after(target.date);
    }

    /**
     * メソッド::isSet()は、当該導入が日付存在時 true を返し、日付非存在（ = public
     * CalendarDate(long epoch)型コンストラクタで負値が与えられた）の場合、false を
     * 返します。
     *
     * @return 日付が設定されていれば true
     */
    public final boolean isSet() {
        if (date == null) {
            return false;
        } else {
            return true;
        }
    }

    public final int getYear() {
        if (date == null) {
            return -1;
        }

        // A fresh calendar in this instance's locale is made for each call; getMonth below returns
        // a 0-based month.
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);

        return cal.get(cal.YEAR);
    }

    public final int getMonth() {
        if (date == null) {
            return -1;
        }

        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);

        return cal.get(cal.MONTH);
    }

    public final int getDay() {
        if (date == null) {
            return -1;
        }

        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);

        return cal.get(cal.DAY_OF_MONTH);
    }

    public final CalendarDate firstDayOfNextYear() {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);

        // Yearをインクリメント
        cal.add(cal.YEAR, 1);
        CalendarDate next = new CalendarDate(cal.getTime());
        // add keeps the month and day, so the result is rebuilt as January 1 at midnight: any date
        // in year Y gives January 1 of Y+1.
        next = new CalendarDate(next.getYear(), 0, 1);
        // note ; JP: month is 0 oriented (January=0)

        return next;
    }

    public final CalendarDate firstDayOfNextMonth() {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);

        // Month をインクリメント
        cal.add(cal.MONTH, 1);
        // add clamps the day to the new month's length (January 31 becomes the last day of
        // February), and the next line resets it to the 1st at midnight.
        CalendarDate next = new CalendarDate(cal.getTime());
        next = new CalendarDate(next.getYear(), next.getMonth(), 1);

        return next;
    }

    public final CalendarDate nextMonday() {

        Calendar cal = Calendar.getInstance(locale);

        cal.setTime(date);

        // A Monday input moves one day forward first, so the result is always a later Monday and
        // never the same day. Monday gives the Monday 7 days later and Wednesday the Monday 5 days
        // later, with the time of day kept.
        if (cal.MONDAY == cal.get(cal.DAY_OF_WEEK)) {
            // 次の月曜
            cal.add(cal.DAY_OF_MONTH, 1);
        }

        while (cal.MONDAY != cal.get(cal.DAY_OF_WEEK)) {
            cal.add(cal.DAY_OF_MONTH, 1);
        }

        return new CalendarDate(cal.getTime());
    }
}
