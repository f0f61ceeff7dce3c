/*
 * Base class for popups that edit a selected Sketch. open stores the part and element, starts a
 * bulk model change, and shows the popup beside the given point only when the subclass's load()
 * returns true. close hides the popup and commits, so bulk in open and commit in close bracket the
 * edits made while it is open.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public abstract class PopupPanel
    extends Panel
{
    public static final double BUTTON_ICON_SIZE = 0.32;

    protected Plan plan;
    protected Sketch active;
    protected Element element;

    /**
     * Every popup starts hidden.
     */
    public PopupPanel(Sprite.Context context, PlanPanel feeder, Plan plan)
    {
        super(context);
        this.plan = plan;
        visible(false);
    }

    protected void typed()
    {
    }

    public abstract boolean load();

    public void open(Sketch part, Element primitive, int x, int y, int width, int height)
    {
        active = part;
        element = primitive;
        // The bulk change starts before load(), even when load then returns false.
        plan.set().model().bulk();
        if (load()) {
            int latitude = inch(0.7);
            int distance = width();
            int top = height();
            // Each axis is offset by 0.7 inch toward the side where the popup fits, or set to 0
            // when it fits on neither side. For example, with a width of 1000, a popup 300 wide, a
            // latitude of 70 and x of 700: 1070 does not fit, so x becomes 330.
            if (x + latitude + distance < width) x = x + latitude;
            else if (x - latitude - distance > 0) x = x - (latitude + distance);
            else
                x = 0;
            if (y + latitude + top < height) y = y + latitude;
            else if (y - latitude - top > 0) y = y - (latitude + top);
            else
                y = 0;
            move(x, y);
            visible(true);
        }
    }

    public void close()
    {
        visible(false);
        plan.set().model().commit();
    }

    /**
     * Grab, drag and click are swallowed here; click reports every click as handled.
     */
    @Override
    public void grab(Vector vector)
    {
    }

    @Override
    public void drag(Vector vector)
    {
    }

    @Override
    public boolean click(Vector postion, Click state)
    {
        return true;
    }

    public void refresh()
    {
    }

}
