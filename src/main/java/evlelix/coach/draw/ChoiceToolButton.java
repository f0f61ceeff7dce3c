/*
 * A toolbar button whose tool comes from a shared choice list, which picks its first item when it
 * registers.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

public class ChoiceToolButton extends CustomizableButton {

  protected ChoiceToolList list;
  protected ChoiceToolItem item;
  protected int index;

  public ChoiceToolButton(Sprite.Context context, Group parent, ChoiceToolList list) {
    super(context, list.loaded(), parent);
    list.register(this);
  }

  public void update(ChoiceToolItem item) {
    this.item = item;
    update(item.renderer());
    active(true);
    list.tool(item.tool);
  }

  /**
   * A single click makes the item's tool current, unless it is a selection task; a long click
   * opens the list's chooser for this button.
   */
  @Override
  public void action(Sprite.Click click) {
    switch (click) {
      case SINGLE:
        if (item.tool.selectionTask()) {
          active(false);
        } else {
          list.tool(item.tool);
        }
        break;
      case LONG:
        active(false);
        list.choiceTool(this);
        break;
    }
  }
}
