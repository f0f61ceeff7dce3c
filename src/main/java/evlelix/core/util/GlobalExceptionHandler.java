/*
 * Installs itself at construction as the default handler of every thread, so the most recently
 * constructed instance is the one in use. On an uncaught exception it prints the stack trace to
 * standard error, packs version, client, OS, Java version and trace into an HttpFormGet, and sends
 * that from a separate daemon thread. Any Throwable raised while reporting is swallowed on both
 * threads.
 */
package evlelix.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler of uncaught exceptions: prints the exception and reports it, with the program
 * version and the client, to a URL through HttpFormGet on a background thread. It never throws.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Static and so shared by all instances; the setters store "" for null, so the report properties
   * always have a value.
   */
  protected static String version = "", client = "";

  protected String url;

  public GlobalExceptionHandler(String url) {
    this.url = url;
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public static void version(String version) { GlobalExceptionHandler.version = version == null ? "" : version; }

  public static void client(String client) { GlobalExceptionHandler.client = client == null ? "" : client; }

  @Override
  public void uncaughtException(Thread thread, Throwable error) {
    try {
      StringWriter trace = new StringWriter();
      error.printStackTrace(new PrintWriter(trace));
      System.err.println("Exception in thread \"" + thread.getName() + "\" " + trace);
      final HttpFormGet request = new HttpFormGet(url);
      request.property("version", version);
      request.property("client", client);
      request.property("os", System.getProperty("os.name", "") + " " + System.getProperty("os.version", ""));
      request.property("java", System.getProperty("java.version", ""));
      request.property("exception", trace.toString());
      // The request runs off the failing thread; as a daemon thread it does not keep the JVM from
      // exiting while the server is slow, up to HttpFormGet's timeouts.
      Thread t = new Thread(() -> {
        try {
          request.response();
          request.close();
        }
        catch (Throwable ignored) {
        }
      }, "exception-report");
      t.setDaemon(true);
      t.start();
    }
    catch (Throwable ignored) {
    }
  }
}
