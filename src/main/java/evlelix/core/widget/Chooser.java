package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Selection input over a Content of entries, each with an id, a key, a caption and maybe an icon.
 * It shows the chosen entry; a click, the arrow button or Enter opens a drop-down list of all
 * entries below it, and typing a letter jumps to the next entry starting with it. The Observer
 * hears each new choice, both as the id and as the key. value(long) and value(String) choose an
 * entry as the user would; Touch.load(int) chooses one quietly.
 */
public class Chooser extends Input
{
    /** The entries offered by a Chooser. */
    public static class Content
    {
        protected final ArrayList<Entry> entries = new ArrayList<>();

        public void add(int id, String caption)
        {
            this.entries.add(new Entry(id, Integer.toString(id), new Caption(caption), null));
        }

        public void add(long id, Caption caption)
        {
            this.entries.add(new Entry(id, Long.toString(id), caption, null));
        }

        /**
         * An entry known by its key; its id is its position in the content.
         */
        public void add(String key, String caption, Box icon)
        {
            // The id is the count of entries so far, which may equal an id given through another
            // add(). search() then finds only the first such entry.
            this.entries.add(new Entry(this.entries.size(), key, new Caption(caption), icon));
        }
    }

    /** One entry of a Content. */
    protected static class Entry
    {
        final long id;
        final String key;
        final Caption caption;
        final Box icon;

        Entry(long id, String key, Caption caption, Box icon)
        {
            this.id = id;
            this.key = key;
            this.caption = caption;
            this.icon = icon;
        }
    }

    /** Callbacks of a new choice; override the one that fits the content. */
    public abstract static class Observer
    {
        public void changed(long id)
        {
        }

        public void changed(String key)
        {
        }
    }

    /** A Chooser whose drop-down has rows tall enough for a finger. */
    public static class Touch extends Chooser
    {
        public Touch(Context context, Content content, Observer observer)
        {
            super(context, content, observer);
            // Set after the super constructor has run. drop() uses the larger of this and the
            // field's height.
            this.row = inch(0.4);
        }

        /**
         * Chooses the entry of the given id without telling the observer.
         */
        public void load(int id)
        {
            // An unknown id gives -1, which clears the choice.
            this.choose(this.search(id), false);
        }

        /**
         * Chooses the entry of the given key.
         */
        public void value(String key)
        {
            // With a key given twice, the last entry wins, while search() by id takes the first.
            // An unknown key clears the choice without telling the observer.
            int index = -1;
            for (int i = 0; i < this.content.entries.size(); i++)
                if (this.content.entries.get(i).key.equals(key))
                    index = i;
            this.choose(index, true);
        }
    }

    protected Content content;
    protected Observer observer;
    protected int selected;
    protected int row;
    private Lining lining;

    public Chooser(Context context, Content content)
    {
        this(context, content, null);
    }

    public Chooser(Context context, Content content, Observer observer)
    {
        super(context);
        this.content = content == null ? new Content() : content;
        this.observer = observer;
        // -1 means nothing is chosen. Every use of selected checks for it.
        this.selected = -1;
        this.lining = new Selection();
        this.update();
    }

    @Override
    public Lining lining()
    {
        return this.lining;
    }

    /**
     * The id of the chosen entry, or 0 when none is chosen.
     */
    public long id()
    {
        // An entry with id 0 gives the same result; lining().empty() tells the two apart.
        return this.selected < 0 ? 0 : this.content.entries.get(this.selected).id;
    }

    /**
     * The key of the chosen entry (the id in decimal for entries added by id), or "" when none is.
     */
    public String value()
    {
        return this.selected < 0 ? "" : this.content.entries.get(this.selected).key;
    }

    /**
     * Chooses the entry of the given id, or none when no entry has it.
     */
    public void value(long id)
    {
        this.choose(this.search(id), true);
    }

    protected int search(long id)
    {
        for (int i = 0; i < this.content.entries.size(); i++)
            if (this.content.entries.get(i).id == id)
                return i;
        return -1;
    }

    /**
     * Makes the entry at index the chosen one; the observer hears of it when notify is set and
     * the choice has changed.
     */
    protected void choose(int index, boolean notify)
    {
        // Compared before the assignment, so choosing the current entry again notifies nobody.
        boolean changed = index != this.selected;
        this.selected = index;
        this.invalidate();
        // Clearing (index -1) is never reported. Both callbacks run, the id one first.
        if (notify && changed && index >= 0 && this.observer != null)
        {
            Entry entry = this.content.entries.get(index);
            this.observer.changed(entry.id);
            this.observer.changed(entry.key);
        }
    }

