package evlelix.core.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group of buttons: at most one member is active. A button reports its click to click();
 * a sticky group keeps a button active when it is clicked again, another group lets it go.
 * release() deactivates everything and calls action(). Knobs (non-button members) are only
 * switched off when a button becomes active.
 */
public class Group
{
    /** A member of a group that is not a Button. */
    public interface Knob
    {
        void active(boolean active);
    }

    protected boolean sticky;
    protected Button current;
    protected List<Knob> knobs = new ArrayList<Knob>();

    public Group(boolean sticky)
    {
        this.sticky = sticky;
    }

    public void add(Knob knob)
    {
        this.knobs.add(knob);
    }

    /** A member button was clicked; returns whether it is active now. */
    public boolean click(Button button)
    {
        if (this.current == button && !this.sticky)
        {
            this.release();
            return false;
        }
        Button previous = this.current;
        this.current = button;
        if (previous != null && previous != button)
            previous.active(false);
        for (Knob knob : this.knobs)
            knob.active(false);
        return true;
    }

    /** Nothing is active any more. */
    public void release()
    {
        Button previous = this.current;
        this.current = null;
        if (previous != null)
            previous.active(false);
        this.action();
    }

    /** The group was released. */
    public void action()
    {
    }
}
