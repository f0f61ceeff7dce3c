package evlelix.coach.draw;

import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * Labelled button of the tool column. With a tool it arms that tool on the plan, within its group;
 * without one it runs action().
 */
public class ToolButton extends LabelButton {

	protected Plan plan;
	protected ChoiceTool tool;

	public ToolButton(Sprite.Context context, String icon, String caption, Plan plan, Group group, ChoiceTool tool) {
		this(context, new Renderer(icon, caption), plan, group, tool);
	}

	public ToolButton(Sprite.Context context, Box icon, String caption, Plan plan, Group group, ChoiceTool tool) {
		this(context, new Renderer(icon, caption), plan, group, tool);
	}

	private ToolButton(Sprite.Context context, Renderer renderer, Plan plan, Group group, ChoiceTool tool) {
		super(context, renderer, group);
		this.plan = plan;
		this.tool = tool;
	}

	@Override
	public void action(Sprite.Click click) {
		// A button with a tool never reaches action(); only buttons built without a tool run it.
		if (tool != null)
			plan.tool(tool);
		else
			action();
	}
}
