package evlelix.core.print;

import evlelix.core.platform.Canvas;

/**
 * A block of a printed document that the Job stacks down its pages. Sizes are in the job's dots
 * (points for a PDF); lengths a part keeps in inches are multiplied by the dots per inch.
 */
public abstract class Part
{
    /**
     * Height of the part at width dots, at dpi dots per inch.
     */
    public abstract int height(int width, int dpi);

    /**
     * Draws the part into the box at (x, y) of width by height (its own height()), at dpi dots
     * per inch, on page (from 1) of pages. The footer part gets the last two the other way round:
     * pages, then page.
     */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, int dpi, int page, int pages);

    /**
     * Spacing that may be dropped: such a part is left out at the top of a page.
     */
    public boolean discardable()
    {
        // Ordinary parts are always kept, even at the top of a page.
        return false;
    }
}
