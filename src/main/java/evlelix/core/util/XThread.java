package evlelix.core.util;

/**
 * A daemon thread for background jobs (loading, HTTP requests), so that it never keeps the
 * program alive. An exception it throws goes to the default handler.
 */
public class XThread extends Thread {

  /**
   * Daemon status has to be set before start(), hence in the constructor. A running job is cut off
   * when the program exits.
   */
  public XThread() { setDaemon(true); }
}
