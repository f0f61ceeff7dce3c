/*
 * Lays out the drawer's scenes as a numbered grid on one bitmap and writes it as a PNG. The
 * constructor builds one candidate layout per column count, keeps those with an acceptable aspect,
 * sorts them by `order` and hands them to the shared selector dialog. Choosing a tile closes the
 * dialog and calls save. Save asks for a file name, then runs prepare, then the subclass's build,
 * which feeds each frame through slide, and then done. Last, it writes the bytes from png.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.util.Rectangle;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class CartoonBuilder {
  protected Drawer drawer;
  protected final static double ITEM = 0.42;
  protected static int[] MATRIX = {4, -8, 4, -8, 4};

  public static class LayoutSelector extends DragableDialog {
    /**
     * The last selector constructed; open does nothing until one exists, and every open reuses it.
     */
    static LayoutSelector instance;
    CartoonBuilder builder;
    ArrayList<LayoutItem> items = new ArrayList<>();
    boolean twoD;

    public LayoutSelector(Window window) {
      super(window.context(), MATRIX, MATRIX, "drawer_bp_save_photo_dialog", Box.icon("image/multi_pic_2.png", 0, CartoonBuilder.ITEM));
      int number = 0;
      // Places four tiles in a 2x2 grid at cells (1,1), (3,1), (1,3), (3,3) with indexes 0 to 3
      // row by row, so only the first four sorted layouts can be chosen.
      for (int y = 0; y < 2; y++) {
        for (int x = 0; x < 2; x++) {
          items.add(new LayoutItem(cell(2 * x + 1, 2 * y + 1), this, number++));
        }
      }
      instance = this;
      twoD = true;
    }

    protected static void open(CartoonBuilder builder, ArrayList<CartoonLayout> layouts, boolean twoD) {
      if (instance != null) {
        instance.builder = builder;
        for (LayoutItem button : instance.items) {
          button.set(layouts);
        }
        instance.twoD = twoD;
        instance.window().open(instance);
      }
    }

    protected void close(CartoonLayout layout) {
      close();
      builder.save(layout, twoD);
    }
  }

  protected static class LayoutItem extends Button {
    LayoutSelector selector;
    CartoonLayout layout;
    int index;
    int color;

    public LayoutItem(Sprite.Context context, LayoutSelector selector, int index) {
      super(context, new Button.Mosaic(5));
      this.index = index;
      this.selector = selector;
      color = context.skin().foreground();
    }

    public void set(ArrayList<CartoonLayout> layouts) {
      // A tile whose index is past the end of the list shows an empty icon and is disabled, so its
      // action is not reached with a null layout.
      if (index >= layouts.size()) {
        this.layout = null;
        icon(Box.empty());
        enabled(false);
      } else {
        this.layout = layouts.get(index);
        icon(layout.icon(color));
        enabled(true);
      }
    }

    @Override
    public void action() {
      selector.close(layout);
    }
  }

  public class CartoonLayout extends SlideAssembler {
    Bitmap bitmap;
    Canvas canvas;
    int frames;
    int columns;
    int rows;
    int framewidth;
    int frameheight;
    int space;
    int inserts = 0;
    int resultwidth;
    int resultheight;
    double width;
    double height;
    double rate;
    double order;
    boolean fullcover;

    /**
     * For 5 frames, 2 columns and ratio 0.75: rows = 3, frames start at 1773 by 1176, 1773 * 0.75
     * exceeds 1176 so width becomes 1568. Result is 3190 by 3600, rate about 1.13, not fully
     * covered.
     */
    public CartoonLayout(int frames, int columns, double ratio) {
      this.frames = frames;
      this.columns = columns;
      rows = (frames + columns - 1) / columns;
      space = 18;
      framewidth = (3600 - space * columns - space) / columns;
      frameheight = (3600 - space * rows - space) / rows;
      if (framewidth * ratio <= frameheight) {
        frameheight = (int) Math.round(framewidth * ratio);
      } else {
        framewidth = (int) Math.round(frameheight / ratio);
      }
      resultwidth = columns * (framewidth + space) + space;
      resultheight = rows * (frameheight + space) + space;
      rate = ((double) resultheight) / resultwidth;
      fullcover = columns * rows == frames;
      double w = resultwidth;
      double h = resultheight;
      double fw = framewidth;
      double fh = frameheight;
      // In the example, rate >= 1 so height becomes about 2546, len = 3190, and order =
      // (1568/3190) * (1176/3190) * (10 - 6) which is about 0.72; each empty cell lowers the last
      // factor by one.
      if (rate < 1) {
        w = w / 1.414;
      } else {
        h = h / 1.414;
      }
      double len = w > h ? w : h;
      // relative frame area, weighted down by empty cells
      order = (fw / len) * (fh / len) * (2 * frames - columns * rows);
    }

    public int size() {
      return framewidth > frameheight ? framewidth : frameheight;
    }

    protected boolean valid() {
      // A single frame is always accepted; otherwise the sheet's height-to-width rate must lie
      // between 0.2 and 5.
      return frames == 1 || (rate >= 0.2 && rate <= 5);
    }

    private void prepare() {
      // Must run before slide, which draws nothing while canvas is null.
      bitmap = new Bitmap(resultwidth, resultheight, 0xffffff);
      canvas = bitmap.canvas();
    }

    @Override
    public void slide(Bitmap part, String title, String text) {
      if (canvas != null) {
        // Frames fill the grid row by row; with 2 columns the fourth call (inserts = 3) lands in
        // column 1, row 1 and is labelled "4".
        int x = (inserts % columns) * (space + framewidth) + space;
        int y = (inserts / columns) * (space + frameheight) + space;
        inserts++;
        evlelix.core.util.Rectangle targetRect = new evlelix.core.util.Rectangle(x, y, framewidth, frameheight);
        evlelix.core.util.Rectangle srcRect = new evlelix.core.util.Rectangle(0.0, 0.0, part.width(), part.height());
        canvas.texture(part, targetRect, srcRect);
        String number = Integer.toString(inserts);
        canvas.font(48.0);
        int width = canvas.width(number);
        int dy = canvas.descent();
        int ay = canvas.ascent();
        canvas.solid(0xff0000);
        // A red box inset by the descent at the frame's top-left corner, sized to the number plus
        // a descent of padding on each side, holds the white 1-based number.
        canvas.box(x + dy, y + dy, dy + width + dy, dy + ay);
        canvas.color(0xffffff);
        canvas.text(number, x + dy + dy, y + ay + dy);
      }
    }

    private void done() {
      if (canvas != null) {
        canvas.drop();
      }
    }

    public Box icon(int color) {
      return new Box() {
        @Override
        public void draw(Canvas canvas, double left, double top, double width, double height) {
          int iwidth = (int) width;
          int iheight;
          int itop;
          int ileft;
          // Fits the sheet's aspect into the box: a wide sheet takes the full width and is centred
          // vertically; otherwise its height equals the box width and it is centred horizontally.
          if (rate < 1) {
            ileft = (int) left;
            iwidth = (int) width;
            iheight = (int) (iwidth * rate);
            itop = (int) top + (iwidth - iheight) / 2;
          } else {
            itop = (int) top;
            iheight = (int) width;
            iwidth = (int) (iheight / rate);
            ileft = (int) left + (iheight - iwidth) / 2;
          }
          int cellheight = iheight / rows;
          int shift = (int) (width / 20);
          if (shift > cellheight / 2) shift = cellheight / 2;
          double cellwidth = (iwidth - 1) / (double) columns;
          canvas.solid(0x40000000 | color);
          canvas.box(ileft, itop, 1.0 + cellwidth, cellheight);
          // The empty cells at the end of the last row are shaded, starting `shift` below their
          // row top.
          if (!fullcover) {
            int freeframes = columns * rows - frames;
            canvas.solid(0x40000000);
            canvas.box(ileft + (columns - freeframes) * cellwidth, itop + iheight - cellheight + shift, cellwidth * freeframes, cellheight - shift);
          }
          canvas.color(color);
          canvas.box(ileft, itop, 1.0 + cellwidth, cellheight);
          canvas.box(ileft, itop, iwidth, iheight);
          int fromy = itop + shift;
          int toy = itop + iheight - 1;
          for (int col = 1; col < columns; col++) {
            // The first column line starts below the highlighted first cell, and it is skipped
            // entirely for a single row.
            if (col == 1 && rows == 1) continue;
            int x = ileft + 1 + (int) (col * cellwidth);
            canvas.line(x, col == 1 ? fromy + cellheight : fromy, x, toy);
          }
          int right = ileft + (int) (width / 20);
          // Rows from the third on get only a short tick at the left edge, width/20 long.
          for (int row = 2; row < rows; row++) {
            canvas.line(ileft, itop + row * cellheight, right, itop + row * cellheight);
          }
        }
      };
    }
  }

  public CartoonBuilder(Drawer drawer, int width, int height, boolean twoD) {
    // With a width or height of 1 or less, nothing is set up and no dialog opens.
    if (width <= 1 || height <= 1) return;
    this.drawer = drawer;
    ArrayList<CartoonLayout> layouts = new ArrayList<>();
    int frames = drawer.scenes();
    double ratio = ((double) height) / width;
    CartoonLayout first = null;
    for (int columns = 1; columns <= frames; columns++) {
      CartoonLayout layout = new CartoonLayout(frames, columns, ratio);
      if (columns == 1) {
        first = layout;
      }
      if (layout.valid()) {
        layouts.add(layout);
      }
    }
    // If no column count gives an acceptable aspect, the single-column layout is offered anyway.
    if (layouts.size() == 0 && first != null) layouts.add(first);
    Collections.sort(layouts, new Comparator<CartoonLayout>() {
      @Override
      public int compare(CartoonLayout layout, CartoonLayout other) {
        // Sorts by descending order; equal orders compare as 0.
        return layout.order == other.order ? 0 : layout.order > other.order ? -1 : 1;
      }
    });
    LayoutSelector.open(this, layouts, twoD);
  }

  public abstract void build(CartoonLayout layout);

  protected void save(CartoonLayout layout, boolean twoD) {
    String file = Utilities.fileName(drawer, true, ".png", twoD ? "cartoon 2D" : "cartoon 3D");
    String fileName = Utility.save(drawer.context(), Environment.caption("drawer_bp_save_photo_dialog").value(), file);
    // A null name ends the save before any bitmap is made.
    if (fileName == null) return;
    layout.prepare();
    build(layout);
    layout.done();
    int len = fileName.length();
    // Appends ".png" unless the name already ends with it in any case: "team" becomes "team.png",
    // "Team.PNG" is kept.
    if (len < 4 || !fileName.substring(len - 4, len).toLowerCase().equals(".png")) {
      fileName = fileName + ".png";
    }
    // Any exception while writing or opening the file ends the save without a message.
    try {
      FileOutputStream fs = new FileOutputStream(fileName);
      fs.write(png(layout.bitmap));
      fs.close();
      Utility.open(fileName);
    } catch (Exception ignore) {
    }

  }

  public abstract byte[] png(Bitmap bitmap);
}
