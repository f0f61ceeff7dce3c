/*
 * Draws a row or grid of tabs, each pairing a caption and optional icon with a control. Only the
 * active tab's control is visible. Clicking a cell makes that tab active, hiding the old control
 * and showing the new one. The active tab's cell is filled with the sport's highlight colour.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public class TabBar extends Control {

	public static class Tab {
		Caption title;
		Box icon;
		Control control;
		int row, col;

		public Tab(String title, Control control) {
			this(title, null, control);
		}

		public Tab(String title, Box icon, Control control) {
			this.title = (title == null ? new Caption() : Environment.caption(title));
			this.icon = icon;
			this.control = control;
		}

		public void visible(boolean visible) {
			control.visible(visible);
			if (visible) {
				// show runs before the window looks for focus and shown runs after it, so
				// subclasses can prepare or react around the focus change.
				show();
				control.window().findFocus();
				shown();
			} else {
				hide();
			}
		}

		public void show() {
		}

		public void shown() {
		}

		public void hide() {
		}

	}

	ArrayList<Tab> tabs = new ArrayList<Tab>();
	int rows, cols, split, active, highlight;

	public TabBar(Sprite.Context context) {
		this(context, 1, 100);
	}

	public TabBar(Sprite.Context context, int rows, int split) {
		super(context);
		this.rows = rows;
		this.split = split;
		highlight = Sport.instance().integer("highlight_background");
	}

	public void add(Tab tab) {
		int size = tabs.size();
		// A tab starts visible only if its index equals active (initially 0), so only the first
		// tab added is shown.
		tab.visible(tabs.size() == active);
		tabs.add(tab);
		// With split 3, the fifth tab (index 4) gets row 1, col 1. cols grows by one per tab until
		// it reaches split.
		tab.row = size / split;
		tab.col = size % split;
		if (cols < split)
			++cols;
	}

	public void active(int index) {
		// Requests for the current tab or an out-of-range index are ignored.
		if (index != active && index >= 0 && index < tabs.size()) {
			tabs.get(active).visible(false);
			active = index;
			tabs.get(active).visible(true);
			invalidate();
		}
	}

	public void draw(Canvas canvas, int width, int height) {
		if (cols > 0) {
			int size = tabs.size();
			Skin skin = context.skin();
			canvas.color(skin.foreground());
			canvas.font(skin.font());
			int h = height / rows;
			int w = width / cols;
			// The icon side is 1.2 times the line height; the icon and text are vertically centred
			// in each cell.
			int side = (int) (1.2 * (canvas.ascent() + canvas.descent()));
			int top = (h - side) / 2;
			int txo = (h + canvas.ascent() - canvas.descent()) / 2;
			for (int index = 0; index < size; ++index) {
				int x = (index % cols) * w;
				int y = (index / cols) * h;
				if (index == active) {
					canvas.solid(highlight);
					canvas.box(x, y, w, h);
					canvas.color(skin.foreground());
				}
				Tab tab = tabs.get(index);
				// Centres the text width in the cell. An icon is drawn left of that point and
				// pushes the text right by its side.
				x += (w - canvas.width(tab.title.value())) / 2;
				if (tab.icon != null) {
					int wi = (side + canvas.descent()) / 2;
					tab.icon.draw(canvas, x - wi, y + top, side, side);
					x += side;
				}
				canvas.text(tab.title.value(), x, y + txo);
			}
		}
	}

	public boolean click(Sprite.Vector point, Sprite.Click click) {
		if (tabs.size() > 0) {
			// Maps the point to a cell. For example, with width 300, cols 3 and x 150, col is
			// 150*3/300 = 1. The resulting index goes through active's range check.
			int row = (int) point.y * rows / height();
			int col = (int) point.x * cols / width();
			active(row * cols + col);
		}
		return true;
	}

}
