/*
 * Builds a draggable editing dialog laid out on a grid, with a tab bar whose tabs each hold a
 * Sheet of labels, fields and a notes area. A subclass calls the constructor, then sheet(...) once
 * per tab, and may call Sheet.text() so that the tab's first show focuses its notes. Static
 * helpers move data between multi-line or tab-separated text and Notes or Number widgets, and add
 * Doc paragraphs. Nested types edit a two-column tool table (ToolsBlock), feed a Doc.Chain one
 * line per call (FlowList), and supply unit dimensions whose labels are captions looked up through
 * Environment.
 */
package evlelix.coach.draw.doc;

import static evlelix.core.platform.Utility.inch;

import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.TabBar;
import evlelix.core.physics.Dimension;
import evlelix.core.physics.Unit;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

import java.util.ArrayList;

public class DescriptionEditorBase extends DragableDialog
	{
	/**
	 * Unit codes index WorkUnit.KEYS, where entry 2 is null, so metres is 3. TimeUnit has only
	 * entries 0 and 1, so codes 3 and 4 fall back to UNIT_S there.
	 */
	final static int UNIT_S = 0; 
	final static int UNIT_MIN = 1;
	final static int UNIT_M = 3;
	final static int UNIT_KG = 4;
	protected final static int PROP = 4;
	/**
	 * FlowList cuts each item to this many characters before emitting it.
	 */
	final static int DETAIL_LENGTH_LIMIT = 30;

	/**
	 * Column specs for the dialog: kind 0 uses COLSN, any other kind uses COLSW, and the two
	 * differ only in the middle entry.
	 */
	protected final static int[] COLSN = { 0, -65, 0 },
								 COLSW = { 0, -75, 0 };

	protected PhotoManager manager;
	protected TabBar bar;

	/**
	 * The tab bar goes in cell (1,3), and every sheet created later shares cell (1,5), so the bar
	 * decides which sheet is shown.
	 */
	public DescriptionEditorBase(PhotoManager manager, String title, int kind, int tabs, int tab)
		{ super(manager.context(), kind == 0 ? COLSN : COLSW, rows(kind, tabs), title, Box.icon("image/document.png", 0, 0.3));
		  this.manager = manager;
		  bar = new TabBar(cell(1, 3), tabs, tab); }
		
	/**
	 * Six rows: a 0.08-inch gap, two rows used only when kind > 0, the tab-bar row at 0.32 inch
	 * per tab, and two closing entries. Example with tabs=2: kind 0 gives {g, 0, 0, inch(0.64), 0,
	 * -36}, while kind 1 sets rows[1] to inch(0.64) and rows[2] to the gap g.
	 */
	private static int[] rows(int kind, int tabs)
		{ int i1 = inch(0.08);
		  int[] rows = { i1, 0, 0, inch(0.32 * tabs), 0, -36 };
		  if (kind > 0) { rows[1] = inch(0.32 * tabs); rows[2] = i1; }
		  return rows; }

	/**
	 * Makes 1 + 2*cols + 2*sheets entries, with 0.08-inch gaps at even indices and -1 at odd ones.
	 * Sheet addresses logical column x as grid index lefts*2 + x*2 + 1, which always lands on an
	 * odd, non-gap column. Example: sheets=1, cols=3 gives 9 entries.
	 */
	private static int[] cols(int sheets, int cols)
		{ int i1 = inch(0.08);
		  int[] colsN = new int[1 + 2 * cols + 2 * sheets];
		  for (int i = 0; i < colsN.length; i++) colsN[i] = (i % 2 == 0) ? i1 : -1;
		  return colsN; }

	/**
	 * Returns null for a null name. Otherwise c is the load size in inches and height the box
	 * height in inches.
	 */
	protected static Box icon(String icon, double c, double height)
		{ return (icon == null)? null : Box.icon(Doc.loadIcon(icon, Utility.inch(c), 0xE0E0E0), Utility.inch(height)); }

	protected Sprite.Context header()
		{ return cell(1, 1); }

	protected Sheet sheet(String name, int cols, int max) { return sheet(name, cols, max, 0); }

	/**
	 * The tab's show() focuses the notes only on the first show after Sheet.text() has set
	 * initial, then clears the flag so later tab switches leave focus alone. Sheets without text()
	 * have null notes and skip this.
	 */
	protected Sheet sheet(String name, int cols, int max, int lefts)
		{ Sheet page = new Sheet(cell(1, 5), cols, max, lefts);
		  bar.add(new TabBar.Tab(name, page) { public void show() { if (page.initial && page.notes != null) { page.notes.context().window().focus(page.notes); page.initial = false; } } } );
		  return page; }

	protected Sheet sheet(String name, String icon, int cols, int max)
		{ return sheet(name, icon, cols, max, 0); }

	/**
	 * Same as the icon-less variant, with the tab icon loaded at 0.22 inch.
	 */
	protected Sheet sheet(String name, String icon, int cols, int max, int lefts)
		{ Sheet page = new Sheet(cell(1, 5), cols, max, lefts);
		  bar.add(new TabBar.Tab(name, icon(icon, 0.22, 0.0), page) { public void show() { if (page.initial && page.notes != null) { page.notes.context().window().focus(page.notes); page.initial = false; } } } );
		  return page; }

	/**
	 * Zero is loaded as NaN, so the field shows empty. save() turns NaN back into 0, because a
	 * Java cast of NaN to int yields 0, so zero round-trips.
	 */
	protected static void load(evlelix.core.widget.Number number, int value) { if (number != null) number.load((value == 0)? Double.NaN : value); }

	/**
	 * The cast truncates toward zero, and an empty (NaN) field gives 0.
	 */
	protected static int save(evlelix.core.widget.Number number) { return (number == null)? 0 : (int) number.value(); }

	protected static int save(Chooser chooser) { return (chooser == null)? 0 : (int) chooser.id(); }

	/**
	 * Adds a paragraph only when the text has some non-whitespace character, translating the title
	 * key through a caption. Returns whether a paragraph was added.
	 */
	protected static boolean description(Doc doc, String title, String text, String icon, boolean sport)
		{ if (text != null && text.trim().length() > 0)
			{ new Doc.Paragraph(doc, (title == null)? null : Environment.caption(title).value(), icon, text, sport); return true; }
		  else return false; }

	/**
	 * Keeps each trimmed, non-empty note value followed by "\n" and drops blank ones, so split()
	 * can take the text apart again.
	 */
	protected static String merge(Notes note[])
		{ StringBuilder text = new StringBuilder();
		  for (Notes n: note)
			{ String t = n.value().trim();
			  if (t.length() > 0) { text.append(t); text.append("\n"); } }
		  return text.toString(); }

	/**
	 * Each line is trimmed and loses one leading '-' or '•'. Lines that end up empty are dropped.
	 * Example: "- a\n\n• b" gives [a, b].
	 */
	protected static ArrayList<String> split(String text)
		{ ArrayList<String> items = new ArrayList<>();
		  while (text.length() > 0)
			{ String item; int n = text.indexOf('\n');
			  if (n < 0) { item = text.trim(); text = ""; }
			  else { item = text.substring(0, n).trim(); text = text.substring(n + 1); }
			  if (item.length() > 0)
				{ char chr = item.charAt(0); if (chr == '-' || chr == '•') item = item.substring(1).trim();
				  if (item.length() > 0) items.add(item); } }
		  return items; }

	/**
	 * Fills the notes in order with the cleaned lines, skipping empty ones, and clears any notes
	 * left once the text runs out. Lines beyond notes.length are dropped. Each pass either
	 * advances i1 or shortens text, so the loop ends.
	 */
	protected static void split(String text, Notes[] notes)
		{ int i1 = 0; while (i1 < notes.length)
			{ if (text.length() == 0) notes[i1++].value("");
			  else { String item; int n = text.indexOf('\n');
					 if (n < 0) { item = text.trim(); text = ""; }
					 else { item = text.substring(0, n).trim(); text = text.substring(n + 1); }
					 if (item.length() > 0)
						{ char chr = item.charAt(0);
						  if  (chr == '-' || chr == '•') item = item.substring(1).trim();
						  if (item.length() > 0) notes[i1++].value(item); } } } }

	/**
	 * Splits rows on "\n" and cells on "\t" with no trimming. An inner or leading tab yields an
	 * empty cell, while a trailing tab adds none, and an empty line gives an empty row. Example:
	 * "\tball\n3\tcone" gives [["", "ball"], ["3", "cone"]].
	 */
	protected static ArrayList<ArrayList<String>> table(String text)
		{ ArrayList<ArrayList<String>> table = new ArrayList<ArrayList<String>>();
		  while (text.length() > 0)
			{ String row; int i1 = text.indexOf("\n");
			  if (i1 < 0) {  row = text; text = ""; }
			  else { row = text.substring(0, i1); text = text.substring(i1 + 1); }
			  ArrayList<String> lst = new ArrayList<String>();
			  table.add(lst);
			  while (row.length() > 0)
				{ i1 = row.indexOf("\t");
				  if (i1 < 0) { lst.add(row); row = ""; }
				  else { lst.add(row.substring(0, i1)); row = row.substring(i1 + 1); } }
			} return table; }

	/**
	 * Editor for up to 2*rows tools, laid out as two columns of rows lines. Each line has a "#n"
	 * label, a count field and a name field. The rows field stores the total, 2*rows.
	 */
	public static class ToolsBlock
		{ int rows;
		  evlelix.core.widget.Number[] pieces;
		  Notes[] names;

	  /**
	   * Block 0 starts at grid cell (x, y), block 1 at (x + xx, y). Within a block the label sits
	   * in column +0, the count in +1 and the name spans xx - 2 columns. Example with rows=3:
	   * indices 0 to 2 fill the left block and 3 to 5 the right.
	   */
	  public ToolsBlock(int rows, Sheet page, int x, int y, int xx)
		{ this.rows = 2 * rows;
		  pieces = new evlelix.core.widget.Number[2 * rows];
		  names = new Notes[2 * rows];
		  for (int i = 0; i < 2; i++) for (int j = 0; j < rows; j++)
			  { int i1 = i * rows + j;
				page.label(new Caption("#" + Integer.toString(i1 + 1) + "  "), x + i * xx, y + j, 1, Label.Align.RIGHT);
				pieces[i1] = new evlelix.core.widget.Number(page.field(x + i * xx + 1, y + j, 1), Dimension.integer);
				pieces[i1].limit(3);
				names[i1] = new Notes(page.field(x + i * xx + 2, y + j, xx - 2)); } }
	
	  /**
	   * Clears every line first, then loads row i of the table into line i. A row with fewer than
	   * two cells leaves its line empty but still uses up its slot. A count that is not an integer
	   * stays empty while the name is still loaded.
	   */
	  public void value(String text)
		{ for (int i1 = 0; i1 < rows; i1++) { pieces[i1].load(Double.NaN); names[i1].load(""); }
		  ArrayList<ArrayList<String>> items = table(text);
		  for (int i1 = 0; i1 < rows && i1 < items.size(); i1++)
			{ ArrayList<String> item = items.get(i1);
			  if (item.size() >= 2)
				{ try { int n = Integer.parseInt(item.get(0)); pieces[i1].load(n); } catch (NumberFormatException exc) {}
				  names[i1].load(item.get(1)); } } }

	  public static String load(String result, String tools)
		{ // an existing table wins; otherwise the free-text tool list is converted to rows of "pieces\tname"
		  if (result.length() > 0) return result;
		  ArrayList<String> trash = split(tools);
		  StringBuilder result1 = new StringBuilder();
		  for (String item: trash)
			{ item = item.trim();
			  // A leading word that parses as an integer becomes the count cell. Otherwise the
			  // whole item goes into the name with an empty count. Example: "12 cones" gives
			  // "12\tcones", while "1.5 kg" and "ball" give "\t1.5 kg" and "\tball".
			  int space = item.indexOf(" ");
			  if (space > 0)
				{ try { String slice = item.substring(0, space); Integer.parseInt(slice); result1.append(slice); result1.append("\t"); result1.append(item.substring(space).trim()); }
				  catch (NumberFormatException exc) { result1.append("\t"); result1.append(item); } }
			  else { result1.append("\t"); result1.append(item); }
			  result1.append("\n"); }
		  return result1.toString(); }

	  /**
	   * Writes one "count\tname" line for every slot, empty ones included, so value(String) reads
	   * the same slots back in place.
	   */
	  public String value()
		{ StringBuilder result1 = new StringBuilder();
		  for (int i1 = 0; i1 < rows; i1++)
			{ double value = pieces[i1].value();
			  // Empty or non-finite counts are written as an empty cell, which reads back as empty.
			  result1.append((Double.isFinite(value)) ? Integer.toString((int) value) : "");
			  result1.append("\t");
			  result1.append(names[i1].value());
			  result1.append("\n"); }
		  return result1.toString(); }

	  /**
	   * Parses the tab table written by value(). Each row with at least two cells becomes "count
	   * name", or " name" when the count is empty. The result is a bulleted FlowList with a title
	   * caption key and an icon.
	   */
	  public static FlowList flow(String json)
		{ ArrayList<ArrayList<String>> items = table(json);
	      ArrayList<String> sheet = new ArrayList<>();
		  for (ArrayList<String> tool: items)
		    if (tool.size() > 1)
			  { StringBuilder line = new StringBuilder(); line.append(tool.get(0)); line.append(" "); line.append(tool.get(1)); sheet.add(line.toString()); }
		return new FlowList(sheet, "drawer_exercise_tools", "256__eszkozok", true); }
		}

	/**
	 * Hands out one entry per get() call. A cursor of -1 means the title is still pending.
	 */
	public static class FlowList
		{ ArrayList<String> strings;
		  int cursor;
		  String dot, title, icon;

	  public FlowList(ArrayList<String> strings, String title, String icon, boolean dot)
		{ this.strings = (strings == null)? new ArrayList<>() : strings;
		  this.title = title;
		  this.icon = icon;
		  this.dot = (dot)? "• " : "";
		  // The cursor starts at -1 only when a non-empty title exists, so untitled lists begin
		  // straight at the items.
		  cursor = (title == null || title.length() <= 0)? 0 : -1; }

	  public void add(String text) { strings.add(text); }

	  /**
	   * The first call emits the title if there are items, or an empty entry if not. Later calls
	   * emit one item each, truncated to DETAIL_LENGTH_LIMIT and prefixed with the bullet, then
	   * empty entries once the items run out.
	   */
	  public void get(Doc.Chain chain)
		{ if (cursor < 0) { cursor = 0; if (strings.size() > 0) { chain.title(title, icon, -1); } else chain.empty(); }
		  else if (cursor < strings.size())
			{ String text = strings.get(cursor++); if (text.length() > DETAIL_LENGTH_LIMIT) text = text.substring(0, DETAIL_LENGTH_LIMIT); chain.text(dot  + text, -1); }
		  else chain.empty(); }

	  /**
	   * Counts a pending title as "more" only when at least one item exists, since -1 < size.
	   */
	  public boolean more() { if (cursor < strings.size()) return true; else return false; }

	  public boolean empty() { if (strings.size() == 0) return true; else return false; }
		}

	/**
	 * The label switches between the seconds and minutes captions. Any code outside U, such as
	 * UNIT_M = 3, falls back to UNIT_S.
	 */
	public static class TimeUnit extends Dimension
		{ static final String[] U = { "drawer_exercise_load_duration_sec", "drawer_exercise_load_duration_min" };
		  /**
		   * The field initializer runs after the super constructor, so it can take the
		   * TranslatableUnit passed to super and keep it for relabelling.
		   */
		  TranslatableUnit unit = (TranslatableUnit) super.unit();
		  boolean time;
		  int code;

	  public TimeUnit() { super(new TranslatableUnit("", 1.0)); precision = 0; unit.label = Environment.caption(U[UNIT_S]); code = UNIT_S; }
	  /**
	   * Looks up a new caption only when the code actually changes.
	   */
	  public void code(int code) { if (code < 0 || code >= U.length || U[code] == null) code = UNIT_S; if (code != this.code) { this.code = code; unit.label = Environment.caption(U[this.code]); } }
	  public int code() { return code; }
	  public String label() { return unit.label(); }
	  }

	public static class Second extends Dimension
		{ public Second() { super(new TranslatableUnit("drawer_exercise_load_duration_sec", 1.0)); precision = 0; } }

	public static class Minute extends Dimension
		{ public Minute() { super(new TranslatableUnit("drawer_exercise_load_duration_min", 1.0)); precision = 0; } }

	public static class Persons extends Dimension
		{ public Persons() { super(new TranslatableUnit("drawer_exercise_unit_person", 1.0)); precision = 0; } }

	public static class Percent extends Dimension
		{ public Percent() { super(new Unit("%", 1.0)); precision = 0; } }

	/**
	 * Like TimeUnit, but it also accepts metres and kilograms. Code 2 hits the null key and falls
	 * back to seconds.
	 */
	public static class WorkUnit extends Dimension
		{ static final String[] KEYS = { "drawer_exercise_load_duration_sec", "drawer_exercise_load_duration_min", null, "drawer_exercise_load_duration_m", "drawer_exercise_load_duration_kg" };
		  TranslatableUnit unit = (TranslatableUnit) super.unit();
		  boolean time;
		  int code;

	  public WorkUnit() { super(new TranslatableUnit("", 1.0)); precision = 0; unit.label = Environment.caption(KEYS[UNIT_S]); code = UNIT_S; }
	  public void code(int code) { if (code < 0 || code >= KEYS.length || KEYS[code] == null) code = UNIT_S; if (code != this.code) { this.code = code; unit.label = Environment.caption(KEYS[this.code]); } }
	  public int code() { return code; }
	  public String label() { return unit.label(); }
	  }

	public static class TranslatableUnit extends Unit
		{ Caption label;

	  /**
	   * Passes an empty name to Unit and keeps the translated caption, which label() reads each
	   * time it is called.
	   */
	  public TranslatableUnit(String key, double magnitude) { super("", magnitude); this.label = Environment.caption(key); }
	  public String label() { return label.value(); }
		}

	/**
	 * Grid whose even rows and columns are gaps. Logical cells map to odd indices, and the first
	 * lefts logical columns are left for previews.
	 */
	public static class Sheet extends Grid
		{ protected int rows, cols, lefts;
		  protected Notes notes;
		  protected boolean initial;

	  /**
	   * Two extra logical rows are added below the given rows, for the notes field and its symbol
	   * strip.
	   */
	  public Sheet(Sprite.Context context, int colsN, int rowsN, int sheets)
		{ super(context, DescriptionEditorBase.cols(sheets, colsN), rows(rowsN + 2));
		  cols = colsN;
		  rows = rowsN + 2;
		  lefts = sheets; }
	
	  /**
	   * Makes 4 + 2*rows entries, alternating gaps and 0.32-inch rows. The entry at length - 4
	   * becomes -1 and the one at length - 2 becomes 0.2 inch. Example with rows=5: 14 entries,
	   * where index 10 (the notes row used by text()) is -1, index 11 holds the symbols, and index
	   * 12 is 0.2 inch.
	   */
	  private static int[] rows(int rows)
		{ int i1 = inch(0.08);
		  int height = inch(0.32);
		  int[] rowsN = new int[4 + 2 * rows];
		  for (int i = 0; i < rowsN.length; i++) rowsN[i] = (i % 2 == 0)? i1 : height;
		  rowsN[rowsN.length - 4] = -1;
		  rowsN[rowsN.length - 2] = inch(0.2);
		  return rowsN; }
		
		/**
		 * Both previews start at grid (1, 4) and span the left area of lefts*2 - 1 grid columns.
		 */
		protected Sprite.Context preview1() { return grid(1, 4, lefts * 2 - 1, (rows - 4) * 2 - 1); }
		protected Sprite.Context preview2() { return grid(1, 4, lefts * 2 - 1, 1); }
		/**
		 * spot() spans xx*2 - 1 grid columns, covering xx cells and the gaps between them. area()
		 * also takes the trailing gap and spans yy rows. Example: lefts=1, x=0, xx=2 gives column
		 * 3, span 3.
		 */
		protected Sprite.Context spot(int x, int y, int xx) { return grid(lefts * 2 + x * 2 + 1, y * 2 + 1, xx * 2 - 1, 1); }
		protected Sprite.Context area(int x, int y, int xx, int yy) { return grid(lefts * 2 + x * 2 + 1, y * 2 + 1, xx * 2, yy * 2); }
		protected Sprite.Context field(int x, int y, int xx) { return spot(x, y, xx).domain("editor"); }
		protected Frame label(String key, int x, int y, int xx) { return label(key, x, y, xx, Label.Align.LEFT); }
		protected Frame label(String key, int x, int y, int xx, Label.Align align) { return new Frame(spot(x, y, xx), new Label.Single(context.skin(), Environment.caption(key), align)); }
		protected Frame label(String key, String icon, int x, int y, int xx) { return label(key, icon, x, y, xx, Label.Align.RIGHT); }
		protected Frame label(Caption caption, String icon, int x, int y, int xx, Label.Align align) { return new Frame(spot(x, y, xx), new Label.Single(context.skin(), caption, icon(icon, 0.26, 0.02), align)); }
		protected Frame label(String key, String icon, int x, int y, int xx, Label.Align align) { return new Frame(spot(x, y, xx), new Label.Single(context.skin(), Environment.caption(key), icon(icon, 0.26, 0.02), align)); }
		protected Frame label(Caption caption, int x, int y, int xx, Label.Align align) { return new Frame(spot(x, y, xx), new Label.Single(context.skin(), caption, align)); }
		protected Sprite.Context main() { return grid(2, rows * 2 - 4, cols * 2 - 1, 3).domain("editor"); }

		/**
		 * Creates the notes field in the notes row across all data columns, with a 12-cell strip
		 * of symbol buttons below it. Setting initial lets the tab's first show focus the field.
		 * The observer returns 0 for every change.
		 */
		protected Notes text()
			{ initial = true;
			  notes = new Notes(grid(lefts * 2 + 1, rows * 2, cols * 2 - 1, 1).domain("editor"),
								new Notes.Observer() { public int changed(String text) { return 0; } }, Notes.Type.NOTES) { };
			  int yy = inch(0.30);
			  int[] colsN = new int[12];
			  for (int i = 0; i < colsN.length; i++) colsN[i] = yy;
			  Grid symbols = new Grid(grid(lefts * 2 + 1, rows * 2 + 1, cols * 2 - 1, 1), colsN, yy);
			  symbols.background(0xFF0000);
			  int x = 0;

			  // Each button focuses the notes before inserting, so the text always goes into this
			  // field.
			  new Button(symbols.cell(x++, 0), Box.symbol('•', 0xE0E0E0)) { public void action() { notes.window().focus(notes); notes.insert("• "); } };
			  // buttons for the circled digits one to ten
			  for (int i = 1; i <= 10; i++)
				{ final char chr = (char) (10111 + i);
				  new Button(symbols.cell(x++, 0), Box.symbol(chr, 0xE0E0E0)) { public void action() { notes.window().focus(notes); notes.insert(Character.toString(chr) + " "); } }; }
			  return notes; }
		}
	}
