package evlelix.core.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group of buttons: at most one member is active. A button reports its click to click();
 * a sticky group keeps a button active when it is clicked again, another group lets it go.
 * release() deactivates everything and calls action(), also when another button takes over.
 * A button switched on or off from outside (Button.active) is kept in step, without action().
 * Knobs (non-button members) are only switched off when a button becomes active.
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
    private boolean releasing;

    public Group(boolean sticky)
    {
        this.sticky = sticky;
    }

    public void add(Knob knob)
    {
        this.knobs.add(knob);
    }

    /** A member button was clicked: it becomes the active one (the others let go); returns whether it is active now. */
    public boolean click(Button button)
    {
        // In a non-sticky group a second click on the active button lets it go.
        if (this.current == button && !this.sticky)
        {
            this.release();
            return false;
        }
        // What was active lets go first, so what it started (a tool) ends before the new button's
        // action starts and cannot release the new button.
        if (this.current != null && this.current != button)
            this.release();
        // current is set before the button is switched on, so the button's report back through
        // active(button, true) finds it current and does nothing.
        this.current = button;
        // Knobs are switched off on every click, also when the button was already active.
        for (Knob knob : this.knobs)
            knob.active(false);
        button.active(true);
        return true;
    }

    /**
     * Nothing is active any more. A release from within action() is ignored: the tools of a group
     * release it when they are cancelled, and action() cancels the tool.
     */
    public void release()
    {
        // Also stops the release that follows when action() cancels a tool.
        if (this.releasing)
            return;
        Button previous = this.current;
        // Cleared before the button is switched off, so its report back through active(previous,
        // false) finds nothing to change.
        this.current = null;
        if (previous != null)
            previous.active(false);
        // The flag covers only action(): the button has already let go when a nested release is
        // ignored.
        this.releasing = true;
        try
        {
            this.action();
        }
        finally
        {
            this.releasing = false;
        }
    }

    /**
     * A member button was switched from outside the group: made active it becomes the current one
     * (the previous one lets go, without action()); made inactive it is no longer current.
     */
    void active(Button button, boolean active)
    {
        Button previous = this.current;
        // Nothing to do when the group already agrees with the button.
        if (active == (previous == button))
            return;
        this.current = active ? button : null;
        // The previous button only gets switched off; action() is not called for a takeover from
        // outside.
        if (active && previous != null)
            previous.active(false);
    }

    /** The group was released. */
    public void action()
    {
    }
}
