/*
 * Holds one picture of a part, either an attached bitmap or a 2D or 3D drawing view described by
 * its PhotoAspect, together with a description and a print width percent. Attached bitmaps are
 * shrunk and compressed on a background thread, so the bitmap, the compressed bytes and the jpeg
 * flag are read and written under the object's lock. A photo is stored as an atom, and its
 * attached bytes go into a shared list that the atom refers to by index.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.ByteArray;
import evlelix.core.geometry.Vertex;
import evlelix.core.image.Compress;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.util.XThread;

import java.io.ByteArrayInputStream;
import java.util.List;

public class Photo {
	protected static final double MAX_EMBEDDED_IMAGE_WIDTH = 1200;
	protected static final int MAX_EMBEDDED_IMAGE_BYTES = 200 * 1024;
	/**
	 * JPEG qualities tried in this order until the bytes fit.
	 */
	protected static final int[] qualities = {90, 82, 70, 60, 50};
	/**
	 * Percent steps; 0 means no width was chosen.
	 */
	protected static final int[] percents1 = {0, 25, 50, 100};
	public static final int 
		ATTCH = 0, D2 = 1, D3 = 2;
	protected static final String[] types = {"attachment", "2d", "3d"}; 
	public static final String PHOTO = "photo";
	public int part;
	public int percent;
	public PhotoAspect aspect = new PhotoAspect();
	private Bitmap bitmap;								// cached
	public PhotoDescriptionEditor.Data description;
	protected byte[] compressed;
	public boolean jpeg;
	public boolean old_thumbnail;
	
	/* New photo */

	public Photo(boolean twoD, int part, int scene) {
		aspect.type = twoD ? D2 : D3;
		this.part = part;
		aspect.scene = scene;
		description = new PhotoDescriptionEditor.Data(); 
		aspect.center = new Vertex(); 
		aspect.zoom = 1.0;
		old_thumbnail = false;
		percent(100);
	}

	public Photo(final Bitmap bitmap, final int part, int scene) {
		aspect.type = ATTCH;
		this.bitmap = bitmap;
		this.part = part;
		aspect.scene = scene;
		description = new PhotoDescriptionEditor.Data();
		aspect.center = new Vertex(); 
		aspect.zoom = 1.0;
		aspect.height = bitmap.height();
		aspect.width= bitmap.width();
		old_thumbnail = false;
		percent(100);
		
		// Runs after the constructor returns; until it finishes, compressed is null and attached()
		// is false.
		new XThread() {
			public void run() {
				Bitmap b = bitmap;
				// Example: 2400 by 1600 gives factors 0.5 and 0.75; the smaller, 0.5, makes the
				// image 1200 by 800.
				if(b.width() > MAX_EMBEDDED_IMAGE_WIDTH || b.height() > MAX_EMBEDDED_IMAGE_WIDTH) {
					double w1 = MAX_EMBEDDED_IMAGE_WIDTH / b.width();
					double h1 = MAX_EMBEDDED_IMAGE_WIDTH / b.height(); 
					b = b.scale(w1 < h1 ? w1 : h1);
					synchronized (Photo.this) {
						Photo.this.bitmap = b;
					}
				}
				byte[] trans = PNG.transparent(b);
				byte[] jpg = Compress.jpeg(b, 98);
				// JPEG wins when the PNG is over the byte limit or at least 1.4 times the JPEG. A
				// 100 KB PNG against an 80 KB JPEG keeps the PNG, since 80 times 1.4 is 112, which
				// is over 100.
				if(trans.length > MAX_EMBEDDED_IMAGE_BYTES || jpg.length * 1.4 <= trans.length) {
					if(jpg.length > MAX_EMBEDDED_IMAGE_BYTES)
						for(int i = 0; i < qualities.length; i++) {
							jpg = Compress.jpeg(b, qualities[i]);
							if(jpg.length <= MAX_EMBEDDED_IMAGE_BYTES)
								break;
						}
					synchronized (Photo.this) {
						compressed = jpg;
						jpeg = true;
					}
				} else
					synchronized (Photo.this) {
						compressed = trans;
						jpeg = false;
					}
			}
		}.start();
	}


	public Photo(Atom atom, List<ByteArray> compressed2, int id) {
		aspect.type = D2;
		String types2 = atom.string("type");
		// An unknown type name leaves the type as 2D.
		for(int i = 0; i < types.length; i++)
			if(types2.equals(types[i])) {
				aspect.type = i;
				break;
			}
		
		if(aspect.type == ATTCH) {
			jpeg =  atom.string("format", "jpeg").equals("jpeg");
			int ix = atom.integer("index", -1);
			if(compressed2 != null && ix >= 0 && ix < compressed2.size()) {
				compressed = compressed2.get(ix).bytes;
				bitmap = new Bitmap(new ByteArrayInputStream(compressed));
				// An image that cannot be decoded drops the bytes, so attached() reports false.
				if(!bitmap.valid())
					compressed = null;
			}
		}
		part = id;
		aspect.scene = atom.integer("scene");
		aspect.x = atom.decimal("x");
		aspect.y = atom.decimal("y");
		aspect.width = atom.decimal("width");
		aspect.height = atom.decimal("height");
		aspect.angle = atom.decimal("angle");
		aspect.zoom = atom.decimal("zoom");
		percent((int)atom.decimal("percent", 100.0));
		aspect.center = new Vertex(atom.decimal("centerx"), atom.decimal("centery"));
		description = new PhotoDescriptionEditor.Data(atom);
		old_thumbnail = atom.bool("thumbnail", false);
	}
	
	public void percent(int percent) {
		// Values outside 0 to 100 become 100.
		this.percent = (percent < percents1[0] || percent > 100) ? 100 : percent;
	}
	
	/**
	 * Cycles 0, 25, 50, 100 and back to 0; a value between two steps moves to the next step up.
	 */
	public void stepPercent() {
		for(int i = 0; i < percents1.length; i++)
			if(percent < percents1[i]) {
				percent = percents1[i];
				return;
			}
		percent = percents1[0];
	}
	
	public double widthRate() {
		return percent / 100.0;
	}

	public void save(int id, Atom section, List<ByteArray> compressed2) {
		Atom atom = new Atom(section, PHOTO);
		atom.set("type", types[aspect.type]);
		if(aspect.type == ATTCH) {
			synchronized(this) {
				if(compressed != null) {
					// The index is the list size before the add, so it points at the entry added
					// below; the loading constructor reads it back.
					atom.set("index", compressed2.size());
					atom.set("format", jpeg ? "jpeg" : "png");
					compressed2.add(new ByteArray(compressed));
				}
			}
		} else {
			atom.set("x", aspect.x);
			atom.set("y", aspect.y);
			atom.set("angle", aspect.angle); 
			atom.set("zoom", aspect.zoom);
			atom.set("centerx", aspect.center.x);
			atom.set("centery", aspect.center.y);
		}
		atom.set("part", id);
		atom.set("scene", aspect.scene);
		atom.set("width", aspect.width);
		atom.set("height", aspect.height);
		atom.set("percent", percent);
		description.save(atom);
	}
	
	public void rotate(double  size, double w, boolean clockwise) {
		// Swaps width and height and turns the position a quarter turn inside a square of side
		// size. Turning clockwise, x takes the old y, and y becomes the distance from the far edge
		// less the zoomed width.
		if(aspect.type == D2) {
			double x = aspect.x;
			double y = aspect.y;
			double width = aspect.width;
			double height = aspect.height;
			aspect.width = height;
			aspect.height = width;
			if(clockwise) {
				aspect.x = y ;
				aspect.y = size - x - (width / aspect.zoom);
			} else {
				aspect.x = size -y -  (height / aspect.zoom);
				aspect.y = x ;
			}
		}
		
		// 3D views move the center the same way and turn the angle by a quarter turn.
		if(aspect.type == D3) {
			if(clockwise) {
				aspect.center = new Vertex(aspect.center.y, size - aspect.center.x);
				aspect.angle -= Math.PI / 2;
			} else {
				aspect.center = new Vertex(size - aspect.center.y, aspect.center.x);
				aspect.angle += Math.PI / 2;
			}
		}
	}
	public boolean attached() {
		if(compressed != null)
			return true;
		return false;
	}
	
	public Bitmap bitmap() {
		synchronized (this) {
			return bitmap;
		}
	}

	public void bitmap(Bitmap bitmap) {
		synchronized (this) {
			this.bitmap = bitmap;
		}
	}
}
