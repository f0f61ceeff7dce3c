/*
 * Holds a byte array in a public field, stored as given.
 */
package evlelix.coach.draw;

public class ByteArray {
  public byte[] bytes;

  public ByteArray(byte[] bytes) {
    this.bytes = bytes;
  }
}
