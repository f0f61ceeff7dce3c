/*
 * Encodes a Bitmap as JPEG bytes with the Image I/O writer, setting the compression quality
 * explicitly.
 */
package evlelix.core.image;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.PNG;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Lossy image compression.
 */
public class Compress {

  /** JPEG bytes of the bitmap (on white) at quality 0..100. */
  public static byte[] jpeg(Bitmap bitmap, int quality) {
    // JPEG stores no alpha channel, so the bitmap is first turned into an RGB image.
    BufferedImage image = PNG.image(bitmap, BufferedImage.TYPE_INT_RGB);
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
        writer.setOutput(out);
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0..100 and divided by 100 for Image I/O, so 150 becomes 1.0 and 75
        // becomes 0.75.
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        writer.write(null, new IIOImage(image, null, null), param);
      }
      // The stream is closed by this point, so everything written has reached the byte array.
      return bytes.toByteArray();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    finally {
      // The writer is released on success and failure alike.
      writer.dispose();
    }
  }
}
