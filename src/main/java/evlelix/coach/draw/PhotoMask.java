/*
 * Provides a draggable crop rectangle over the drawing view, and turns that rectangle into a
 * photo, thumbnail, saved PNG, slideshow, cartoon or animation. The crop is held as left, top,
 * right and bottom in view pixels, and is kept inside the view size set by size() minus a margin.
 * grab() picks which edges follow the pointer, drag() moves them and snaps the result to known
 * aspect ratios, and draw() paints the dimmed surround, the ratio ticks and the measured size.
 * Subclasses supply photo rendering, cropping, slideshow and animation output, invalidate() and
 * close(). Each action button passes the current crop as x, y, width and height and then calls
 * close().
 */
package evlelix.coach.draw;

import evlelix.coach.draw.doc.Photo;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.Utilities;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.platform.Utility;
import evlelix.core.util.PNG;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Photo mask base class
 */
public abstract class PhotoMask {

	/**
	 * Parallel to RATES: LABELS[i] names the ratio RATES[i], and draw() places each label at the
	 * tick for that ratio.
	 */
	public static final String[] LABELS = { "9:16", "A", "1:1", "4:3", "A", "8:5", "16:9", "21:9" };

	// width/height ratios
	public static final double[] RATES = { 0.562, 0.707, 1, 1.334, 1.414, 1.6, 1.778, 2.334 }; 

	//PNG image size setup in pixels
	public static final int PNG_MAX_LOCAL = 1920; //size for copy&paste and saved photos
	/**
	 * Longest pixel side passed as maxsize for slideshow frames.
	 */
	public static final int PNG_MAX_HTML = 1800;
	public static final int PNG_MAX_CARTOON = 3600;
	public static final int PNG_MAX_VIP = 2400;
	public static final int PNG_MAX_PRINT = 2400;
	/**
	 * Resolution written into every PNG produced by png(); the cartoon and saved-photo paths pass
	 * it.
	 */
	public static final int PNG_DPI = 300;
	public static final int PNG_MAX_THUMB = 800;
 
    /**
     * Smallest crop width and height in pixels that drag() will accept.
     */
    protected static final int MIN_SIZE = 250;
 
	protected Drawer drawer;
    protected Control owner;
	protected CloudConnection cloud;
	protected PhotoSet photoset;
	protected ViewHostPanel host;

