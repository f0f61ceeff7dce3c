/*
 * Builds the preferences dialog, whose controls each read their stored value from the sport's
 * preferences when built and write it back when clicked. A shared row counter places them: frame
 * advances it by 2, and the Flop, PreferenceArrow, chooser or button built next sits on that row,
 * so construction order sets the layout. Static fields mirror the chosen values for other code.
 * The constructor registers the single instance. assign then supplies the plan and drawer and
 * forces modified(true), which pushes unit system, numbering, line colour and tool-set choices
 * into the plan.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ViewButtonZoom;
import evlelix.coach.draw.arrow.ArrowButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Group;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

public class PreferencesPanel extends DragableDialog {

	public static final String KEY_UNIT_SYS = "pref_unit";
	public static final String KEY_TOOLS = "pref_tools";
	public static final String KEY_ARROW_RUN = "pref_arrow_run";
	public static final String KEY_ARROW_RUNBALL = "pref_arrow_runball";
	public static final String KEY_ARROW_BALL = "pref_arrow_ball";
	public static final String KEY_ARROW_SHOT = "pref_arrow_shot";
	public static final String KEY_LINE_COLOR = "pref_smart_line_color";
	public static final String KEY_NUMBERING = "pref_auto_numbering";
	public static final String KEY_ECONO = "pref_print_mode";

	public static final double MARGIN = 0.1, ITEMX = 0.42, ITEMY = 0.3;

	/**
	 * Arrow fields are set by PreferenceArrow.type both at construction and on each click. The
	 * other fields are set only by modified, so they stay at their defaults until a plan and
	 * drawer are assigned.
	 */
	public static int arrow_run, arrow_run_ball, arrow_ball, arrow_shot, num_start, unit_sys;
	public static boolean smart_line_color;

	/**
	 * Set only at the end of the constructor. Until then the static helpers do nothing, and
	 * econoMode returns false.
	 */
	protected static PreferencesPanel instance;

	protected Sport sport;

	protected Plan plan;
	/**
	 * Row index on the grid for the next control; it is shared by frame, Flop and PreferenceArrow.
	 */
	protected int row;
	protected PreferenceArrow ab_run, ab_ball, ab_shot;
	protected Flop f_unit, f_tools, f_line_color, f_numbering, f_econo;
	protected Drawer drawer;
	protected Button dropKey;


	public PreferencesPanel(Window parent, Sport sport, LanguageMap languages) {
		super(parent.context(), array(0, -12, inch(MARGIN), inch(ITEMX), 2, inch(ITEMX) - 2, 2, inch(ITEMX * 0.5) - 2, 2, inch(ITEMX), inch(ITEMX * 1.5),
				inch(MARGIN), -12, inch(MARGIN), inch(ITEMX * 2), 2, inch(ITEMX * 2), 2),
				array(0, 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2, inch(ITEMY), 2 + inch(MARGIN)),
				"drawer_preferences", Box.icon("image/settings.png", 0, ITEMY));
		// Rows alternate a size-2 gap with an ITEMY-inch item row, so stepping row by 2 from 0
		// lands on item rows 2, 4, 6 and so on.
		visible(false);
		this.sport = sport;

		// Preferences
		row = 0;
		frame(0, "drawer_preference_tools");
		f_tools = new Flop(0, KEY_TOOLS, 1, "drawer_preference_tools_basic", "drawer_preference_tools_extended", true) {
			public void action(int flop) {
				// Changing the tool set refreshes the drawer directly; the zoom-button visibility
				// itself is applied later in modified.
				drawer.refresh();
			}
		};
		ab_run = new PreferenceArrow(KEY_ARROW_RUN) {
			void type(int value) {
				arrow_run = value;
			}
		};

		// When Sport.instance().match(24) is true, the run-ball row and its header are never
		// built, so arrow_run_ball is not set here and later rows move up by one slot.
		if (!Sport.instance().match(24))
			new PreferenceArrow(KEY_ARROW_RUNBALL) {
				void type(int value) {
					arrow_run_ball = value;
				}
			};

		ab_ball = new PreferenceArrow(KEY_ARROW_BALL) {
			void type(int value) {
				arrow_ball = value;
			}
		};
		ab_shot = new PreferenceArrow(KEY_ARROW_SHOT) {
			void type(int value) {
				arrow_shot = value;
			}
		};

		frame(0, "drawer_preference_line_color");
		f_line_color = new Flop(0, KEY_LINE_COLOR, 2, "drawer_preference_line_color_manual", "drawer_preference_line_color_smart", true);

		frame(0, "drawer_preference_numbering");
		f_numbering = new Flop(0, KEY_NUMBERING, 1, "1 ...", "2 ...", false);

		frame(0, "drawer_preference_printing");
		f_econo = new Flop(0, KEY_ECONO, 1, "drawer_preference_printing_color", "drawer_preference_printing_econo", true) {
			public void action(int flop) {
				if (drawer != null)
					drawer.setEconoMode(true);
			}
		};

		// Languages
		row = 0;
		frame(1, "drawer_preference_language");
		new Chooser.Touch(grid(14, row, 3, 1).domain("editor"), languages.choices(), new Chooser.Observer() {
			public void changed(String code) {
				// Acts only on a real change. It applies the new language, invalidates the window
				// so captions are redrawn, and saves the code under "gui_language".
				if (!code.equals(Environment.caption("language_code").value())) {
					languages.apply(code);
					context.window().invalidate();
					sport.preferences().set("gui_language", code);
				}
			}
		}).value(Environment.caption("language_code").value());

		// Unit systems
		frame(1, "drawer_preference_unit_system");
		f_unit = new Flop(1, KEY_UNIT_SYS, 1, "drawer_preference_unit_system_si", "drawer_preference_unit_system_imperial", true);

		// DPI
		frame(1, "drawer_preference_dpi_scale");
		Chooser.Content content = new Chooser.Content();
		content.add(70, "70%");
		content.add(80, "80%");
		content.add(90, "90%");
		content.add(100, "100%");
		content.add(110, "110%");
		content.add(120, "120%");
		content.add(130, "130%");

		// The chosen percentage is only stored under "dpi_correction", which defaults to 100 when
		// it is first loaded.
		new Chooser.Touch(grid(14, row, 3, 1).domain("editor"), content, new Chooser.Observer() {
			public void changed(long choice) {
				sport.preferences().set("dpi_correction", (int) choice);
			}
		}).load(sport.preferences().integer("dpi_correction", 100));

		// Licence move
		row += 2;
		frame(1, "drawer_preference_licence_move");
		dropKey = new Button(grid(14, row, 3, 1), new Button.Single(Environment.caption("drawer_preference_drop_key"))) {
			public void action() {
				// The drop is requested only when a plan is assigned, and its callback hides this
				// button. The panel closes either way.
				if (plan != null)
					plan.cloud().dropKey(new Action() {
						public void execute() {
							dropKey.visible(false);
						}
					});
				PreferencesPanel.this.close();
			}
		};
		instance = this;

	}

	/**
	 * Get the instance.
	 */
	public static PreferencesPanel instance() {
		return instance;
	}

	/**
	 * Assign the current plan and drawer.
	 */
	public static void assign(Drawer drawer, Plan plan) {
		// Calling this before the panel exists is a no-op. Otherwise, forcing modified makes the
		// unit system apply even when the stored value equals the static field.
		if (instance != null) {
			instance.plan = plan;
			instance.drawer = drawer;
			instance.modified(true);
		}
	}

	/**
	 * Open the preference panel.
	 */
	public static void open() {
		if (instance != null)
			instance.window().open(instance);
	}

	/**
	 * Do some update after preference change.
	 */
	protected void modified(boolean force) {

		// Nothing is applied until both plan and drawer are assigned.
		if (plan != null && drawer != null) {

			// Unit system
			if (force || unit_sys != f_unit.value) {
				unit_sys = f_unit.value;
				plan.texts().metric(unit_sys == 1);
				plan.density(unit_sys == 1 ? 1.0 : 0.9144);
				plan.invalidate();
				drawer.updateUnit();
			}

			// Numbering start
			num_start = f_numbering.value;

			// Line color mode
			smart_line_color = (f_line_color.value == 2);

			// Tool set
			ViewButtonZoom.visible(f_tools.value == 2);

			// Redraw
			plan.invalidate();
		}
	}

	/**
	 * Add a frame header.
	 */
	protected void frame(int column, String caption) {
		row += 2;
		// Column 0 headers go in grid column 1 and column 1 headers in grid column 12,
		// right-aligned next to their controls.
		new Frame(cell(column == 0 ? 1 : 12, row), new Label.Single(context.skin(), Environment.caption(caption), Label.Align.RIGHT));
	}

	/**
	 * Check for econo printing.
	 */
	public static boolean econoMode() {
		// The stored value defaults to 1, so econo printing is on only when 2 has been saved.
		return (instance == null ? false : instance.sport.preferences().integer(PreferencesPanel.KEY_ECONO, 1) == 2);
	}

	/**
	 * Two way selector stored in a preference.
	 */
	protected class Flop {
		public Button btn1, btn2;
		public int value;

		public Flop(int column, final String key, int def, String txt1, String txt2, boolean localized) {

			// Example for column 0: button 1 starts at grid column 3 spanning 5, and button 2
			// starts at 3+5+1=9 spanning 2. For column 1 they sit at 14 and 16, each spanning 1.
			int span1 = column == 0 ? 5 : 1;
			int span2 = column == 0 ? 2 : 1;
			int col = column == 0 ? 3 : 14;

			value = sport.preferences().integer(key, def);
			// Any stored value other than 1 or 2 falls back to def; for example, stored 0 with def
			// 1 gives 1.
			if (value != 1 && value != 2)
				value = def;

			// Buttons
			Caption cap1, cap2;
			if (localized) {
				cap1 = Environment.caption(txt1);
				cap2 = Environment.caption(txt2);
			} else {
				cap1 = new Caption(txt1);
				cap2 = new Caption(txt2);
			}

			Group group = new Group(true);

			btn1 = new Button(grid(col, row, span1, 1), new Button.Single(cap1), group) {
				public void action() {
					// The assignment updates value before the key is saved. modified(false) then
					// applies the rest, with units reapplied only if they differ.
					sport.preferences().set(key, Flop.this.value = 1);
					Flop.this.action(1);
					modified(false);
				}
			};

			btn2 = new Button(grid(col + span1 + 1, row, span2, 1), new Button.Single(cap2), group) {
				public void action() {
					sport.preferences().set(key, Flop.this.value = 2);
					Flop.this.action(2);
					modified(false);
				}
			};
			// Preselects the button matching the loaded value without going through the click
			// actions.
			group.click(value == 1 ? btn1 : btn2);
			load(value);
		}

		int load(int value) {
			return 9;
		}

		public void action(int flop) {
		}
	}

	/**
	 *
	 * Preference friendly arrow button.
	 *
	 */
	private abstract class PreferenceArrow {

		ArrowButton button;

		/**
		 * Adds its own header row captioned from sport.string(key), then loads the stored integer
		 * into both the button and the type hook so the static field matches before any click.
		 */
		PreferenceArrow(final String key) {
			frame(0, sport.string(key));
			button = new ArrowButton(cell(3, row), null) {
				public void action(int type) {
					PreferenceArrow.this.type(type);
					sport.preferences().set(key, type);
				}
			};
			int value = sport.preferences().integer(key);
			button.set(value);
			type(value);
		}

		abstract void type(int type);
	}

}
