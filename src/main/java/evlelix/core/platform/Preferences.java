package evlelix.core.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Persistent settings of one name, kept as a .properties file in the user's settings folder
 * (~/.coachtool/NAME.properties; a name that already ends in .properties is used as is). The file
 * is read when the object is made and written by save(); set() alone changes only memory.
 */
public class Preferences
{
    private static final String FOLDER = ".coachtool";
    private static final String SUFFIX = ".properties";

    private final File file;
    private final Properties values;

    public Preferences(String name)
    {
        // The suffix is added only once, so "view" and "view.properties" name the same file.
        String file = name.endsWith(SUFFIX) ? name : name + SUFFIX;
        // The folder is created by save(), not here.
        this.file = new File(new File(System.getProperty("user.home"), FOLDER), file);
        this.values = new Properties();
        if (this.file.isFile())
        {
            try (InputStream stream = new FileInputStream(this.file))
            {
                this.values.load(stream);
            }
            catch (IOException | IllegalArgumentException e)
            {
                // An unreadable file counts as empty; the next save() replaces it.
            }
        }
    }

    public boolean contains(String key)
    {
        return this.values.containsKey(key);
    }

    /**
     * The value, or "" when absent.
     */
    public String string(String key)
    {
        return this.string(key, "");
    }

    public String string(String key, String fault)
    {
        // fault is returned only for an absent key. A stored empty value comes back as "".
        return this.values.getProperty(key, fault);
    }

    /**
     * The value as an integer, or 0 when absent or not a number.
     */
    public int integer(String key)
    {
        return this.integer(key, 0);
    }

    public int integer(String key, int fault)
    {
        String value = this.values.getProperty(key);
        if (value != null)
        {
            try
            {
                // Surrounding spaces are tolerated. A value with a fraction or exponent, such as
                // "2.9" or "1e3", is read as a double and cut toward zero, giving 2 and 1000.
                // Beyond the int range, the cast stops at the int limits.
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
                try
                {
                    return (int)Double.parseDouble(value.trim());
                }
                catch (NumberFormatException e2)
                {
                }
            }
        }
        return fault;
    }

    public double decimal(String key, double fault)
    {
        String value = this.values.getProperty(key);
        if (value != null)
        {
            try
            {
                return Double.parseDouble(value.trim());
            }
            catch (NumberFormatException e)
            {
            }
        }
        return fault;
    }

    public void set(String key, String value)
    {
        if (value == null)
            this.values.remove(key);
        else
            this.values.setProperty(key, value);
    }

    /**
     * Stores a number; whole numbers (int arguments land here too) are written without a
     * fraction, so integer() reads them back.
     */
    public void set(String key, double value)
    {
        // Whole values below 1e15 go through long, so 3 is written as "3" rather than "3.0", while
        // 2.5 is written as "2.5". NaN never equals its rint and infinity fails the bound, so both
        // are written by Double.toString.
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            this.values.setProperty(key, Long.toString((long)value));
        else
            this.values.setProperty(key, Double.toString(value));
    }

    /**
     * Writes the settings to their file, creating the folder if needed. Failures are ignored.
     */
    public void save()
    {
        try
        {
            File folder = this.file.getParentFile();
            // If the folder cannot be made, opening the stream fails and the settings stay
            // unsaved.
            if (folder != null && !folder.isDirectory())
                folder.mkdirs();
            // The file is overwritten with every key in memory, so keys removed by set(key, null)
            // disappear from it.
            try (OutputStream stream = new FileOutputStream(this.file))
            {
                this.values.store(stream, null);
            }
        }
        catch (IOException e)
        {
        }
    }
}
