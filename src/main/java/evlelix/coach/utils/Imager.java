/*
 * Draws a framed image and lets the user replace it by double-clicking, which opens a file
 * chooser, loads the file and scales it down so neither side exceeds max pixels. An optional
 * Observer is told when the user picks a valid image or value(Bitmap) sets one, and can supply a
 * box drawn while no image is set. load sets the image without telling the observer.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.io.FileInputStream;

public class Imager extends Control
{
   /**
    * Largest allowed width or height in pixels, 1000 by default.
    */
   protected int max;
   protected Bitmap image;
   protected Observer observer;

   protected Box empty;

   public static abstract class Observer
   {
      public abstract void changed(Bitmap image);

      public Box empty()
      {
         // Returns null by default, so nothing is drawn for an empty image unless a subclass
         // overrides it.
         return null;
      }

      public Box delete()
      {
         return null;
      }
   }

   public Imager(Context context)
   {
      this(context, 1000, null);
   }

   public Imager(Context context, int max)
   {
      this(context, max, null);
   }

   public Imager(Context context, Observer changed)
   {
      this(context, 1000, changed);
   }

   public Imager(Context context, int max, Observer observer)
   {
      super(context);

      this.max = max;
      this.observer = observer;

      if (observer != null)
         empty = observer.empty();
   }

   @Override
   public void draw(Canvas canvas, int width, int height)
   {
      Skin skin = context.skin();

      canvas.color(skin.frame());
      canvas.box(0, 0, width, height);

      if (skin.shading() != -1)
      {
         canvas.color(skin.shading());
         canvas.box(1, 1, width - 2, height - 2);
      }

      if (image == null)
      {
         // Image and placeholder are both drawn 4 pixels inside the frame.
         if (empty != null)
            empty.draw(canvas, 4, 4, width - 8, height - 8);
      }
      else
      {
         canvas.image(image, 4, 4, width - 8, height - 8);
      }
   }

   @Override
   public boolean click(Vector pointer, Click click)
   {
      if (click == Click.DOUBLE)
      {
         try
         {
            String id = Utility.open(context(), "");

            if (id != null)
            {
               // Clears the current image before reading, so a file that fails to load or is not a
               // valid bitmap leaves the control empty.
               image = null;

               FileInputStream fis = new FileInputStream(id);
               Bitmap bitmap = new Bitmap(fis);
               fis.close();

               if (bitmap.valid())
               {
                  if (bitmap.width() > max || bitmap.height() > max)
                  {
                     // Scales by the smaller ratio so both sides fit: a 2000 by 1000 bitmap with
                     // max 1000 gives sx 0.5 and sy 1.0, so it is scaled by 0.5 to 1000 by 500.
                     double sx = (double) max / bitmap.width();
                     double sy = (double) max / bitmap.height();

                     bitmap = bitmap.scale(sx < sy ? sx : sy);
                  }

                  image = bitmap;

                  if (observer != null)
                     observer.changed(image);
               }

               invalidate();
            }
         }
         catch (Exception e)
         {
         }
      }

      // Every click is reported as handled.
      return true;
   }

   public Bitmap value()
   {
      return image;
   }

   public void value(Bitmap value)
   {
      image = value;

      if (observer != null)
         observer.changed(image);
   }

   public void load(Bitmap value)
   {
      // Unlike value(Bitmap), neither tells the observer nor repaints.
      image = value;
   }
}
