package evlelix.core.widget.skin;

import evlelix.core.platform.Font;

import java.util.HashMap;
import java.util.Map;

/**
 * Visual theme: its own colours as a Brush (background, foreground, frame, shading; -1 = not drawn;
 * no gradient), the normal and the small font, and the brushes of buttons and of active items. A
 * named sub-skin starts as a copy of its parent and is found by search(name) from the parent or any
 * skin below it, which is how Context.domain(name) switches a widget to it. graphite() is the
 * built-in dark default.
 */
public class Skin extends Brush
{
    private static Skin graphite;

    protected Skin parent;
    protected Map<String, Skin> named = new HashMap<String, Skin>();
    protected Font font;
    protected Brush active, button;

    /** A copy of a skin. */
    public Skin(Skin skin)
    {
        super(skin);
        this.parent = skin.parent;
        this.named.putAll(skin.named);
        this.font = skin.font;
        // The two brushes are copied, so colour changes on the copy do not reach the original. The
        // named map gets the same sub-skin objects, not copies of them.
        this.active = new Brush(skin.active);
        this.button = new Brush(skin.button);
    }

    /** A sub-skin of parent named name, starting as a copy of it. */
    public Skin(Skin parent, String name)
    {
        this(parent);
        // A sub-skin starts with no names of its own. search() still reaches the parent's names
        // through the parent chain.
        this.named.clear();
        this.parent = parent;
        // A second sub-skin under the same name replaces the first in the parent's map.
        parent.named.put(name, this);
    }

    private Skin()
    {
        super(0x303030, 0xE0E0E0, 0x101010, 0x484848, -1);
        this.active = new Brush(0x707070, 0xFFFFFF, 0x101010, 0x909090, -1);
        this.button = new Brush(0x282828, 0xE0E0E0, 0x101010, 0x505050, -1);
    }

    /** The default dark grey skin. */
    public static Skin graphite()
    {
        // Created on first call and shared afterwards, so changing its colours changes them for
        // every user of graphite().
        if (graphite == null)
            graphite = new Skin();
        return graphite;
    }

    /** The sub-skin called name, looked up here and then in the parents; this skin if there is none. */
    public Skin search(String name)
    {
        // The nearest skin wins: a name on this skin hides the same name on a parent. An unknown
        // name returns this skin, never null.
        for (Skin skin = this; skin != null; skin = skin.parent)
        {
            Skin found = skin.named.get(name);
            if (found != null)
                return found;
        }
        return this;
    }

    /** The text font: the one set on this skin, else the application font. */
    public Font font()
    {
        // Font.global() is read on every call, so skins without their own font follow changes to
        // it.
        return this.font == null ? Font.global() : this.font;
    }

    public void font(Font font)
    {
        this.font = font;
    }

    /** The small font (three quarters of font()), for marks and notes. */
    public Font small()
    {
        Font font = this.font();
        // Never below 1: size 16 gives 12, and a size too small to scale is raised to 1.
        return new Font(font, Math.max(1, font.size() * 3 / 4));
    }

    public Brush active()
    {
        return this.active;
    }

    public Brush button()
    {
        return this.button;
    }
}
