/*
 * Holds how a document thumbnail is framed: a type (none, 2D or 3D), the region or center, zoom
 * and angle within that view, the scene it belongs to, and a width percentage. load and save
 * mirror each other over an Atom, reading and writing the geometry keys only when the type is not
 * undefined, so an undefined thumbnail stores just its type and percent. rotate, insertScene and
 * deleteScene keep the stored framing and scene index in step when the drawing is turned or scenes
 * are added or removed. Every change to percent goes through percent(int), which keeps it in
 * 0..100.
 */
package evlelix.coach.draw.doc;

import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;

public class Thumbnail
         {
         protected static final double MAX_EMBEDDED_IMAGE_WIDTH         = 1200.0;
         protected static final int    MAX_EMBEDDED_IMAGE_BYTES         = 100 * 2048;
         protected static final int[]  qualities                        = new int[] { 90, 82, 70, 60, 50 };
         
         /**
          * Steps that stepPercent cycles through; its first entry is also the lower bound
          * percent(int) accepts.
          */
         protected static final int[] percents1 = new int[] { 0, 25, 50, 100 };
         
         /**
          * Indexed by UNDEF, D2 and D3; these strings are what save writes and load matches under
          * the type key.
          */
         protected static final String[] types = new String[] { "undef", "2d", "3d" };
         
         protected static final int PERCENTDEFAULT = 50;

         public static final int UNDEF = 0;
         public static final int D2    = 1;
         public static final int D3    = 2;
         
         public static final String TNL = "thumbnail_";
         
         public PhotoAspect aspect = new PhotoAspect();
         public int         percent;         // [0..100] in %
         public Bitmap      bitmap;

         public Thumbnail()
            {
            percent(PERCENTDEFAULT);
            }

         public Thumbnail(PhotoAspect aspect)
            {
            // Fields are copied into this thumbnail's own aspect and the center is built as a new
            // Vertex, so later changes here assign to this object rather than to the caller's
            // aspect.
            this.aspect.type   = aspect.type;
            this.aspect.scene  = aspect.scene;
            this.aspect.x      = aspect.x;
            this.aspect.y      = aspect.y;
            this.aspect.width  = aspect.width;
            this.aspect.height = aspect.height;
            this.aspect.zoom   = aspect.zoom;
            this.aspect.angle  = aspect.angle;
            this.aspect.center = new Vertex(aspect.center);
            percent(PERCENTDEFAULT);            
            }
         
         public void percent(int value)
            {
            // Anything outside 0..100 falls back to 100 rather than being clamped to the nearest
            // end: -5 and 150 both become 100.
            percent = value >= percents1[0] && value<=100 ? value : 100;
            }
         
         public void stepPercent()
            {
            // Moves to the first step above the current value and wraps after the last: 30 goes to
            // 50, 50 goes to 100, 100 goes back to 0.
            for (int i = 0; i < percents1.length; i++)
               if (percent < percents1[i])
                  {
                  percent = percents1[i];
                  return;
                  }
            percent = percents1[0];
            }
         
         public double widthRate()
            {
            // Fraction of the full width, for example 50 percent gives 0.5.
            return percent/100.0;
            }
         
         public void load(Atom atom)
            {
            // An unknown or undefined type string leaves type at 0, so none of the geometry keys
            // are read.
            aspect.type = 0;
            String thumbtype = atom.string(TNL+"type");
            for (int i = 0; i < types.length; i++) if (thumbtype.equals(types[i])) { aspect.type = i; break; }
            if (aspect.type != 0)
               {
               aspect.x      = atom.decimal(TNL+"x");
               aspect.y      = atom.decimal(TNL+"y");
               aspect.width  = atom.decimal(TNL+"width");
               aspect.height = atom.decimal(TNL+"height");
               aspect.angle  = atom.decimal(TNL+"angle");            
               aspect.zoom   = atom.decimal(TNL+"zoom");
               aspect.center = new Vertex(atom.decimal(TNL+"centerx"),atom.decimal(TNL+"centery"));
               aspect.scene  = atom.integer(TNL+"scene");
               }
            else
               {
               // Without stored geometry the center is reset and zoom set to 1, a neutral framing
               // for a later definition.
               aspect.center = new Vertex(); aspect.zoom = 1;
               }
            // The stored value is truncated by the int cast, so 37.9 becomes 37; a missing key
            // yields 50.
            percent((int)atom.decimal("percent",PERCENTDEFAULT));
            }
         
         public void save(Atom atom)
            {
            // aspect.type must be 0, 1 or 2 here, since it indexes types directly.
            atom.set(TNL+"type",types[aspect.type]);
            if (aspect.type != 0)
               {
               atom.set(TNL+"x",aspect.x);
               atom.set(TNL+"y",aspect.y);
               atom.set(TNL+"angle",aspect.angle);
               atom.set(TNL+"zoom",aspect.zoom);
               atom.set(TNL+"centerx",aspect.center.x);
               atom.set(TNL+"centery",aspect.center.y);
               atom.set(TNL+"width",aspect.width);
               atom.set(TNL+"height",aspect.height);
               atom.set(TNL+"scene",aspect.scene);
               }
            // Written without the thumbnail_ prefix, matching the key load reads.
            atom.set("percent",percent);
            }
         
         // turns the thumbnail area by a quarter, to the right or to the left
         public void rotate(double width,double height,boolean right)
            {
            if (aspect.type==D2)
               {
            	// With width 100, x 10, y 20, w 30 and zoom 1, turning right gives x 20 and y
            	// 100-10-30 = 60, while width and height swap.
            	double x = aspect.x;
            	double y = aspect.y;
            	double w = aspect.width;
            	double h = aspect.height;
            	aspect.width = h;
            	aspect.height = w;
            	if (right) { aspect.x = y; aspect.y = width -x -w/aspect.zoom; } 
                else       { aspect.x = width-y -h/aspect.zoom; aspect.y = x; }
            	}
            // A right turn maps center (10,20) with width 100 to (20,90) and lowers the angle by a
            // quarter turn; a left turn does the reverse.
            if (aspect.type==D3)
               if (right)
                 { aspect.center = new Vertex(aspect.center.y,width -aspect.center.x); aspect.angle -= Math.PI/2; }
               else
                 { aspect.center = new Vertex(width-aspect.center.y,aspect.center.x); aspect.angle += Math.PI/2; }
            }
                  
         public void insertScene(int scene)
            {
            // A scene inserted at or before the thumbnail's scene pushes it one on: scene 3 with
            // an insert at 3 becomes 4, an insert at 5 leaves it.
            if (aspect.type != UNDEF && scene>=0 && scene<=aspect.scene) aspect.scene++;
            }
         
         public void deleteScene(int scene)         
            {
            if (aspect.type != UNDEF && scene>=0)
            	{
               // Deleting the thumbnail's own scene drops its framing and bitmap; the decrement
               // below then does not apply because the indexes are equal. Deleting scene 2 while
               // it points at 5 moves it to 4.
               if (scene==aspect.scene)
               	{
                  aspect.type = UNDEF;
                  bitmap = null;
               	}
               if (scene<aspect.scene) aspect.scene--;
            	}
            }
         }
