package evlelix.coach.draw;

import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

/**
 * Places a popup of a fixed size next to its anchor: below it when there is room, else above,
 * else beside it, always kept inside the owner (the window).
 */
public class PopupLayout extends Sprite.Layout {

	protected Sprite anchor;
	protected int width;
	protected int height;

	public PopupLayout(Sprite anchor, int width, int height) {
		this.anchor = anchor;
		this.width = width;
		this.height = height;
	}

	@Override
	public void move(Sprite.Context context, Sprite sprite) {
		Panel owner = context.owner();
		Sprite.Vector origin = owner.location();
		Sprite.Vector corner = anchor.location();
		// The anchor's position relative to the owner, in which the popup is placed.
		int ax = (int) (corner.x - origin.x), ay = (int) (corner.y - origin.y);
		int ow = owner.width(), oh = owner.height();
		// In the first two cases the popup's left edge lines up with the anchor's.
		int x = ax, y;
		if (ay + anchor.height() + height <= oh)
			y = ay + anchor.height();
		else if (ay - height >= 0)
			y = ay - height;
		else {
			// A tall anchor, such as the tool column: the popup goes to its right, or its left.
			y = ay;
			x = ax + anchor.width() + width <= ow ? ax + anchor.width() : ax - width;
		}
		// The final clamp wins, so a popup wider than the owner ends at x 0.
		x = Math.max(0, Math.min(x, ow - width));
		y = Math.max(0, Math.min(y, oh - height));
		sprite.move(x, y, width, height);
	}
}
