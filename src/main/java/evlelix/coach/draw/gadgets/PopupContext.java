package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.PopupLayout;
import evlelix.core.widget.Sprite;

/**
 * Context for a popup (a Choice or a Grid) owned by the window and opened next to its anchor.
 */
public class PopupContext extends Sprite.Context {

	public PopupContext(Sprite anchor, int width, int height) {
		// The popup belongs to the anchor's window and is placed by PopupLayout next to the
		// anchor.
		super(anchor.context().window(), anchor.context(), new PopupLayout(anchor, width, height));
		this.popup = true;
	}
}
