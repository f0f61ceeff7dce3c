package evlelix.coach.draw;

import evlelix.coach.utils.CloudConnection;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

/**
 * The tool column: titled, collapsible PanelGroups stacked from the top. The subclass fills it in
 * build(), which the constructor calls; a click on a group's header opens or closes that group.
 */
public abstract class PropertyPanel extends Panel {

	protected ArrayList<PanelGroup> groups;

	public PropertyPanel(Sprite.Context context, Drawer drawer, PlanPanel panel, Plan plan, CloudConnection cloud) {
		super(context);
		groups = new ArrayList<PanelGroup>();
		// build() runs inside this constructor, before the subclass's field initializers, so it
		// cannot rely on them.
		build(drawer, panel, plan, cloud);
	}

	public abstract void build(Drawer drawer, PlanPanel panel, Plan plan, CloudConnection cloud);

	/**
	 * Adds a group under the ones already built.
	 */
	protected PanelGroup panel(String caption) {
		// Each group's layout restacks all groups, so positions follow any group that opens or
		// closes.
		PanelGroup group = new PanelGroup(new Sprite.Context(this, context, new Sprite.Layout() {
			public void move(Sprite.Context context, Sprite sprite) {
				stack();
				int width = PropertyPanel.this.width();
				for (PanelGroup item : groups)
					if (item == sprite)
						sprite.move(0, item.offset + item.head, width, (int) (item.size * width));
			}
		}), caption);
		groups.add(group);
		return group;
	}

	/**
	 * Sets each group's header offset: a header, then the body when the group is open. A body is
	 * size times the column width tall (rows of a fifth of the width).
	 */
	protected void stack() {
		// For example, width 200 and size 0.4 give an open body 80 tall.
		int width = width();
		int y = 0;
		for (PanelGroup group : groups) {
			group.offset = y;
			y += group.head;
			// A closed group takes only its header's height.
			if (group.visible())
				y += (int) (group.size * width);
		}
	}

	@Override
	public boolean click(Vector point, Click click) {
		// Restacked first, so the header positions match the current width.
		stack();
		for (PanelGroup group : groups)
			if (point.y >= group.offset && point.y < group.offset + group.head) {
				group.visible(!group.visible());
				arange();
				invalidate();
				return true;
			}
		// Clicks outside the headers are not handled here.
		return false;
	}

	public void draw(Canvas canvas, int width, int height) {
		stack();
		canvas.font(context.skin().font());
		// The column draws only the headers.
		for (PanelGroup group : groups)
			group.header(canvas, width);
	}

	/**
	 * Typed characters go to key().
	 */
	public void typed(char key) {
		key(key);
	}

	protected void key(char key) {
	}

	/**
	 * Brings the controls in line with a newly loaded drawing.
	 */
	public void load() {
	}
}
