package evlelix.core.util;

import javax.net.ssl.SSLContext;

/**
 * TLS presets for HTTPS connections; apply() makes the preset the default.
 */
public enum SSL {
  TLS1_2("TLSv1.2");

  private final String protocol;

  SSL(String protocol) { this.protocol = protocol; }

  /** Makes this protocol (and newer) the one used for HTTPS connections; failures are reported, not thrown. */
  public void apply() {
    try {
      // This property is read by HttpsURLConnection; here it becomes "TLSv1.2,TLSv1.3".
      System.setProperty("https.protocols", protocol + ",TLSv1.3");
      SSLContext context = SSLContext.getInstance("TLS");
      // Null arguments select the JDK's default key managers, trust managers and random source.
      context.init(null, null, null);
      SSLContext.setDefault(context);
    }
    catch (Exception e) {
      System.err.println("SSL: " + e);
    }
  }
}
