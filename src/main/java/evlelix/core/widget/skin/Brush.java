package evlelix.core.widget.skin;

/**
 * Colours of one state of a skin (normal button, active button), and as Skin's base those of the
 * skin itself: background, foreground, frame, shading and the gradient end. -1 means the colour is
 * not drawn.
 */
public class Brush
{
    protected int background, foreground, frame, shading, gradient;

    /**
     * Colours are ARGB ints. -1 is also 0xFFFFFFFF, so opaque white cannot be stored as a colour:
     * it reads as "not drawn".
     */
    public Brush(int background, int foreground, int frame, int shading, int gradient)
    {
        this.background = background;
        this.foreground = foreground;
        this.frame = frame;
        this.shading = shading;
        this.gradient = gradient;
    }

    /**
     * Copies all five colours; they are plain ints, so later setters on either brush leave the
     * other unchanged.
     */
    public Brush(Brush brush)
    {
        this(brush.background, brush.foreground, brush.frame, brush.shading, brush.gradient);
    }

    public int background()
    {
        return this.background;
    }

    public void background(int argb)
    {
        this.background = argb;
    }

    public int foreground()
    {
        return this.foreground;
    }

    public void foreground(int argb)
    {
        this.foreground = argb;
    }

    public int frame()
    {
        return this.frame;
    }

    public void frame(int argb)
    {
        this.frame = argb;
    }

    public int shading()
    {
        return this.shading;
    }

    public void shading(int argb)
    {
        this.shading = argb;
    }

    /** End colour of a vertical background gradient, or -1 for a flat background. */
    public int gradient()
    {
        return this.gradient;
    }
}
