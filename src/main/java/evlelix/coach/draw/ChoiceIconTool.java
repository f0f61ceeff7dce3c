package evlelix.coach.draw;

import evlelix.core.widget.skin.Box;

/**
 * A chooser tool that brings its own icon and preference key, so a ChoiceToolItem can be built
 * from the tool alone.
 */
public abstract class ChoiceIconTool extends ChoiceTool {

	public ChoiceIconTool(int sports) {
		super(sports);
	}

	/**
	 * The icon shown on the ChoiceToolItem built from this tool.
	 */
	public abstract Box icon();

	/**
	 * The preference key the built item is stored under.
	 */
	public abstract String name();
}
