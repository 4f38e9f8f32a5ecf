/*
 * Wraps a java.util.Date that may be null, with helpers to compare dates, read the year, month and
 * day, format them and step to the next year start, month start or Monday. A null date stands for
 * a missing date: getters then return -1, formatters return null and comparisons return false.
 * Each instance builds its own formats and locale from the i18n configuration at construction.
 * Months are 0-based, as in java.util.Calendar, and the stepping methods return new instances
 * without changing this one.
 */
package jp.or.solnonia.common.timeline;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.preferences.I18nConfig;

public final class CalendarDate {
  private Date date = null;

  private SimpleDateFormat dateTimeFormat = null;

  private SimpleDateFormat timeFormat = null;

  private SimpleDateFormat dateFormat = null;

  private Locale locale = null;

  private Calendar calendar = null;

  /**
   * A failure while building formats is swallowed, and the date is still set to the current
   * moment.
   */
  public CalendarDate() {
    try {
      initFormats();
    } catch (Exception none) {
    }

    date = new Date();
  }

  public CalendarDate(Date outsideDate) {
    try {
      initFormats();
    } catch (Exception none) {
    }

    date = outsideDate;
  }

  /**
   * Builds the given day with hour, minute and second set to zero; if anything fails, the stack
   * trace is printed and the date stays null.
   */
  public CalendarDate(int year, int month, int day) {
    try {
      initFormats();

      // The month is 0-based, as in java.util.Calendar.
      calendar.set(year, month, day, 0, 0, 0);
      date = calendar.getTime();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the year, month and day are carried over, so the copy falls at 00:00:00 of the same day.
   */
  public static CalendarDate copy(CalendarDate copySource) {
    int day = copySource.getDay();
    int month = copySource.getMonth();
    int year = copySource.getYear();

    CalendarDate copyTarget = 
      new CalendarDate(year, month, day);
    return copyTarget;
  }

  /**
   * The value is passed to Date as milliseconds since the epoch; a negative value leaves the date
   * null, while 0 is kept.
   */
  public CalendarDate(long epocSec) {
    try {
      initFormats();
    } catch (Exception none) {
    }

    // Check the parameter
    if (epocSec < 0) {
      AppEnvironment.logDebugAt("EPOC is lower than 0", 1);
      date = null;
      return;
    }

    date = new Date(epocSec);
  }

  @Override
  public final String toString() {
    if (null == date) {
      return null;
    }

    return dateTimeFormat.format(date);
  }

  /**
   * Uses a fixed pattern with a numeric zone offset, independent of the localized patterns.
   */
  public final synchronized String formatDateTime() {
    if (null == date) {
      return null;
    }

    SimpleDateFormat format =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale);
    String dateTime = format.format(date);
    return dateTime;
  }

  public final synchronized String formatDate() {
    if (null == date) {
      return null;
    }

    SimpleDateFormat format =
      new SimpleDateFormat("yyyy-MM-dd", locale);
    format.setLenient(false);

    String dateText = format.format(date);
    return dateText;
  }

  public final String formatLocalized() {
    if (null == date) {
      return null;
    }

    return dateTimeFormat.format(date);
  }

  /**
   * The built-in patterns apply when no i18n configuration exists; otherwise the /Common/ node
   * supplies them. The locale is the application language only when that language contains "ja",
   * otherwise the JVM default.
   */
  private void initFormats() {
    // I18n-awared formats
    String dateFormatValue = "yyyy/MM/dd";
    String timeFormatValue = "HH:mm:ss z";

    // Configuration services
    I18nConfig config = AppEnvironment.getUiSettings().getI18nConfig();

    // Determine the formats as I18n-awared.
    if (null != config) {
      LangEntry le =
        config.loadNode("/Common/");
      dateFormatValue = le.localize("yyyy/MM/dd", "Date");
      timeFormatValue = le.localize("HH:mm:ss z", "Time");
    }

    // Stroing the locale object
    String language = AppEnvironment.getLang();
    if ((null != language) && language.contains("ja")) {
      locale = new Locale(language);
    } else {
      locale = Locale.getDefault();
    }

    dateTimeFormat =
      new SimpleDateFormat(dateFormatValue + ' '
          + timeFormatValue, locale);

    dateFormat =
      new SimpleDateFormat(dateFormatValue, locale);

    timeFormat =
      new SimpleDateFormat(timeFormatValue, locale);

    calendar = Calendar.getInstance(locale);
  }

  public final Date getDate() {
    return date;
  }

  /**
   * Gives the time of day in the default time zone as hours:minutes:seconds plus three-digit
   * milliseconds, such as "13:05:09 042".
   */
  public static String formatTime(long time, boolean isContnent) {
    Date date = new Date(time);
    return String.format("%tT %tL", date, date);
  }

  public final long getTime() {
    if (date == null) {
      return -1L;
    }

    return date.getTime();
  }

  /**
   * Drops the sub-second part but stays in milliseconds: 1234567 gives 1234000.
   */
  public final long getTimeSeconds() {
    if (date == null) {
      return -1L;
    }

    long time = getTime();
    long negativePos = time % 1000;
    long retValue = time - negativePos;

    return retValue;
  }

  /**
   * A null on either side yields false, which also ends loops such as the grid walk that test
   * isAfter and isBefore.
   */
  public final boolean isBefore(CalendarDate input) {
    if ((date == null) || (input == null) || (input.date == null)) {
      return false;
    }

    return date.before(input.date);
  }

  public final boolean isAfter(CalendarDate input) {
    if ((date == null) || (input == null) || (input.date == null)) {
      return false;
    }

    return date.after(input.date);
  }

  public final boolean hasDate() {
    if (date != null) {
      return true;
    } else {
      return false;
    }
  }

  public final int getYear() {
    if (date == null) {
      return -1;
    }

    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    return cal.get(Calendar.YEAR);
  }

  public final int getMonth() {
    if (date == null) {
      return -1;
    }

    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    return cal.get(Calendar.MONTH);
  }

  public final int getDay() {
    if (date == null) {
      return -1;
    }

    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    return cal.get(Calendar.DATE);
  }

  /**
   * Adds one year, then rebuilds January 1 of that year at midnight, so any day of year Y gives
   * January 1 of Y+1.
   */
  public final CalendarDate nextYearStart() {
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    // Moves the Calendar object to the next year.
    cal.add(Calendar.YEAR, 1);

    // Transfer from java.util.Date to CalendarDate
    CalendarDate nextDate = 
      new CalendarDate(cal.getTime());

    // Create the first day of the next year.
    // with one import note is that we consider
    // "month is 0-based value" in this class. 
    CalendarDate monthStart = 
      new CalendarDate(nextDate.getYear(), 0, 1);
    return monthStart;
  }

  /**
   * Adding a month clamps the day to the length of the shorter month, so the 31st still lands in
   * the following month; day 1 of that month at midnight is returned.
   */
  public final CalendarDate nextMonthStart() {
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    // Moves the Calendar object to the next month.
    cal.add(Calendar.MONTH, 1);

    // Transfer from java.util.Date to CalendarDate
    CalendarDate nextDate = 
      new CalendarDate(cal.getTime());

    // Create the first day of the next month.
    // with one import note is that we consider
    // "month is 0-based value" in this class. 
    CalendarDate monthStart = 
      new CalendarDate(nextDate.getYear(), 
          nextDate.getMonth(), 
          1);
    return monthStart;
  }

  /**
   * Returns the first Monday strictly after this date: a Monday first steps one day, so it yields
   * the Monday a week later. Unlike the other steps, this one keeps the time of day.
   */
  public final CalendarDate nextMonday() {
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);

    if (Calendar.MONDAY == cal.get(Calendar.DAY_OF_WEEK)) {
      cal.add(Calendar.DATE, 1);
    }

    while (Calendar.MONDAY != cal.get(Calendar.DAY_OF_WEEK)) {
      cal.add(Calendar.DATE, 1);
    }

    CalendarDate nextDate = 
      new CalendarDate(cal.getTime());
    return nextDate;
  }
}
