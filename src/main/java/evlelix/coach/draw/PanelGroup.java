/*
 * Provides a collapsible panel section whose header bar shows its caption and an open/closed
 * arrow. The open state is saved in the form preferences under the caption followed by
 * "_panel_state". Buttons inside are placed through ButtonContext on a grid four cells wide, each
 * cell a quarter of the panel width wide and a fifth of it high. Each placement grows size so it
 * covers the lowest button.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public class PanelGroup extends Panel{
    
    protected static final String OPEN     = "open";
    protected static final String CLOSE    = "close";
    
    protected Caption caption;
    protected int offset;
    protected int head;
    protected int background;
    protected double size;
    protected String prefkey;

    
    public PanelGroup(Sprite.Context context, String caption){
        super(context);
        this.caption = Environment.caption(caption);
        size = 0;
        offset = 0;
        head = inch(0.22);
        prefkey = caption + "_panel_state";
        // Starts visible unless the stored state is CLOSE; the visible() override below then
        // writes the state back.
        visible(! context.form().preferences().string(prefkey).equals(CLOSE));
        background = Sport.instance().integer("highlight_background");
    }


    @Override
    public void visible(boolean visible){
        // Each change of visibility is saved at once.
        super.visible(visible);
        context.form().preferences().set(prefkey, (visible ? OPEN : CLOSE));
    }

    
    public void header(Canvas canvas, int width){
        // header
        canvas.solid(background);
        canvas.box(0, offset, width, head);
        
        // open/close
        canvas.solid(0xE0E0E0);
        // sign flips the arrow: when open, the tip sits below the center and the base above, so it
        // points down; when closed, it points up. With head 22, c4 is 5 and the tip sits 3 pixels
        // off the middle.
        int sign = ((visible()) ? 1 : -1);
        int c4 = head/4;
        int left = width - head/2 - c4;
        int center = offset + head/2 + sign * 2 * c4/3;
        canvas.polygon(new double[]{left, left - c4, left + c4}, new double[]{center, center - sign * c4, center - sign * c4});
        
        // border line
        canvas.color(0xE0E0E0);
        canvas.line(0, offset, width, offset);
        
        // caption
        canvas.text(caption.value(), head/2, offset + (head + canvas.ascent() - canvas.descent())/2);
    }
    
    
    
    private static Sprite.Layout layoutButtonContext(final PanelGroup panel, final int left, final int top, final int width, final int height){
        // size records the lowest bottom edge as a fraction of the panel width, since a grid row
        // is a fifth of it; a button at top 2 with height 1 gives 0.6.
        double h = ((double)top + height) / 5.0;
        if (panel.size < h)
            panel.size = h;
        
        return new Sprite.Layout(){
            public void move(Sprite.Context context, Sprite sprite){
                // Example: a 400 pixel wide owner gives cells 100 wide and 80 high.
                int size = context.owner().width()/4; // 4 buttons
                int dim = context.owner().width()/5;
                sprite.move(size * left, dim * top, width * size, height * dim);
            }
        };
    }
    
    
    
    public static class ButtonContext extends Sprite.Context{


        
        public ButtonContext(PanelGroup panel, int left, int top){
            super(panel, panel.context, layoutButtonContext(panel, left, top, 1, 1));
        }

        
        
        public ButtonContext(PanelGroup panel, int left, int top, int width, int height){
            super(panel, panel.context, layoutButtonContext(panel, left, top, width, height));
        }
    }
}
