package evlelix.core.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO-8601 dates: yyyy-MM-dd, optionally followed by T or a space and HH:mm[:ss[.fff]]
 * and a zone (Z or +hh[:mm]); without a zone the default zone applies. '.' and '/' are accepted
 * as date separators too.
 */
public class ISO8601 {

  /**
   * Groups: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second, 7 fraction, 8 zone. "2024/5/1
   * 9:05:07.5+0200" is accepted.
   */
  private static final Pattern FORM = Pattern.compile(
      "\\s*(\\d{4})[-./](\\d{1,2})[-./](\\d{1,2})(?:[T ]\\s*(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?\\s*");

  /** The date, or null when text is not an ISO date. */
  public static Date parse(String text) {
    if (text == null) return null;
    Matcher m = FORM.matcher(text);
    if (!m.matches()) return null;
    TimeZone zone = TimeZone.getDefault();
    if (m.group(8) != null) {
      String z = m.group(8);
      if (z.equals("Z")) zone = TimeZone.getTimeZone("UTC");
      else {
        // "+0200" becomes "+02:00"; "+02" and "+02:00" go into "GMT..." unchanged.
        if (z.length() == 5) z = z.substring(0, 3) + ":" + z.substring(3);
        zone = TimeZone.getTimeZone("GMT" + z);
      }
    }
    int month = Integer.parseInt(m.group(2)), day = Integer.parseInt(m.group(3));
    int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
    int minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
    int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
    // The day is checked only against 31 and second 60 is allowed. The lenient Calendar rolls such
    // values on: 2024-02-31 becomes 2 March, and second 60 becomes the next minute.
    if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 60) return null;
    Calendar c = Calendar.getInstance(zone);
    c.clear();
    c.set(Integer.parseInt(m.group(1)), month - 1, day, hour, minute, second);
    // The fraction is padded or cut to milliseconds: ".5" gives 500, ".123456" gives 123.
    if (m.group(7) != null) c.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
    return c.getTime();
  }
}
