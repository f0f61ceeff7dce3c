package evlelix.core.widget;

/**
 * A piece of user-interface text. A plain caption holds its text; one from
 * Environment.caption(key) reads the active language each time, so it follows a language change,
 * and shows the key itself while the language has no text for it.
 */
public class Caption
{
    protected String text;

    public Caption()
    {
        // Starts with an empty text, not null.
        this("");
    }

    public Caption(String text)
    {
        this.text = text;
    }

    public static Caption empty()
    {
        return new Caption("");
    }

    public String value()
    {
        return this.text;
    }

    /** Length of the shown text. */
    public int length()
    {
        // A Caption made with a null text reports length 0 rather than throwing.
        return this.text == null ? 0 : this.text.length();
    }

    @Override
    public String toString()
    {
        return this.value();
    }
}
