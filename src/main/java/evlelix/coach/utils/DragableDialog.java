/*
 * Shows a popup panel that the user can drag by its header strip; it sizes itself from the given
 * column widths and row heights and lays out a grid of cells below the header. DialogLayout places
 * the dialog in its window, either centered or at the dragged x and y clamped to the window, and
 * ClientLayout puts the grid under the header. Dragging clears center and asks the window to
 * arange, and a double click centers it again. draw paints the background, frame, an optional icon
 * and the title.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class DragableDialog extends Panel
{
   protected static final int MARGIN = 4;
   /**
    * Header height in inches, turned into pixels with inch.
    */
   protected static final double HEADER = 0.3;

   protected int margin, header;
   /**
    * Top-left position in the window, used only once center is false; DialogLayout clamps it and
    * writes it back.
    */
   protected int x, y;
   protected int banner;

   protected Caption title;
   protected Box icon;
   protected Grid grid;

   protected boolean grab, center;

   public DragableDialog(Context dialog, int[] widths, int[] heights, String title, Box icon)
   {
      super(dialog.window().center().domain("popup"));

      context().layout(new DialogLayout(dialog.window(), widths, heights));

      this.title = (title == null) ? null : Environment.caption(title);
      this.icon = icon;

      margin = MARGIN;
      header = inch(HEADER);
      banner = Sport.instance().integer("highlight_background");

      // The grid's context uses ClientLayout, so the grid fills the area under the header, inset
      // by margin.
      grid = new Grid(new Context(this, dialog, new ClientLayout()), widths, heights);

      grab = false;
      y = x = 0;
      center = true;

      modal = false;
      // Starts hidden and non-modal; escape closes it only while it is non-modal.
      visible(false);
   }

   /**
    * Varargs helper for writing width and height arrays inline for the constructor.
    */
   public static int[] array(int... widths)
   {
      return widths;
   }

   @Override
   public void grab(Vector vector)
   {
      // A press starts a drag only inside the top margin plus header: with margin 4 and a header
      // of 30 pixels, only y below 34.
      grab = (vector.y < margin + header);
   }

   @Override
   public void drag(Vector vector)
   {
      if (grab)
      {
         center = false;

         // Adds the vector to the stored position on each drag event, then asks the window to
         // arange.
         x += vector.x;
         y += vector.y;

         context.window().arange();
      }
   }

   @Override
   public void drop(Vector vector)
   {
      grab = false;
   }

   @Override
   public void release()
   {
      grab = false;
   }

   @Override
   public boolean click(Vector vector, Click click)
   {
      // A double click restores centering after a drag; any click ends a grab.
      if (click == Click.DOUBLE && !center)
      {
         center = true;
         context.window().arange();
      }

      grab = false;

      return true;
   }

   public void label(String title)
   {
      this.title = new Caption(title);
   }

   public Context cell(int x, int y)
   {
      return grid.cell(x, y);
   }

   public Context grid(int x, int y, int width, int height)
   {
      return grid.grid(x, y, width, height);
   }

   public Grid grid()
   {
      return grid;
   }

   public void close()
   {
      if (visible())
         window().close(this);
   }

   @Override
   public boolean escape()
   {
      if (visible() && !modal)
      {
         window().close(this);
         return true;
      }

      return false;
   }

   @Override
   public void draw(Canvas canvas, int width, int height)
   {
      Skin skin = context.skin();

      // Fills with the sport's highlight colour, outlines with the skin frame and, when shading is
      // not -1, adds a second outline one pixel inside.
      canvas.solid(banner);
      canvas.box(0, 0, width, height);
      canvas.color(skin.frame());
      canvas.box(0, 0, width, height);

      int shading = skin.shading();

      if (shading != -1)
      {
         canvas.color(shading);
         canvas.box(1, 1, width - 2, height - 2);
      }

      // The title starts after two margins, or after the icon and one more margin when an icon is
      // shown.
      int offset = 2 * margin;

      if (icon != null)
      {
         icon.draw(canvas, margin, margin, header, header);
         offset += margin + header;
      }

      if (title != null)
      {
         canvas.font(skin.font());
         canvas.color(skin.foreground());
         // Centers the baseline in the header from half of header plus ascent minus descent, below
         // the top margin.
         canvas.text(title.value(), offset, margin + (header + canvas.ascent() - canvas.descent()) / 2);
      }
   }

   /**
    * Caption whose value is the base caption's current value followed by a suffix that can be
    * changed, worked out again on each call.
    */
   public static class TitleCaption extends Caption
   {
      Caption base;
      String extension;

      public TitleCaption(Caption base, String extension)
      {
         this.base = base;
         this.extension = extension;
      }

      public void extension(String value)
      {
         extension = value;
      }

      @Override
      public String value()
      {
         return base.value() + extension;
      }
   }

   protected class DialogLayout extends Sprite.Layout
   {
      protected Window window;
      protected int width, height;

      public DialogLayout(Window window, int[] widths, int[] heights)
      {
         this.window = window;

         // built before the dialog's margin field is set, so use the constant
         width = 2 * MARGIN;
         height = 3 * MARGIN + inch(HEADER);

         // Negative sizes count in steps of 0.15 inch, so -2 means inch(0.3); positive sizes are
         // pixels.
         for (int value : widths)
            width += (value < 0) ? inch(-0.15 * value) : value;

         for (int value : heights)
            height += (value < 0) ? inch(-0.15 * value) : value;
      }

      @Override
      public void move(Context dialog, Sprite sprite)
      {
         // A centered dialog gets its position worked out again each time; otherwise the stored x
         // and y are clamped into the window, and when the dialog is larger than the window the
         // left and top edges win.
         if (center)
         {
            x = (window.width() - width) / 2;
            y = (window.height() - height) / 2;
         }

         if (x > window.width() - width)
            x = window.width() - width;

         if (y > window.height() - height)
            y = window.height() - height;

         if (x < 0)
            x = 0;

         if (y < 0)
            y = 0;

         sprite.move(x, y, width, height);
      }
   }

   protected class LabelLayout extends Sprite.Layout
   {
      @Override
      public void move(Context dialog, Sprite sprite)
      {
         sprite.move(margin, margin, width() - 2 * margin, header);
      }
   }

   protected class ClientLayout extends Sprite.Layout
   {
      @Override
      public void move(Context dialog, Sprite sprite)
      {
         // The client area sits below the header, and its height takes off the top margin, the gap
         // under the header, the bottom margin and the header itself.
         sprite.move(margin, 2 * margin + header, width() - 2 * margin, height() - 3 * margin - header);
      }
   }
}
