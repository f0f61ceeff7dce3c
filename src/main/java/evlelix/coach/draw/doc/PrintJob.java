/*
 * Lays out a printed document as a sequence of parts: build registers a page footer, sets the size
 * fractions that every part scales by, and hands each list item a throwaway 1x1 canvas for
 * measuring text as it prints itself. PhotoItemPart works out its height from its line counts and
 * image size, then draws an optional red header tag, the photo, an optional red scene tag, text
 * lines beside the image and text lines below it. CoverPart centers a logo and a wrapped title,
 * and FooterPart draws a rule, a page count and a product string.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.print.Job;
import evlelix.core.print.Part;
import evlelix.core.text.Wrap;

import java.util.List;

public class PrintJob extends Job {

	/**
	 * A zero-width space; a text line starting with it is drawn bold and flush left, while any
	 * other line gets regular weight and an indent of half the font size.
	 */
	public final static char BOLD_INDICATIOR = 0x200B;

	private static final double LINE_DISTANCE = 1.2;
	private static final double TITLE_MUL = 1.33;

	protected List<ListItem> items;
	/**
	 * space, fontheight and bigheight are fractions, not pixels: parts multiply them by the page
	 * height or padding, so 0.15 with a padding of 100 gives a 15-unit font.
	 */
	protected double space;
	protected double fontheight;
	protected double bigheight;
	protected double maximageheight;

	protected boolean econo;
	protected Plan plan;
	protected int part;

	public PrintJob(boolean econo, Plan plan, int part, List<ListItem> items) {
		this.econo = econo;
		this.plan = plan;
		this.part = part;
		this.items = items;
	}

    @Override
	public void build(int pageWidth, int pageHeight, int pagePadding) {
		footer(new FooterPart(this, false));

		// update settings
		space = 0.04;
		// These must be set before the item loop, since the parts read them through job when
		// measuring and drawing.
		fontheight = 0.15;
		bigheight = 0.24;

		maximageheight = pageHeight * 0.6;

		// dummy canvas for text fitting
		Canvas canvas = new Bitmap(1, 1).canvas();

		// contents
		final int width2 = (int)(pageWidth * 0.98);
		// Items print in list order at 98% of the page width (1000 becomes 980) and share the one
		// measuring canvas, which is dropped only after every item is done.
		for (ListItem item : this.items) {
			item.print(this, canvas, width2, pageHeight, pagePadding);
		}

		// clean up
		canvas.drop();
	}

	protected class PhotoItemPart extends Part {

		PrintJob job;
		PhotoItem item;
		String[] right;
		String[] bottom;
		String header;
		boolean econo;

		public PhotoItemPart(PrintJob job, int width, String header, PhotoItem item, String[] right, String[] bottom, boolean econo) {
			this.job = job;
			this.item = item;

			this.right = right;
			this.bottom = bottom;

			this.econo = econo;

			this.header = header;
		}

		@Override
		public int height(int pageWidth, int pageHeight) {
			// Example with pageHeight 1000 and fontheight 0.15: three right lines give 540 and a
			// 400 image gives 450, so 540 is used; two bottom lines add 360 and the title band
			// adds 319.2, doubled to 638.4 with a header, for 1538.
			double ht = right == null ? 0 : right.length * job.fontheight * pageHeight * LINE_DISTANCE;
			double hb = bottom == null ? 0 : bottom.length * job.fontheight * pageHeight * LINE_DISTANCE;
			double hp = item.imageHeight + pageHeight * 0.05;

			return (int)(
					job.bigheight * pageHeight * TITLE_MUL * (header == null ? 1 : 2) +
					(ht > hp ? ht : hp) +
					hb);
		}

		@Override
		public void draw(Canvas canvas, int lx, int ly, int pageWidth, int pageHeight, int pagePadding, int part, int parts) {

			// first draw header
			double hh = job.bigheight * pagePadding * TITLE_MUL;
			// Right-hand text starts one gap (space times padding) to the right of the image.
			double hx = lx + job.space * pagePadding + item.imageWidth;
			double hy = ly + hh;
			if (header != null) {
				canvas.bold(job.fontheight * pagePadding);
				int ascent = canvas.ascent();
				int descent = canvas.descent();
				int hw = canvas.width(header);
				int space = descent / 2;
				// The tag's baseline sits two descents above hy, and the red box pads the text by
				// half a descent on each side; with a header, hy then moves down a second band.
				int ty = (int)hy - 2 * descent;
				canvas.solid(0xd00000);

				canvas.box(lx, ty - ascent - space, hw + 2 * space, ascent + descent + space * 2);
				canvas.color(0xffffff);
				canvas.text(header, lx + space, ty);
				hy += hh;
			}

			// scene image
			canvas.image(item.photo.bitmap(), lx, hy, item.imageWidth, item.imageHeight);
			// In econo mode a light grey outline is drawn one unit outside the image's right and
			// bottom edges.
			if (econo) {
				canvas.color(0xe0e0e0);
				canvas.stroke(1);
				canvas.box(lx, hy, item.imageWidth + 1, item.imageHeight + 1);
			}

			// scene title
			if (item.sceneText.length() > 0) {
				canvas.bold(job.fontheight * pagePadding);
				int ascent = canvas.ascent();
				int descent = canvas.descent();
				int hw = canvas.width(item.sceneText);
				int space = descent / 2;
				int ty = (int)hy - 2 * descent;
				canvas.solid(0xd00000);

				canvas.box(lx, ty - ascent - space, hw + 2 * space, ascent + descent + space * 2);
				canvas.color(0xffffff);
				canvas.text(item.sceneText, lx + space, ty);
			}

			// scene text
			canvas.color(0x202020);
			double y = hy;
			if (right != null) {
				// The first baseline is one ascent below the image top, and each line then
				// advances 1.2 font heights, 18 for a 15-unit font.
				y = hy + canvas.ascent();
				for (String s : right) {
					double indent = 0;
					if (s.length() > 0 && s.charAt(0) == PrintJob.BOLD_INDICATIOR) {
						canvas.bold(job.fontheight * pagePadding);
					} else {
						canvas.font(job.fontheight * pagePadding);
						indent = job.fontheight * pagePadding / 2;
					}
					canvas.text(s, hx + indent, y);
					y += job.fontheight * pagePadding * LINE_DISTANCE;
				}
			}
			// The bottom text starts after the right-hand text, but no higher than one line below
			// the image plus the same 5% gap counted in height.
			y = Math.max(y, hy + (item.imageHeight + job.fontheight * pagePadding * LINE_DISTANCE + pagePadding * 0.05 - canvas.descent()));

			// exercise text
			if (bottom != null) {
				for (String s : bottom) {
					double indent = 0;
					if (s.length() > 0 && s.charAt(0) == PrintJob.BOLD_INDICATIOR) {
						canvas.bold(job.fontheight * pagePadding);
					} else {
						canvas.font(job.fontheight * pagePadding);
						indent = job.fontheight * pagePadding / 2;
					}
					canvas.text(s, lx + indent, y);
					y += job.fontheight * pagePadding * LINE_DISTANCE;
				}
			}
		}
	}

	protected class CoverPart extends Part {

		PrintJob job;
		Bitmap logo;
		String title;

		public CoverPart(PrintJob job, Bitmap logo, String title) {
			this.job = job;
			this.logo = logo;
			this.title = title;
		}

		@Override
		public int height(int pageWidth, int pageHeight) {
			// Reserves 60% of the page width as height, whatever the title's length.
			return (int)(pageWidth * 0.6);
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, int padding, int page, int pages) {
            canvas.font(job.fontheight * padding * 1.7);
			final Wrap wrap = new Wrap(canvas);

			// The logo sits at the part's top, centered, 2.5 paddings square; drawing starts just
			// below it, so the title lines stay inside the part.
			int ls = (int)(2.5 * padding);
			// With padding 40 and width 500 the logo is 100 square at x+200; wrapping uses 80% of
			// the width.
			y += ls;
			String[] lines = wrap.column(title, (int)(width * 0.8), false);
			canvas.image(logo, x + (width - ls) / 2, y - ls, ls, ls);

			for (String line : lines) {
				// Each line advances by ascent plus two descents before it is drawn centered, so
				// the first baseline sits below the logo.
				y += canvas.ascent() + 2 * canvas.descent();
				canvas.text(line, x + (width - canvas.width(line)) / 2, y);
			}
		}
	}

	protected class FooterPart extends Part {

		PrintJob job;
		boolean cover;

		public FooterPart(PrintJob job, boolean cover) {
			this.job = job;
			this.cover = cover;
		}

		@Override
		public int height(int pageWidth, int pageHeight) {
			// Two font heights of the page height: room for the rule near the top and the caption
			// line.
			return (int)(2 * job.fontheight * pageHeight);
		}

		@Override
		public void draw(Canvas canvas, int lx, int ly, int pageWidth, int pageHeight, int padding, int parts, int part) {
			// With cover set both counts drop by one, so the first page (1 of 5) becomes 0 of 4
			// and gets no footer, and later pages show 1 / 4 onward.
			if (cover) {
				--parts;
				--part;
			}

			if (part > 0) {
				String caption = Integer.toString(part) + " / " + Integer.toString(parts);
				canvas.color(0x404040);
				canvas.stroke(padding * 0.01);
				double y = ly + job.fontheight * padding * 0.5;
				canvas.line(lx, y, lx + pageWidth, y);
				canvas.font(job.fontheight * padding);
				y = ly + pageHeight - canvas.descent();
				canvas.text(caption, lx + (pageWidth - canvas.width(caption)) / 2, y);

				canvas.font(job.fontheight * padding * 0.7);
				// The smaller product string is right-aligned on the same baseline as the centered
				// page count.
				String product = Sport.instance().string("product");
				canvas.text(product, lx + pageWidth - canvas.width(product), y);
			}
		}
	}
}
