/*
 * Empty list entry: it has zero height, draws nothing, writes no HTML and reports part 0 and type
 * 1. When printed it still adds a 0.1 space, so it leaves a gap in print but none on screen.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.Plan;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;

public class NullItem extends ListItem {
	public Photo photo() {
		return null;
	}
	public boolean buttons() {
		return false;
	}
	public int part() {
		return 0;
	}
	public int scene() {
		return 0;
	}
	public int type() {
		return 1;
	}
	
	@Override
	public int measure(Canvas canvas, Font mainFont, Font titleFont, int textHeight, int width, int maxheight,
			boolean userCanEdit) {
		return 0;
	}
	
	@Override
	public void draw(Canvas canvas, Font mainFont, Font titleFont, int x, int firstline, int width, boolean userCanEdit,
			Plan plan, Bitmap bitmap) {
	}
	
	@Override
	public void HTML(Drawer drawer, HTMLBuilder html) {}

	@Override
	public void print(PrintJob job, Canvas canvas, int x, int widgth, int configy) {
		job.add(new Doc.PPSpace(0.1));
	}
}
