package evlelix.core.widget;

/**
 * Small lightweight sprite that only paints (through draw) in the place its context gives it,
 * such as a value label beside a slider.
 */
public class Patch extends Sprite
{
    /**
     * Joins its owner's children, so the owner paints and hit-tests it.
     */
    public Patch(Context context)
    {
        super(context);
    }
}
