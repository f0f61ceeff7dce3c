package evlelix.core.widget;

import evlelix.core.widget.skin.Skin;

import java.util.HashMap;
import java.util.Map;

/**
 * Global state of the widgets: the skin new windows start from and the captions of the active
 * language, keyed by caption key.
 */
public class Environment
{
    private static Skin skin;
    private static Map<String, String> captions = new HashMap<String, String>();

    /** Tri-state setting: DEFAULT follows the environment. */
    public enum Bool
    {
        DEFAULT, TRUE, FALSE
    }

    public static void skin(Skin skin)
    {
        Environment.skin = skin;
    }

    public static Skin skin()
    {
        // Graphite is the skin whenever none has been set.
        if (skin == null)
            skin = Skin.graphite();
        return skin;
    }

    /** Installs the captions of a language. */
    public static void captions(HashMap<String, String> captions)
    {
        // A copy, so later changes to the caller's map do not change the active language.
        Environment.captions = new HashMap<String, String>(captions);
    }

    /** The caption of a key in the active language; it shows the key while the language has no text for it. */
    public static Caption caption(final String key)
    {
        // text holds the key itself. value() and length() read the active map on every call, so
        // the caption follows the next captions() call.
        return new Caption(key)
        {
            @Override
            public String value()
            {
                String text = captions.get(key);
                return text == null ? key : text;
            }

            @Override
            public int length()
            {
                String text = captions.get(key);
                return text == null ? key.length() : text.length();
            }
        };
    }

    /** Sets the text of a key in the active language and returns its caption. */
    public static Caption set(String key, String value)
    {
        // Written only into the active map, so a later captions() call replaces it and loses this
        // text.
        captions.put(key, value);
        return caption(key);
    }

    /** Whether Enter moves the focus on: TRUE or FALSE, or by default yes. */
    public static boolean nextOnEnter(Bool setting)
    {
        // DEFAULT and TRUE both give true.
        return setting != Bool.FALSE;
    }
}
