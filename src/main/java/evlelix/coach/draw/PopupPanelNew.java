/*
 * A popup whose contents sit on a Grid sized in inches. The constructor converts the column widths
 * and row heights to pixels and sums them into rawwidth and rawheight. It then builds the grid and
 * calls the subclass's build(plan) and update. The panel layout sizes the popup to the raw size
 * plus 8, and the grid layout places the grid at 4,4 at the raw size, which leaves a 4-pixel
 * border on each side.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

public abstract class PopupPanelNew
    extends PopupPanel
{
    public static final double TH = 0.22;
    public static final double EDH = 0.3;
    public static final double LBW = 0.6;
    public static final double LBH = 0.48;

    protected Grid grid;
    protected int rawwidth;
    protected int rawheight;
    protected int iconmargin;

    public PopupPanelNew(Sprite.Context context, PlanPanel feeder, Plan plan, double[] width, double[] height)
    {
        // build runs from this constructor, so subclass field initializers have not yet run when
        // it is called.
        super(new PanelContext(feeder, context), feeder, plan);

        int[] row = pixels(height);
        int[] column = pixels(width);
        // For example, if inch(1.0) is 96, widths {1.0, 0.5} give columns of 96 and 48, a rawwidth
        // of 144 and a popup 152 wide.
        rawwidth = sum(column);
        rawheight = sum(row);

        grid = new Grid(new GridContext(this, context()), column, row);

        iconmargin = 0;
        build(plan);
        update();
    }

    public Box icon(String resource)
    {
        // The icon size 0.32 matches BUTTON_ICON_SIZE, and the margin is 0 unless a subclass
        // changes it.
        return Box.icon("image/" + resource, iconmargin, 0.32);
    }

    /**
     * Puts a framed caption with the sport's highlight background over grid cells x,y,w,h.
     */
    public void groupBox(String title, int x, int y, int w, int h)
    {
        Label.Single caption = new Label.Single(context.skin(), Environment.caption(title));
        caption.background(Sport.instance().integer("highlight_background"));
        new Frame(grid.grid(x, y, w, h), caption);
    }

    public abstract void build(Plan plan);

    /**
     * Converts each inch value to pixels with inch(); the output has the same length as the input.
     */
    int[] pixels(double[] in)
    {
        int[] out = new int[in.length];

        for (int i = 0; i < out.length; i++)
            out[i] = inch(in[i]);
        return out;
    }

    int sum(int[] in)
    {
        int out = 0;
        for (int i = 0; i < in.length; i++)
            out += in[i];
        return out;
    }

    /**
     * Keeps the popup's position and sets its size to the grid's raw size plus 8.
     */
    protected static class PanelContext
        extends Sprite.Context
    {
        public PanelContext(Panel owner, Sprite.Context context)
        {
            super(owner, context, new Sprite.Layout() {
                @Override
                public void move(Sprite.Context context, Sprite place)
                {
                    if (place instanceof PopupPanel) {
                        PopupPanelNew panel = (PopupPanelNew)place;
                        place.move(place.x(), place.y(), panel.rawwidth + 8, panel.rawheight + 8);
                    }
                }
            });
        }
    }

    /**
     * Being an inner class lets the layout read rawwidth and rawheight when the grid is moved.
     */
    protected class GridContext
        extends Sprite.Context
    {
        public GridContext(Panel owner, Sprite.Context context)
        {
            super(owner, context, new Sprite.Layout() {
                @Override
                public void move(Sprite.Context context, Sprite place)
                {
                    place.move(4, 4, rawwidth, rawheight);
                }
            });
        }
    }

}
