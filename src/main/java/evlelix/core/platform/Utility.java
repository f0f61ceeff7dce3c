package evlelix.core.platform;

import evlelix.core.widget.Sprite;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Platform helpers: the screen resolution and the user's scale (inch(), dpi()), the operating
 * system, classpath resources, the desktop browser and file opener, and the modal open/save file
 * dialogs. Java 9 and later already map logical pixels to the device, so the screen counts as 96
 * logical dots per inch and the user's scale (Main reads it from the "dpi_correction" setting)
 * enlarges or shrinks everything sized in inches.
 */
public class Utility
{
    /**
     * Platform features a caller can ask about with flag().
     */
    public enum Flag
    {
        /** A mouse (rather than only a touch screen) is the pointing device. */
        MOUSE
    }

    /**
     * These are logical pixels per inch, since Java 9 and later scale to the device themselves.
     */
    private static final double SCREEN_DPI = 96.0;

    private static double scale = 1.0;

    /** The folder of the last file dialog, so the next one opens there. */
    private static File folder;

    private Utility()
    {
    }

    public static void scale(double scale)
    {
        // Zero, negative and NaN scales are ignored, so dpi() never reaches 0.
        if (scale > 0)
            Utility.scale = scale;
    }

    /**
     * Logical dots per inch, the user's scale included.
     */
    public static double dpi()
    {
        // Example: scale 1.5 gives 144 dpi, and inch(0.5) is then 72.
        return SCREEN_DPI * scale;
    }

    /**
     * Inches to pixels, rounded: inch(0.14) is 13 at 96 dpi and scale 1.
     */
    public static int inch(double inches)
    {
        return (int)Math.round(inches * dpi());
    }

    /**
     * Width of the default screen in inches (pixels / dpi()).
     */
    public static double screenWidth()
    {
        // When headless or without screen information, a 1920 pixel width is assumed: 20 inches at
        // 96 dpi and scale 1.
        double width = 1920;
        try
        {
            if (!GraphicsEnvironment.isHeadless())
            {
                Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().getBounds();
                // The bounds are in logical pixels, the unit dpi() counts in.
                width = bounds.getWidth();
            }
        }
        catch (RuntimeException e)
        {
        }
        return width / dpi();
    }

    public static String os()
    {
        return System.getProperty("os.name", "");
    }

    public static boolean flag(Flag flag)
    {
        switch (flag)
        {
            case MOUSE:
                try
                {
                    // getNumberOfButtons() gives -1 when no mouse is installed and throws when
                    // headless; both count as no mouse.
                    return !GraphicsEnvironment.isHeadless() && MouseInfo.getNumberOfButtons() > 0;
                }
                catch (RuntimeException e)
                {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Opens a resource at the root of the classpath (src/main/resources), e.g. "image/document.png";
     * null when there is none. The caller closes the stream.
     */
    public static InputStream resource(String name)
    {
        if (name == null || name.isEmpty())
            return null;
        // Class.getResourceAsStream needs a leading slash to read from the root, and ClassLoader
        // paths must not have one. The name is stripped, and each call adds what it needs.
        String path = name.startsWith("/") ? name.substring(1) : name;
        InputStream stream = Utility.class.getResourceAsStream("/" + path);
        if (stream == null)
        {
            // If Utility's own loader finds nothing, the thread's context loader gets a try.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null)
                stream = loader.getResourceAsStream(path);
        }
        return stream;
    }

    /**
     * Shows the page in the desktop's browser. Failures are ignored.
     */
    public static void browse(String url)
    {
        try
        {
            // A malformed url throws in new URI and is ignored like any other failure.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Opens the file with the desktop's application for it. Failures are ignored.
     */
    public static void open(String path)
    {
        try
        {
            if (path != null && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
                Desktop.getDesktop().open(new File(path));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Modal open dialog over the context's window; the chosen path, or null when cancelled.
     */
    public static String open(Sprite.Context context, String title)
    {
        return dialog(context, title, null);
    }

    /**
     * Modal save dialog over the context's window, proposing name (a file name, or a path whose
     * folder the dialog opens); the chosen path, or null when cancelled.
     */
    public static String save(Sprite.Context context, String title, String name)
    {
        // In dialog(), a null name means open mode, so a save always passes a string.
        return dialog(context, title, name == null ? "" : name);
    }

    private static String dialog(Sprite.Context context, String title, String name)
    {
        if (GraphicsEnvironment.isHeadless())
            return null;
        // The result is held in a one-element array because the lambda may only capture
        // effectively final locals.
        String[] result = new String[1];
        Runnable show = () -> result[0] = choose(parent(context), title, name);
        // Swing components belong on the event dispatch thread. invokeAndWait() throws an Error
        // when called from that thread, so that case runs directly.
        if (SwingUtilities.isEventDispatchThread())
            show.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(show);
            }
            catch (Exception e)
            {
                // An interrupted wait or a failure inside the dialog counts as cancelled.
                return null;
            }
        }
        return result[0];
    }

    private static String choose(Component parent, String title, String name)
    {
        // A null folder opens the user's default directory.
        JFileChooser chooser = new JFileChooser(folder);
        if (title != null && !title.isEmpty())
            chooser.setDialogTitle(title);
        int answer;
        if (name == null)
            answer = chooser.showOpenDialog(parent);
        else
        {
            File file = new File(name);
            // A bare name lands in the folder the dialog opens in. An absolute path makes the
            // dialog open the file's own folder.
            if (!file.isAbsolute())
                file = new File(chooser.getCurrentDirectory(), name);
            chooser.setSelectedFile(file);
            answer = chooser.showSaveDialog(parent);
        }
        File chosen = chooser.getSelectedFile();
        if (answer != JFileChooser.APPROVE_OPTION || chosen == null)
            return null;
        // The folder is remembered for the next dialog, open or save.
        folder = chosen.getParentFile();
        return chosen.getAbsolutePath();
    }

    private static Component parent(Sprite.Context context)
    {
        if (context == null)
            return null;
        Object form = context.form();
        // A form that is not a Component leaves the dialog without an owner window.
        return form instanceof Component ? (Component)form : null;
    }
}
