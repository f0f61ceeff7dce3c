/*
 * Keeps a lazily built table of four buoy drawing styles, indexed by the type id that Buoy stores.
 * Each style draws a plan symbol, scaled to the size it is given, plus a widget icon, and carries
 * a 3D model name, a caption key and a sports value. type() and count() build the table on first
 * use, and icon() relies on that having happened. Titles of one to three characters are written
 * beside the symbol in the dark line color.
 */
package evlelix.coach.draw.gadgets;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;

public abstract class BuoyType {
	private static final double LINETHICKNESS = 0.05;
	private static final double INNERTHICKNESS = 0.1;
	private static final double OUTERTHICKNESS = 0.2;
	private static final int LINECOLOR = 0x181818;

	private static BuoyType [] types;
	String model = "bouy";
	String  caption = "drawer_bp_boy";
	int sports;


	private static void init() {
		types = new BuoyType[4];
		types[0] = new SideView();
		types[1] = new SideViewStick();
		types[2] = new TopView();
		types[3] = new XType();
	}


	public static BuoyType type(int id) {
		if (types==null)
			init();
		// Any id outside the table, negative or too large, falls back to style 0.
		return types[0<=id&&id<types.length? id: 0];
	}


	public static int count() {
		if (types==null)
			init();
		return types.length;
	}


