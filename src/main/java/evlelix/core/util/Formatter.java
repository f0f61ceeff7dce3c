package evlelix.core.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts in the user's locale: dates, times, month and day names, the order of the
 * date components and the first day of the week.
 */
public class Formatter {

  /** Order of the year, month and day in a written date. */
  public enum Order { YMD, MDY, DMY }

  /**
   * Read on every call, so a change of the default locale shows in the next text.
   */
  private static Locale locale() { return Locale.getDefault(); }

  /** The locale's order of the date components, read off its short date pattern. */
  public static Order dateComponentOrder() {
    DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale());
    // Any DateFormat that is not a SimpleDateFormat falls back to "y.M.d", which gives YMD.
    String p = f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "y.M.d";
    int y = p.indexOf('y'), m = p.indexOf('M'), d = p.indexOf('d');
    if (y >= 0 && m >= 0 && d >= 0) {
      if (y < m && m < d) return Order.YMD;
      if (m < d && d < y) return Order.MDY;
      if (d < m && m < y) return Order.DMY;
    }
    // A pattern lacking one of y, M or d, or with another order such as y, d, M, is read as YMD.
    return Order.YMD;
  }

  private static String pattern(boolean time) {
    String p;
    switch (dateComponentOrder()) {
      case MDY: p = "MM/dd/yyyy"; break;
      case DMY: p = "dd.MM.yyyy"; break;
      default: p = "yyyy.MM.dd"; break;
    }
    // For example, a DMY locale gives "dd.MM.yyyy HH:mm", i.e. "05.03.2024 09:05".
    return time ? p + " HH:mm" : p;
  }

  private static String format(String pattern, Date date, TimeZone zone) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, locale());
    f.setTimeZone(zone);
    return f.format(date);
  }

  /** Editor text of a date (with hours and minutes when time is set), in the component order. */
  public static String time(Date date, TimeZone zone, boolean time) {
    return date == null ? "" : format(pattern(time), date, zone);
  }

  /** Date and time in the default zone. */
  public static String time(Date date) { return time(date, TimeZone.getDefault(), true); }

  /** Hours and minutes, e.g. 09:05. */
  public static String time(int hour, int minute) { return String.format("%02d:%02d", hour, minute); }

  /** ISO-8601 text of a date in a zone (for the clipboard); "" for null. */
  public static String date(Date date, TimeZone zone) {
    return date == null ? "" : format("yyyy-MM-dd'T'HH:mm:ssXXX", date, zone);
  }

  /** Date of a time in milliseconds, in the default zone. */
  public static String date(long millis) { return time(new Date(millis), TimeZone.getDefault(), false); }

  /** Year of a time in milliseconds. */
  public static String year(long millis) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    return Integer.toString(c.get(Calendar.YEAR));
  }

  public static int days() { return 7; }

  public static int months() { return 12; }

  /** Calendar.DAY_OF_WEEK of the first column minus one (0: Sunday first, 1: Monday first). */
  public static int weekDayOffset() { return Calendar.getInstance(locale()).getFirstDayOfWeek() - 1; }

  /** Short name of the week day in column i. */
  public static String day(int i) {
    // getShortWeekdays() is indexed by Calendar.DAY_OF_WEEK (1 is Sunday, index 0 unused), hence
    // the +1 below.
    String[] names = DateFormatSymbols.getInstance(locale()).getShortWeekdays();
    // Column i runs 0..6. With Monday first (offset 1), column 6 gives (1 + 6) % 7 + 1 = 1,
    // Sunday.
    return names[(weekDayOffset() + i) % 7 + 1];
  }

  /** Name of month 1..12. */
  public static String month(int month) {
    // Month 0 wraps to December and month 13 to January.
    return DateFormatSymbols.getInstance(locale()).getMonths()[(month - 1 + 12) % 12];
  }

  /** Header of a month page, e.g. "May 2024" (month 1..12). */
  public static String month(int year, int month) {
    Calendar c = Calendar.getInstance(locale());
    // clear() drops the current time of day, leaving midnight of the 1st.
    c.clear();
    c.set(year, month - 1, 1);
    // "LLLL" is the stand-alone month name, which some locales write differently from the "MMMM"
    // form inside a date.
    return format("LLLL yyyy", c.getTime(), TimeZone.getDefault());
  }
}
