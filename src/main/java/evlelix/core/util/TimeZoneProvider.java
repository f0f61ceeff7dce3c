package evlelix.core.util;

import java.util.TimeZone;

/**
 * Supplies the time zone that date editors work in; basic() gives the system's zone.
 */
public class TimeZoneProvider {

  /**
   * One shared instance.
   */
  private static final TimeZoneProvider BASIC = new TimeZoneProvider();

  public static TimeZoneProvider basic() { return BASIC; }

  /**
   * Read on each call, so a change of the default zone shows at once.
   */
  public TimeZone get() { return TimeZone.getDefault(); }
}
