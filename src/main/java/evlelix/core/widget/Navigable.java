package evlelix.core.widget;

import java.awt.event.MouseEvent;

/**
 * Panel that takes the keyboard focus: a press focuses it, and while it has the focus the Form
 * passes it printable characters through typed() and editing or arrow keys through control()
 * (codes in Form: ENTER, DELETE, LEFT, COPY...), unless its focus component is a Swing text
 * component, which takes its keys itself.
 */
public class Navigable extends Panel
{
    public Navigable(Context context)
    {
        super(context);
    }

    @Override
    public boolean focusable()
    {
        return true;
    }

    public void typed(char character)
    {
    }

    public void control(int code, boolean shift, boolean ctrl, boolean alt)
    {
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        // A press only focuses a field that is not focused yet, and before the press is handled
        // further, so handlers see the focus.
        if (!this.focused())
            this.window().focus(this);
        super.mousePressed(event);
    }
}
