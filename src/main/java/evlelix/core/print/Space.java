package evlelix.core.print;

import evlelix.core.platform.Canvas;

/**
 * Empty vertical space of a given number of inches; dropped at the top of a page.
 */
public class Space extends Part
{
    private final double inches;

    public Space(double inches)
    {
        this.inches = inches;
    }

    @Override
    public int height(int width, int dpi)
    {
        // Truncates towards zero: 0.25 inch at 150 dpi is 37.5, giving 37 dots.
        return (int)(this.inches * dpi);
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, int dpi, int page, int pages)
    {
    }

    @Override
    public boolean discardable()
    {
        // Lets Job drop this space when it would open a page.
        return true;
    }
}
