/*
 * Shows a bordered popup in the bottom-right corner of a plan panel, with a single row of five
 * buttons that act on the current crop of a PhotoMask. Each button reads the mask's crop
 * rectangle, runs the matching save or add action, and closes the popup. The button size and
 * column count are kept in static fields, so the static PanelLayout can size the popup from them.
 * The popup starts hidden.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * Photo menu
 */
public class PhotoMaskMenu extends Grid {

    protected static final double HEAD = 0.0;
    
    /**
     * These are written by the constructor and read by PanelLayout, so they are valid only once a
     * menu has been constructed.
     */
    protected static int head, columns, bw, bh;

    protected static PhotoMaskMenu instance;

    /**
     * Target of every button. It must refer to a mask before any button is pressed.
     */
    protected PhotoMask photomask;
    
    protected int banner;

    protected LabelButton animationBtn;

    protected LabelButton cartoonBtn;


	public PhotoMaskMenu(PlanPanel panel) {
		// The columns are a 4-pixel border, five flexible columns and another border. The rows are
		// a border, a header of height HEAD (zero here), the button row and a border, so the
		// buttons sit in row 2 of columns 1 to 5.
		super(panel.context().window().center().domain("popup"), array(4, -1, -1, -1, -1, -1, 4), array(4, inch(HEAD), -1, 4));
        context().layout(new PanelLayout(panel));
        banner = Sport.instance().integer("highlight_background");
        instance = this;
        head = inch(HEAD);
        bw = inch(0.6);
        bh = inch(0.48);
        columns = 5;
		new LabelButton(cell(1, 2), "image/doc_left.png", "drawer_cutter_menu_editor") { 
			public void action() {
				photomask.addPhoto(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top);
				photomask.drawer.manage(true);
				PhotoMaskMenu.this.close();
			}
		};
        
		new LabelButton(cell(2, 2), "image/spicture_big.png", "drawer_cutter_menu_image") { 
			public void action() {
				photomask.savePhoto(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top);
				PhotoMaskMenu.this.close();
			}
		};

		new LabelButton(cell(3, 2), "image/phase_1_big.png", "drawer_cutter_menu_phases") { 
			public void action() {
				photomask.saveSlideshow(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top);
				PhotoMaskMenu.this.close();
			}
		};

		cartoonBtn = new LabelButton(cell(4, 2), "image/comic_big.png", "drawer_cutter_menu_cartoon") { 
			public void action() {
				photomask.saveCartoon(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top);
				PhotoMaskMenu.this.close();
			}
		};
		
		animationBtn = new LabelButton(cell(5, 2), "image/animation.png", "drawer_cutter_menu_animation") { 
			public void action() {
				photomask.saveAnimation(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top);
				PhotoMaskMenu.this.close();
			}
		};
		
        visible(false);
    }


	public void draw(Canvas canvas, int width, int height) {
		Skin skin = context.skin();
		canvas.solid(banner);
		canvas.box(0, 0, width, height);
		canvas.solid(skin.background());
		// A 4-pixel band of the banner colour stays visible around the skin background, matching
		// the grid's border cells.
		canvas.box(4, 4, width - 8, height - 8);
		canvas.color(skin.frame());
		canvas.box(0, 0, width, height);
		canvas.color(skin.frame());
		canvas.box(0, 0, width, height);
		int shine = skin.shading();
		// A shading value of -1 means the skin has none, so the inner highlight is skipped.
		if (shine != -1) {
			canvas.color(shine);
			canvas.box(1, 1, width - 2, height - 2);
		}
	}

	
	public void close() {
        if (visible())
            window().close(this);
	}


    @Override
    public boolean escape() {
        if (visible()) {
            window().close(this);
            return true;
        }
        return false;
    }
    
    
	protected static class PanelLayout extends Sprite.Layout {

	    PlanPanel panel;
	    PanelLayout(PlanPanel panel) {
	        this.panel = panel;
        }

        public void move(Sprite.Context context, Sprite sprite) {
            // The size is five button widths plus eight border pixels, by one button height plus
            // the header and borders. It is placed 0.3 inch in from the panel's right and bottom
            // edges.
            int width = columns * bw + 8;
            int height = head + bh + 8;
            sprite.move(panel.width() - width - PhotoMaskMenu.inch(0.3), panel.height() - height - PhotoMaskMenu.inch(0.3), width, height);
        }
    }
	
}
