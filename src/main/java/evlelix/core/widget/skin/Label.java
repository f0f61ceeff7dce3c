/*
 * Single draws in one fixed order: an optional fill of the whole rectangle, then an optional
 * square icon at the left, then the caption text laid into the width left over. Its font and text
 * colour are read from the skin on every call, not stored. So a later change to the skin shows on
 * the next draw.
 */
package evlelix.core.widget.skin;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;

/**
 * Text drawn into a rectangle, e.g. by a Frame. Single is a one-line label in a skin's font and
 * foreground colour, with an optional icon before the text, an alignment and an optional
 * background colour.
 */
public abstract class Label
{
    public enum Align
    {
        LEFT, CENTER, RIGHT
    }

    public abstract void caption(Caption caption);

    /**
     * Wraps the text in a new Caption and hands it to the abstract overload, so a subclass
     * overrides only caption(Caption).
     */
    public void caption(String text)
    {
        this.caption(new Caption(text));
    }

    public abstract void draw(Canvas canvas, double x, double y, double width, double height);

    public static class Single extends Label
    {
        protected Skin skin;
        protected Caption caption;
        protected Box icon;
        protected Align align;
        protected int background;

        /**
         * The icon may be null. The fill starts at -1, meaning none, until background(int) is
         * called.
         */
        public Single(Skin skin, Caption caption, Box icon, Align align)
        {
            this.skin = skin;
            this.caption = caption;
            this.icon = icon;
            this.align = align;
            this.background = -1;
        }

        public Single(Skin skin, Caption caption, Align align)
        {
            this(skin, caption, null, align);
        }

        public Single(Skin skin, Caption caption)
        {
            this(skin, caption, null, Align.LEFT);
        }

        public Single(Skin skin, String text)
        {
            this(skin, new Caption(text));
        }

        @Override
        public void caption(Caption caption)
        {
            this.caption = caption;
        }

        /** Fills the label's rectangle with the colour before the text. */
        public void background(int argb)
        {
            this.background = argb;
        }

        @Override
        public void draw(Canvas canvas, double x, double y, double width, double height)
        {
            // -1 is the "no fill" marker, so an argb of -1 (opaque white) is never filled here.
            if (this.background != -1)
            {
                canvas.solid(this.background);
                canvas.box(x, y, width, height);
            }
            // Text and icon sit 2 pixels in from each side. The icon is a height-by-height square,
            // and the text starts 2 pixels past it.
            double left = x + 2;
            if (this.icon != null)
            {
                this.icon.draw(canvas, left, y, height, height);
                left += height + 2;
            }
            // A null caption draws as an empty string rather than failing.
            String text = this.caption == null ? "" : this.caption.value();
            canvas.font(this.skin.font());
            canvas.color(this.skin.foreground());
            // Worked example: x 0, width 100, height 20, with an icon gives left 24 and room 74. A
            // 30-pixel text centred then starts at 24 + (74 - 30) / 2 = 46.
            double room = x + width - 2 - left;
            double textX = left;
            if (this.align == Align.CENTER)
                textX = left + (room - canvas.width(text)) / 2;
            else if (this.align == Align.RIGHT)
                textX = left + room - canvas.width(text);
            // Puts the baseline so the glyph box is centred vertically. With height 20, ascent 14
            // and descent 4, it lands at y + 15.
            canvas.text(text, textX, y + (height + canvas.ascent() - canvas.descent()) / 2);
        }
    }
}
