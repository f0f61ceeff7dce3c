package evlelix.core.widget;

/**
 * Keyboard shortcut of a panel: a control code (see Form) with the shift, ctrl and alt state.
 * While the panel is on screen, the form calls action() instead of passing the key on.
 */
public class Accelerator
{
    protected Panel panel;
    protected int code;
    protected boolean shift, ctrl, alt;

    public Accelerator(Panel panel, int code, boolean shift, boolean ctrl, boolean alt)
    {
        this.panel = panel;
        this.code = code;
        this.shift = shift;
        this.ctrl = ctrl;
        this.alt = alt;
        // Registers itself with the panel's form, so the panel must already belong to one.
        panel.form().accelerator(this);
    }

    boolean matches(int code, boolean shift, boolean ctrl, boolean alt)
    {
        // All three modifiers must match exactly, so a ctrl+S shortcut does not fire on
        // ctrl+shift+S. A panel that is not showing never matches.
        return this.code == code && this.shift == shift && this.ctrl == ctrl && this.alt == alt && this.panel.showing();
    }

    /**
     * Does nothing; subclasses give the shortcut its work.
     */
    public void action()
    {
    }
}
