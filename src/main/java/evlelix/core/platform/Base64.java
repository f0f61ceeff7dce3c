package evlelix.core.platform;

/**
 * Base64 (RFC 4648 standard alphabet) for embedding images in HTML and JSON and for reading them
 * back from account data.
 */
public class Base64
{
    private Base64()
    {
    }

    /**
     * One line of Base64, with '=' padding when padded (data URIs and JSON both take it).
     */
    public static String encode(byte[] data, boolean padded)
    {
        java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
        // null is encoded like an empty array.
        return (padded ? encoder : encoder.withoutPadding()).encodeToString(data == null ? new byte[0] : data);
    }

    /**
     * The bytes of Base64 text (line breaks and missing padding allowed); empty when malformed.
     */
    public static byte[] decode(String text)
    {
        if (text == null)
            return new byte[0];
        try
        {
            // The MIME decoder skips line breaks and characters outside the alphabet. trim() drops
            // surrounding whitespace.
            return java.util.Base64.getMimeDecoder().decode(text.trim());
        }
        catch (IllegalArgumentException e)
        {
            // Malformed text gives the same empty result as empty input.
            return new byte[0];
        }
    }
}
