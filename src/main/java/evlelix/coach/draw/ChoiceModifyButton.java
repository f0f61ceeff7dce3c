package evlelix.coach.draw;

import evlelix.core.draw.Sketch;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * Popup panel button that shows the current variant of the selected sketch (for example the
 * symbol of a sign). A click opens the list's chooser, and the picked item is applied to the
 * sketch through the list's modifier.
 */
public class ChoiceModifyButton extends CustomizableButton {

	protected ChoiceToolList list;
	protected Sketch sketch;

	public ChoiceModifyButton(Sprite.Context context) {
		super(context, new LabelButton.Renderer(Box.empty(), null), null);
		// The knob is too small for a caption, so only the item's icon shows.
		face.caption = false;
	}

	/**
	 * With no list, no sketch or no modifier, the face is left as it was.
	 */
	public void load(ChoiceToolList list, Sketch active) {
		this.list = list;
		this.sketch = active;
		if (list != null && active != null && list.modifier != null)
			update(list.search(list.modifier.key(active)).renderer());
	}

	/**
	 * Applies the chosen item to the sketch, shows that item's face and makes the plan redraw.
	 */
	public void modify(ChoiceToolItem item) {
		if (sketch != null && list.modifier != null) {
			list.modifier.modify(sketch, item);
			update(item.renderer());
			list.plan.invalidate();
		}
	}

	@Override
	public void action(Sprite.Click click) {
		// Without a loaded list a click does nothing.
		if (list != null)
			list.choiceModify(this);
	}
}
