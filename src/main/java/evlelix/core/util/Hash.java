package evlelix.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Hash functions.
 */
public class Hash {

  private static final long[] TABLE = new long[256];

  static {
    // CRC-64/XZ (ECMA-182 polynomial, reflected)
    final long poly = 0xC96C5795D7870F42L;
    for (int i = 0; i < 256; i++) {
      long c = i;
      for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ poly : c >>> 1;
      TABLE[i] = c;
    }
  }

  /** CRC-64 (XZ variant) of the UTF-8 bytes of text; null counts as "". */
  public static long CRC64(String text) {
    // The start value of all ones and the final inversion belong to the XZ variant. With no bytes
    // the result is ~(-1) = 0, so both null and "" give 0.
    long crc = -1L;
    // & 0xFF turns the signed byte into a table index of 0..255.
    if (text != null) for (byte b : text.getBytes(StandardCharsets.UTF_8)) crc = TABLE[(int) ((crc ^ b) & 0xFF)] ^ (crc >>> 8);
    return ~crc;
  }
}
