/*
 * Base for entries in a document list: each entry measures itself, draws on a canvas, writes HTML
 * and adds parts to a print job. measure records y and height, which background then uses. The
 * image helpers choose a printed image width and lay the tail text around or under the image.
 * FloatingButton places square buttons in a row under a title strip.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.HTMLBuilder;
import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.Plan;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Sprite;

public abstract class ListItem {
	protected static final double TITLE_HEIGHT = 0.32;
	protected static final double HEADER_HEIGHT = 0.48;
	protected static final double ICON_SIZE = 0.5;
	
	public static abstract class FloatingButton {
		protected int index;
		protected int header;
		protected int title;
		protected int width;
		protected LabelButton.Renderer renderer;
		
		public FloatingButton(int index, String iconTitle, String header) {
			this.index = index;
			this.renderer = new LabelButton.Renderer(iconTitle, header);
			title = Utility.inch(TITLE_HEIGHT);
			this.header = Utility.inch(HEADER_HEIGHT);
			width = Utility.inch(ICON_SIZE);		// sensitivity
		}
		
		public boolean hit(int x, int y, Sprite.Vector xy) {
			if(visible()) {
				// The button index picks the column; the hit square is width by width and starts
				// title below y, with its right and bottom edges excluded.
				int a = x + index * width;
				int b = y + title;
				if(a <= xy.x && xy.x < a + width && b <= xy.y && xy.y < b + width)
					return true;
			}
			return false;
		}
		
		public void draw(Canvas canvas, int x0, int y0) {
			if(visible()) {
			    int x1 = x0;
				renderer.draw(canvas, 
									x1 + index * width, y0 + title, width,
									header, 0x00e0e0e0, true);
			}
		}
		
		public boolean visible() {
			return true;
		}
		
		public abstract void action();
	}
	
	protected int y, height;	// set by measure
	
	public abstract Photo photo();
	public abstract boolean buttons();
	public abstract int part();			
	public abstract int scene();			
	public abstract int type();
	public abstract int measure(Canvas canvas, Font f1, Font f2, int text, int w, int h, boolean mode);
	public abstract void draw(Canvas canvas, Font f1, Font f2, int x, int firstline, int w, boolean mode, Plan plan, Bitmap bitmap);
	public abstract void HTML(Drawer drawer, HTMLBuilder html);
	public abstract void print(PrintJob job, Canvas canvas, int x, int widgth, int configy);
	
	public void background(Canvas canvas, int x, int y, int w) {
		canvas.box(x, y, w, height);
	}
	
	/**
	 * A rate under 0.20 means no width was chosen, so widths from 0.7 down to 0.5 in steps of 0.05
	 * are tried, five in all. A trial replaces the kept one when the kept one is orphaned, or when
	 * the trial leaves less overhang and is not orphaned itself. Otherwise the given rate is used,
	 * and text flows beside the image only when the image takes under 0.7.
	 */
	ImagePrinterPart createImagePart(PrintJob job, PhotoAspect aspect, Bitmap bitmap, Doc tail, double rate, Canvas canvas, int x, int widgth) {
		ImagePrinterPart printerpart = null;
		if(rate < 0.20) {
			for(double r = 0.7; r > 0.5 - 0.01; r -= 0.05) {
				ImagePrinterPart printerpart1 = fitting(job, aspect, bitmap, tail, canvas, x, widgth, r, true);
				if(printerpart == null || printerpart.orphan || 
						(printerpart1.overhang() < printerpart.overhang() && !printerpart1.orphan))
					printerpart = printerpart1;
			}
		} else
			printerpart = fitting(job, aspect, bitmap, tail, canvas, x, widgth, rate, rate < 0.7);
		return printerpart;
	}
	
	/**
	 * Width is x times rate and height follows the aspect; both shrink together to keep the job's
	 * maximum image height. Example: x 1000 at rate 0.5 with a 3:4 aspect gives 500 by 375; a
	 * maximum of 300 makes it 400 by 300.
	 */
	ImagePrinterPart fitting(PrintJob job, PhotoAspect aspect, Bitmap bitmap, Doc tail, Canvas canvas, int x, int widgth, double rate, boolean flowing) {
		double rectangular = aspect.height / (double)aspect.width;
		int width = (int)(x * rate);
		int height = (int)(rectangular * width);
		if(height > job.maximageheight) {
			width = (int)(job.maximageheight / rectangular);
			height = (int)job.maximageheight;
		}				
		ImagePrinterPart printerpart1 = new ImagePrinterPart(bitmap, width, height, (int)(0.1 * widgth), job.econo);
		// Flowing lets the tail wrap beside the image; otherwise the whole tail goes into rest,
		// below it.
		if(flowing)
			tail.flow(canvas, x, widgth, printerpart1);
		else
			tail.print(printerpart1.rest(), canvas, x, widgth);			
		return printerpart1;
	}
}
