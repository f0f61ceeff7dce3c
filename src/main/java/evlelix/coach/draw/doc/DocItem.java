/*
 * Lets a Doc sit in a list of items by passing measuring, drawing and printing straight to it. It
 * offers no buttons, photo or HTML output.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.Plan;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;

public class DocItem extends ListItem
	{
	Doc doc;

	public DocItem(Doc doc) { this.doc = doc; }

	public boolean buttons() { return false; }
	public int part() { return -1; }
	public int type() { return 1; }
	public int scene() { return 0; }

	/**
	 * Records the top y, lets the Doc measure itself at this width, adds one canvas ascent to the
	 * Doc's height and returns the sum as the item height.
	 */
	public int measure(Canvas canvas, Font font, Font bold, int yy, int width, int crop, boolean typeset)
		{ y = yy;
		  doc.measure(canvas, font, bold, width);
		  doc.height += canvas.ascent();
		  height = doc.height;
		  return height; }

	public void draw(Canvas canvas, Font font, Font bold, int xx, int yy, int width, boolean focused, Plan plan, Bitmap icon)
		{ doc.draw(canvas, font, bold, xx, yy, width); }

	public Photo photo() { return null; }

	public void HTML(Drawer drawer, HTMLBuilder builder) { }

	public void print(PrintJob out, Canvas canvas, int crop, int width, int xx)
		{ doc.print(out, canvas, crop, xx); }

	}
