package evlelix.core.print;

import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged document. arange() asks build() (which subclasses override) for the parts at the given
 * page size, then fills the pages top down: a part that does not fit in what is left of a page
 * starts the next one (a part taller than a page gets a page of its own and runs over), and the
 * footer part, if any, takes the bottom of every page. draw() renders one page.
 */
public class Job
{
    private final List<Part> parts;
    private final List<List<Placed>> pages;
    private Part footer;
    private int footerHeight;

    public Job()
    {
        this.parts = new ArrayList<>();
        this.pages = new ArrayList<>();
    }

    /**
     * Appends a part, during build().
     */
    public void add(Part part)
    {
        this.parts.add(part);
    }

    /**
     * The part drawn at the bottom of every page, during build().
     */
    public void footer(Part part)
    {
        this.footer = part;
    }

    /**
     * Adds the parts (add(), footer()) for pages of width by height dots at dpi dots per inch.
     */
    public void build(int width, int height, int dpi)
    {
    }

    /**
     * Builds the parts anew and lays them out on pages of width by height dots.
     */
    public void arange(int width, int height, int dpi)
    {
        // Everything is cleared so a second arange() at another page size rebuilds from scratch
        // instead of appending to the old layout.
        this.parts.clear();
        this.pages.clear();
        this.footer = null;
        this.build(width, height, dpi);
        // Measured once here at the page width; draw() reuses this height rather than asking the
        // footer again.
        this.footerHeight = this.footer == null ? 0 : this.footer.height(width, dpi);
        // With a footer as tall as the page, area is zero or less and every page holds exactly one
        // part.
        int area = height - this.footerHeight;
        List<Placed> page = new ArrayList<>();
        int y = 0;
        for (Part part : this.parts)
        {
            int extent = part.height(width, dpi);
            // The break only happens on a non-empty page, so a part taller than the area is placed
            // on a fresh page and runs over instead of looping forever.
            if (!page.isEmpty() && y + extent > area)
            {
                this.pages.add(page);
                page = new ArrayList<>();
                y = 0;
            }
            // Checked after the break, so spacing that would have opened a page is dropped.
            // Trailing spacing thus leaves the last page empty, and that empty page is not added.
            if (page.isEmpty() && part.discardable())
                continue;
            page.add(new Placed(part, y, extent));
            y += extent;
        }
        // An empty document still has one (blank) page.
        if (!page.isEmpty() || this.pages.isEmpty())
            this.pages.add(page);
    }

    /**
     * Number of pages of the last arange().
     */
    public int pages()
    {
        return this.pages.size();
    }

    /**
     * Draws page (from 0) into the box at (x, y) of width by height, at dpi dots per inch.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, int dpi, int page)
    {
        // A page outside 0..pages()-1 draws nothing.
        if (page < 0 || page >= this.pages.size())
            return;
        // The total is passed so a part can print "page N of M".
        int count = this.pages.size();
        for (Placed placed : this.pages.get(page))
            placed.part.draw(canvas, x, y + placed.y, width, placed.height, dpi, page + 1, count);
        // The footer's last two arguments are swapped (pages, then page), as Part documents.
        if (this.footer != null)
            this.footer.draw(canvas, x, y + height - this.footerHeight, width, this.footerHeight, dpi, count, page + 1);
    }

    /**
     * A part's place on its page.
     */
    private static class Placed
    {
        final Part part;
        final int y;
        final int height;

        Placed(Part part, int y, int height)
        {
            this.part = part;
            this.y = y;
            this.height = height;
        }
    }
}