	public static Box icon(int id) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double  width, double height) {
				// Draws nothing until init has run through type() or count(); a 20% border is left
				// on every side, so a 50 px box draws the icon in its central 30 px.
				if (types!=null&&0<=id&&id<types.length) {
					double border = width*0.2;
					types[id].icon(canvas, x+border, y+border, width-2*border, height-2*border);
				}
			}
		};
	}


	BuoyType(int sport) {
		this.sports = sport;
	}


	public int sports() {
		return sports;
	}


	public String caption() {
		return caption;
	}


	abstract void icon(Canvas canvas, double x, double y, double width, double height);
	abstract void draw(Draw draw, Vertex loc, double  radius, int color, String title);


	static class XType extends BuoyType {
		XType() {
			super(32);
		}

		
		void icon(Canvas canvas, double x, double y, double width, double height) {
			int radius = Utility.inch(0.06);
			canvas.color(0xE0E0E0);
			canvas.stroke(radius*0.5);
			x = Math.round(x+width/2);
			y = Math.round(y+height/2);
			radius--;
			canvas.line(x-radius, y-radius, x+radius, y+radius);
			canvas.line(x-radius, y+radius, x+radius, y-radius);
		}
		
		
		void draw(Draw draw, Vertex loc, double  diameter, int color, String title) {
			double x = loc.x;
			double y = loc.y;
			double radius = diameter*0.2;
			// Two passes: a thick dark cross, then a thinner colored cross with arms shortened by
			// 0.8, leaving a dark outline; size 2.0 gives arm 0.4 with stroke 0.4, then arm 0.32
			// with stroke 0.2.
			for (int i = 0; i<2; i++) {
				draw.stroke((i==0? OUTERTHICKNESS: INNERTHICKNESS)*diameter, Draw.Unit.METER, Canvas.Style.BUTT, 2f);
				draw.color(i==0? LINECOLOR: color);
				draw.line(new Vertex(x-radius, y-radius), new Vertex(x+radius, y+radius));
				draw.line(new Vertex(x-radius, y+radius), new Vertex(x+radius, y-radius));
				radius *= 0.8;
			}
			// Titles of 1 to 3 characters use font 0.285*size, centered horizontally and offset
			// from the center by 0.12*size plus the text height.
			if ((title.length()>0)&&(title.length()<4)) {
				draw.font(diameter*2*0.25*0.57);
				Vertex pos = new Vertex(x-draw.width(title)/2, y-0.12*diameter-draw.ascent()-draw.descent());
				draw.color(LINECOLOR);
				draw.text(title, pos);
			}
		}
	}


	static class TopView extends BuoyType {
		TopView() {
			super(2);
		}
		
		
		void icon(Canvas canvas, double x, double y, double width, double height) {
			int radius = Utility.inch(0.08);
			canvas.color(0xE0E0E0);
			canvas.stroke(radius*0.2);
			x = Math.round(x+width/2);
			y = Math.round(y+height/2);
			radius--;
			canvas.box(x-radius, y-radius, radius*2+1, radius*2+1);
			canvas.line(x-radius, y-radius, x+radius, y+radius);
			canvas.line(x-radius, y+radius, x+radius, y-radius);
		}


		void draw(Draw draw, Vertex loc, double diameter, int color, String title) {
			double [] xs = new double[4];
			double [] ys = new double[4];
			double x = loc.x;
			double y = loc.y;

			// The square has half-side 0.17*size, converted to pixel coordinates through the view
			// so the direct polygon calls can use them.
			double radius = diameter*0.17;
			xs[0] = draw.view().pixel(x-radius, View.Axis.X);
			ys[0] = draw.view().pixel(y-radius, View.Axis.Y);
			xs[1] = draw.view().pixel(x+radius, View.Axis.X);
			ys[1] = draw.view().pixel(y-radius, View.Axis.Y);
			xs[2] = draw.view().pixel(x+radius, View.Axis.X);
			ys[2] = draw.view().pixel(y+radius, View.Axis.Y);
			xs[3] = draw.view().pixel(x-radius, View.Axis.X);
			ys[3] = draw.view().pixel(y+radius, View.Axis.Y);
			draw.solid(color);
			draw.directPolygon(xs, ys);
			draw.color(LINECOLOR);
			draw.stroke(LINETHICKNESS*diameter, Draw.Unit.METER, Canvas.Style.BUTT, 2f);
			draw.directPolygon(xs, ys);
			// The diagonals use half the outline thickness.
			draw.stroke(LINETHICKNESS*diameter/2, Draw.Unit.METER, Canvas.Style.BUTT, 1f);
			draw.directLine(xs[0], ys[0], xs[2], ys[2]);
			draw.directLine(xs[1], ys[1], xs[3], ys[3]);
			if ((title.length()>0)&&(title.length()<4)) {
				draw.font(diameter*2*0.25*0.57);
				Vertex pos = new Vertex(x-draw.width(title)/2, y-0.12*diameter-draw.ascent()-draw.descent());
				draw.color(LINECOLOR);
				draw.text(title, pos);
			}
		}
	}


	static class SideViewStick extends SideView {
		/**
		 * The implicit SideView constructor runs first, setting the sports value and loading the
		 * shared bitmap; this one then switches on the stick and replaces the model and caption.
		 */
		SideViewStick() {
			stick = true;
			model = "stickbouy";
			caption = "drawer_bp_boystick";
		}
	}


	static class SideView extends BuoyType {
		boolean stick = false;
    	/**
    	 * Static, so it is shared by SideView and SideViewStick and reassigned each time either is
    	 * built.
    	 */
    	static Bitmap triangle;

		SideView() {
			super(149);
			int width = Utility.inch(0.4);
			triangle = new Bitmap("image/x_frizbi bolya_kozepes.png").scale(width, width);
		}
		
		
		void icon(Canvas canvas, double x, double y, double width, double height) {
		    // The stick variant draws a line-art triangle with a post; the plain variant draws the
		    // bitmap at 0.4 inch, centered in the box.
		    if (stick) {
	        	int radius = Utility.inch(0.08);
	        	canvas.color(0xE0E0E0);
	        	canvas.stroke(radius*0.2);
	        	x += Math.round(width/2);
	        	y += Math.round(height/2);
		        canvas.line(x-radius, y+radius, x+radius, y+radius);
		        canvas.line(x-radius, y+radius, x, y-0.3*radius);
		        canvas.line(x+radius, y+radius, x, y-0.3*radius);
		        if (stick)
			        canvas.line(x, y-0.3*radius, x, y-0.3*radius-0.5*radius);
		    } else {
            	int radius = Utility.inch(0.4);
           		canvas.image(triangle, x+(width-radius)/2, y+(height-radius)/2, radius, radius);
		    }
		}
		
		
		void draw(Draw draw, Vertex loc, double diameter, int color, String title) {
			double [] xs = new double[3];
			double [] ys = new double[3];
			double x = loc.x;
			double y = loc.y;
			
			// Base corners sit at ±0.25*size on x and -0.1*size on y, and the apex sits at
			// +0.25*size on y.
			xs[0] = draw.view().pixel(x-0.25*diameter, View.Axis.X);
			ys[0] = draw.view().pixel(y-0.1*diameter, View.Axis.Y);
			xs[1] = draw.view().pixel(x+0.25*diameter, View.Axis.X);
			ys[1] = draw.view().pixel(y-0.1*diameter, View.Axis.Y);
			xs[2] = draw.view().pixel(x, View.Axis.X);
			ys[2] = draw.view().pixel(y+0.25*diameter, View.Axis.Y);
			draw.solid(color);
			draw.directPolygon(xs, ys);
			draw.color(LINECOLOR);
			draw.stroke(LINETHICKNESS*diameter, Draw.Unit.METER, Canvas.Style.BUTT, 2f);
			draw.directPolygon(xs, ys);
			// The stick continues from the apex to 0.45*size, adding 0.2*size.
			if (stick)
				draw.line(x, y+0.25*diameter, x, y+0.45*diameter);
			if ((title.length()>0)&&(title.length()<4)) {
				draw.font(diameter*2*0.25*0.57);
				Vertex pos = new Vertex(x-draw.width(title)/2, y-0.1*diameter-draw.ascent()-draw.descent());
				draw.color(LINECOLOR);
				draw.text(title, pos);
			}
		}
	}
}
