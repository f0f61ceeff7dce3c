package evlelix.core.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text input. A Swing text area inside the control does the editing: as a TEXT (the default) it is
 * one line, where line breaks typed or pasted become spaces and Enter moves to the next field; as
 * NOTES it is a scrolled, word-wrapped area of several lines. The Observer hears every change
 * the user makes (typing, pasting, insert()); value(String) and load(String) set the text quietly.
 */
public class Notes extends Input
{
    /** Callback of the edits made by the user; the value returned is not used. */
    public abstract static class Observer
    {
        public abstract int changed(String text);
    }

    public enum Type
    {
        NOTES, TEXT
    }

    protected JTextArea text;
    protected JScrollPane scroll;
    protected Observer observer;
    protected Type type;

    public Notes(Context context)
    {
        this(context, null, Type.TEXT);
    }

    public Notes(Context context, Observer observer)
    {
        this(context, observer, Type.TEXT);
    }

    public Notes(Context context, Observer observer, Type type)
    {
        super(context);
        this.observer = observer;
        // A null type is taken as TEXT.
        this.type = type == null ? Type.TEXT : type;
        // text and scroll already exist here: createControl() built them during the super
        // constructor.
        this.style(this.text);
        boolean notes = this.type == Type.NOTES;
        this.text.setLineWrap(notes);
        this.text.setWrapStyleWord(notes);
        this.scroll.setBorder(BorderFactory.createEmptyBorder());
        this.scroll.getViewport().setBackground(this.text.getBackground());
        this.scroll.setVerticalScrollBarPolicy(notes ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
            : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // A single line takes line breaks as spaces, and Enter moves on to the next field.
        this.join(this.text,
            string -> notes ? string : string.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' '),
            () -> {
                // Without an observer the edits are only kept in the field.
                if (this.observer != null)
                    this.observer.changed(this.text.getText());
            }, !notes);
    }

    @Override
    protected Component createControl()
    {
        // Runs inside the Control constructor, before the fields of Notes are initialised: the
        // text area must exist then, since it is the focus component.
        Component control = super.createControl();
        // text and scroll must have no initialiser in their declarations, or it would overwrite
        // these values after the super constructor.
        this.text = new JTextArea();
        this.scroll = new JScrollPane(this.text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ((Container)control).add(this.scroll);
        return control;
    }

    @Override
    protected Component focusComponent()
    {
        return this.text;
    }

    @Override
    public void move(int x, int y, int width, int height)
    {
        super.move(x, y, width, height);
        if (this.type != Type.NOTES)
        {
            // A single line is centred vertically in the field.
            FontMetrics metrics = this.text.getFontMetrics(this.text.getFont());
            // Example: height 24 and a font 16 pixels high give a top inset of (24 - 2 - 16) / 2 =
            // 3.
            int top = Math.max(0, (height - 2 - metrics.getHeight()) / 2);
            this.text.setBorder(BorderFactory.createEmptyBorder(top, 2, 0, 2));
        }
        // The scroll pane fills the field inside its 1-pixel frame.
        this.scroll.setBounds(1, 1, Math.max(0, width - 2), Math.max(0, height - 2));
        this.scroll.validate();
    }

    @Override
    public void update()
    {
        super.update();
        this.style(this.text);
        this.scroll.getViewport().setBackground(this.text.getBackground());
    }

    public String value()
    {
        return this.text.getText();
    }

    /**
     * Sets the text without telling the observer; the caret goes to the end.
     */
    public void value(String value)
    {
        // load() puts the caret at the start; it is moved to the end afterwards.
        this.load(value);
        this.text.setCaretPosition(this.text.getDocument().getLength());
    }

    /**
     * Loads the text without telling the observer; the caret goes to the start.
     */
    public void load(String value)
    {
        // null is loaded as an empty text.
        this.load(this.text, value == null ? "" : value);
        this.text.setCaretPosition(0);
    }

    /**
     * Types the string at the caret, in place of the selection, as the user would.
     */
    public void insert(String string)
    {
        // This goes through the filter and the limit, and the observer hears it, since it is not a
        // load.
        this.text.replaceSelection(string);
    }

    @Override
    public void clear()
    {
        this.load("");
    }
}
