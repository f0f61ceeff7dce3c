/*
 * A tool tagged with a sports value; it is not a selection task.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Tool;

public class ChoiceTool extends Tool {

  protected int sports;

  public ChoiceTool(int sports) {
    this.sports = sports;
  }

  public int sports() {
    return sports;
  }

  public boolean selectionTask() {
    return false;
  }
}
