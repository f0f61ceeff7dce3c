package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * A drop-down panel of choices. Its context (usually a popup context) places it next to an anchor
 * with the popup's size; it starts hidden, and open() shows it in the window (open(Sprite) next to
 * the given sprite). The content, Items or Sprites such as Buttons, is laid out in cells of the
 * given size, row after row (one full-width column when no cell width is given, where an Item may
 * ask for its own row height), and scrolls with the wheel when it does not fit. Clicking an Item calls
 * its selected(), clicking a Sprite passes it the click; then an opened Choice closes, as it does
 * on Escape or on a press anywhere outside of it. A Choice
 * made visible inside another panel stays there as a fixed palette.
 */
public class Choice extends Panel
{
    /** An entry of a Choice: an icon, a caption or both. */
    public static class Item
    {
        public Box icon;
        public String caption;

        public Item(Box icon)
        {
            this(icon, null, null);
        }

        public Item(String caption)
        {
            this(null, caption, null);
        }

        /** The value is accepted for the callers and not kept. */
        public Item(Box icon, String caption, Object value)
        {
            this.icon = icon;
            this.caption = caption;
        }

        /**
         * The height of the item's row in a Choice of one column; 0 takes the cell height of the Choice.
         */
        public int height()
        {
            return 0;
        }

        /**
         * Called when the user picks the item.
         */
        public void selected()
        {
        }
    }

    /** Inner margin around the cells. */
    protected static final int MARGIN = 3;

