/*
 * Draws a thumbnail card with a header row, the thumbnail image and two buttons beneath it, both
 * delegating to the DrawDescriptionEditor. One button clears the thumbnail, and the other steps a
 * size percentage and displays it. content(Bitmap) sets the image and shows the buttons only while
 * one is present.
 */
package evlelix.coach.draw.doc;

import evlelix.coach.draw.LabelButton;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class ThumbPanel extends Grid {

    public static final double BUTTON_ICON_SIZE = 0.32;

    protected static final double ICON_SIZE = 0.5;
    static final double STAR_HEIGHT = 0.3;
    static final double MARGIN = 0.05;
    static final double GRIDW = 0.7;
    static final double GRIDH = 0.55;

    protected static Bitmap around;

    Bitmap bitmap;
    LabelButton btnClear;
    LabelButton btnSize;
    Skin editorSkin;

    public ThumbPanel(final Sprite.Context context, final DrawDescriptionEditor editor) {
        // Columns are a leading 0 entry, then margin, button, margin, button, margin and -1. Rows
        // are header, -1, margin, the GRIDH button row and margin, which places the buttons at
        // cells (2, 3) and (4, 3).
        super(context, array(0,
            inch(MARGIN), inch(GRIDW), inch(MARGIN),
            inch(GRIDW), inch(MARGIN), -1),
            array(
            inch(STAR_HEIGHT),
            -1,
            inch(MARGIN),
            inch(GRIDH),
            inch(MARGIN)));
        // Static and loaded only once, on the first panel built, then shared by later instances.
        if (around == null) around = new Bitmap("image/wrap_around.png");
        editorSkin = context.domain("editor").skin();
        Box box = new Box() {
            @Override
            public void draw(Canvas c, double x, double y, double w, double h) {
                // Read each time the box is drawn, so it shows the editor's current value; 0 shows
                // the shared icon instead of text.
                int percent = editor.getPercent();
                c.font(context.skin().font());
                final int size = Utility.inch(0.27);
                if (percent == 0) {
                    c.image(around, x + (w - size) / 2, y + (h - size) / 2, size, size);
                } else {
                    String s = Integer.toString(percent) + "%";
                    // Text is centred horizontally by its measured width and vertically by putting
                    // the baseline at half of h + ascent - descent.
                    c.text(s, x + (w - c.width(s)) / 2,
                            y + (h + c.ascent() - c.descent()) / 2);
                }
            }
        };
        btnClear = new LabelButton(cell(2, 3),
                new LabelButton.Renderer(Box.icon("image/delete.png", 0.0,
                BUTTON_ICON_SIZE), "drawer_bp_delete"), null) {
            @Override
            public void action() { editor.clearThumbnail(); }
        };
        btnSize = new LabelButton(
                cell(4, 3), new LabelButton.Renderer(box, "drawer_lp_percent"), null) {
            @Override
            public void action() {
                editor.stepPercent();
            }
        };
        // Both buttons start hidden; content(Bitmap) shows them once an image is set.
        btnClear.visible(false);
        btnSize.visible(false);
    }

    /**
     * null hides both buttons and stops draw() from painting an image.
     */
    public void content(Bitmap bitmap) {
        this.bitmap = bitmap;
        btnClear.visible(bitmap != null);
        btnSize.visible(bitmap != null);
    }

    @Override
    public void draw(Canvas c, int w, int h) {
        String header = "\u2605\u2605\u2605";
        Skin s = context.skin();
        c.solid(editorSkin.background());
        c.box(0.0, 0.0, w, h);
        c.color(s.frame());
        c.box(0.0, 0.0, w, h);
        // A shading of -1 means none; otherwise a second box is drawn one pixel inside the frame.
        if (s.shading() != -1) {
            c.color(s.shading());
            c.box(1.0, 1.0, w - 2, h - 2);
        }
        c.color(s.foreground());
        c.font(s.font());
        // Baseline that centres the header text vertically within the STAR_HEIGHT row.
        int y = (inch(STAR_HEIGHT) + c.ascent() - c.descent()) / 2;
        c.text(header, inch(MARGIN), y);

        if (bitmap != null) {
            int margin = inch(MARGIN);
            // The image fills the width inside the margins and the height between the header and
            // the button row, leaving the header, two margins and the button height free.
            c.image(bitmap, margin, inch(STAR_HEIGHT), w - 2 * margin,
                    h - inch(STAR_HEIGHT) - inch(GRIDH) - 2 * margin);
        }
    }
}
