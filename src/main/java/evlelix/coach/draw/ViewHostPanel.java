/*
 * Hosts a drawing view with an optional multi-drawing strip on top and a half-inch button bar at
 * the bottom. The layouts handed to children read multi and buttonBar on every move, so the view
 * fills whatever height remains between them.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public class ViewHostPanel extends Panel {

	/**
	 * Bit flags passed to the bar's visibility(); CUTTER_ALL combines the common and phase cutter
	 * groups.
	 */
	public static final int GLOBAL = 0x01;
	public static final int EDITOR = 0x02;
	public static final int EDITOR_EXT = 0x04;
	public static final int CUTTER_COMMON = 0x08;
	public static final int CUTTER_PHASES = 0x10;
	public static final int CUTTER_ALL = CUTTER_COMMON | CUTTER_PHASES;

	int buttonBar;
	MultiDrawPanel multi;
	ViewButtonPanel bar;

	public ViewHostPanel(Sprite.Context context, boolean multiMode, Drawer draw) {
		super(context);
		buttonBar = inch(0.5);
		if (multiMode) {
			multi = new MultiDrawPanel(new Sprite.Context(this, context,
					new Sprite.Layout() {
						public void move(Sprite.Context context, Sprite sprite) {
							int ww = context.owner().width();
							// Without a multi strip a 2-pixel band is left at the top, matching
							// viewContext().
							sprite.move(0, 0, ww, multi == null ? 2
									: multi.size(ww));
						}
					}), draw);
		}
		bar = new ViewButtonPanel(new Sprite.Context(this, context,
				new Sprite.Layout() {
					public void move(Sprite.Context context, Sprite sprite) {
						sprite.move(0, context.owner().height() - buttonBar,
								context.owner().width(), buttonBar);
					}
				}));
	}

	public void openDrawDwscriptor(Plan draw, int index) {
		if (multi != null)
			multi.openDrawDescriptor(draw, index);
	}

	public void visibility(int state) {
		bar.visibility(state);
	}

	public Sprite.Context viewContext() {
		return new Sprite.Context(this, context, new Sprite.Layout() {
			public void move(Sprite.Context context, Sprite sprite) {
				int top = multi == null ? 2 : multi.size(multi.context().owner().width());
				sprite.move(0, top, 
						context.owner().width(),
						context.owner().height() - buttonBar - top);
			}
		});
	}

	public void center(ViewButton button) {
		// true places the button in the bar's center group, false in the right group.
		bar.add(button, true);
	}

	public void right(ViewButton button) {
		bar.add(button, false);
	}

	public void refresh() {
		if (multi != null)
			multi.refresh();
		bar.refresh();
	}
}
