package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

/**
 * Lightweight sprite that shows a Label or a Box over its whole area (captions, images, group
 * titles in dialogs). The content can be replaced later.
 */
public class Frame extends Sprite
{
    protected Label label;
    protected Box box;

    public Frame(Context context)
    {
        super(context);
    }

    public Frame(Context context, Label label)
    {
        super(context);
        this.label = label;
    }

    public Frame(Context context, Box box)
    {
        super(context);
        this.box = box;
    }

    /**
     * Replacing the content drops any Label, so afterwards only the new Box is drawn.
     */
    public void content(Box box)
    {
        this.box = box;
        this.label = null;
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas, int width, int height)
    {
        // Both parts may be set; the Label is drawn first and the Box over it, each across the
        // whole area.
        if (this.label != null)
            this.label.draw(canvas, 0, 0, width, height);
        if (this.box != null)
            this.box.draw(canvas, 0, 0, width, height);
    }
}