    @Override
    public void clear()
    {
        this.choose(-1, false);
    }

    /**
     * Shows the entries in a drop-down list under the field.
     */
    protected void drop()
    {
        // A new menu each time, so it shows the current entries and choice.
        JPopupMenu menu = new JPopupMenu();
        java.awt.Font font = this.font();
        Color foreground = new Color(this.context.skin().foreground() & 0xFFFFFF);
        Color background = this.component.getBackground();
        // Rows are as tall as the field, and at least row. Icons take three quarters of that: a
        // 40-pixel row gives 30-pixel icons.
        int height = Math.max(this.row, this.height());
        menu.setBackground(background);
        for (int i = 0; i < this.content.entries.size(); i++)
        {
            // A final copy for the listener, since a lambda cannot capture the changing loop
            // variable.
            final int index = i;
            Entry entry = this.content.entries.get(i);
            JMenuItem item = new JMenuItem(entry.caption.value(), entry.icon == null ? null
                : new BoxIcon(entry.icon, height * 3 / 4, this.subpixels()));
            item.setFont(font);
            item.setForeground(foreground);
            item.setBackground(i == this.selected ? new Color(this.context.skin().active().background() & 0xFFFFFF)
                : background);
            // Never narrower than the field.
            item.setPreferredSize(new Dimension(Math.max(this.width(), item.getPreferredSize().width), height));
            item.addActionListener(event -> this.choose(index, true));
            menu.add(item);
        }
        // Opens just below the field's lower edge.
        menu.show(this.component, 0, this.height());
    }

    /** A Box painted as a Swing icon of the given size. */
    private static class BoxIcon implements Icon
    {
        private final Box box;
        private final int size;
        private final boolean subpixels;

        BoxIcon(Box box, int size, boolean subpixels)
        {
            this.box = box;
            this.size = size;
            this.subpixels = subpixels;
        }

        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y)
        {
            // The box draws on a copy of the Graphics, disposed in finally, so its changes do not
            // reach the rest of the menu item.
            Graphics2D g = (Graphics2D)graphics.create();
            try
            {
                this.box.draw(new Canvas(g, this.subpixels), x, y, this.size, this.size);
            }
            finally
            {
                g.dispose();
            }
        }

        @Override
        public int getIconWidth()
        {
            return this.size;
        }

        @Override
        public int getIconHeight()
        {
            return this.size;
        }
    }

    /** The line of a Chooser: the chosen entry's icon and caption. */
    private class Selection extends Lining
    {
        @Override
        public Navigable owner()
        {
            return Chooser.this;
        }

        @Override
        public Box update(Context context)
        {
            return Box.symbol('\u25BE', context.skin().foreground());
        }

        @Override
        public void draw(Canvas canvas, int x, int y, int width, int height)
        {
            // With nothing chosen, the field stays blank.
            if (selected < 0)
                return;
            Entry entry = content.entries.get(selected);
            if (entry.icon != null)
            {
                // Example: a height of 24 gives an 18-pixel icon 3 pixels from the top, and the
                // caption starts 22 pixels further right.
                int size = height * 3 / 4;
                entry.icon.draw(canvas, x, y + (height - size) / 2, size, size);
                x += size + 4;
            }
            canvas.font(context.skin().font());
            canvas.color(context.skin().foreground());
            canvas.text(entry.caption.value(), x, y + (height + canvas.ascent() - canvas.descent()) / 2);
        }

        @Override
        public void click(int x, int y, Click click)
        {
            this.open();
        }

        @Override
        public void open()
        {
            drop();
        }

        @Override
        public void typed(char code)
        {
            int count = content.entries.size();
            // The search starts after the current entry and wraps, so the same letter typed again
            // steps through every entry that starts with it. Example: with 5 entries and entry 3
            // chosen, it visits 4, 0, 1, 2, 3. With none chosen it starts at 0. With no entries,
            // nothing happens.
            for (int step = 1; step <= count; step++)
            {
                int index = (selected + step) % count;
                String caption = content.entries.get(index).caption.value();
                // The first character is matched without regard to case. Empty captions never
                // match.
                if (caption.length() > 0 && Character.toLowerCase(caption.charAt(0)) == Character.toLowerCase(code))
                {
                    choose(index, true);
                    return;
                }
            }
        }

        @Override
        public void control(int code, boolean shift, boolean control, boolean alt)
        {
            // Only Enter is handled; arrow keys do not change the choice.
            if (code == Form.ENTER)
                this.open();
        }

        @Override
        public boolean empty()
        {
            return selected < 0;
        }
    }
}
