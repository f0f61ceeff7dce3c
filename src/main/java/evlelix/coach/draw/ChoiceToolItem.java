/*
 * One entry of a tool chooser, pairing a tool with a label renderer and a key that identifies it
 * in saved preferences. Construction adds it to the list, which keeps it only if its sports match.
 * Selecting it passes it to the list's save.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Choice;
import evlelix.core.widget.skin.Box;

public class ChoiceToolItem extends Choice.Item {
  protected ChoiceToolList list;
  protected LabelButton.Renderer renderer;
  protected String key;
  protected ChoiceTool tool;
  protected int color;

  public ChoiceToolItem(ChoiceToolList list, String key, String iconTool, String caption, ChoiceTool tool) {
    this(list, key, Box.icon(iconTool, 0, 0.35), caption, tool);
  }

  /**
   * Without an explicit key, the caption is used as the key, so two items with the same caption
   * share a saved key.
   */
  public ChoiceToolItem(ChoiceToolList list, String resource, String caption, ChoiceTool tool) {
    this(list, caption, Box.icon(resource, 0, 0.35), caption, tool);
  }

  public ChoiceToolItem(ChoiceToolList list, Box icon, String caption, ChoiceTool tool) {
    this(list, caption, icon, caption, tool);
  }
  public ChoiceToolItem(ChoiceToolList list, String caption, ChoiceIconTool iconTool) {
      // The tool's name becomes the key and its icon the picture.
      this(list, iconTool.name(), iconTool.icon(), caption, iconTool);
    }

  public ChoiceToolItem(ChoiceToolList list, String key, Box icon, String caption, ChoiceTool tool) {
    super(null, "", null);
    this.list = list;
    color = list.color;
    this.key = key;
    this.tool = tool;
    color = 0xe0e0e0;
    renderer = new LabelButton.Renderer(icon, caption);
    // The chooser draws the entry through the same renderer the toolbar button uses, in this
    // item's color.
    this.icon = new Box() {
      @Override
      public void draw(Canvas canvas, double x, double y, double width, double height) {
        ChoiceToolItem.this.renderer.draw(canvas, x, y, width, height, ChoiceToolItem.this.color, true);
      }
    };
    list.add(this);
  }

  @Override
  public int height() {
    return 60;
  }

  protected LabelButton.Renderer renderer() {
    return renderer;
  }

  protected String key() {
    return key;
  }

  @Override
  public void selected() {
    list.save(this);
  }
}
