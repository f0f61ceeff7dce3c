/*
 * Prints an image with text parts stacked to its right, and takes a fixed height of image plus
 * margin. Side parts are drawn beside the image, while rest holds parts that follow it. overhang
 * measures the rest parts at the narrowed width, so layout code can compare trial image sizes.
 */
package evlelix.coach.draw.doc;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.print.Part;

import java.util.ArrayList;

public class ImagePrinterPart extends Part {
	int width, height, margin, extent;
	Bitmap image;
	boolean econo;
	boolean orphan;
	ArrayList<Part> side;
	ArrayList<Part> rest;
	int overhang;
	
	public ImagePrinterPart(Bitmap image, int width, int height, int margin, boolean econo) {
		this.image = image;
		this.width = width;
		this.height = height;
		this.margin = margin;
		this.econo = econo;
		this.extent = height + margin;
		this.side = new ArrayList<Part>();
		this.rest = new ArrayList<Part>();
		orphan = false;
	}
	
	public void side(Part part) {
		side.add(part);
	}
	
	public ArrayList<Part> rest() {
		return rest;
	}

	@Override 
	public int height(int w, int h) {
		// Only image height plus margin; side text taller than that is not counted.
		return extent;
	}

	
	public void overhang(int w, int h) {
		overhang = 0;
		for(Part part : rest)
			overhang += part.height(w - width - margin, h);
	}
	
	public int overhang() {
		return overhang;
	}
	
	@Override
	public void draw(Canvas canvas, int x, int y, int w, int pageheight, int pagewidth, int part, int position) {
		if(image != null)
			canvas.image(image, x, y, width, height);
		// Economy printing frames the image in light grey, then leaves a dark colour set for the
		// side text.
		if(econo) {
			canvas.color(0x00e0e0e0);
			canvas.stroke(1.0);
			canvas.box(x, y, width, height);
			canvas.color(0x00202020);
		}
		
		int sidew = w - width - margin;
		x += width + margin;
			
		for(Part part1 : side) {
			int h = part1.height(sidew, pagewidth);
			part1.draw(canvas, x, y, sidew, h, pagewidth, part, position);
			y += h;
		}
	}
}