    public boolean subpixels;
    protected int cellWidth;
    protected int cellHeight;
    protected boolean highlight;
    protected ArrayList<?> content;
    protected Group group;
    protected boolean opened;
    protected int hovered;
    protected int offset;
    /** Closes an opened choice when a press lands anywhere outside of it. */
    private final AWTEventListener outside = event -> {
        // Registered with the Toolkit, so it sees presses in every component of the application.
        // Presses inside this choice are left to click().
        if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getSource() instanceof Component
            && !SwingUtilities.isDescendingFrom((Component)event.getSource(), this.component))
            this.shut();
    };

    public Choice(Context context)
    {
        this(context, 0, 0, true);
    }

    public Choice(Context context, int width, int height)
    {
        this(context, width, height, true);
    }

    /**
     * Cells are width by height pixels (a width of 0 gives one full-width column); highlight marks
     * the entry under the pointer.
     */
    public Choice(Context context, int width, int height, boolean highlight)
    {
        super(context);
        this.cellWidth = width;
        // A height of 0 or less takes a third of an inch.
        this.cellHeight = height > 0 ? height : inch(0.33);
        this.highlight = highlight;
        this.content = new ArrayList<Object>();
        this.hovered = -1;
        this.visible(false);
    }

    @Override
    public boolean subpixels()
    {
        return this.subpixels;
    }

    /**
     * Replaces the entries: Choice.Items, or Sprites that the Choice draws in its cells.
     */
    public void content(ArrayList<?> content)
    {
        this.content = content == null ? new ArrayList<Object>() : content;
        // The choice draws Sprite entries into its cells itself, so they are hidden as sprites of
        // their own.
        for (Object entry : this.content)
            if (entry instanceof Sprite)
                ((Sprite)entry).visible(false);
        // The offset and hovered index refer to the old entries, so both start over.
        this.offset = 0;
        this.hovered = -1;
        this.invalidate();
    }

    /**
     * The radio group of the Buttons put in the content.
     */
    public Group group()
    {
        if (this.group == null)
            this.group = new Group(true);
        return this.group;
    }

    public void open()
    {
        // The listener is added only on the first open, so opening again does not register it
        // twice. shut() removes it.
        if (!this.opened)
            Toolkit.getDefaultToolkit().addAWTEventListener(this.outside, AWTEvent.MOUSE_EVENT_MASK);
        this.opened = true;
        this.hovered = -1;
        this.offset = 0;
        this.context.window().open(this);
    }

    /**
     * Opens the choice beside the anchor: to its right, or to its left where the right has no
     * room, kept inside the owner.
     */
    public void open(Sprite anchor)
    {
        this.open();
        // Without an anchor or an owner, the choice keeps the place its context gave it.
        if (anchor == null || this.context.owner() == null)
            return;
        Vector at = anchor.location();
        Vector origin = this.context.owner().location();
        int ownerWidth = this.context.owner().width();
        int ownerHeight = this.context.owner().height();
        // Positions are relative to the owner. Example: owner 400 wide, anchor at 350 and 40 wide,
        // choice 120 wide. Then 390 + 120 overflows, so x becomes 350 - 120 = 230.
        int x = (int)(at.x - origin.x) + anchor.width();
        int y = (int)(at.y - origin.y);
        if (x + this.width() > ownerWidth)
            x = (int)(at.x - origin.x) - this.width();
        // Kept inside the owner. A choice wider than the owner is put at 0.
        x = Math.max(0, Math.min(x, ownerWidth - this.width()));
        y = Math.max(0, Math.min(y, ownerHeight - this.height()));
        this.move(x, y, this.width(), this.height());
    }

    protected void shut()
    {
        if (this.opened)
        {
            this.opened = false;
            Toolkit.getDefaultToolkit().removeAWTEventListener(this.outside);
            this.context.window().close(this);
        }
    }

    @Override
    public boolean escape()
    {
        // A choice that is not opened, such as a fixed palette, does not take Escape. Returning
        // false leaves the key to others.
        if (!this.opened)
            return false;
        this.shut();
        return true;
    }

    /**
     * The cells of the entries in pixels, {x, y, width, height} each, scrolled by offset.
     */
    protected int[][] cells()
    {
        // At least 1, so the column count below is never a division by zero.
        int inner = Math.max(1, this.width() - 2 * MARGIN);
        // Example: width 206 gives inner 200. Cells 48 wide give 4 columns, at x 3, 51, 99 and
        // 147. A cell wider than inner is cut to it, so there is always one column.
        int columnWidth = this.cellWidth > 0 ? Math.min(this.cellWidth, inner) : inner;
        int columns = Math.max(1, inner / columnWidth);
        int[][] cells = new int[this.content.size()][];
        // Cells are in scrolled coordinates, so those above the view get a negative y.
        int y = MARGIN - this.offset;
        int rowHeight = 0;
        for (int i = 0; i < cells.length; i++)
        {
            int column = i % columns;
            // A new row starts below the tallest cell of the previous row.
            if (column == 0 && i > 0)
            {
                y += rowHeight;
                rowHeight = 0;
            }
            Object entry = this.content.get(i);
            // An Item's own height counts only when there is one full-width column.
            int height = this.cellWidth == 0 && entry instanceof Item && ((Item)entry).height() > 0 ? ((Item)entry).height()
                : this.cellHeight;
            rowHeight = Math.max(rowHeight, height);
            cells[i] = new int[] { MARGIN + column * columnWidth, y, columnWidth, height };
        }
        return cells;
    }

    protected int index(Vector vector)
    {
        if (vector == null)
            return -1;
        int[][] cells = this.cells();
        for (int i = 0; i < cells.length; i++)
        {
            int[] c = cells[i];
            if (vector.x >= c[0] && vector.x < c[0] + c[2] && vector.y >= c[1] && vector.y < c[1] + c[3])
                return i;
        }
        return -1;
    }

    @Override
    public void draw(Canvas canvas, int width, int height)
    {
        this.fill(canvas, width, height);
        int foreground = this.context.skin().foreground();
        int[][] cells = this.cells();
        // Cells are clipped inside the one-pixel frame, which is drawn last.
        canvas.clip(1, 1, width - 2, height - 2);
        for (int i = 0; i < cells.length; i++)
        {
            int[] c = cells[i];
            // Cells wholly outside the view are skipped.
            if (c[1] + c[3] < 0 || c[1] > height)
                continue;
            if (i == this.hovered && this.highlight)
            {
                canvas.solid(this.context.skin().active().background());
                canvas.box(c[0], c[1], c[2], c[3]);
            }
            Object entry = this.content.get(i);
            if (entry instanceof Item)
                this.item(canvas, (Item)entry, c, foreground);
            else if (entry instanceof Sprite)
            {
                // The Sprite draws with its origin at the cell and is clipped to it. The copied
                // Graphics is disposed even when drawing throws.
                Graphics2D graphics = (Graphics2D)canvas.graphics().create(c[0], c[1], c[2], c[3]);
                try
                {
                    ((Sprite)entry).draw(new Canvas(graphics, this.subpixels), c[2], c[3]);
                }
                finally
                {
                    graphics.dispose();
                }
            }
        }
        canvas.clip();
        canvas.color(this.context.skin().frame());
        canvas.box(0, 0, width - 1, height - 1);
    }

    private void item(Canvas canvas, Item item, int[] c, int foreground)
    {
        boolean text = item.caption != null && item.caption.length() > 0;
        int pad = 2;
        if (item.icon != null)
        {
            // With a caption, the icon is a square of the cell height less padding, and the text
            // starts after it. Without a caption, the icon spans the cell width. Example: a cell
            // 32 high gets a 28 by 28 icon at x + 2 and text at x + 34.
            double size = text ? c[3] - 2 * pad : c[2] - 2 * pad;
            item.icon.draw(canvas, c[0] + pad, c[1] + pad, size, c[3] - 2 * pad);
        }
        if (text)
        {
            canvas.font(this.context.skin().font());
            canvas.color(foreground);
            int x = item.icon == null ? c[0] + (c[2] - canvas.width(item.caption)) / 2 : c[0] + c[3] + pad;
            // This baseline centres the text's ascent and descent in the cell.
            canvas.text(item.caption, x, c[1] + (c[3] + canvas.ascent() - canvas.descent()) / 2);
        }
    }

    @Override
    public void hover(Vector vector)
    {
        int index = this.index(vector);
        if (index != this.hovered)
        {
            this.hovered = index;
            // The hovered index shows only with highlight, so only then is a repaint needed.
            if (this.highlight)
                this.invalidate();
        }
    }

    @Override
    public void roll(Vector vector, int direction)
    {
        int[][] cells = this.cells();
        if (cells.length == 0)
            return;
        int[] last = cells[cells.length - 1];
        // The bottom of the content in unscrolled coordinates, plus the lower margin.
        int bottom = last[1] + last[3] + this.offset + MARGIN;
        // One wheel step scrolls one cell height, kept between 0 and bottom minus height. Example:
        // a content bottom of 300 and a height of 200 allow offsets 0 to 100. Content that fits
        // never scrolls.
        int offset = Math.max(0, Math.min(this.offset + direction * this.cellHeight, bottom - this.height()));
        if (offset != this.offset)
        {
            this.offset = offset;
            // The entries moved under the pointer, so the hovered entry is looked up again.
            this.hovered = this.index(vector);
            this.invalidate();
        }
    }

    @Override
    public boolean click(Vector vector, Click click)
    {
        int index = this.index(vector);
        if (index >= 0)
        {
            // The cell and entry are taken first, and the entry's action runs after the choice has
            // closed.
            int[] c = this.cells()[index];
            Object entry = this.content.get(index);
            this.shut();
            if (entry instanceof Item)
                ((Item)entry).selected();
            else if (entry instanceof Sprite)
                ((Sprite)entry).click(new Vector(vector.x - c[0], vector.y - c[1]), click);
            this.invalidate();
        }
        // The click is taken even when it misses every cell.
        return true;
    }
}