    /**
     * Only while true do grab(), drag(), drop() and draw() do anything.
     */
    protected boolean active;
	/**
	 * Gap in pixels kept between the crop and each view edge; changed() and drag() clamp to it.
	 */
	protected int margin; 
    protected int width;
    protected int height;
    protected int left;
    protected int right;
    protected int top;
    protected int bottom;
    /**
     * Distance in pixels from an edge within which grab() treats the pointer as holding that edge.
     */
    protected int sense;
    /**
     * Grabbed horizontal edge: -1 means left, 1 means right and 0 means none; dragy does the same
     * for top and bottom.
     */
    protected int dragx;
    protected int dragy;
	protected boolean viewer;
	protected boolean d3;

    
	public PhotoMask(Drawer drawer, Control owner, PhotoSet photoset, CloudConnection cloud, ViewHostPanel host, boolean d3) {
		this.drawer = drawer;
        this.owner = owner;
        this.photoset = photoset;
		this.cloud = cloud;
		this.d3 = d3;
        this.host = host;
        active = false;
        viewer = false;
		margin = Utility.inch(0.3);
		sense = Utility.inch(0.1);

		// Each button hands the current crop rectangle to its action. Width and height are
		// computed as right minus left and bottom minus top.
		host.right(new ViewButton(2, 8, "image/doc_left.png", "drawer_cutter_menu_editor") { 
			public void action() {
				PhotoMask.this.addPhoto(PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
                drawer.manage(true);
				PhotoMask.this.close();
			}
		});

		host.right(new ViewButton(2, 8, "image/thumb_up.png", "drawer_cutter_menu_thumbnail") { 
			public void action() {
				PhotoMask.this.addThumbnail (PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
				PhotoMask.this.close();
                // The crop is closed before the draw descriptor for the current plan part opens.
                Plan plan = drawer.plan.plan();
                drawer.host2d.multi.openDrawDescriptor(plan, plan.part());
			}
		});

		host.right(new ViewButton(2, 8, "image/image_download_2.png", "drawer_cutter_menu_image") { 
			public void action() {
				PhotoMask.this.savePhoto(PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
				PhotoMask.this.close();
			}
		});

		host.right(new ViewButton(2, 8, "image/phase_1_big.png", "drawer_cutter_menu_phases") { 
			public void action() {
				PhotoMask.this.saveSlideshow(PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
				PhotoMask.this.close();
			}
		});

		host.right(new ViewButton(2, 16, "image/comic_big.png", "drawer_cutter_menu_cartoon") { 
			public void action() {
				PhotoMask.this.saveCartoon(PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
				PhotoMask.this.close();
			}
		});

		host.right(new ViewButton(2, 16, "image/animation.png", "drawer_cutter_menu_animation") { 
			public void action() {
				PhotoMask.this.saveAnimation(PhotoMask.this.left, PhotoMask.this.top, PhotoMask.this.right - PhotoMask.this.left, PhotoMask.this.bottom - PhotoMask.this.top);
				PhotoMask.this.close();
			}
		});
    }
    
    
 	public PlanPanel planpart() {
		return drawer.plan;
	}

	
	// Set viewer mode
    public void viewer(boolean viewer) {
		this.viewer = viewer;
	}

    
    // Save slide show
	public void saveSlideshow(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			HTMLBuilder html = new HTMLBuilder();
			// slideshow() fills the builder only when save() reports success, while done() runs in
			// both cases.
			if (html.save(drawer, true, d3))
				slideshow(html, x, y, width, height, PNG_MAX_HTML);
			html.done();
		}
	}


    // Save image as cartoon
	public void saveCartoon(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			// The x and y of the returned vertex are truncated to int and passed on to the cartoon
			// builder.
			Vertex vertex = crop(x, y, width, height);
	    	new CartoonBuilder(drawer, (int)vertex.x, (int)vertex.y, !d3) {
				public void build(CartoonLayout layout) {
					// Each cartoon frame is rendered at the size the layout asks for, not at a
					// fixed maximum.
					PhotoMask.this.slideshow(layout, x, y, width, height, layout.size());
				}
				public byte[] png(Bitmap bitmap) {
					return PhotoMask.png(bitmap, PNG_DPI, true, drawer.sport(), PhotoMask.this.cloud);
				}
	    	};
		}
	}

    
    // Save photo 
	public void savePhoto(int x, int y, int width, int height) {
        // VIP accounts get a longest side of 2400 pixels, others 1920.
        Photo photo = photo(x, y, width, height, cloud.vip() ? PNG_MAX_VIP : PNG_MAX_LOCAL);
        if (photo != null) {
            try {
        		String fileName = Utilities.fileName(drawer, true, ".png", d3 ? "picture 3D" : "picture 2D");
        		String path = Utility.save(owner.context(), Environment.caption("drawer_bp_save_photo_dialog").value(), fileName);
        		if (path != null) {
        			// The extension is added only when the chosen path lacks it, so "a.png" stays
        			// as it is and "a" becomes "a.png".
        			if (!path.endsWith(".png"))
        				path += ".png";
        			FileOutputStream stream = new FileOutputStream(path);
        			stream.write(png(photo.bitmap(), PNG_DPI, true, drawer.sport(), cloud));
        			stream.close();
        			Utility.open(path);
        		}
            } catch (Exception e) { 
        	}
        }
	}

	
	// Save animation
	public void saveAnimation(int x, int y, int width, int height) {
		if (d3)
			AnimationDialog3D.open(this, x, y, width, height);
		else
			AnimationDialog.open(this, x, y, width, height);
	}
	
	
    // Copy photo to clipboard
	public void copyPhoto(int x, int y, int width, int height) {
		Photo photo = photo(x, y, width, height, cloud.vip() ? PNG_MAX_VIP : PNG_MAX_LOCAL);
		if (photo != null)
			Clipboard.bitmap(photo.bitmap());
	}

    
	// Save picture into photos
	public void addPhoto(int x, int y, int width, int height) {
        // Photos stored in the set are always rendered at the VIP size, whatever the account.
        Photo photo = photo(x, y, width, height, PNG_MAX_VIP);
        if (photo != null) {
        	photoset.add(photo);
            drawer.manager.list.setActive(photo);
        }
	}

	
	// Make a part thumbnail
	public void addThumbnail(int x, int y, int width, int height) {
        Photo photo = photo(x, y, width, height, PNG_MAX_VIP);
        if (photo != null)
        	drawer.part(drawer.part()).data.thumbnail(new Thumbnail(photo.aspect));
	}

    
	//Replace a photo with the current crop
    public void changePhoto(Photo photo, int x, int y, int width, int height) {
    	// While the crop is shown, its rectangle replaces the one passed in.
    	if (active) {
    		x = left;
	        y = top;
	        width = right - left;
	        height = bottom - top;
    	}
        Photo haul = photo(x, y, width, height, PNG_MAX_VIP);
        if (haul != null)
            photoset.change(photo, haul);
	}

    
	public abstract Photo photo(int x, int y, int width, int height, int maxsize);
	
	public abstract Vertex crop(int x, int y, int width, int height);
	
	//Save slide show
	public abstract void slideshow(SlideAssembler assembler, int x, int y, int width, int height, int maxsize);

	//Save animation
	public abstract boolean animate(File file, PrograssBar bar, AnimationSets layouts) throws IOException;
	
	public abstract void invalidate();

	public abstract void close();

	public abstract int scene();

	
	//Encode PNG with optional product watermark
	public static byte[] png(Bitmap bitmap, int dpi, boolean watermark, Sport sport, CloudConnection cloud) {
		String product = sport.string("product");
		if (watermark) {
			// The font size scales with the longer side; for a 1920 by 1080 bitmap it is 1920 /
			// 55, about 34.9.
			double size = bitmap.width() > bitmap.height() ? bitmap.width() : bitmap.height();
			Canvas canvas = bitmap.canvas();
			canvas.bold(size / 55);
			// The mark sits two descents in from the left and bottom edges. It is drawn as white
			// text with a black outline so it shows on any background.
			double margin = 2 * canvas.descent();
			canvas.color(0xffffff);
			canvas.text(product, margin, bitmap.height() - margin);
			canvas.color(0x000000);
			canvas.stroke(1);
			canvas.frame(product, margin, bitmap.height() - margin);
			canvas.drop();
		}
		// Text chunks stored in the PNG: the product name and the signed-in author's name.
		Map<String, String> text = new TreeMap<>();
		text.put("Software", product);
		text.put("Author", cloud.author().name);
		return PNG.opaque(bitmap, dpi, text);
	}
	
	
	public void active(boolean active) {
        // Only a real change has an effect. Turning on re-checks the crop, turning off calls
        // close(), and both cases repaint.
        if (this.active != active) {
            this.active = active;
            if (active)
                changed();
            else 
            	close();
            invalidate();
        }
    }

    
	private void changed() {
    	// A left of 0, the field's starting value, means no crop has been placed yet, so it is
    	// centred instead.
    	if (left < 1) {
    		center();
    	} else {
            // An axis that overflows its far margin or is inverted resets to span the view from
            // margin to margin. Each axis is checked on its own.
            if (right > width - margin || left >= right) {
                right = width - margin;
                left = margin;
            }
            if (bottom > height - margin || top >= bottom) {
                bottom = height - margin;
                top = margin;
            }
    	}
    }

    
	protected void center() {
		// The crop is inset one inch from every view edge.
		left = top = Utility.inch(1.0);
		right = width - left;
    	bottom = height - top;		
	}


	public void size(int width, int height) {
        this.width = width;
        this.height = height;
        // The crop is re-validated against the new size, so a shrinking view cannot leave it
        // outside.
        changed();
    }


	public void conrol(int key, boolean ctrl, boolean shift, boolean alt) {
		if (key == 65795 || key == 65794)
			close();
	}


    public boolean grab(Sprite.Vector vector) {
        if (!active)
            return false;
        // A point left of left plus sense counts as the left edge, even far outside the crop. The
        // right edge is tested only when that fails, and the vertical tests work the same way.
        dragx = vector.x < left + sense ? -1 : vector.x > right - sense ? 1 : 0;
        dragy = vector.y < top + sense ? -1 : vector.y > bottom - sense ? 1 : 0;
        // A press inside the interior grabs nothing, and false lets the event go elsewhere.
        if (dragx == 0 && dragy == 0) 
            return false;	
        return true;
    }

    
	public boolean drag(Sprite.Vector vector) {
        if (!active)
            return false;
        boolean resized = false;
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        // The vector's x and y are added to the grabbed edges as offsets.
        double dragx = vector.x;
        double dragy = vector.y;
        if (this.dragx == 0 && this.dragy == 0)
            return false;	
        if (this.dragx < 0)
            left += dragx;
        if (this.dragx > 0)
            right += dragx;
        if (this.dragy < 0)
            top += dragy;
        if (this.dragy > 0)
            bottom += dragy;
        // Each axis is committed separately. It must stay inside the margins and be at least
        // MIN_SIZE wide, else that axis keeps its old edges while the other may still change.
        if (left >= margin && right >= left + MIN_SIZE && right <= this.width - margin) {
            this.left = left;
            this.right = right;
            resized = true;
        }
        if (top >= margin && bottom >= top + MIN_SIZE && bottom <= height - margin) {
            this.top = top;
            this.bottom = bottom;
            resized = true;
        }
        if (resized) {
        	double rate = (double)(this.right - this.left) / (this.bottom - this.top);
        	for (int i = 0; i < LABELS.length; i ++) {
        		// Near-matches snap exactly. A 400 by 300 crop gives 1.333, within 0.005 of 1.334.
        		// On a vertical drag the height becomes (int)(400 / 1.334) = 299. On a horizontal
        		// drag the width becomes (int)(300 * 1.334) = 400. The edge being dragged is the
        		// one that moves.
        		if (Math.abs(rate - RATES [i]) < 0.005) {
        			if (this.dragy != 0) {
        				int ixl = (int)((this.right - this.left) / RATES[i]);
        				if (this.dragy < 0) 
        					this.top = this.bottom - ixl;
        				else
        					this.bottom = this.top + ixl;
        			} else {
        				int ixl = (int)((this.bottom - this.top) * RATES[i]);
        				if (this.dragx < 0) 
        					this.left = this.right - ixl;
        				else
        					this.right = this.left + ixl;
        				
        			}
        		}
        	}
            invalidate();
            return true;
        }
        return true;
    }

	
	/**
	 * A press that grabbed an edge is reported as handled on release.
	 */
	public boolean drop(Sprite.Vector vector) {
        if (active && (dragx != 0 || dragy != 0)) 
            return true;
        return false;
    } 
    
	
	public void draw(Canvas canvas, int width, int height, double scale) {
		if (!active)
			return;
		int color = 0xe00000;
		canvas.font(Utility.inch(0.13));
		int dot = Utility.inch(0.08);
		canvas.stroke(1);
        // Four translucent boxes darken everything outside the crop, above, below, left and right.
        canvas.solid(0xc0000000);
        canvas.box(0, 0, width, top);
        canvas.box(0, bottom, width, height - bottom);
        canvas.box(0, top, left, bottom - top);
        canvas.box(right, top, width - right, bottom - top);
        canvas.color(0x41000000);
        canvas.line(0, top, width, top);
        canvas.line(0, bottom, width, bottom);
        canvas.line(left, 0, left, height);
        canvas.line(right, 0, right, height);
        double mx = (left + right) / 2;
        double my = (top + bottom) / 2;
        // When a scale is given, pixel sizes are turned into metres, or into yards when the unit
        // setting is not 1, at 0.9144 metre per yard. The results are rounded to one decimal, so
        // 12.34 shows as 12.3.
        if (scale > 0) {
			double w = (double)(right - left) / scale;
			double h = (double)(bottom - top) / scale;
			String unit;
			if (PreferencesPanel.unit_sys != 1) {
				w /= 0.9144;
				h /= 0.9144;
				unit = " yd";
			} else 
				unit = " m";
			String ws = Double.toString(Math.round(w * 10) / 10.0) + unit;
			String hs = Double.toString(Math.round(h * 10) / 10.0) + unit;
			canvas.color(0xe0e0e0);
			canvas.text(ws, mx - canvas.width(ws) / 2, top - dot - canvas.descent());
			canvas.text(hs, left - canvas.width(hs) - 2 * canvas.descent(), my - canvas.ascent() / 2 );
        }
        double y = bottom - top;
        for (int index = 0; index < LABELS.length; index ++) {
        	// x is half the width a crop of the current height would need for this ratio. With a
        	// height of 300 and ratio 1, ticks sit at mx + 150 and mx - 150.
        	double x = Math.round(y * RATES[index] / 2);
        	for (int at = 0; at < 2; at ++) {
	        	if (mx + x >= 0 && mx + x < width) {
	       	        canvas.color(color);
	   		        canvas.line(mx + x, top, mx + x, top - dot);
	   		        // Ticks go on both sides but each label on one side only. Even indices are
	   		        // labelled on the right, where at is 0, and odd indices on the left after x is
	   		        // negated, so neighbouring labels do not collide.
	   		        if (index % 2 == at) {
		   		        canvas.color(0xe0e0e0);
			       		canvas.text(LABELS[index], mx + x - canvas.width(LABELS[index]) / 2, top - dot - canvas.descent());
	   		        }
	        	}
	        	x *= -1;
        	}
        }
        canvas.color(color);
        canvas.box(left - 1, top - 1, right - left + 3, bottom - top + 3);
        canvas.line(mx, top - dot, mx, top + dot);
        canvas.line(mx, bottom - dot, mx, bottom + dot);
        canvas.line(left + dot, my, left - dot, my);
        canvas.line(right + dot, my, right - dot, my);
        // Corner brackets are inset by 5% of the shorter crop side.
        double shift = (right - left < bottom - top ? right - left : bottom - top) * 0.05;
        canvas.line(right - shift, top + shift, right - shift, top + shift + dot);
        canvas.line(right - shift, top + shift, right - shift - dot, top + shift);
        canvas.line(left + shift, top + shift, left + shift, top + shift + dot);
        canvas.line(left + shift, top + shift, left + shift + dot, top + shift);
        canvas.line(right - shift, bottom - shift, right - shift, bottom - shift - dot);
        canvas.line(right - shift, bottom - shift, right - shift - dot, bottom - shift);
        canvas.line(left + shift, bottom - shift, left + shift, bottom - shift - dot);
        canvas.line(left + shift, bottom - shift, left + shift + dot, bottom - shift);
		// A small tinted box at the top-left corner scales with the crop width. A width of 800
		// gives a pace of 10, so the box is 50 by 40 and offset 10.
		int pace = (int)(right - left) / 80;
		int offset = pace;
		int shadeh = pace * 4;
		int shadew = pace * 5;
        canvas.solid(0x60000000 | color);
        canvas.box(left + offset, top + offset, shadew, shadeh);
	}
    

    
}
