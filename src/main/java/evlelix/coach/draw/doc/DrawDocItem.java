/*
 * Shows one list entry made of a lead text block, an optional thumbnail image and a trailing text
 * block, on screen, as an HTML slide and in print. measure must run before draw, because draw
 * relies on the doc and tail heights and on the image size that measure computes. The image gets
 * the width left after a right-hand column, which holds the marker and then either a percentage or
 * an icon. Printing hands the image and the tail to the layout helpers inherited from ListItem.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPart;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.print.Part;

public class DrawDocItem extends ListItem {
	static final String STARTS = "\u2605\u2605\u2605";
	static final double RIGHT = 0.7;
	static final double ICONSIZE = 0.21;
	Doc doc;
	Doc tail;
	Doc htm;
	Thumbnail thumnail;
	Bitmap bitmap;
	int part;

	int imageHeight, imageWidth;
	
	public DrawDocItem(int part, Doc doc, Thumbnail thumnail, Doc tail, Doc htm) {
		super();
		this.part = part;
		this.doc = doc;
		this.thumnail = thumnail;
		// Cached so every path can test for an image with one null check; a null thumbnail means
		// no image in any output.
		this.bitmap = (thumnail == null ? null : thumnail.bitmap);
		this.tail = tail;
		this.htm = htm;
	}

	@Override
	public boolean buttons() {
		return false;
	}

	@Override
	public int part() {
		return part;
	}

	@Override
	public int scene() {
		return 0;
	}

	@Override
	public int type() {
		return 1;
	}

	@Override
	public int measure(Canvas canvas, Font font, Font g, int y, int w, int h, boolean editing) {
		this.y = y;
		doc.measure(canvas, font, g, w);
		int fillerHeight = canvas.ascent() + canvas.descent();
		tail.measure(canvas, font, g, w);
		
		// Example: with 600 units of image width and a 3:4 aspect (ratio 0.75) the image is 450
		// high; if h is only 300 it becomes 400 by 300. Without a bitmap both sizes stay 0 and add
		// nothing.
		if(bitmap != null) {
			int maxWidth = w - Utility.inch(RIGHT);
			double ratio = thumnail.aspect.height / (double)thumnail.aspect.width;
			imageHeight = (int)(ratio * maxWidth);
			if(imageHeight > h) {
				imageWidth = (int)(h / ratio);
				imageHeight = h;
			} else
				imageWidth = maxWidth;
		}			
		// The filler is one text line, the row that carries the marker above the image.
		height = doc.height + tail.height + fillerHeight + imageHeight;
		return height;
	}

	@Override
	public void draw(Canvas canvas, Font font, Font g, int x, int y, int w, boolean editing, Plan plan, Bitmap bitmap2) {
		doc.draw(canvas, font, g, x, y, w);
		y += doc.height;
		if(bitmap != null) {
			canvas.image(bitmap, x + canvas.descent(), y, imageWidth, imageHeight);
			// Centre of the right-hand column, which is RIGHT inches wide.
			double right = x + w - Utility.inch(RIGHT) / 2;
			canvas.color(0x00ffffff);
			canvas.text(STARTS, right - canvas.width(STARTS) / 2, y + canvas.ascent() + canvas.descent());
			y += canvas.ascent() + canvas.descent();
			// A percent of zero or less shows the icon, when one is loaded, in place of a number.
			if(thumnail.percent <= 0) {
				if(ThumbPanel.around != null) {
					int iconSize = Utility.inch(ICONSIZE);
					canvas.image(ThumbPanel.around, right - iconSize / 2, y , iconSize, iconSize);
				}
				
			} else {
				String text = Integer.toString(thumnail.percent) + " %";
   				canvas.text(text, right - canvas.width(text) / 2, y + canvas.ascent() + canvas.descent());
			}
			y += imageHeight;
		}
		tail.draw(canvas, font, g, x, y, w);
	}

	@Override
	public Photo photo() {
		return null;
	}

	public Thumbnail thumbnail() {
		return thumnail;
	}
	
	@Override
	public void HTML(Drawer drawer, HTMLBuilder html) {
		if(bitmap != null) {
			String caption = "";
			// A negative part has no plan part, so the caption stays empty.
			if(part >= 0) {
				PlanPart p = drawer.plan().part(part);
				if(p != null)
					caption = p.name;
			}
			html.slide(thumnail.bitmap, caption, htm.html());
		}
	}

	@Override
	public void print(PrintJob job, Canvas canvas, int x, int widgth, int configy) {
		doc.print(job, canvas, x, configy);
		if(bitmap != null) {
			job.add(new Doc.Line(STARTS, 0.16)); 
			// The tail is laid out beside or below the image; the parts that could not sit beside
			// it are added after it.
			ImagePrinterPart printerpart = createImagePart(job, thumnail.aspect, bitmap, tail, thumnail.widthRate(), canvas, x, configy);
			job.add(printerpart);
			for(Part part : printerpart.rest())
				job.add(part);
		} else
			tail.print(job, canvas, x, configy);
	}
}
