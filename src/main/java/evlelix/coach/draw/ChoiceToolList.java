/*
 * Gives each registered button an item and opens a shared popup to change it. Items are kept only
 * if they match the sport. Buttons get items in the order they register. The choice for each
 * button index is saved under "prefix_index". Either a tool button or a modify button is the
 * chooser's target, never both, and selecting an item updates whichever one it is. There must be
 * at least one item, since several paths read the first.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Tool;
import evlelix.core.platform.Preferences;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Panel;

import java.util.ArrayList;

public class ChoiceToolList {
  protected Plan plan;
  protected Sport sport;
  protected Choice choice;
  protected Preferences preferences;
  protected String prefix;
  protected ArrayList<ChoiceToolItem> items;
  protected int buttons;
  protected int color;
  protected ChoiceToolItem nextLoaded;

  protected ChoiceToolButton activeToolButton;
  protected ChoiceModifyButton activeModifyButton;
  protected ChoiceModifySketch modifier;

  public ChoiceToolList(Plan plan, Panel panel, Sport sport, String prefix, int line, int column, ChoiceModifySketch modifier) {
    this.plan = plan;
    this.sport = sport;
    this.preferences = sport.preferences();
    this.prefix = prefix;
    this.modifier = modifier;
    items = new ArrayList<>();
    buttons = 0;
    color = panel.context().skin().foreground();
    choice = new Choice(new PopupContext(panel, 8 + column * Choice.inch(0.6), 8 + line * Choice.inch(0.48)).domain("choice"), Choice.inch(0.6), Choice.inch(0.48));
  }

  protected String key(int index) {
    // For prefix "t" and index 2 the key is "t_2".
    return prefix + "_" + Integer.toString(index);
  }

  protected void add(ChoiceToolItem item) {
    if (sport.match(item.tool.sports())) {
      items.add(item);
    }
  }

  public int items() {
    return items.size();
  }

  protected void register(ChoiceToolButton button) {
    // The button constructor calls loaded before register, so nextLoaded is already set for this
    // index; reloading afterwards prepares the item for the next button.
    if (nextLoaded == null) loadNext();
    button.list = this;
    button.item = nextLoaded == null ? items.get(0) : nextLoaded;
    button.index = buttons++;
    loadNext();
  }

  protected LabelButton.Renderer loaded() {
    if (nextLoaded == null) loadNext();
    return nextLoaded.renderer();
  }

  protected ChoiceToolItem first() {
    return items.get(0);
  }

  // picks the item for the next button: the saved preference if any, else the item at the button's position
  private void loadNext() {
    // A saved key that matches no item leaves this default in place; past the item count the
    // default is the first item.
    nextLoaded = items.get(buttons < items.size() ? buttons : 0);
    String key = key(buttons);
    if (preferences.contains(key)) {
      String loaded = preferences.string(key);
      for (ChoiceToolItem tool : items) {
        if (loaded.equals(tool.key())) {
          nextLoaded = tool;
          break;
        }
      }
    }
  }

  protected void save(ChoiceToolItem item) {
    // Only the tool path saves a preference; a modify button is just given the item.
    if (activeToolButton != null) {
      activeToolButton.update(item);
      preferences.set(key(activeToolButton.index), item.key());
    }
    if (activeModifyButton != null) {
      activeModifyButton.modify(item);
    }
  }

  protected void tool(Tool tool) {
    plan.tool(tool);
  }

  protected void choiceTool(ChoiceToolButton button) {
    // Clears the plan's tool while choosing, so no tool stays current until a choice or click sets
    // one.
    plan.tool(null);
    activeToolButton = button;
    activeModifyButton = null;
    choice.content(items);
    choice.open(button);
  }

  protected void choiceModify(ChoiceModifyButton button) {
    activeToolButton = null;
    activeModifyButton = button;
    choice.content(items);
    choice.open(button);
  }

  protected ChoiceToolItem search(String key) {
    for (ChoiceToolItem item : items) {
      if (key.equals(item.key())) return item;
    }
    // An unknown key falls back to the first item.
    return items.get(0);
  }
}
