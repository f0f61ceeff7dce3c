/*
 * Lets ImageIO encode a BufferedImage, splits the resulting stream into chunks, then writes the
 * chunks again with extras, recomputing each CRC. opaque() inserts pHYs and tEXt chunks right
 * after IHDR. Animation turns each frame's IDAT data into an fcTL chunk plus an IDAT or fdAT
 * chunk, buffered in memory, and close() wraps them with the first frame's IHDR, an acTL and IEND.
 * Frames must be added before close().
 */
package evlelix.core.util;

import evlelix.core.platform.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * PNG encoding of bitmaps: opaque() with a resolution and text entries, transparent() with the
 * alpha channel kept, and Animation, a writer of animated PNG (APNG) files.
 */
public class PNG {

  /**
   * The eight-byte PNG signature; writers put it first and chunks() starts reading after it.
   */
  private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

  /** One chunk of a PNG stream. */
  private static class Chunk {
    final String type;
    final byte[] data;

    Chunk(String type, byte[] data) { this.type = type; this.data = data; }
  }

  /**
   * The bitmap as an image of the given type (the bitmap's own image when it already has that
   * type); opaque types get a white background.
   */
  public static BufferedImage image(Bitmap bitmap, int type) {
    BufferedImage source = bitmap.bitmap();
    if (source != null && source.getType() == type) return source;
    // Sizes are truncated to int and raised to at least 1, since BufferedImage rejects a zero
    // size; a 0.6 by 20.9 bitmap gives a 1 by 20 image.
    int w = Math.max(1, (int) bitmap.width()), h = Math.max(1, (int) bitmap.height());
    BufferedImage image = new BufferedImage(w, h, type);
    Graphics2D g = image.createGraphics();
    // Only the ARGB type keeps transparency; for any other type the white fill shows through the
    // transparent pixels of the source.
    if (type != BufferedImage.TYPE_INT_ARGB) {
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, w, h);
    }
    g.drawImage(source, 0, 0, w, h, null);
    g.dispose();
    return image;
  }

  private static byte[] encode(BufferedImage image) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The chunks of a PNG stream. */
  private static List<Chunk> chunks(byte[] png) {
    List<Chunk> list = new ArrayList<Chunk>();
    int p = SIGNATURE.length;
    // Each chunk takes 12 bytes besides its data (4 length, 4 type, 4 CRC); the stored CRC is
    // skipped, not checked, and the loop stops when fewer than 12 bytes remain.
    while (p + 12 <= png.length) {
      // Big-endian 32-bit length; each byte is masked with 0xFF so its sign does not spread into
      // the higher bits.
      int length = ((png[p] & 0xFF) << 24) | ((png[p + 1] & 0xFF) << 16) | ((png[p + 2] & 0xFF) << 8) | (png[p + 3] & 0xFF);
      String type = new String(png, p + 4, 4, StandardCharsets.ISO_8859_1);
      byte[] data = new byte[length];
      System.arraycopy(png, p + 8, data, 0, length);
      list.add(new Chunk(type, data));
      p += 12 + length;
    }
    return list;
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
    // The CRC-32 covers type and data but not the length, as PNG requires; the cast keeps the low
    // 32 bits that writeInt stores.
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    out.writeInt(data.length);
    out.write(t);
    out.write(data);
    out.writeInt((int) crc.getValue());
  }

  /**
   * Opaque PNG (white under transparent parts) stating dpi as its resolution and carrying the
   * text entries (keyword to value, e.g. Software, Author) as tEXt chunks.
   */
  public static byte[] opaque(Bitmap bitmap, int dpi, Map<String, String> text) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(SIGNATURE);
      for (Chunk c : chunks(encode(image(bitmap, BufferedImage.TYPE_INT_RGB)))) {
        chunk(out, c.type, c.data);
        // IHDR must be the first chunk and pHYs must come before the image data, so both extras go
        // directly after IHDR.
        if (c.type.equals("IHDR")) {
          if (dpi > 0) {
            ByteArrayOutputStream phys = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(phys);
            // Dots per inch to pixels per metre (1 inch = 0.0254 m): 300 dpi gives round(11811.02)
            // = 11811, the same for x and y, with unit byte 1 meaning metre.
            int ppm = (int) Math.round(dpi / 0.0254);
            p.writeInt(ppm);
            p.writeInt(ppm);
            p.writeByte(1);
            chunk(out, "pHYs", phys.toByteArray());
          }
          // A null map, or an entry with a null key or value, is skipped. Keys are cut to 79
          // characters, the tEXt keyword limit, and keyword and value are written as Latin-1 with
          // a zero byte between them; characters outside Latin-1 become '?'.
          if (text != null) for (Map.Entry<String, String> e : text.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            String key = e.getKey().length() > 79 ? e.getKey().substring(0, 79) : e.getKey();
            t.write(key.getBytes(StandardCharsets.ISO_8859_1));
            t.write(0);
            t.write(e.getValue().getBytes(StandardCharsets.ISO_8859_1));
            chunk(out, "tEXt", t.toByteArray());
          }
        }
      }
      out.flush();
      return bytes.toByteArray();
    }
    catch (IOException e) {
      // Only in-memory streams are written here, so an IOException is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }

  /** PNG with the alpha channel. */
  public static byte[] transparent(Bitmap bitmap) { return encode(image(bitmap, BufferedImage.TYPE_INT_ARGB)); }

  /**
   * Writer of an animated PNG: frame() adds frames (all of the first frame's size) with their
   * display time, close() writes the file. With loop false the animation plays once.
   */
  public static class Animation {

    protected File file;
    protected boolean loop;
    /**
     * header holds the first frame's IHDR data and width and height its size; sequence is the next
     * APNG sequence number, shared by fcTL and fdAT chunks.
     */
    protected byte[] header;
    protected int width, height, frames, sequence;
    /**
     * Collects every frame's chunks until close() writes them after the header.
     */
    protected ByteArrayOutputStream body = new ByteArrayOutputStream();

    public Animation(File file, boolean loop) {
      this.file = file;
      this.loop = loop;
    }

    /** Adds a frame shown for millis milliseconds. */
    public void frame(Bitmap bitmap, int millis) throws IOException {
      BufferedImage image = image(bitmap, BufferedImage.TYPE_INT_ARGB);
      // A frame of another size is scaled to the first frame's size, because its fcTL always
      // states the full width and height at offset 0,0.
      if (header != null && (image.getWidth() != width || image.getHeight() != height)) {
        BufferedImage fitted = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = fitted.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        image = fitted;
      }
      DataOutputStream out = new DataOutputStream(body);
      ByteArrayOutputStream idat = new ByteArrayOutputStream();
      // Only the first IHDR is kept; the IDAT data of one encoding is concatenated, since the
      // compressed stream may be split over several IDAT chunks.
      for (Chunk c : chunks(encode(image))) {
        if (c.type.equals("IHDR") && header == null) {
          header = c.data;
          width = image.getWidth();
          height = image.getHeight();
        }
        else if (c.type.equals("IDAT")) idat.write(c.data);
      }
      ByteArrayOutputStream fc = new ByteArrayOutputStream();
      DataOutputStream f = new DataOutputStream(fc);
      f.writeInt(sequence++);
      f.writeInt(width);
      f.writeInt(height);
      f.writeInt(0);
      f.writeInt(0);
      // Delay as the fraction millis/1000 seconds, with millis clamped to 0..65535; 250 gives
      // 250/1000, a quarter second.
      f.writeShort(Math.max(0, Math.min(65535, millis)));
      f.writeShort(1000);
      f.writeByte(0); // dispose: none
      f.writeByte(0); // blend: source
      chunk(out, "fcTL", fc.toByteArray());
      // The first frame goes in a plain IDAT, which is also the still image for viewers without
      // APNG support; later frames use fdAT, whose data starts with its own sequence number. Two
      // frames are thus numbered fcTL 0, fcTL 1, fdAT 2.
      if (frames == 0) chunk(out, "IDAT", idat.toByteArray());
      else {
        ByteArrayOutputStream fd = new ByteArrayOutputStream();
        new DataOutputStream(fd).writeInt(sequence++);
        fd.write(idat.toByteArray());
        chunk(out, "fdAT", fd.toByteArray());
      }
      frames++;
    }

    /** Writes the file. */
    public void close() throws IOException {
      // header is set only by frame(), so calling close() before any frame fails.
      if (header == null) throw new IOException("animation without frames");
      try (OutputStream stream = new FileOutputStream(file)) {
        DataOutputStream out = new DataOutputStream(stream);
        out.write(SIGNATURE);
        chunk(out, "IHDR", header);
        ByteArrayOutputStream ac = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(ac);
        // Frame count, then play count, where 0 loops forever and 1 plays once; acTL must precede
        // the first IDAT, hence it comes before the buffered body.
        a.writeInt(frames);
        a.writeInt(loop ? 0 : 1);
        chunk(out, "acTL", ac.toByteArray());
        body.writeTo(out);
        chunk(out, "IEND", new byte[0]);
        out.flush();
      }
    }
  }
}
