/*
 * Edits the descriptive data attached to one drawn plan part: texts, head counts, tools,
 * development targets and a table of up to five work loads, spread over several sheets with
 * thumbnail previews. open binds a part, load copies its Data into the widgets, and save copies
 * the widgets back; hiding the editor through visible(false) saves and marks the plan modified.
 * Edits to a load row or to the work unit run through refresh and totals, which recompute each
 * row's time and work:rest ratio and the sums shown under the table. Data keeps the values, reads
 * and writes them through an Atom, and renders them into Doc blocks for printing and export, while
 * Loads holds one table row and Rate picks its ratio label.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.ConfirmPanel;
import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.MultiDrawPanel;
import evlelix.coach.draw.PlanPart;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.Utilities;
import evlelix.core.physics.Dimension;
import evlelix.core.platform.Utility;
import evlelix.core.util.Atom;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;
import evlelix.core.widget.skin.Skin;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class DrawDescriptionEditor extends DescriptionEditorBase {
	/**
	 * The part being edited and its Data; both stay null until the first open, and several
	 * handlers return early while data is null.
	 */
	PlanPart part;
	Data data;

	Chooser age, workunit;

	Notes description, coachingpoints, variations, errors, court2, method, area, development_main, development_detail[];
	evlelix.core.widget.Number number, boy, girl, coach, intensity, duration, player, keeper;
	ToolsBlock tools;

	LoadTable loads[];

	evlelix.core.widget.skin.Label.Single sumtime, avgnts, sumrest;

	/**
	 * Set while load copies Data into the widgets; the chooser and number observers ignore changes
	 * while it is set, so filling the widgets does not write half-loaded values back.
	 */
	boolean loading;

	protected LabelButton deletor;
	MultiDrawPanel mdp;
	Notes notes;
	ColorButton color;
	/**
	 * Previews of the sheets; open fills every one with the same thumbnail bitmap and
	 * clearThumbnail empties them.
	 */
	ArrayList<ThumbPanel> thumbs;
	Box emptybox;
	/**
	 * These two unit objects are passed as the Dimension of the load rows' duration, resting and
	 * delay widgets, so setting their code through workunit(int) affects every row at once.
	 */
	WorkUnit globaworklunit;
	TimeUnit globatimeunit;

	public DrawDescriptionEditor(PhotoManager manager, MultiDrawPanel mdp) {
		super(manager, "drawer_exercise_draw_dialog", 2, 2, 4);
		// Final alias used by the anonymous handlers below.
		final MultiDrawPanel mdp0 = mdp;
		
		this.mdp = mdp;
		loading = false;
		thumbs = new ArrayList<ThumbPanel>();

		globaworklunit = new WorkUnit();
		globatimeunit = new TimeUnit();
		
		int wide = inch(0.3), wider = inch(0.7), narrow = inch(0.1);

		Sprite.Context ctx = header();
		
		Grid head = new Grid(ctx, new int[] {narrow, -1, narrow, wider, wider, wider, wider, wider, wider, 0, 0},
				new int[] {narrow, -1, -3, wide, -3, -1});
		
		// Renaming changes the part's label, so the panel is re-measured and normalized before the
		// plan is marked modified and repainted; nothing happens before a part is bound.
		notes = new Notes(head.cell(1, 3).domain("editor"),
				new Notes.Observer() {
					@Override
					public int changed(String text) {
						if (part != null) {
							part.name(text.trim());
							mdp.measure();
							mdp.normalize();
							mdp.plan().modify();
							mdp.invalidate();
						}
						
						return 0;
					}
				}, Notes.Type.TEXT);
		
		// i walks the header columns: the color button and the five buttons after it take columns
		// 3 to 8 in turn.
		int i = 3;
		color = new ColorButton(null, head.grid(i++, 2, 1, 3), 
													 null, ColorButton.category, null, null, null, 
													 ColorButton.Type.CATEGORY) {
			@Override
			public void action(int color) {
				if (data != null) {
					// The value that open shows for an unset color is mapped back to -1 here, so
					// data.color stays -1 until a different color is picked.
					data.color = color == 4210752 ? -1 : color;
					
					mdp0.plan().modify();
					mdp0.invalidate();
				}
			}
		};
		
		// Opened by the delete button; on yes the current part is removed from the plan, the panel
		// is re-laid out, jumpOver is called on the drawer and the editor closes.
		ConfirmPanel erase = new ConfirmPanel(context, "drawer_mdp_delete", false) {
			@Override
			public void yes() {
				mdp0.plan().deletePart();
				mdp0.measure();
				mdp0.normalize();
				mdp0.drawer().jumpOver();
				mdp0.invalidate();
				
				DrawDescriptionEditor.this.close();
			}
		};
		
		new LabelButton(head.grid(i++, 2, 1, 3), "image/clone.png", "drawer_mdp_clone") {
			@Override
			public void action() {
				// Saves first so the clone copies the texts currently typed in; addPart is given
				// the plan's current part.
				DrawDescriptionEditor.this.save();
				part = mdp0.plan().addPart(mdp0.plan().part());
				mdp0.measure();
				mdp0.normalize();
				mdp0.drawer().jumpOver();
				
				// A null result closes the editor. Otherwise the editor is hidden through the base
				// class, skipping this class's visible(false) and its second save and manager
				// refresh, because open returns at once while the editor is still visible.
				if (part == null) {
					DrawDescriptionEditor.this.close();
				} else {
					DrawDescriptionEditor.super.visible(false);
					open(part, true);
					notes.value(part.name);	
					context.window().focus(notes);
				}
				
				mdp0.invalidate();
			}
		};
		
		new LabelButton(head.grid(i++, 2, 1, 3), "image/field_sheet_save.png", "drawer_mdp_save_single_draw") {
			@Override
			public void action() {
				// The widgets are written into the part's data before the panel saves the active
				// draw, so the file holds the latest texts.
				DrawDescriptionEditor.this.save();
				mdp0.saveActiveDraw();
			}
		};
		
		new LabelButton(head.grid(i++, 2, 1, 3), "image/print.png", "drawer_mdp_print") {
			@Override
			public void action() {
				// The typed texts reach the part's data only on save, so they are saved first.
				DrawDescriptionEditor.this.save();
				mdp0.drawer().photos().print(window(), PreferencesPanel.econoMode(), mdp0.drawer().plan().part());
			}
		};
		
		new LabelButton(head.grid(i++, 2, 1, 3), "image/talentx.png", "drawer_mdp_save_talentx") {
			@Override
			public void action() {
				saveTalentix();
			}
		};
		
		// Kept in a field because open shows or hides it from its deleable argument.
		deletor = new LabelButton(head.grid(i++, 2, 1, 3), "image/delete.png", "drawer_mdp_delete") {
			@Override
			public void action() {
				erase.open();
			}
		};
		
		// Sheets

		int w = 12;
		int h = 13;
		int o = 6;
		
		Sheet s;

		// Development sheet: main direction, planned duration in minutes, method, planned
		// intensity in percent and eighteen detail fields.
		s = sheet("drawer_exercise_development", "256__fejlesztesi terulet", w, h, o);

		thumbs.add(new ThumbPanel(s.preview1(), this));

		s.label("drawer_exercise_development_main", "256__fo fejlesztesi irany", -6, 0, 4, Label.Align.LEFT);
		development_main = new Notes(s.field(-2, 0, 14));
		s.label("drawer_exercise_planned_duration", "256__idotartam", -6, 1, 4, Label.Align.LEFT);
		duration = new evlelix.core.widget.Number(s.field(-2, 1, 2), (Dimension)new Minute());
		duration.limit(3);

		s.label("drawer_exercise_method", "256__modszer", 1, 1, 3);
		method = new Notes(s.field(4, 1, 2));
		
		s.label("drawer_exercise_planned_intensity", "256__intenzitas", 7, 1, 3);
		intensity = new evlelix.core.widget.Number(s.field(10, 1, 2), (Dimension)new Percent());
		intensity.limit(3);
		
		s.label("drawer_exercise_development_details", "256__mellek fejlesztesi irany", 0, 2, 5, Label.Align.LEFT);

		int lines = 9;
		// Two columns of nine detail fields; ii = j*9 + i numbers them down the first column and
		// then the second, so j = 1, i = 0 gives ii = 9 and the label #10. Each field is limited
		// to 30.
		development_detail = new Notes[lines*2];
		
		for (int j = 0; j < 2; j++) {
			for (i = 0; i < development_detail.length/2; i++) {
				int ii = j*development_detail.length/2 + i;
				
				s.label(new Caption("#" + Integer.toString(ii + 1) + "  "), j*6, 3 + i, 1, Label.Align.RIGHT);
				
				development_detail[ii] = new Notes(s.field(j*6+1, 3 + i, 5));
				development_detail[ii].limit(30);
			}
		}

		Skin skin = thumbs.get(0).context().skin();	
		emptybox = Box.solid(skin.background(), skin.frame(), skin.shading());

		s = sheet("drawer_exercise_act_number", "256__letszam", w, h, o);

		thumbs.add(new ThumbPanel(s.preview1(), this));
		
		// Player and keeper rows are built only when the sport matches 3, boy and girl rows only
		// when it matches 24; the other fields stay null. i advances only for rows that are built,
		// so the coach row always follows the last one shown.
		boolean misimenyek = Sport.instance().match(3);
		boolean lanyok = Sport.instance().match(24);

		i = 2;
		s.label("drawer_exercise_number", "256__letszam", 1, i, 4 - 1, Label.Align.LEFT);
		number = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
		number.limit(3);
		
		if (misimenyek) {
			s.label("drawer_exercise_number_player", "256__mezonyjatekos", 1, i, 4 - 1, Label.Align.LEFT);
			player = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
			player.limit(3);
		}
		
		if (lanyok) {
			s.label("drawer_exercise_number_boy", "male", 1, i, 4 - 1, Label.Align.LEFT);
			boy = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
			boy.limit(3);
			
			s.label("drawer_exercise_number_girl", "female", 1, i, 4 - 1, Label.Align.LEFT);
			girl = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
			girl.limit(3);
		}
		
		if (misimenyek) {
			s.label("drawer_exercise_number_keeper", "256__kapus", 1, i, 4 - 1, Label.Align.LEFT);
			keeper = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
			keeper.limit(3);
		}
		
		s.label("drawer_exercise_number_coach", "256__edzo-04", 1, i, 4 - 1, Label.Align.LEFT);
		coach = new evlelix.core.widget.Number(s.field(4, i++, 1), (Dimension)new Persons());
		coach.limit(3);
		
		// Load table

		Chooser.Content content = new Chooser.Content();
		// Work units offered for the load table. Ids 0 and 1 are the ones Loads.refresh turns into
		// a full time and a ratio; for ids 3 and 4 only the resting is counted into time.
		content.add(0, Environment.caption("drawer_exercise_load_duration_sec"));
		content.add(1, Environment.caption("drawer_exercise_load_duration_min"));
		content.add(3, Environment.caption("drawer_exercise_load_duration_m"));
		content.add(4, Environment.caption("drawer_exercise_load_duration_kg"));

		// Ignored during load and before a part is bound; otherwise the new unit is stored, every
		// row is re-saved and recomputed under it, and the totals are rebuilt.
		Chooser.Observer obs = new Chooser.Observer() {
			@Override
			public void changed(long id) {
				if (loading || data == null) return;

				workunit((int)id);
				for (LoadTable t : loads) t.refresh(workunit());
				totals(workunit());
			}
		};

		// Organization

		s = sheet("drawer_exercise_organisation", "256__eszkozok", w, h, o);

		thumbs.add(new ThumbPanel(s.preview1(), this));

		s.label("drawer_exercise_area", "256__terulet merete", 0, 0, 2, Label.Align.LEFT);
		area = new Notes(s.field(2, 0, 4));

		s.label("drawer_exercise_tools", "256__eszkozok", 0, 1, 5, Label.Align.LEFT);

		s.label("drawer_exercise_tools_pieces", null, 1, 2, 1, Label.Align.CENTER);
		s.label("drawer_exercise_tools_name", null, 2, 2, 4, Label.Align.CENTER);
		s.label("drawer_exercise_tools_pieces", null, 7, 2, 1, Label.Align.CENTER);
		s.label("drawer_exercise_tools_name", null, 8, 2, 4, Label.Align.CENTER);

		tools = new ToolsBlock(9, s, 0, 3, 6);

		// Load summary sheet; row 0 holds the column headers placed over the columns each
		// LoadTable uses.
		s = sheet("drawer_exercise_load_summary", "256__terheles osszetevoi", 28, 12);

		s.label("drawer_exercise_load_name", 4, 0, 10, Label.Align.CENTER);
		s.label("drawer_exercise_series", 14, 0, 2, Label.Align.CENTER);
		s.label("drawer_exercise_load_duration", 17, 0, 2, Label.Align.CENTER);
		s.label("drawer_exercise_intensity", 19, 0, 3, Label.Align.CENTER);
		s.label("drawer_exercise_resting", 22, 0, 3, Label.Align.CENTER);
		s.label("drawer_exercise_load_rate_1", 25, 0, 3, Label.Align.CENTER);

		loads = new LoadTable[5];

		// Each LoadTable uses two sheet rows, 2i+1 and 2i+2, so five loads fill rows 1 to 10 and i
		// = 11 puts the unit chooser and the totals line right below them.
		i = loads.length*2 + 1;

		s.label("drawer_exercise_load_duration_unit", 0, i, 6, Label.Align.LEFT);
		workunit = new Chooser(s.field(6, i, 3), content, obs);

		// Totals labels for the summed load, the average intensity and the summed rest, framed
		// under the duration, intensity and resting columns.
		sumtime = new evlelix.core.widget.skin.Label.Single(s.context().skin(), new Caption(), Label.Align.RIGHT);
		avgnts = new evlelix.core.widget.skin.Label.Single(s.context().skin(), new Caption(), Label.Align.RIGHT);
		sumrest = new evlelix.core.widget.skin.Label.Single(s.context().skin(), new Caption(), Label.Align.RIGHT);

		new Frame(s.field(15, i, 4), sumtime);
		new Frame(s.field(19, i, 3), avgnts);
		new Frame(s.field(22, i, 3), sumrest);

		// The rows are built only after the totals labels exist; totals returns early until the
		// last slot is filled.
		for (i = 0; i < loads.length; i++) {
			loads[i] = new LoadTable(s, i);
		}

		i++;
		
		// The four text-only sheets each get a full-text preview and a single Notes field.
		s = sheet("drawer_exercise_notes", "256__leiras", w, 0, o);
		thumbs.add(new ThumbPanel(s.preview2(), this));
		description = s.text();

		s = sheet("drawer_exercise_coachingpoints", "256__kulcspontok", w, 0, o);
		thumbs.add(new ThumbPanel(s.preview2(), this));
		coachingpoints = s.text();

		s = sheet("drawer_exercise_errors", "256__velt hibak", w, 0, o);
		thumbs.add(new ThumbPanel(s.preview2(), this));
		errors = s.text();

		s = sheet("drawer_exercise_variations", "256__variaciok", w, 0, o);
		thumbs.add(new ThumbPanel(s.preview2(), this));
		variations = s.text();
	}

	/**
	 * Sets the code on both shared unit objects and, once a part is bound, on its data.
	 */
	void workunit(int unit) {
		globaworklunit.code(unit);
		globatimeunit.code(unit);
		
		if (data != null) data.workunit = unit;
	}
	
	/**
	 * Reads the bound part's unit, falling back to the shared unit object before any part is open.
	 */
	int workunit() {
		return data == null ? globaworklunit.code() : data.workunit;
	}
	
	/**
	 * Needs a bound part, since data is dereferenced; the part gets a new blank Thumbnail and
	 * every preview is emptied.
	 */
	public void clearThumbnail() {
		data.thumbnail(new Thumbnail());
		for (ThumbPanel p : thumbs) p.content(null);
		invalidate();
	}
	
	public int getPercent() {
		// Reports 0 when the part has no thumbnail.
		return data.thumbnail == null ? 0 : data.thumbnail.percent;
	}
	
	public void stepPercent() {
		if (data.thumbnail != null) data.thumbnail.stepPercent();
	}

	public void open(PlanPart part, boolean deleable) {
		// Does nothing while already visible. load must run before color.load because it binds
		// data; an unset color of -1 is shown as the chooser's default value.
		if (visible()) return;
				
		notes.load(part.name);
		deletor.visible(deleable);
		
		title = new Caption(Environment.caption("drawer_exercise_draw_dialog").value() + " - " + part.name);
		
		load(part);
		
		color.load(data.color < 0 ? 4210752 : data.color);
		window().open(this);
		// After the window opens, every row is refreshed, which writes the widget values back into
		// data.loads and fills each ratio label; totals then sums those rows.
		for (LoadTable t : loads) t.refresh(workunit());
		totals(workunit());
		for (ThumbPanel p : thumbs) p.content(data.thumbnail == null ? null : data.thumbnail.bitmap);
	}

	@Override
	public void visible(boolean f) {
		if (!f) {
			save();
			
			if (manager != null) {
				manager.refresh();
				
				if (data != null) manager.drawer.plan().modify();
			}
		}
			
		super.visible(f);
	}

	protected void load(PlanPart part) {
		loading = true;

		this.part = part;
		// part.data must be a DrawDescriptionEditor.Data, or this cast throws ClassCastException.
		data = (Data)part.data;

		description.value(data.description);
		coachingpoints.value(data.coachingpoints);
		errors.value(data.errors);
		variations.value(data.variations);
		method.value(data.method);
		area.value(data.area);
		tools.value(data.tools);
		development_main.value(data.development_main);
		// The stored detail string is spread over the eighteen detail fields; save joins them back
		// with merge.
		split(data.development_detail, development_detail);

		if (age != null) age.value(data.age);

		load(intensity, data.intensity);
		load(duration, data.duration);
		load(number, data.number);
		load(boy, data.boy);
		load(girl, data.girl);
		load(coach, data.coach);
		load(player, data.player);
		load(keeper, data.keeper);
		
		// The stored unit goes to the shared unit objects before the rows are filled, so the row
		// widgets carry the unit the numbers were saved under.
		globaworklunit.code(data.workunit);
		globatimeunit.code(data.workunit);
		workunit.value(data.workunit);

		// data.loads is padded with new empty Loads up to five entries so every row has a backing
		// object; any entries past the fifth stay in the list untouched.
		for (int i = 0; i < loads.length; i++) {
			Loads l;

			if (i < data.loads.size()) l = data.loads.get(i);
			else data.loads.add(l = new Loads());

			loads[i].description.value(l.description);
			load(loads[i].series, l.series);
			load(loads[i].duration, l.duration);
			load(loads[i].resting, l.resting);
			load(loads[i].intensity, l.intensity);
			load(loads[i].delay, l.delay);
		}

		loading = false;
	}

	protected void save() {
		// Without a bound part nothing is written. The rows are written last, under the stored
		// work unit, which recomputes each row's time, empty flag and ratio.
		if (part == null || data == null) return;

		part.name = part.name();
		data.description = description.value();
		data.coachingpoints = coachingpoints.value();
		data.errors = errors.value();
		data.variations = variations.value();
		data.method = method.value();
		data.area = area.value();
		data.tools = tools.value();
		data.development_main = development_main.value();
		data.development_detail = merge(development_detail);
		data.age = save(age);
		data.intensity = save(intensity);
		data.duration = save(duration);
		data.number = save(number);
		data.boy = save(boy);
		data.girl = save(girl);
		data.coach = save(coach);
		data.player = save(player);
		data.keeper = save(keeper);
		data.workunit = globaworklunit.code();

		int unit = data.workunit;
		for (int i = 0; i < loads.length; i++) save(i, unit);
	}

	/**
	 * Copies row i's widgets into data.loads[i], appending a Loads if the list is shorter, then
	 * recomputes it. Values are cast to int, so any fraction is dropped.
	 */
	private void save(int i, int unit) {
		if (data == null) return;

		Loads l;

		if (i < data.loads.size()) l = data.loads.get(i);
		else data.loads.add(l = new Loads());

		l.description = loads[i].description.value();
		l.series = (int)loads[i].series.value();
		l.duration = (int)loads[i].duration.value();
		l.resting = (int)loads[i].resting.value();
		l.intensity = (int)loads[i].intensity.value();
		l.delay = (int)loads[i].delay.value();
		
		l.refresh(unit);
	}

	private void totals(int unit) {
		// This could be called before the editor is opened; in this case
		// loads[] are not yet initialized
		
		if (loads == null || loads[loads.length - 1] == null) return;

		// Example: rows 3 × 40 at 80% and 2 × 60 at 50% give sumloads 240, sint 240 and sumint
		// 9600 + 6000 = 15600, so the average is 65. A row with 3 series, resting 20 and delay 60
		// adds 20·2 + 60 = 100 to rs.
		int sumloads = 0;
		int sumint = 0;
		int sint = 0;
		int rs = 0;

		for (int i = 0; i < data.loads.size(); i++) {
			Loads l = data.loads.get(i);
			int sd = l.series*l.duration;

			sumloads += sd;

			// Rest counts only the gaps between series plus the delay; a row with no series adds
			// nothing, its delay included.
			if (l.series > 0) rs += l.resting*(l.series - 1) + l.delay;

			// Only rows with an intensity take part in the weighting, so rows left without one do
			// not pull the average down.
			if (l.intensity > 0) {
				sint += sd;
				sumint += sd*l.intensity;
			}

			int la = l.time;

			if (la <= 0 && l.intensity <= 0) {
				int delay = l.delay;
			}
		}

		int avgnt = 0;

		// No weighted row means no average, which also keeps sint away from a division by zero.
		if (sint <= 0) data.avgnts = "";
		else data.avgnts = "\u1fd1  " + Integer.toString(avgnt = sumint/sint) + " %";

		// The texts and unit labels are stored on data so that Data.doc can print them without the
		// editor.
		data.sumload = summ(sumloads, globaworklunit.code(), globaworklunit.label());
		data.sumrest = summ(rs, globatimeunit.code(), globatimeunit.label());
		data.loadunit = globaworklunit.label();
		data.restunit = globatimeunit.label();
		
		avgnts.caption(data.avgnts);

		sumtime.caption(data.sumload);
		sumrest.caption(data.sumrest);
	}
	
	/**
	 * Returns an empty string for zero or negative values. For unit 0 the value is seconds split
	 * into minutes and seconds: 150 gives 2 and 30, printed with the minute caption and then the
	 * second caption, while 120 prints only the minute part. Other units print the plain number
	 * followed by the unit label.
	 */
	private String summ(int value, int unit, String label) {
		String summ = "";
		
		if (value > 0) {
			if (unit == 0) {
				int len1 = value/60, len2 = value%60;
				StringBuilder b = new StringBuilder();
				b.append((char)8721);
				b.append(" ");
				if (len1 > 0) {
					b.append(Integer.toString(len1));
					b.append(" ");
					b.append(Environment.caption("drawer_exercise_load_duration_min"));
					if (len2 > 0) b.append(" ");
				}
				if (len2 > 0) {
					b.append(Integer.toString(len2));
					b.append(" ");
					b.append(Environment.caption("drawer_exercise_load_duration_sec"));
				}
				summ = b.toString();
			} else {
				summ = (char)8721 + " " + Integer.toString(value) + " " + label;
			}
		}
		
		return summ;
	}
	
	protected void saveTalentix() {
		// Saves the widgets, asks for a target file named after the part, and writes as UTF-8 the
		// JSON built by photos().talentix from the plan's current part, the four text sections and
		// the thumbnail bitmap. A null file from the dialog ends it.
		save();
		try {
			String suff = ".json";
			String name = Utilities.fileName(part, suff, "talentix");

			String file = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), name);

			if (file == null || data == null) return;

			// The suffix test ignores case: plan.JSON is kept, plan becomes plan.json, and a name
			// of just .json, being only five characters, gets the suffix added again.
			if (!(file.length() > 5 && file.substring(file.length() - 5, file.length()).toLowerCase().equals(suff))) {
				file = file + suff;
			}

			FileOutputStream out = new FileOutputStream(file);
			
			String b = mdp.drawer().photos().talentix(mdp.drawer().plan().part(), name, data.talentix(), data.thumbnail.bitmap);
			
			out.write(b.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {}
	}

	/**
	 * Values of one part. Texts start empty, numbers zero, color -1 for unset, and the thumbnail
	 * blank.
	 */
	public static class Data {
		String description = "", coachingpoints = "", variations = "";
		String method = "";
		String errors = "";
		String area = "";
		String tools = "";
		String load_type = "time_v1";
		String development_main = "", development_detail = "";
		int age;
		int number, boy, girl, coach, intensity, duration, player, keeper;
		int color = -1, workunit;
		ArrayList<Loads> loads = new ArrayList<Loads>();
		
		/**
		 * Display strings computed by the editor's totals and kept here so doc() can print the
		 * totals row.
		 */
		String sumload = "", avgnts = "", sumrest = "", loadunit = "", restunit = "";
		
		Thumbnail thumbnail = new Thumbnail();
		
		public Data() { }

		/**
		 * Takes the four shared texts from photo-editor data and starts a new thumbnail with the
		 * given aspect; everything else keeps its current value.
		 */
		public void compatibiliyLoad(PhotoDescriptionEditor.Data data, PhotoAspect aspect) {
			description = data.description;
			coachingpoints = data.coachingpoints;
			variations = data.variations;
			errors = data.errors;

			thumbnail = new Thumbnail(aspect);
		}
		
		/**
		 * True only when every text is blank, color is unset, no count or planned value is
		 * positive, there is no thumbnail bitmap and the load list is empty.
		 */
		public boolean empty() {
			if (!empty(description)) return false;
			if (!empty(coachingpoints)) return false;
			if (!empty(variations)) return false;
			if (!empty(errors)) return false;
			if (!empty(method)) return false;
			if (!empty(area)) return false;
			if (!empty(development_main)) return false;
			if (!empty(development_detail)) return false;
			if (color >= 0) return false;
			if (age > 0) return false;
			if (number > 0) return false;
			if (boy > 0) return false;
			if (girl > 0) return false;
			if (coach > 0) return false;
			if (player > 0) return false;
			if (keeper > 0) return false;
			if (intensity > 0) return false;
			if (duration > 0) return false;
			if (thumbnail != null && thumbnail.bitmap != null) return false;
			if (loads.size() > 0) return false;
			if (!empty(tools)) return false;
			
			return true;
		}
		
		private boolean empty(String string) {
			return string.trim().length() == 0 ? true : false;
		}

		/**
		 * With a null atom the defaults of Data() are kept.
		 */
		public Data(Atom atom) {
			this();

			if (atom != null) load(atom);
		}

		/**
		 * Caption keys printed by doc() for the age value.
		 */
		static final String AGE[] = new String[] {"drawer_exercise_age_1",
																							 "drawer_exercise_age_2",
																							 "drawer_exercise_age_3",
																							 "drawer_exercise_age_4"};

		/**
		 * Each field is read from the atom by key; tools pass through ToolsBlock.load. load_data
		 * holds the load table as text.
		 */
		public void load(Atom atom) {
			description = atom.string("description");
			coachingpoints = atom.string("coachingpoints");
			variations = atom.string("variations");
			errors = atom.string("errors");
			color = atom.integer("color");
			
			method = atom.string("method");
			area = atom.string("area");

			tools = ToolsBlock.load(atom.string("tools_table"), atom.string("tools_table"));
			development_main = atom.string("development_main");
			development_detail = atom.string("development_detail");
			 
			load_type = atom.string("load_type");
			String data = atom.string("load_data");
			
			age = atom.integer("age");
			number = atom.integer("number");
			boy = atom.integer("boy");
			girl = atom.integer("girl");
			coach = atom.integer("coach");

			intensity = atom.integer("intensity");
			duration = atom.integer("duration");
			player = atom.integer("player");
			keeper = atom.integer("keeper");
			// workunit is read before the table below, because every parsed row is recomputed
			// under it.
			workunit = atom.integer("workunit");
			
			thumbnail.load(atom);
			
			// The list is rebuilt from scratch. Lines split on newline and fields on tab, with
			// empty fields between tabs kept, so "Run\t3\t40\t80\t20\t60" yields six fields. A
			// trailing newline adds no row, but an empty line in the middle becomes an empty
			// Loads.
			loads.clear();
			int pos, pos2;

			// One load per line, fields separated by tabs
			while (data.length() > 0) {
				if ((pos2 = data.indexOf("\n")) < 0) {
					pos = data.length();
					pos2 = pos;
				} else {
					pos = pos2;
					pos2++;
				}

				String line = data.substring(0, pos);

				data = data.substring(pos2);
				pos2 = 0;
				
				ArrayList<String> stuff = new ArrayList<String>();
				
				while (line.length() > 0) {
					if ((pos2 = line.indexOf("\t")) < 0) {
						stuff.add(line);
						
						line = "";
					} else {
						stuff.add(line.substring(0, pos2));
						
						line = line.substring(pos2 + 1);
					}
					
				}

				loads.add(new Loads(stuff, workunit));
			}
		}

		/**
		 * Mirrors load: load_data is the concatenation of each row's Loads.save line, which load
		 * splits back, and tools are stored under tools_table.
		 */
		public void save(Atom atom) {
			StringBuilder b = new StringBuilder();

			for (Loads l : loads) b.append(l.save());
			
			atom.set("workunit", workunit);
			atom.set("load_type", load_type);
			atom.set("load_data", b.toString());
			atom.set("description", description);
			atom.set("coachingpoints", coachingpoints);
			atom.set("variations", variations);
			atom.set("errors", errors);
			atom.set("color", color);
			atom.set("method", method);
			atom.set("area", area);
			atom.set("tools_table", tools);
			atom.set("development_main", development_main);
			atom.set("development_detail", development_detail);
			atom.set("age", age);
			atom.set("number", number);
			atom.set("boy", boy);
			atom.set("girl", girl);
			atom.set("coach", coach);
			atom.set("intensity", intensity);
			atom.set("duration", duration);
			atom.set("player", player);
			atom.set("keeper", keeper);

			thumbnail.save(atom);
		}

		/**
		 * Builds the printable block: optional title, the planned values, the main direction, the
		 * age line, the organisation rows that combine tools, development details and head counts,
		 * and finally the load table.
		 */
		public Doc doc(String id, boolean all) {
			Doc doc = new Doc();

			new Doc.EmptyLine(doc);

			if (id.length() > 0) new Doc.Title(doc, id, 2);

			// Alap attributumok
			
			Doc.Chain b0 = new Doc.Chain(doc);

			b0.property("drawer_exercise_planned_duration", duration, new Minute().unit().label(), "256__idotartam", doc.printcolor, true);
			b0.property("drawer_exercise_method", method, "256__modszer", -1);
			b0.property("drawer_exercise_planned_intensity", intensity, "%", "256__intenzitas", doc.printcolor, true);

			new Doc.EmptyLine(doc);
			
			new Doc.Centered(doc, "drawer_exercise_development_main", development_main, "256__fo fejlesztesi irany", doc.printcolor);

			new Doc.EmptyLine(doc);

			// Letszam
			
			Doc.Chain l = new Doc.Chain(doc);

			l.property("drawer_exercise_age", AGE, age, "256__korosztaly", -1);
			
			// The blank line follows the age chain only when it produced output.
			if (l.ok) new Doc.EmptyLine(doc);
			
			// Szervezeti elrendezes, tomenyek...
			
			Doc.Chain b1 = new Doc.Chain(doc);
			
			b1.property("drawer_exercise_area", area, "256__terulet merete", -1);

			b1.empty();
			b1.empty();

			FlowList d1 = ToolsBlock.flow(tools);
			
			FlowList d4 = new FlowList(split(development_detail), "drawer_exercise_development_details", "256__mellek fejlesztesi irany", true);

			boolean jatekos = Sport.instance().match(3);
			boolean lanyok = Sport.instance().match(24);

			// out1 records whether the organisation rows printed anything, so a single blank line
			// closes them.
			boolean out1 = (d1.empty() && d4.empty()) ? false : true;
					
			// Each positive count gets its own row, and that row first takes the next tools and
			// detail entries, so the three columns fill side by side.
			if (number > 0) {
				out1 = true;
				
				l = new Doc.Chain(doc);
				
				d1.get(l);
				d4.get(l);
				l.property("drawer_exercise_number", number, "256__letszam", -1);
			}
			
			if (jatekos) {
				if (player > 0) {
					out1 = true;
					
					l = new Doc.Chain(doc);

					d1.get(l);
					d4.get(l);
					l.property("drawer_exercise_act_number_player", player, "256__mezonyjatekos", -1);
				}
				
				if (keeper > 0) {
					out1 = true;
					
					l = new Doc.Chain(doc);

					d1.get(l);
					d4.get(l);
					l.property("drawer_exercise_act_number_keeper", keeper, "256__kapus", -1);
				}
			}
			
			if (lanyok) {
				if (boy > 0) {
					out1 = true;
					
					l = new Doc.Chain(doc);

					d1.get(l);
					d4.get(l);
					l.property("drawer_exercise_act_number_boy", boy, "male", -1);
				}
				
				if (girl > 0) {
					out1 = true;
					
					l = new Doc.Chain(doc);

					d1.get(l);
					d4.get(l);
					l.property("drawer_exercise_act_number_girl", girl, "female", -1);
				}
			}
			
			if (coach > 0) {
				out1 = true;
				
				l = new Doc.Chain(doc);

				d1.get(l);
				d4.get(l);
				l.property("drawer_exercise_act_number_coach", coach, "256__edzo-04", -1);
			}

			// Tools and details still left after the counts go into further rows with an empty
			// third cell.
			while (d1.more() || d4.more()) {
				l = new Doc.Chain(doc);

				d1.get(l);
				d4.get(l);
				
				l.empty();
			}
			
			if (out1)  new Doc.EmptyLine(doc);

			// Terheles tablazat

			Doc.Title t = new Doc.Title(doc, "drawer_exercise_load_summary", "256__terheles osszetevoi");
			
			// The load summary title is already added when the table is skipped for an empty list.
			if (loads == null || loads.size() <= 0) return doc;
			
			int r = 0;
			
			Doc.Table table = new Doc.Table(doc, Environment.caption("drawer_exercise_load_summary").value(), "256__terheles osszetevoi");
			
			Doc.Row row, row2;

			row = new Doc.Row(table);
			row.field("");
			row.field(Environment.caption("drawer_exercise_series").value());
			row.field(Environment.caption("drawer_exercise_load_duration").value());
			row.field(Environment.caption("drawer_exercise_intensity").value());
			row.field(Environment.caption("drawer_exercise_resting").value());
			row.field(Environment.caption("drawer_exercise_load_rate_1").value());

			row = new Doc.Row(table);
			row.field("");
			row.field("");
			row.field(loadunit);
			row.field("%");
			row.field(restunit);
			row.field("");
			row.field("");

			for (int jj = 0; jj < loads.size(); jj++) {
				// r counts every row, skipped empty ones included, so the #r label matches the
				// row's position in the editor.
				r++;

				Loads l0 = loads.get(jj);

				if (l0.empty) continue;
				
				table.ok();

				String begin = "#" + Integer.toString(r) + " ";
				
				// A main row is printed only when the load has an intensity or a positive time; a
				// delay gets its own row under the resting column.
				if (l0.intensity > 0 || l0.time > 0) {
					String nev = l0.description.trim();

					if (nev.length() == 0) {
						nev = Environment.caption("drawer_exercise_load").value();
					}

					row = new Doc.Row(table);

					row.field(begin + nev);
					row.field(Integer.toString(l0.series));
					row.field(Integer.toString(l0.duration));
					row.field(l0.intensity > 0 ? Integer.toString(l0.intensity) : "");
					row.field(Integer.toString(l0.resting));
					row.field(l0.rate);
				}

				if (l0.delay > 0) {
					row = new Doc.Row(table);

					row.field(begin + Environment.caption("drawer_exercise_load_delay"));
					row.field("");
					row.field("");
					row.field("");
					row.field(Integer.toString(l0.delay));
					row.field("");
				}
			}

			// Totals row with the strings that the editor's totals stored on this Data.
			row2 = new Doc.Row(table);
			row2.field("");
			row2.field("");
			row2.field(sumload);
			row2.field(avgnts);
			row2.field(sumrest);
			row2.field("");

			t.dependent(table.okay());
			
			new Doc.EmptyLine(doc);

			return doc;
		}

		public Doc tail() {
			// The four free texts in sheet order: description, coaching points, errors,
			// variations.
			Doc doc = new Doc();

			description(doc, "drawer_exercise_notes", description, "256__leiras", true);
			description(doc, "drawer_exercise_coachingpoints", coachingpoints, "256__kulcspontok", true);
			description(doc, "drawer_exercise_errors", errors, "256__velt hibak", true);
			description(doc, "drawer_exercise_variations", variations, "256__variaciok", true);

			return doc;
		}

		public Data copy() {
			Data copy = new Data();
			copy.copy(this);
			return copy;
		}

		/**
		 * Only the coaching points section.
		 */
		public Doc html() {
			Doc doc = new Doc();

			description(doc, "drawer_exercise_coachingpoints", coachingpoints, "256__kulcspontok", true);

			return doc;
		}

		protected void copy(Data data) {
			load_type = data.load_type;
			description = data.description;
			coachingpoints = data.coachingpoints;
			variations = data.variations;
			errors = data.errors;
			color = data.color;
			method = data.method;
			area = data.area;
			tools = data.tools;
			development_main = data.development_main;
			development_detail = data.development_detail;
			age = data.age;
			number = data.number;
			boy = data.boy;
			girl = data.girl;
			coach = data.coach;
			intensity = data.intensity;
			duration = data.duration;
			player = data.player;
			keeper = data.keeper;
			workunit = data.workunit;
			sumload = data.sumload;
			avgnts = data.avgnts;
			sumrest = data.sumrest;
			loadunit = data.loadunit;
			restunit = data.restunit;
			
			loads.clear();
			for (Loads l : data.loads) {
				Loads c = new Loads();
				c.description = l.description;
				c.series = l.series;
				c.duration = l.duration;
				c.intensity = l.intensity;
				c.resting = l.resting;
				c.delay = l.delay;
				// Each copied row's time, empty flag and ratio are recomputed under the copied
				// workunit rather than copied.
				c.refresh(workunit);
				loads.add(c);
			}
			
			// The copy gets a fresh thumbnail with only the aspect kept. The load rows are copied
			// one by one, so the copy does not share them with the original.
			thumbnail = new Thumbnail(data.thumbnail.aspect);
		}

		/**
		 * The same four texts as tail, in the same order, paired with their caption keys.
		 */
		public TalentixText[] talentix() {
			int i = 0;
			TalentixText[] sections = new TalentixText[4];
			
			sections[i++] = new TalentixText("drawer_exercise_notes", description);
			sections[i++] = new TalentixText("drawer_exercise_coachingpoints", coachingpoints);
			sections[i++] = new TalentixText("drawer_exercise_errors", errors);
			sections[i++] = new TalentixText("drawer_exercise_variations", variations);
			
			return sections;
		}
		
		public int color() {
			return color;
		}
	
		public void rotate(double x, double y, boolean lock) {
			thumbnail.rotate(x, y, lock);
		}
		
		public void thumbnail(Thumbnail t) {
			thumbnail = t;
		}
		
		public Thumbnail thumbnail() {
			return thumbnail;
		}
	}
	
	/**
	 * One row pair on the summary sheet: row 2i+1 holds name, series, duration, intensity, resting
	 * and the ratio label, and row 2i+2 holds only the delay under the resting column.
	 */
	protected class LoadTable {
		Sheet s;

		int i;

		Notes description;
		evlelix.core.widget.Number series, duration, intensity, resting, delay;
		
		evlelix.core.widget.skin.Label.Single reate;

		public LoadTable(Sheet sheet, int index) {
			this.s = sheet;
			this.i = index;
			
			int row = index*2 + 1;

			// Every value is accepted. Changes during load or before a part is bound are ignored;
			// otherwise row i is saved and recomputed under the part's unit and the totals are
			// rebuilt.
			evlelix.core.widget.Number.Observer obs = 
				new evlelix.core.widget.Number.Observer() {
					@Override
					public boolean valid(double value, Dimension dimension) { return true; }

					@Override
					public void changed(double value, Dimension dimension) {
						if (loading || data == null) return;
						
						int unit = data == null ? 0 : data.workunit;
						refresh(unit);

						totals(unit);
					}
			};

			new Frame(s.field(0, row, 4), new evlelix.core.widget.skin.Label.Single(sheet.context().skin(), new Title("drawer_exercise_load", index)));
			new Frame(s.field(0, row + 1, 4), new evlelix.core.widget.skin.Label.Single(sheet.context().skin(), new Title("drawer_exercise_load_delay", index)));

			description = new Notes(s.field(4, row, 10));

			series = new evlelix.core.widget.Number(s.field(14, row, 2), Dimension.integer, obs);
			series.limit(3);
			
			new Frame(s.field(16, row, 1), new evlelix.core.widget.skin.Label.Single(s.context().skin(), new Caption("" + (char)215), evlelix.core.widget.skin.Label.Align.CENTER));

			duration = new evlelix.core.widget.Number(s.field(17, row, 2), (Dimension)globaworklunit, obs);
			duration.limit(4);

			intensity = new evlelix.core.widget.Number(s.field(19, row, 3), (Dimension)new Percent(), obs);
			intensity.limit(3);
			resting = new evlelix.core.widget.Number(s.field(22, row, 3), (Dimension)globatimeunit, obs);
			resting.limit(3);
			
			reate = new evlelix.core.widget.skin.Label.Single(s.context().skin(), "");
			
			new Frame(s.field(25, row, 4), reate);
			
			delay = new evlelix.core.widget.Number(s.field(22, row + 1, 3), (Dimension)globatimeunit, obs);
		}
		
		/**
		 * Writes the row's widgets into data.loads[i] through save, then shows the recomputed
		 * ratio text.
		 */
		public void refresh(int unit) {
			save(i, unit);
			
			if (i < data.loads.size() && reate != null) reate.caption(data.loads.get(i).rate);
		}
	}
	
	/**
	 * A candidate ratio n1:n2 with numeric value n1/n2, e.g. Rate(3, 2) is 1.5 with text 3:2.
	 */
	static class Rate {
		double rate;
		String text;
		
		Rate(int n1, int n2) {
			rate = (double)n1/n2;
			text = Integer.toString(n1) +  ":" + Integer.toString(n2);
		}
		
		Rate search(Rate best, double load) {
			// Returns this only when it is strictly closer to load than best, so on a tie the
			// earlier entry in the list is kept; a null best is always replaced.
			if (best != null && !(Math.abs(rate - load) < Math.abs(best.rate - load)))  return best;
			
			return this;
		}
	}
	
	public static class Loads {
		public String description = "", rate = "";
		public int series, duration, intensity, resting, delay, time;
		public boolean empty = true;
		
		/**
		 * Built on the first refresh and shared by all rows: 1:1, 3:2, 2:3, then 1:n and n:1 for n
		 * from 2 to 11, 23 in all.
		 */
		static ArrayList<Rate> rates;
		
		public Loads() {}

		public Loads(ArrayList<String> values, int workunit) {
			load(values, workunit);
		}
		
		public void load(ArrayList<String> values, int workunit) {
			// Needs exactly six fields: description, series, duration, intensity, resting, delay.
			// With another count or a number that fails to parse, the description is cleared,
			// empty stays true and refresh is not run; numbers parsed before the failure keep
			// their values.
			empty = true;
			
			if (values.size() == 6) {
				description = values.get(0).trim();               
				
				try {
					series = Integer.parseInt(values.get(1));
					duration = Integer.parseInt(values.get(2));
					intensity = Integer.parseInt(values.get(3));
					resting = Integer.parseInt(values.get(4));
					delay = Integer.parseInt(values.get(5));

					refresh(workunit);
					
					return;
				} catch (NumberFormatException e) {}
			}
			
			description = "";
		}

		/**
		 * Field order and separators match what Data.load splits, one newline-terminated line per
		 * row.
		 */
		public String save() {
			StringBuilder b = new StringBuilder();
			
			b.append(description);
			b.append("\t");
			b.append(Integer.toString(series));
			b.append("\t");
			b.append(Integer.toString(duration));
			b.append("\t");
			b.append(Integer.toString(intensity));
			b.append("\t");
			b.append(Integer.toString(resting));
			b.append("\t");
			b.append(Integer.toString(delay));
			b.append("\n");
			
			return b.toString();
		}

		public void refresh(int workunit) {
			if (rates == null) {
				rates = new ArrayList<Rate>();
				rates.add(new Rate(1, 1));
				rates.add(new Rate(3, 2));
				rates.add(new Rate(2, 3));
				
				for (int i = 2; i < 12; i++) {
					rates.add(new Rate(1, i));
					rates.add(new Rate(i, 1));
				}
			}
			
			// Time in seconds: with 3 series of 40 and resting 20, unit 0 gives 3·40 + 20·2 = 160
			// and unit 1 (minutes) gives 7200 + 2400 = 9600. Other units count only the resting
			// between series.
			switch (workunit) {
				case 0: time = this.series*this.duration + this.resting*(this.series - 1); break;
				case 1: time = this.series*this.duration*60 + this.resting*(this.series - 1)*60; break;
				default:
					time = this.resting*(this.series - 1); 
			}
			
			// A row counts as filled when it has a description or any positive number.
			if (description.length() > 0 
					|| series > 0 || duration > 0 || intensity > 0 || resting > 0 || delay > 0) {
				empty = false;
			} else{
				empty = true;
			}
			
			// Closest work:rest ratio from the predefined list
			if ((workunit == 0 || workunit == 1) && duration > 0 && resting > 0) {
				double rating = (double)duration/resting;
				Rate best = null;
				
				for (Rate r : rates) best = r.search(best, rating);
				
				rate = best.text;
			} else {
				rate = "";
			}
		}
	}

	static class TableTotals {
		String avgnts = "", sumtime = "", sumrest = "";
	}

	/**
	 * Caption of the given key followed by " #n" with n = index + 1, so load row 0 reads "... #1".
	 */
	public static class Title extends Caption {
		Caption caption;
		String postfix;

		public Title(String caption, int index) {
			this.caption = Environment.caption(caption);
			postfix = " #" + Integer.toString(index + 1);
		}

		@Override
		public String value() {
			return caption.value() + postfix;
		}
	}
}
