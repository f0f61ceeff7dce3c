/*
 * Builds a document from an ordered list of blocks and renders it three ways: as HTML text, drawn
 * on a screen canvas, and as printable parts. Each Block constructor that gets a non-null Doc
 * appends itself to Doc.raw, so the order in which blocks are created is the order in which they
 * are output. Screen rendering has two phases. First, measure stores each block's height in
 * Block.height, and Paragraph and Centered also cache their wrapped lines. Then draw steps down by
 * those stored heights, so draw must follow a measure with the same width. Printing turns blocks
 * into Part objects for a list or Job, while flow fills the space beside an ImagePrinterPart's
 * image and pushes overflow into its rest list.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.print.Job;
import evlelix.core.print.Part;
import evlelix.core.text.Wrap;
import evlelix.core.util.Formatter;
import evlelix.core.widget.Environment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Doc {

	/**
	 * A blank line. On screen it is one ascent tall, and in print it is an empty NORMAL_FONT line.
	 */
	public static class EmptyLine extends Block {
		public EmptyLine(Doc doc) { super(doc); }
		boolean okay() { return true; }
		void html(StringBuilder sb) { sb.append("<br>"); }
		int measure(Canvas canvas, Font title, Font font, int width) { return canvas.ascent(); }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {}
		void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize) { pps.add(new Line("", NORMAL_FONT)); }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			// One normal line. For example, at fontsize 100 this is (int)(0.12 * 100 * 1.2) = 14.
			int h = (int)(NORMAL_FONT * fontsize * LINE_DISTANCE);
			// Needs room for three lines below the current height. Otherwise it adds nothing and
			// returns -1, which makes Doc.flow send every later block to the rest list.
			if (pp.height - height < h * 3)
				return -1;
			pp.side(new Line("", NORMAL_FONT)); 
			return h; }
	}

	/**
	 * A paragraph of wrapped text with an optional bold title and icon. The titles and lines
	 * fields hold the wrapping done by measure, which draw then uses.
	 */
	public static class Paragraph extends Block {
		Bitmap icon;
		Bitmap tile;
		String title, text;
		String[] titles, lines;
		boolean hihlighted;
		double fontsize;
		public Paragraph(Doc doc, String text) { this(doc, "", null, text, false); }
		public Paragraph(Doc doc, String title, String icon, String text, boolean highlight) { 
			super(doc); 
			this.title = title;
			this.text = text;
			hihlighted = highlight;
			this.icon = icon(icon);
			this.tile = tile(icon);
			this.fontsize = NORMAL_FONT;
			// Counts as content for Doc.hascontent only when both the title and the text are
			// non-empty.
			relevant = title != null && title.length() > 0 && text.length() > 0;
		}
		boolean okay() { return true; }
		void html(StringBuilder sb) { 
			if (title != null && title.length() > 0) { sb.append("<p><b>"); html(sb, title); sb.append("</b></p>"); }
			sb.append("<p>");html(sb, text);sb.append("</p>"); }
		int measure(Canvas canvas, Font title, Font font, int width) {
			Wrap wrap = new Wrap(canvas);
			double indent = 0.93;
			// The title wraps at 93% of the width and the text at 98%. The slack leaves room for
			// the icon that draw puts before the first title line.
			titles = this.title == null || this.title.length() == 0 ? new String[0] : wrap.column(this.title, (int)(width * indent), false);
			lines = wrap.column(text, (int)(width * 0.98), false);
			// The extra 1 in the line count matches the blank line that draw skips at the top
			// before any title.
			return (canvas.ascent() + canvas.descent()) * (1 + lines.length + titles.length); }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			y += canvas.ascent() + canvas.descent();
			if (titles.length > 0) {
				canvas.color(0xFFFFFF);
				canvas.font(title);
				for (int i = 0; i < titles.length; i++) {
					y += canvas.ascent();
					// Only the first title line is shifted right by the icon. image returns the
					// width it reserved, whether or not the icon was drawn.
					int x1 = i == 0 ? x + image(canvas, this.icon, x, y) : x;
					canvas.text(titles[i], x1, y);
					y += canvas.descent();
				}
			}
			canvas.font(font);
			canvas.color(14737632);
			if (lines != null) {
				y += canvas.ascent();
				for (String line: lines) {
					canvas.text(line, x, y);
					y += canvas.ascent() + canvas.descent(); } } }
		void print(ArrayList<Part> pps, Canvas canvas, int width, int fontsize) {
			int color = -1;
			canvas.font(fontsize * this.fontsize);
			Wrap wrap = new Wrap(canvas);
			String[] titles = title == null || title.length() == 0 ? new String[0] :
				wrap.column(title, (int)(width * 0.7), false);
			int tab = titles.length == 0 ? 0 : (int)(2.2 * this.fontsize * fontsize);  // mennyi extra a title
			double indent = titles.length == 0 ? 0 : PARA_INDENT;
			// A highlighted paragraph gets a small discardable gap above it, except when it would
			// be the very first part.
			if (hihlighted && pps.size() > 0) 
				pps.add(new PPSpace(0.2));
			// When there is a title, the text is wrapped narrower by tab. At fontsize 100 that is
			// (int)(2.2 * 0.12 * 100) = 26 pixels.
			String[] lines = wrap.column(text, width - tab, false);
			if (lines.length > 3) {
				pps.add(new Orphans(titles, color, indent, tile, lines[0], lines[1]));
				for (int i = 2; i < lines.length - 2; i++)
					pps.add((new Line(lines[i], this.fontsize)).indent(indent));
				pps.add(new Orphans((String[]) null, -1, indent, lines[lines.length - 2], lines[lines.length - 1]));
			}
			else 
				pps.add(new Orphans(titles, color, indent, tile, lines)); }
		@Override public int flow(Canvas canvas, int width0, int fontsize, int height, ImagePrinterPart pp) {
			int h = (int)(this.fontsize * fontsize * LINE_DISTANCE);
			canvas.font(this.fontsize * fontsize);
			// size is the number of lines that still fit beside the image, plus one. For example,
			// image height 300, used height 100 and line height 14 give 200 / 14 + 1 = 15.
			int size = (pp.height - height) / h + 1;
			int width = pp.width + pp.margin;
			int n = size ; 
			int i1 = 0;
			// With fewer than three lines available, the whole paragraph goes to the rest list
			// instead.
			if (size < 3)
				{ print(pp.rest(), canvas, width0, fontsize); return -1; }
			Wrap wrap = new Wrap(canvas);
			// n is the line budget beside the image, and width is the wider line length passed to
			// the five-argument column call.
			String[] its = title == null || title.length() == 0 ? new String[0] : wrap.column(title, width0, false, n, width);
			// Each title line goes beside the image in bold with the tile, and uses up one line of
			// the budget n.
			for (String it:its) {
				pp.side((new Line(it, tile, this.fontsize)).bold());
				n--; 
				i1++; 
			}
			String[] is = wrap.column(text, width0, false, n, pp.width + pp.margin);

			// Only the first n text lines fit beside the image.
			for (int i = 0; i < n && i < is.length; i++) 
				pp.side(new Line(is[i], this.fontsize));

			if (n < is.length) {
				if (is.length - n == 1) {
					pp.rest.add((new Line(is[n], this.fontsize)));
					pp.orphan = true;
				}
				else {
					for (int i = n; i < is.length - 2; i++) 
						pp.rest.add(new Line(is[i], this.fontsize));
					pp.rest.add(new Orphans(is[is.length - 2], is[is.length - 1]));
				}
				return -1; 
			}
			if (i1 != 0) { // ha volt title 
				// Here n has already been reduced by the title lines. The paragraph must leave two
				// more spare lines to keep its trailing blank line. For example, 1 title line and
				// 3 text lines return (3 + 1 + 1) * h.
				if (is.length + its.length + 2 < n) {
					pp.side(new Line(" ", this.fontsize)); // üres sor után extra
					int x = (is.length + its.length + 1) * h;
					return x;
				}
				else
					return -1;
			}
			else
				return is.length < n ? is.length * h : -1; 
		}
	}

	/**
	 * A single row of name/value properties laid out in equal-width columns. ok becomes true only
	 * when a non-empty entry is added. empty() placeholders keep a column slot but leave ok false,
	 * so a chain of only empties renders nothing.
	 */
	public static class Chain extends Block {
		ArrayList<Property> list;
		boolean ok;
		public Chain(Doc doc) { super(doc); list = new ArrayList<>(); ok = false; }
		boolean okay() { return ok; }
		void html(StringBuilder sb) { 
			if (ok) {
				sb.append("<table border='0'><tr>");
				for (Property property:list) { 
					sb.append("<td>");
					if (property.name.length() > 0)
						{ sb.append("<b>"); html(sb, property.name); sb.append(":</b> "); }
					html(sb, property.text);
					sb.append("</td>"); }
				sb.append("</tr></table>"); } }
		/**
		 * Adds an invisible slot so the columns stay aligned when a value is missing.
		 */
		public void empty() { list.add(new Property("", "", null, -1, false)); }
		public void text(String text, int color) { 
			text = text.trim();
			list.add(new Property("", text, "", color, false));
			ok = true;
			relevant = true; }
		public void title(String name, String icon, int color) {
			list.add(new Property(name, "", icon, color,false));
			ok = true;
			relevant = true; }
		public void property(String name, String text, String icon, int color) {
			property(name, text, icon, color,  false); }
		public void property(String name, String text, String icon, int color, boolean bold) {
			text = text.trim();
			// Trimmed empty text becomes a placeholder slot rather than a property with a blank
			// value.
			if (text.length() == 0)
				empty();
			else {
				list.add(new Property(name, text, icon, color, bold));
				ok = true;
				relevant = true; } }

		public void property(String name, int n, String icon, int color) {
			property(name, n, "", icon, color); }
		public void property(String name, int n, String s, String icon, int color) {
			property(name, n, s, icon, color, false); }
		/**
		 * A zero count becomes an empty slot. A suffix longer than four characters is looked up
		 * with Environment.caption, and shorter ones are used as given. For example, n = 3 with
		 * "kg" gives "3 kg".
		 */
		public void property(String name, int n, String s, String icon, int color, boolean bold) {
			if (n != 0) {
				if (s.length() > 4)
					s = Environment.caption(s).value();
				property(name, Integer.toString(n) + " " + s, icon, color, bold); } 
			else
				property(name, "", icon, color, bold); }
		public void property(String name, Date date, String icon, int color) {
			// A time of zero or before the epoch is treated as missing.
			if (date.getTime() > 0)
				property(name, Formatter.time(date), icon, color); 
			else
				property(name, "", icon, color); }
		public void property(String name, String[] captions, int index, String icon, int color) {
			// index is 1-based, so index 2 shows captions[1]. Zero or out-of-range values give an
			// empty slot.
			property(name, index > 0 && index <= captions.length ? Environment.caption(captions[index - 1]).value(): "", icon, color); }
		int measure(Canvas canvas, Font title, Font font, int width) {
			return ok ? (int)((canvas.ascent() + canvas.descent()) * LINE_DISTANCE) : 0; }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			if (ok) {
				// d is the column width. After each property, x moves to the next column start,
				// unless the text ran past it, in which case x continues two spaces after the
				// text.
				int d = width / list.size();
				int xx1 = x;
				int delta = canvas.width("  ");
				y +=  canvas.ascent();
				for (Property property:list) {
					canvas.font(title);
					int x1 = canvas.width(property.name);
					// A lone property is centred. The subtracted ascent + 2 * descent equals the
					// width image() reserves for the icon.
					if (list.size() == 1) {
						canvas.font(font);
						x += (width 
								- canvas.ascent() - 2 * canvas.descent() - x1
								- canvas.width(property.text)) / 2 ;
						canvas.font(title); }
					x += image(canvas, property.icon, x, y);
					canvas.color(14737632);
					canvas.text(property.name, x, y);
					x += x1;
					canvas.font(property.bold? title : font);
					// A negative colour draws with the current colour. Otherwise the canvas state
					// is saved and restored, so the custom colour does not leak into the next
					// property.
					if (property.color < 0)
						canvas.text(property.text, x, y);
					else {
						canvas.save();
						canvas.color(property.color);
						canvas.text(property.text, x, y);
						canvas.restore(); }
					x = x + canvas.width(property.text) + delta;
					xx1 += d;
					if (x < xx1)
						x = xx1; } } }
			
		void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize) { 
			if (ok) {
				double size = NORMAL_FONT;
				pps.add(new Part() {
					// A fixed height of 1.4 lines at NORMAL_FONT. The baseline is centred
					// vertically in it by the draw below.
					@Override public int height(int width0, int fontsize0) { return (int)(size * fontsize0 * 1.4); }
					@Override public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
						int d = width / list.size();
						int x0 = x;
						int xx1 = x;
						int delta = canvas.width("  ");
						y += (height + canvas.ascent() - canvas.descent()) / 2;
						for (Property property:list) {
							canvas.bold(size * fontsize);
							if (list.size() == 1) {
								int x1 = canvas.width(property.name);
								canvas.font(size * fontsize);
								int w = canvas.ascent() + 2 * canvas.descent() + x1 + canvas.width(property.text);
								canvas.bold(size * fontsize);
								x = x0 + (width - w) / 2 ; }
							// The printed row uses the tile bitmap, while the screen uses the icon
							// bitmap.
							x += image(canvas, property.tile, x, y);
							canvas.color(2105376);
							canvas.text(property.name, x, y);
							x += canvas.width(property.name);
							if (property.bold) canvas.bold(size * fontsize); else canvas.font(size * fontsize);
							if (property.color >= 0) canvas.color(property.color);
							canvas.text(property.text, x, y);
							x += canvas.width(property.text) + delta;
							xx1 += d;
							if (x < xx1)
								x = xx1; } } }); } }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			// Chains never sit beside an image. They always go to the rest list, and returning -1
			// pushes everything after them there too.
			print(pp.rest(), canvas, width, fontsize); return -1; }
	}

	/**
	 * A print-only header: measure gives zero height and draw is empty. It places icon1 at the
	 * left edge and icon2 at the right edge.
	 */
	static class Intro extends Block {
		protected Bitmap icon1, icon2;
		protected String[] text;
		public Intro(Doc doc, Bitmap ticon1, Bitmap ticon2, String... text) {
			super(doc);
			this.icon1 = ticon1;
			this.icon2 = ticon2;
			this.text = text; }
		boolean okay() { return true; }
		void html(StringBuilder sb) { 
			sb.append("<center>");
			boolean b = false;
			for(String text:text) { 
				if (b) sb.append("<br>"); 
				html(sb, text);
				b = true; }
			sb.append("</center>"); }
		int measure(Canvas canvas, Font title, Font font, int width) { return 0; }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {}
		void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize) {
			pps.add(new Part() {
				// Zero height, so the icons take no vertical space in the print sequence.
				@Override public int height(int width0, int fontsize0) { return 0; }
				@Override public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
					// Icons are 0.9 of the font size high, and their width follows the aspect
					// ratio, capped at twice the height. For example, a 400x100 icon at fontsize
					// 40 gives h = 36 and w = 144, capped to 72.
					int h = (int)(0.9 * fontsize);
					if (icon1 != null) {
						int w = (int)(icon1.width() * h / icon1.height());
						if (w > h * 2)
							w = h * 2;
						canvas.image(icon1, x, y, w, h); }
					if (icon2 != null) {
						int w = (int)(icon2.width() * h / icon2.height());
						if (w > h * 2)
							w = h * 2;
						canvas.image(icon2, x + width - w, y, w, h); } } }); }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			print(pp.rest(), canvas, width, fontsize); 
			return -1; }
	}

	/**
	 * A scaled thumbnail image with its percent value printed to the right of it on screen.
	 */
	static class Thumb extends Block {
		static int MUL = 20;
		static int LIMIT = 360;
		static double RIGHT = 0.5;
		protected Thumbnail thumbnail;
		public Thumb(Doc doc, Thumbnail thumbnail) { super(doc); this.thumbnail = thumbnail; }
		boolean okay() { return true; }
		void html(StringBuilder sb) {}
		int measure(Canvas canvas, Font title, Font font, int width) {
			if (thumbnail.bitmap == null)
				return 0; 
			// A strip RIGHT inch wide is kept on the right for the percent label. The image height
			// follows the aspect ratio, capped at font size * MUL, for example 240 for a 12-point
			// font.
			int wwidth = Utility.inch(RIGHT);
			double h = (width - wwidth) * thumbnail.bitmap.height() / thumbnail.bitmap.width();
			return h > (font.size() * MUL) ? font.size() * MUL : (int)h; }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			if (thumbnail.bitmap != null) {
				double wwidth = Utility.inch(RIGHT);
				double w = width - wwidth, h = w * thumbnail.bitmap.height() / thumbnail.bitmap.width();
				if (h > (font.size() * MUL)) {
					h = font.size() * MUL;
					w = h * thumbnail.bitmap.width() / thumbnail.bitmap.height(); }
				canvas.image(thumbnail.bitmap, x, y, w, h);
				String s = Integer.toString(thumbnail.percent) + " %";
				// Right-aligns the label inside the reserved strip.
				double v = wwidth - canvas.width(s);
				canvas.text(s, x + w + v, y + canvas.ascent() + canvas.descent()); } }
		void print(ArrayList<Part> pps, Canvas canvas, int width, int fontsize) {
			if (thumbnail.bitmap != null) {
				// Print uses the full width and caps the height at LIMIT while keeping the aspect
				// ratio. For example, width 600 and a 1000x800 bitmap give h = 480, capped to 360
				// with w = 450.
				double h = width * thumbnail.bitmap.height() / thumbnail.bitmap.width(), w = width;
				if (h > LIMIT) {
					h = LIMIT;
					w = LIMIT * thumbnail.bitmap.width() / thumbnail.bitmap.height(); }
				final int h1 = (int)h;
				final int w1 = (int)w;
				pps.add(new Part() {
					@Override public int height(int width0, int fontsize0) { return h1; }
					@Override public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h2, int h3) {
						canvas.image(thumbnail.bitmap, x, y, w1, h1); } }); } }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			print(pp.rest(), canvas, width, fontsize);
			return -1; }
	}

	/**
	 * A grid of text cells. Rows register themselves through the Row constructor. cols stays 0, so
	 * nothing renders, until ok() is called with at least one row; then the first row's size fixes
	 * the column count.
	 */
	public static class Table extends Block {
		String title;
		ArrayList<Row> rows; int cols;
		Bitmap icon, tile;
		public Table(Doc doc, String title, String icon) { 
			super(doc); 
			this.title = title; 
			this.icon = icon(icon); 
			this.tile = tile(icon); 
			rows = new ArrayList<>(); }
		boolean okay() { return cols > 0 ? true : false; }
		public void ok() { 
			relevant = true;
			if (rows.size() > 0)
				cols = rows.get(0).list.size(); }
		void html(StringBuilder sb) { 
			if (cols > 0) {
				sb.append("<table border='0'>");
				for (int i = 0; i < rows.size(); i++) {
					Row row = rows.get(i);
					sb.append("<tr>");
					for (String s:row.list) {
						sb.append("<td>"); 
						html(sb, s); 
						sb.append("</td>"); }
					sb.append("</tr>"); } 
				sb.append("</table>"); } }
		int measure(Canvas canvas, Font title, Font font, int width) { return cols > 0 ? (rows.size() * (canvas.ascent() + canvas.descent())) : 0; }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			if (cols > 0) {
				canvas.font(title);
				canvas.color(14737632);
				y += canvas.ascent();
				// The first column is left-aligned and the others are centred on (i + 0.5) * d.
				// For example, width 300 with 3 columns centres column 1 at x + 150.
				double d = (double)width / cols; 
				for (Row row:rows) {
					for (int i = 0; i < cols && i < row.list.size(); i++) {
						String s = row.list.get(i);
						double xx;
						if (i == 0)
							xx = x;
						else
							xx = x + (i + 0.5) * d - canvas.width(s) / 2;
						canvas.text(s, xx, y); }
					// The font changes after the first row, so the first row is drawn in the title
					// font as a header.
					canvas.font(font);
					y += canvas.ascent() + canvas.descent(); } }  }
		void print(ArrayList<Part> pps, Canvas canvas, int width, int fontsize) {
			if (cols > 0) {
				double size = NORMAL_FONT;
				pps.add(new Part() {
					// Reserves one row more than the table holds.
					@Override public int height(int width0, int fontsize0) { return (int)((rows.size() + 1) * size * fontsize0 * LINE_DISTANCE); }
					@Override public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
						canvas.color(2105376);
						canvas.bold(size * fontsize);
						y += canvas.ascent();
						double d = (double)width / cols; 
						for (Row row:rows) {
							for (int i = 0; i < cols && i < row.list.size(); i++) {
								String s = row.list.get(i);
								double xx;
								if (i == 0)
									xx = x;
								else
									xx = x + (i + 0.5) * d - canvas.width(s) / 2;
								canvas.text(s, xx, y); }
							canvas.font(size * fontsize);
							y += canvas.ascent() + canvas.descent(); } } }); } }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			print(pp.rest(), canvas, width, fontsize); 
			return -1; }
	}

	/**
	 * A table row. Creating it appends it to its table, and fields beyond the table's cols are
	 * ignored when drawing.
	 */
	public static class Row {
		Table table;
		ArrayList<String> list;
		public Row(Table table) { 
			this.table = table; 
			list = new ArrayList<>();
			table.rows.add(this); }
		public void field(String text) { list.add(text); }
	}
	
	/**
	 * A heading at a level. Levels 1 to 3 have their own styles in print. Level 1 is centred and
	 * uses the document's print colour.
	 */
	public static class Title extends Block {
		Bitmap icon;
		Bitmap itl;
		String t;
		int level;
		int color;
		boolean ok;
		public Title(Doc doc, String t, String icon) { this(doc, t, icon, 3); }
		public Title(Doc doc, String t, String icon, int level) { 
			super(doc); 
			this.t = Environment.caption(t).value(); 
			this.itl = tile(icon); 
			this.icon = icon(icon); 
			this.level = level; 
			// A heading with an icon starts hidden. It becomes visible only when dependent()
			// reports a block that is okay, and once set it stays set because of the |=.
			this.ok = false;
			this.color = level == 1 ? doc.printcolor : -1; }
		public Title(Doc doc, String text, int level) { 
			super(doc); 
			t = text; 
			this.level = level; 
			// A text-only heading is always visible, and its text is used without a caption
			// lookup.
			ok = true;
			this.color = level == 1 ? doc.printcolor : -1; }
		boolean okay() { return ok; }
		void dependent(Block block) {
			// Headings with a negative level ignore their dependents.
			if (level >= 0)
				ok |= block.okay(); }
		void dependent(boolean b) {
			if (level >= 0)
				ok |= b; }
		void html(StringBuilder sb) { 
			if (ok) {
				String s = Integer.toString(level);
				if (level == 1)
					sb.append("<center>");
				sb.append("<h" + s + ">");html(sb, t);sb.append("</h" + s + ">"); 
				if (level == 1)
					sb.append("</center>");
			} }
		int measure(Canvas canvas, Font title, Font font, int width) { 
			// Precedence makes this ascent + descent * 5 for level 1, and ascent + descent * 3
			// otherwise.
			return ok ? (canvas.ascent() + canvas.descent() * (level == 1 ? 5 : 3)): 0; }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			if (ok) {
				// Level 2 is drawn as a coloured band through FancyLine.draw. Every other level is
				// drawn as plain text with an optional icon.
				if (level != 2) {
					canvas.font(title);
					int d = canvas.descent(), h = canvas. ascent() + canvas.descent();
					int x0 = d, y0 = d + y;
					int w = canvas.width(t) + 2 * d;
					if (icon != null && icon.valid()) {
						// The icon square is h wide, padded by 2 * d, and the text start x0 moves
						// by the same amount.
						w += 2 * d + h;
						x0 += 2 * d + h; }
					if (level == 1) {
						// Level 1 is centred on the total width of the icon plus the text.
						x += (width - w - 2 * d) / 2;
						canvas.color(color < 0 ? 0xFFFFFF : color); }
					else
						canvas.color(color < 0 ? 0xFFFFFF : color); 
					if (icon != null && icon.valid()) {
						canvas.image(icon, x + d, y0, h, h); }
					canvas.text(t, x + x0, y0 + canvas.ascent());
					canvas.font(font); }
					else {
						canvas.font(font);
						int h = canvas. ascent() + 3 * canvas.descent();
						FancyLine.draw(canvas, t, x, y, width, h, true, doc.printcolor); } } }
		void print(ArrayList<Part> pps, Canvas canvas, int width, int fontsize) {
			if (this.ok)
				pps.add(print()); }
		private Part print() {
			switch (level) {
			// Level 1 is big, bold, centred and in the print colour. Level 2 is a band. Level 3 is
			// bold in colour 0. Any other level is a plain line.
			case 1:return new Line(t, itl, BIG_FONT).bold().color(doc.printcolor).center();
			case 2:return new FancyLine(t, doc.printcolor, NORMAL_FONT, true);
			case 3:return new Line(t, itl, NORMAL_FONT).bold().color(0);
			default: return new Line(t, itl, NORMAL_FONT); } }
		public static Part print(String s, int color) {
			return new Line(s, NORMAL_FONT).bold().color(color); }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			// Needs three lines of room, otherwise it goes to the rest list. A hidden heading uses
			// no space and adds nothing.
			if (this.ok) {
				int h = (int)(NORMAL_FONT * fontsize * LINE_DISTANCE);
				if (pp.height - height < h * 3) { 
					pp.rest().add(print());
					return -1; }
				pp.side(print()); 
				return h; }
			return 0; }
	}
	
	/**
	 * The base of all blocks. Subclasses provide okay, html, measure, draw, print and flow.
	 * relevant marks real content for Doc.hascontent, and height is written by Doc.measure and
	 * read by Doc.draw.
	 */
	public abstract static class Block {
		Doc doc;
		boolean relevant;
		int height;
		public Block(Doc doc) { 
			this.doc = doc; 
			relevant = false;
			if (doc != null)
				doc.raw.add(this); }
		abstract boolean okay();
		abstract void html(StringBuilder sb);
		/**
		 * Escapes one string for HTML. Newlines become <br>, tabs become three non-breaking
		 * spaces, carriage returns are dropped and an apostrophe becomes &lsquo;.
		 */
		public void html(StringBuilder sb, String line) {
			for (int i = 0; i < line.length(); i++) { 
				char ch = line.charAt(i);
				switch (ch) {
				case '\n': sb.append("<br>"); break;
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '&':  sb.append("&amp;"); break;
				case '"':  sb.append("&quot;"); break;
				case '\'':  sb.append("&lsquo;"); break;
				case '\t': sb.append("&nbsp;&nbsp;&nbsp;"); break;
				case '\r': break;
				default:   sb.append(ch); } } }
		abstract int measure(Canvas canvas, Font title, Font font, int width);
		abstract void draw(Canvas canvas, Font title, Font font, int x, int y, int width);
		abstract void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize);
		/**
		 * Places the block beside the image of the part, from the given height on.
		 * @return the height used, or -1 when the block went to the rest of the part
		 */
		public abstract int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp);
	}
	
	/**
	 * One Chain entry. A non-empty name is looked up with Environment.caption and gets ": "
	 * appended, so drawing it directly before the text needs no separator.
	 */
	static class Property {
		String name, text;
		int color;
		Bitmap icon;
		Bitmap tile;
		boolean bold;
		Property(String name, String text, String icon, int color, boolean bold) {
			this.name = name.length() == 0 ? "" : Environment.caption(name).value() + ": ";
			this.text = text;
			this.color = color;
			this.bold = bold;
			this.icon = icon(icon); 
			this.tile = tile(icon); }
	}
	
	/**
	 * One line of print text. Its colour defaults to 2105376 and its background to -1.
	 */
	static class Line extends Part {
		protected double size;
		protected double indent;
		protected int color, background;
		protected boolean center, bold;
		protected String text; 
		protected Bitmap icon;
		public Line(String text, double size) { this(text, null, size); }
		public Line(String text, Bitmap icon, double size) { 
			this.text = text; 
			this.icon = icon; 
			this.size = size; 
			center = false; 
			bold = false; 
			color = 2105376; 
			background = -1;
			indent = 0; }
		Line bold() { bold = true; return this; }
		Line center() { center = true; return this; }
		Line color(int color) { this.color = color; return this; }
		Line indent(double indent) { this.indent = indent; return this; }
		/**
		 * An icon line is 1.4 font sizes tall. Otherwise it is LINE_DISTANCE, or LINE_DISTANCE_BKG
		 * when background is set. For example, size 0.12 at fontsize 100 gives 14, or 16 with an
		 * icon.
		 */
		public int height(int width, int fontsize) { 
			if (icon == null)
				return (int)(size * fontsize * (background < 0 ? LINE_DISTANCE : LINE_DISTANCE_BKG));
			else
				return (int)(size * fontsize * 1.4); }
		public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
			// Empty text draws nothing but still takes its height, which gives a blank line.
			if (text.length() > 0) {
				if (bold) 
					canvas.bold(size * fontsize); 
				else
					canvas.font(size * fontsize);
				 // Centres the baseline vertically in the slot.
				 y += (height + canvas.ascent() - canvas.descent()) / 2;
				int w = canvas.width(text);
				int d = 0, h = 0, h0 = 0;
				if (icon != null) {
					// Reserves the same icon width that image() returns.
					d = 2 * canvas.descent() + canvas.ascent(); 
					w += d; }
				if (center) 
					x += (width - w) / 2; 
				else
					x += indent * size * fontsize;
				// The box is drawn only for a positive background, and padding h and h0 shift the
				// icon and the text inside it.
				if (background > 0) {
					w += canvas.descent() * 2;
					h = canvas.descent(); 
					h0 = canvas.descent();
					canvas.solid(background);
					canvas.box(x, y - canvas.ascent() - canvas.descent() / 2, w, canvas.ascent() + canvas.descent() * 2); }
				if (icon != null)
					image(canvas, icon, x + h, y);
				canvas.color(color);
				canvas.text(text, x + d + h0, y); } }
	}

	/**
	 * A heading band: a filled box sized to the text with the text in a fixed colour, and an
	 * optional rule across the full width under it.
	 */
	static class FancyLine extends Part {
		protected double size;
		protected int color;
		protected String text; 
		protected boolean full;
		public FancyLine(String text, int color, double size, boolean full) { 
			this.text = text; 
			this.color = color; 
			this.size = size;
			this.full = full; }
		public int height(int width, int fontsize) { 
			return (int)(size * fontsize * LINE_DISTANCE_BKG); }
		public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
			if (text.length() >  0) {
				canvas.font(size * fontsize);
				draw(canvas, text, x, y, width, height, full, color); } }
		public static void draw(Canvas canvas, String text, int x, int y, int width, int height, boolean full, int color) {
			if (text.length() > 0) {
				int h = canvas.descent();
				// The box is inset by one descent at top and bottom, and the baseline is centred
				// in it. For example, y = 0, height 30, descent 3 and ascent 10 give box 3 to 27
				// and baseline 18.
				int y0 = y + h, 
					h0 = height - 2 * h,
					y1 = y0 + h0,
					y2 = y0 + (h0 + canvas.ascent() - canvas.descent()) / 2,
					w = canvas.width(text) + 2 * canvas.descent();
				canvas.solid(color);
				canvas.box(x, y0, w, h0);
				if (full)
					canvas.line(x, y1, x + width, y1);
				canvas.color(0xffffff);
				canvas.text(text, x + h, y2); } }
	}

	/**
	 * Centred text within RATE of the width. Without an icon, wrapped title lines are centred
	 * above the text. With an icon, the captioned title sits on the first text line and indent
	 * holds the title and icon width.
	 */
	public static class Centered extends Block {
		static final double RATE = 0.7;
		String title;
		String text;
		int extnt, indent;
		String[] titles, lines;
		double size;
		int color;
		Bitmap icon;
		Bitmap tile;
		Centered(Doc doc, String title, String text, String icon) { this(doc, title, text, icon, -1, NORMAL_FONT); }
		Centered(Doc doc, String title, String text, String icon, int color) { this(doc, title, text, icon, color, NORMAL_FONT); }
		Centered(Doc doc, String title, String text, String icon, int color, double size) { 
			super(doc); 
			this.title = title == null || title.length() == 0 ? null : icon == null ? title : (Environment.caption(title).value() + ": ");
			this.text = text; 
			this.color = color; 
			this.size = size;
			this.icon = icon(icon);
			this.tile = tile(icon);
			relevant = title != null && title.length() > 0 && text.length() > 0; }
		/**
		 * An icon entry with empty text is not okay and draws nothing.
		 */
		boolean okay() { return this.icon == null ? true : text.length() > 0; }
		void html(StringBuilder sb) { 
			sb.append("<p><center>"); 
			if (title != null) {
				sb.append("<b>"); 
				html(sb, title); 
				if (icon != null) sb.append(": "); 
				sb.append("</b>"); }
			html(sb, text); 
			sb.append("</center></p>"); }
		int measure(Canvas canvas, Font title, Font font, int width) { 
			canvas.font(title);
			Wrap wrap = new Wrap(canvas);
			width *= RATE;
			if (icon == null) {
				titles = this.title == null || this.title.length() == 0 ? new String[0] : wrap.column(this.title, width, false);
				indent = 0; }
			else {
				titles = new String[0];
				indent = canvas.width(this.title) + canvas.ascent() + 2 * canvas.descent(); }
			canvas.font(font);
			lines = wrap.column(this.text, width - indent, false); 
			// extnt is the widest wrapped line. The whole text block is centred on it instead of
			// centring each line.
			extnt = 0;
			for (String line:lines) {
				int w = canvas.width(line);
				if (extnt < w)
					extnt = w; }
			return (canvas.ascent() + 2 * canvas.descent()) * (lines.length + titles.length); }
		void draw(Canvas canvas, Font title, Font font, int x, int y, int width) {
			if (icon != null && text.length() <= 0)
				return;
			canvas.font(title);
			canvas.color(this.color >= 0 && icon == null ? color : 0xffffff);
			y += canvas.ascent();
			if(icon == null)
				for (String s:titles) { 
					canvas.text(s, x +  (width - canvas.width(s)) / 2, y); 
					y += canvas.ascent() + 2 * canvas.descent(); }
			else { 
				int x0 = x + (width - this.extnt - indent) / 2;  
				x0 += image(canvas, icon, x0, y);
				canvas.text(this.title, x0, y); }
			// Centres title and text together as one block of width indent + extnt. For example,
			// width 500, extnt 200 and indent 100 put the icon title at x + 100 and the text at x
			// + 200.
			int x1 = x + (width -  this.extnt + indent) / 2;
			canvas.color(color < 0 ? 0xffffff : color);
			canvas.font(font); 
			for (String line:this.lines) { 
				canvas.text(line, x1, y); 
				y += canvas.ascent() + 2 * canvas.descent(); } } 
		/**
		 * Rewraps at the print font into locals that the anonymous part captures, so the screen
		 * fields from measure stay as they were.
		 */
		void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize) {
			canvas.bold(size * fontsize);
			Wrap wrap = new Wrap(canvas);
			width *= RATE;
			String[] titles1 = icon == null && title != null && title.length() != 0 ? wrap.column(title, width, false) : new String[0];
			int indent = icon == null ? 0 : canvas.width(title) + canvas.ascent() + 2 * canvas.descent();
			canvas.font(size * fontsize);
			String[] lines1 = wrap.column(text, width - indent, false);
			int extnt = 0;
			for (String text:lines1) {
				int w = canvas.width(text);
				if (extnt < w)
					extnt = w; }
			final int extnt2 = extnt, indent1 = indent;
			final String[] titles = titles1, lines = lines1;
			pps.add((new Part() {
				// 1.4 font sizes per line, plus half a font size of padding when there is no icon.
				public int height(int width0, int fontsize0) { return (int)(1.4 * size * fontsize0 * (titles.length + lines.length) + (icon == null ?  size * fontsize0 / 2 : 0)); }
				public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h2, int h3) {
					int h = (int)(1.4 * size * fontsize);
					if (icon != null && text.length() <= 0)
						return;
					canvas.color(color >= 0 && Centered.this.icon == null ? color : 2105376);
					canvas.bold(size * fontsize);
					y += canvas.ascent() + canvas.descent();
					if(Centered.this.icon == null)
						for (String title:titles) { 
							canvas.text(title, x +  (width - canvas.width(title)) / 2, y); 
							y += h; }
					else {
						int x0 = x + (width - extnt2 - indent1) / 2; 
						x0 += image(canvas, tile, x0, y);
						canvas.text(title, x0, y); }
					int x1 = x + (width - extnt2 + indent1) / 2;
					canvas.color(color < 0 ? 2105376 : color); 
					canvas.font(size * fontsize); 
					for (String line:lines) { 
						canvas.text(line, x1, y); 
						y += h; } } })); }
		@Override public int flow(Canvas canvas, int width, int fontsize, int height, ImagePrinterPart pp) { 
			print(pp.rest(), canvas, width, fontsize); 
			return -1; }
	}

	/**
	 * A group of parts that is measured and drawn as one unit, so its lines stay together.
	 */
	static class Orphans extends Part {
		Part[] parts;
		public Orphans(String... text) { this(array(null), -1, 0, null, text); }
		private static String[] array(String title) {
			if (title == null || title.length() == 0)
				return new String[0]; 
			String[] s = new String[1];
			s[0] = title;
			return s; }
		public Orphans(String title, int color, double indent, String... text) { this(array(title), color, indent, null, text); }
		public Orphans(String[] titles, int color, double indent, String... text) { this(titles, color, indent, null, text); }
		public Orphans(String title, int color, double indent, Bitmap icon, String... text) { this(array(title), color, indent, icon, text); }
		/**
		 * Titles come first as bold lines, sharing the icon and an optional colour. The text lines
		 * follow, each indented.
		 */
		public Orphans(String[] titles, int color, double indent, Bitmap icon, String... text) { 
			ArrayList<Part> pps = new ArrayList<>(); 
			if (titles != null)
				for (String title:titles) {
					Line line =  (new Line(title, icon, NORMAL_FONT)).bold();
					if (color >= 0)
						line.color(color); 
					pps.add(line); }
			for (String text0:text)
				pps.add((new Line(text0, NORMAL_FONT)).indent(indent));
			parts = pps.toArray(new Part[pps.size()]);}
		public Orphans(Part... parts) { this.parts = parts; }
		public int height(int width, int fontsize) { 
			int h = 0;
			for (Part part:parts) 
				h += part.height(width, fontsize); 
			return h; }
		/**
		 * Stacks the parts, giving each its own height as its slot.
		 */
		public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
			for(Part part:parts) { 
				int h = part.height(width, fontsize);
				part.draw(canvas, x, y, width, h, fontsize, h1, h2);
				y = y + h; } }
	}

	/**
	 * Vertical space measured in font sizes, for example 0.2 at fontsize 100 is 20 pixels. It
	 * reports itself as discardable.
	 */
	static class PPSpace extends Part {
		protected double space;
		public PPSpace(double space) { this.space = space; }
		public boolean discardable() { return true; }
		public int height(int width, int fontsize) { return (int)(space * fontsize); }
		public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {}
	}

	static class Separator extends Part {
		static final double SPACE = 0.1;
		Part part;
		Separator() { super(); }
		Separator(Part part) { super(); this.part = part; }
		/**
		 * Adds SPACE above and below the wrapped part. At fontsize 100 that is 20 pixels, with the
		 * rule 10 pixels down and the part starting 15 pixels down.
		 */
		public int height(int width, int fontsize) { return (int)(2 * SPACE * fontsize) + (part == null ? 0 : part.height(width, fontsize)); }
		public void draw(Canvas canvas, int x, int y, int width, int height, int fontsize, int h1, int h2) {
			canvas.color(2105376);
			int y0 = y + (int)(SPACE * fontsize);
			canvas.line(x, y0, x + width, y0);
			if (part != null)
				part.draw(canvas, x, y0 + (int)(SPACE * 0.5 * fontsize), width, height - (int)(2 * SPACE * fontsize), fontsize, h1, h2); } 
	}

	/**
	 * The distances are multipliers of a line's font size. The font constants are fractions of the
	 * fontsize passed to print and flow.
	 */
	public static final double LINE_DISTANCE = 1.2;
	public static final double PARA_DISTANCE = 1.4;
	public static final double TITLE_DISTANCE = 1.4;
	public static final double LINE_DISTANCE_BKG = 2;
	public static final double NORMAL_FONT = 0.12;
	public static final double SMALL_FONT = 0.08; 
	public static final double MEDIUM_FONT = 0.16;
	public static final double BIG_FONT = 0.20;
	public static final double PARA_INDENT = 1.7;
	/**
	 * Both colours are read from the Sport settings when the Doc is created.
	 */
	int printcolor, screencolor;

	/**
	 * Static caches of loaded bitmaps, keyed by icon name and shared by every Doc. They are
	 * created on first use.
	 */
	static HashMap<String, Bitmap> iconz, tilez, tilezw;

	ArrayList<Block> raw;

	int height;
	
	public Doc() { 
		super(); 
		raw = new ArrayList<>(); 
		printcolor = Sport.instance().integer("highlight_print_background");
		screencolor = Sport.instance().integer("highlight_background"); }

	public int blocks() { return raw.size(); }
	/**
	 * True when any block was marked relevant, meaning a non-empty paragraph, a chain with a
	 * value, an ok'd table or a titled Centered.
	 */
	public boolean hascontent() { for (Block block:raw) if (block.relevant) return true; return false; }
	public String html() { 
		StringBuilder sb = new StringBuilder(); 
		for(Block block:raw)
			block.html(sb);
		return sb.toString(); 
	}

	public int measure(Canvas canvas, Font title, Font font, int width2){
		// Leaves a one-descent margin on each side. draw must shift x by the same descent for the
		// two to line up.
		width2 -= 2 * canvas.descent();
		height = 0;
		for (Block block:raw)
			height += block.height = block.measure(canvas, title, font, width2);
		return height;
	}

	public void draw(Canvas canvas, Font title, Font font, int x, int y, int width2) {
		x+= canvas.descent();
		width2 -= 2 * canvas.descent();
		for(Block block:raw) {
			block.draw(canvas, title, font, x, y, width2);
			y += block.height; }
			
	}
	
	public void print(Job job, Canvas canvas, int width, int fontsize) {
		ArrayList<Part> list = new ArrayList<>();
		for(Block block:raw)
			block.print(list, canvas, width, fontsize);
		for (Part pp:list) 
			job.add(pp); }
	
	public void print(ArrayList<Part> pps,  Canvas canvas, int width, int fontsize) { 
		for(Block line:raw) 
			line.print(pps, canvas, width, fontsize); }
	
	/**
	 * y is the height used beside the image. Once a block returns -1, or y reaches the image
	 * height, every later block is printed into the rest list. extent records the largest y
	 * reached. For example, returns of 14, 70 and -1 give y = 14, then 84, then the rest.
	 */
	public void flow(Canvas canvas, int width2, int fontsize, ImagePrinterPart printer) {
		int y = 0;
		for(Block block:raw) {
			if (y < 0 || y >= printer.height)
				block.print(printer.rest(), canvas, width2, fontsize);
			else {
				int h = block.flow(canvas, width2, fontsize, y, printer);
				if (h < 0)
					y = -1;
				else {
					y += h;
					if (y > printer.extent)
						printer.extent = y;
				}
			}
		}
		printer.overhang(width2, fontsize);
	}


	/**
	 * Draws the icon as a square one line high, with its top at the baseline minus the ascent. It
	 * returns that width plus one descent of gap even when there is no valid icon, so text stays
	 * aligned.
	 */
	protected static int image(Canvas canvas, Bitmap icon, int x, int y) {
		int k = canvas.ascent() + canvas.descent();
		if (icon != null && icon.valid())
			canvas.image(icon, x, y - canvas.ascent(), k, k);
		return k + canvas.descent(); }

	/**
	 * Recolours the PNG to two colours. Pixels with a negative value (top alpha bit set) become
	 * backcolor, made fully opaque. All others become the RGB complement of backcolor with zero
	 * alpha bits. The result is scaled to size by size, and an invalid bitmap is returned
	 * unchanged.
	 */
	public static Bitmap loadIcon(String name, int size, int backcolor) {
		String path = "image/form/" + name + ".png";
		Bitmap bitmap = new Bitmap(path);
		if (bitmap.valid()) {
			int[] array = bitmap.pixels();
			int fore = (backcolor & 0xffffff) ^ 0xffffff, back = backcolor | (0xff << 24);
			for (int i = 0; i < array.length; i++) {
				if (array[i] < 0)
					array[i] = back;
				else
					array[i] = fore; }
			return (new Bitmap(array, (int)bitmap.width(), (int)bitmap.height())).scale(size, size); }
		else
			return bitmap; }
	
	
	/**
	 * A null name gives no icon. Otherwise the bitmap is loaded once at 0.32 inch with background
	 * 0xe0e0e0 and cached.
	 */
	protected static Bitmap icon(String name) {
		if (name == null)
			return null;
		if (iconz == null) 
			iconz = new HashMap<>();
		Bitmap bitmap = iconz.get(name);
		if (bitmap == null) { 
			bitmap = loadIcon(name, Utility.inch(0.32), 0xe0e0e0); 
			iconz.put(name, bitmap); }
		return bitmap; }

	/**
	 * Print tiles are 160 pixels with background 0. tilec uses the print highlight colour instead
	 * and has its own cache.
	 */
	protected static Bitmap tile(String name) {
		if (tilez == null)
			tilez = new HashMap<>(); 
		Bitmap bitmap = tilez.get(name);
		if (bitmap == null) {
			bitmap = loadIcon(name, 160, 0);
			tilez.put(name, bitmap); }
		return bitmap; }

	protected static Bitmap tilec(String name) {
		if (tilezw == null)
			tilezw = new HashMap<>(); 
		Bitmap bitmap = tilezw.get(name);
		if (bitmap == null) {
			bitmap = loadIcon(name, 160, Sport.instance().integer("highlight_print_background"));
			tilezw.put(name, bitmap); }
		return bitmap; }

}
