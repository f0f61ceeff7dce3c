/*
 * Static helpers that fetch the system clipboard from the default toolkit on every call and keep
 * no state between calls; string(String) and bitmap(Bitmap) put a selection on it, and string()
 * reads the text flavour back.
 */
package evlelix.core.platform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * The system clipboard: text in both directions and bitmaps out. Without a clipboard (headless,
 * or held by another program) writing does nothing and reading gives "".
 */
public class Clipboard
{
    private Clipboard()
    {
    }

    public static void string(String text)
    {
        try
        {
            // The selection also serves as its own clipboard owner, since StringSelection
            // implements ClipboardOwner.
            StringSelection selection = new StringSelection(text == null ? "" : text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
        catch (RuntimeException e)
        {
        }
    }

    /**
     * The clipboard's text, or "".
     */
    public static String string()
    {
        try
        {
            // getData throws when the clipboard holds no text, and a headless toolkit throws on
            // getSystemClipboard; the broad catch turns both into "".
            Object data = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            return data == null ? "" : data.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Copies the bitmap, flattened on white (many programs drop the alpha of pasted images).
     */
    public static void bitmap(Bitmap bitmap)
    {
        if (bitmap == null || !bitmap.valid())
            return;
        BufferedImage source = bitmap.bitmap();
        // TYPE_INT_RGB has no alpha channel, so the white fill beneath the drawImage makes
        // transparent source pixels come out white rather than black.
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.drawImage(source, 0, 0, null);
        graphics.dispose();
        // The Transferable offers only imageFlavor and hands out the flattened copy made above, so
        // later drawing on the bitmap does not change what is pasted.
        Transferable transferable = new Transferable()
        {
            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
            {
                if (!this.isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);
                return image;
            }
        };
        try
        {
            // No owner is passed, so nothing is told when another program replaces the image.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
        }
        catch (RuntimeException e)
        {
        }
    }
}
