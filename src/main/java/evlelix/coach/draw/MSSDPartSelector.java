/*
 * Lets the user pick which parts of a loaded multi-part file to merge into the open plan. open()
 * reads the part names from the format, marks every part chosen and shows page 0. The sixteen
 * toggle buttons are reused on every page: slot i stands for part page*16+i, so page() relabels or
 * hides them whenever the page changes. choose() flips one part's flag, and refresh() enables OK
 * only when the chosen count fits the plan. merge() turns the flags into a bit mask and hands it,
 * with the format, to the plan.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to pick the parts of a multi-part file to merge into the open plan. Each part is a
 * toggle button (all on at first), shown 16 to a page; OK merges the chosen parts.
 */
public class MSSDPartSelector extends DragableDialog {

  protected static final int ROWS = 8;
  protected static final int PAGE = 2 * ROWS;

  /**
   * Four flexible columns sit between fixed margins; each part button spans three grid columns,
   * starting at column 1 for slots 0-7 or column 5 for slots 8-15.
   */
  protected static final int[] COLUMNS = { 4, -8, 4, -8, 4, -8, 4, -8, 4 };
  protected static final int[] LINES = lines();

  protected Plan plan;
  protected MSSDFormat format;
  protected List<String> names = new ArrayList<String>();
  protected boolean[] chosen = new boolean[0];
  protected int page;

  protected List<Button> items = new ArrayList<Button>();
  protected Button previous, next, ok;

  private static int[] lines() {
    int[] lines = new int[2 * ROWS + 3];
    for (int i = 0; i < ROWS; i++) {
      lines[2 * i] = 4;
      lines[2 * i + 1] = -2;
    }
    lines[2 * ROWS] = 12;
    lines[2 * ROWS + 1] = -2;
    lines[2 * ROWS + 2] = 4;
    return lines;
  }

  public MSSDPartSelector(Window window) {
    super(window.context(), COLUMNS, LINES, "drawer_bp_merge", Box.icon("image/add_project.png", 0, 0.3));
    for (int i = 0; i < PAGE; i++) {
      final int slot = i;
      items.add(new Button(grid(i < ROWS ? 1 : 5, 2 * (i % ROWS) + 1, 3, 1), new Button.Single(new Caption(""))) {
        public void action() {
          choose(page * PAGE + slot);
        }
      });
    }
    previous = new Button(cell(1, 2 * ROWS + 1), new Button.Single(new Caption("<"))) {
      public void action() {
        page(page - 1);
      }
    };
    next = new Button(cell(3, 2 * ROWS + 1), new Button.Single(new Caption(">"))) {
      public void action() {
        page(page + 1);
      }
    };
    ok = new Button(cell(5, 2 * ROWS + 1), new Button.Single(Environment.caption("answer_ok"))) {
      public void action() {
        merge();
      }
    };
    new Button(cell(7, 2 * ROWS + 1), new Button.Single(Environment.caption("answer_cancel"))) {
      public void action() {
        close();
      }
    };
  }

  /** Shows the parts of format; OK then merges the chosen ones into plan. */
  public void open(Plan plan, MSSDFormat format) {
    this.plan = plan;
    this.format = format;
    names = format.names();
    chosen = new boolean[names.size()];
    for (int i = 0; i < chosen.length; i++) chosen[i] = true;
    page(0);
    window().open(this);
  }

  protected void page(int page) {
    // Ceiling division with at least one page: 20 parts give 2 pages, and page 1 shows parts 16-19
    // in slots 0-3 and hides slots 4-15.
    int pages = Math.max(1, (names.size() + PAGE - 1) / PAGE);
    this.page = Math.max(0, Math.min(pages - 1, page));
    for (int i = 0; i < PAGE; i++) {
      int index = this.page * PAGE + i;
      Button b = items.get(i);
      if (index < names.size()) {
        String name = names.get(index).trim();
        b.caption((index + 1) + ". " + (name.length() > PlanPart.MAX ? name.substring(0, PlanPart.MAX) + "..." : name));
        b.active(chosen[index]);
        b.enabled(true);
        b.visible(true);
      }
      else {
        b.active(false);
        b.visible(false);
      }
    }
    previous.enabled(this.page > 0);
    next.enabled(this.page < pages - 1);
    previous.visible(pages > 1);
    next.visible(pages > 1);
    refresh();
  }

  protected void choose(int index) {
    if (index < 0 || index >= chosen.length) return;
    chosen[index] = !chosen[index];
    // A toggled part is always on the current page, so its slot is the index modulo PAGE.
    items.get(index % PAGE).active(chosen[index]);
    refresh();
  }

  /** OK is possible when some part is chosen and the plan has room for them. */
  protected void refresh() {
    int count = 0;
    for (boolean c : chosen) if (c) count++;
    // With 45 parts in the plan and 6 chosen, 51 exceeds MAX_PARTS, so OK stays disabled.
    ok.enabled(count > 0 && plan != null && plan.parts() + count <= MSSDFormat.MAX_PARTS);
    invalidate();
  }

  protected void merge() {
    long mask = 0;
    // Bit i selects part i; load() rejects files with more than MAX_PARTS parts, so every part
    // index stays below bit 63.
    for (int i = 0; i < chosen.length && i < 63; i++) if (chosen[i]) mask |= 1L << i;
    close();
    if (mask != 0 && plan != null) {
      synchronized (plan) {
        // the file name only matters when a load replaces the project, never on a merge
        plan.buildContent("", format, mask);
      }
    }
  }
}
