package evlelix.coach.draw;

import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * Labelled button that steps through two or more icons under one caption; each press shows the
 * next icon and reports its index through switched().
 */
public abstract class LabelSwitchButton extends LabelButton {

	protected Renderer[] renderers;
	protected int index;

	public LabelSwitchButton(Sprite.Context context, String caption, Box... icons) {
		this(context, renderers(caption, icons));
	}

	private LabelSwitchButton(Sprite.Context context, Renderer[] renderers) {
		// Needs at least one icon, because renderers[0] is read here.
		super(context, renderers[0], null);
		this.renderers = renderers;
		this.index = 0;
	}

	private static Renderer[] renderers(String caption, Box[] icons) {
		Renderer[] renderers = new Renderer[icons.length];
		for (int i = 0; i < icons.length; i++)
			renderers[i] = new Renderer(icons[i], caption);
		return renderers;
	}

	@Override
	public void action() {
		// Wraps round: with three icons the order is 0, 1, 2, 0.
		load((index + 1) % renderers.length);
		// switched() runs after the face has already changed.
		switched(index);
	}

	public abstract void switched(int index);

	/**
	 * Shows the given state without calling switched(); out-of-range values are ignored.
	 */
	public void load(int index) {
		// The same index is skipped, so no redundant redraw happens.
		if (index >= 0 && index < renderers.length && index != this.index) {
			this.index = index;
			renderer(renderers[index]);
		}
	}
}
