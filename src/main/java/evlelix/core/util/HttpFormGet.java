package evlelix.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

/**
 * A small HTTP GET client: form properties are sent as query parameters, send() fetches the body
 * as bytes and response() as text. Failures give an empty body, never an exception.
 *
 * <p>If the system property {@code evlelix.server} is set (e.g. {@code http://127.0.0.1:8765}),
 * the scheme, host and port of every URL are replaced by it, keeping path and query, so all
 * requests go to that server.
 */
public class HttpFormGet {

  /** System property that redirects every request. */
  public static final String SERVER = "evlelix.server";

  /**
   * In milliseconds; it applies to connecting and, separately, to each read.
   */
  protected static final int TIMEOUT = 15000;

  protected String url;
  protected StringBuilder query = new StringBuilder();
  protected HttpURLConnection connection;
  protected byte[] body;

  public HttpFormGet(String url) { this.url = url; }

  /**
   * Names and values are URL-encoded as UTF-8 and kept in call order; a null value is sent empty.
   */
  public void property(String name, String value) {
    if (query.length() > 0) query.append('&');
    query.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
  }

  public void property(String name, int value) { property(name, Integer.toString(value)); }

  /** The URL actually requested: the redirect applied and the properties appended. */
  protected String target() {
    String u = url;
    String server = System.getProperty(SERVER);
    if (server != null && server.length() > 0) {
      while (server.endsWith("/")) server = server.substring(0, server.length() - 1);
      // scheme://host:port is replaced as text, so a URL java.net.URI refuses (a space in a
      // path named by a server answer) is redirected too instead of going out as it is
      u = u.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }
    // The properties join an existing query with '&'.
    if (query.length() > 0) u += (u.indexOf('?') < 0 ? "?" : "&") + query;
    return u;
  }

  /** Performs the request (once) and gives the body as a stream; empty on failure. */
  public ByteArrayInputStream send() {
    // The body is set to empty before trying, so each object makes at most one request and a
    // failure is not retried.
    if (body == null) {
      body = new byte[0];
      try {
        connection = (HttpURLConnection) new URL(target()).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        // Any status outside 2xx leaves the body empty; the error body is not read.
        if (connection.getResponseCode() / 100 == 2) {
          try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
          }
        }
      }
      catch (IOException | RuntimeException e) {
        body = new byte[0];
      }
    }
    // Each call gives a fresh stream over the same bytes.
    return new ByteArrayInputStream(body);
  }

  /** The body as UTF-8 text (performs the request if not done yet); "" on failure. */
  public String response() {
    send();
    return new String(body, StandardCharsets.UTF_8);
  }

  /**
   * The body is kept, so response() still works after close().
   */
  public void close() {
    if (connection != null) connection.disconnect();
    connection = null;
  }
}
