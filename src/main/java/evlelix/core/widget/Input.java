package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.swing.BorderFactory;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Base of the text-like input controls (Notes, Number, Chooser, CalendarX). An Input is a focusable
 * panel with a frame. Subclasses either put a Swing text component inside it (Notes, Number) or
 * give it a Lining through lining(): then the Input draws the Lining in its text area, blinks its
 * caret, passes it the typed characters and the editing keys as control codes, and shows the icon
 * returned by Lining.update() as a button at the right edge that opens the Lining's popup. The
 * Form passes the keys to a Lining; a Swing text component gets its keys itself.
 */
public class Input extends Navigable
{
    /** Colour of the frame of an invalid or missing (mandatory but empty) value. */
    protected static final int ERROR = 0xE03030;

    /**
     * Names already registered; shared by all inputs, hence the lock.
     */
    private static final HashSet<String> prototypes = new HashSet<>();

    /**
     * Registers once a default icon, a small down arrow in the brush's colour, under the given
     * prototype name, for Linings whose popup button uses it.
     */
    public static void pupopIconPrototype(String name)
    {
        synchronized (prototypes)
        {
            // add() returns false for a name seen before, so each name is registered once even
            // when called from several threads.
            if (!prototypes.add(name))
                return;
        }
        Box.prototype(name, new Box.Prototype()
        {
            public Box build(Brush brush)
            {
                return Box.symbol('\u25BE', brush.foreground());
            }
        });
    }

    protected int limit;
    protected Box icon;
    private Timer blinker;
    private boolean blink;
    private boolean loading;

    public Input(Context context)
    {
        super(context);
    }

    /**
     * The editable line shown by this input, or null when a Swing component does the editing.
     */
    public Lining lining()
    {
        return null;
    }

    /**
     * Empties the value without telling any observer.
     */
    public void clear()
    {
    }

    /**
     * The largest number of characters the value may have; 0 means no limit.
     */
    public void limit(int limit)
    {
        this.limit = limit;
    }

    /**
     * Rebuilds the popup icon for the current skin.
     */
    @Override
    public void update()
    {
        super.update();
        if (this.lining() != null)
            this.icon = this.lining().update(this.context);
        this.invalidate();
    }

    @Override
    public void focus(boolean visually)
    {
        Lining lining = this.lining();
        // Without a Lining the Swing component shows its own caret.
        if (lining == null)
            return;
        if (visually)
        {
            lining.focus();
            // The caret is shown at once and the timer restarted, so it stays visible for a full
            // 500 ms after the focus arrives.
            this.blink = true;
            lining.caret(true);
            // One timer per input, created on first focus and reused.
            if (this.blinker == null)
                this.blinker = new Timer(500, event -> {
                    this.blink = !this.blink;
                    // Reads lining() on each tick instead of keeping the Lining of the focus call.
                    this.lining().caret(this.blink);
                });
            this.blinker.restart();
        }
        else
        {
            // On losing the focus the blinking stops and the caret is hidden.
            if (this.blinker != null)
                this.blinker.stop();
            lining.caret(false);
        }
    }

    /**
     * The width of the popup button at the right edge: a square, or nothing without an icon.
     */
    protected int button(int height)
    {
        // The button is as wide as the field is high: height 24 gives a 24-pixel square.
        return this.icon == null ? 0 : height;
    }

    /**
     * True when the frame is drawn in the error colour.
     */
    protected boolean faulty()
    {
        Lining lining = this.lining();
        // Error when the Lining says invalid, or when a mandatory value is empty.
        return lining != null && (!lining.valid() || (lining.mandatory && lining.empty()));
    }

    @Override
    public void move(int x, int y, int width, int height)
    {
        super.move(x, y, width, height);
        if (this.lining() != null)
            this.lining().move(3, 0, width - 6 - this.button(height), height);
    }

    @Override
    protected void bufferdraw(Graphics graphics)
    {
        super.bufferdraw(graphics);
        // The Swing text component is painted next with these graphics: without the canvases'
        // hints (fractional metrics), so that it draws its text as it measured it.
        ((Graphics2D)graphics).setRenderingHints(Map.of());
    }

    @Override
    public void draw(Canvas canvas, int width, int height)
    {
        this.fill(canvas, width, height);
        Lining lining = this.lining();
        if (lining != null)
        {
            int button = this.button(height);
            // Clipped inside the 1-pixel frame and left of the button, so long text draws over
            // neither.
            canvas.clip(1, 1, width - 2 - button, height - 2);
            lining.draw(canvas, 3, 0, width - 6 - button, height);
            // The clip is lifted before the icon and the frame are drawn.
            canvas.clip();
            if (this.icon != null)
                this.icon.draw(canvas, width - button, 0, button, height);
        }
        // The frame is drawn last, over the content.
        canvas.color(this.faulty() ? ERROR : this.context.skin().frame());
        canvas.box(0, 0, width - 1, height - 1);
    }

    @Override
    public boolean click(Vector vector, Click click)
    {
        Lining lining = this.lining();
        if (lining != null)
        {
            int button = this.button(this.height());
            // A click in the right-hand square opens the popup; elsewhere it goes to the Lining
            // shifted by the 3-pixel inset.
            if (button > 0 && vector.x >= this.width() - button)
                lining.open(this.width() - button, 0, button, this.height());
            else
                lining.click((int)vector.x - 3, (int)vector.y, click);
        }
        // The click is taken even without a Lining.
        return true;
    }

    /**
     * A character typed while the input has the focus (passed on by the Form).
     */
    @Override
    public void typed(char character)
    {
        if (this.lining() != null)
            this.lining().typed(character);
    }

    /**
     * An editing key pressed while the input has the focus, as a control code of Form.
     */
    @Override
    public void control(int code, boolean shift, boolean ctrl, boolean alt)
    {
        if (this.lining() != null)
            this.lining().control(code, shift, ctrl, alt);
    }

// --- Swing text components of the subclasses ------------------------------------------------------------------------

    /**
     * The skin's font as an AWT font, for Swing components.
     */
    protected java.awt.Font font()
    {
        return this.context.skin().font().font();
    }

    /**
     * Gives a Swing text component the skin's font and colours.
     */
    protected void style(JTextComponent text)
    {
        // Only the RGB bits are kept; new Color(int) makes an opaque colour.
        int foreground = this.context.skin().foreground() & 0xFFFFFF;
        text.setFont(this.font());
        text.setForeground(new Color(foreground));
        // The component takes the Input's own background, so it blends into the field.
        text.setBackground(this.component.getBackground());
        text.setCaretColor(new Color(foreground));
        text.setSelectionColor(new Color(this.context.skin().active().background() & 0xFFFFFF));
        text.setSelectedTextColor(new Color(this.context.skin().active().foreground() & 0xFFFFFF));
        text.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    /**
     * Joins a subclass's Swing text component: typed or pasted text passes filter and is cut to
     * limit() characters, each edit not made by load() runs edited, and Enter, where enter allows
     * it, is taken from the component (which edits with its own keys) and moves on to the next field.
     */
    protected void join(JTextComponent text, UnaryOperator<String> filter, Runnable edited, boolean enter)
    {
        ((AbstractDocument)text.getDocument()).setDocumentFilter(new DocumentFilter()
        {
            @Override
            public void insertString(FilterBypass bypass, int offset, String string, AttributeSet attributes)
                throws BadLocationException
            {
                // Inserts go through replace(), so the filter and the limit apply to typing and
                // pasting alike.
                this.replace(bypass, offset, 0, string, attributes);
            }

            @Override
            public void replace(FilterBypass bypass, int offset, int length, String string, AttributeSet attributes)
                throws BadLocationException
            {
                // A null string is a pure deletion and passes unchanged.
                if (string != null)
                {
                    string = filter.apply(string);
                    if (Input.this.limit > 0)
                    {
                        // Room is the limit less the length left once the replaced range is gone:
                        // limit 10, 8 characters, 2 replaced gives 4, so pasting "123456" keeps
                        // "1234".
                        int room = Input.this.limit - (bypass.getDocument().getLength() - length);
                        // Room below zero, when the text is already longer than the limit, keeps
                        // nothing of the string.
                        string = string.substring(0, Math.max(0, Math.min(room, string.length())));
                    }
                }
                bypass.replace(offset, length, string, attributes);
            }
        });
        text.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent event)
            {
                // A replacement may arrive as a removal and then an insertion, so edited can run
                // twice for one edit.
                if (!Input.this.loading)
                    edited.run();
            }

            @Override
            public void removeUpdate(DocumentEvent event)
            {
                if (!Input.this.loading)
                    edited.run();
            }

            // Only attribute changes are reported here, not text, so edited is not run.
            @Override
            public void changedUpdate(DocumentEvent event)
            {
            }
        });
        text.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent event)
            {
                // When enter is false the component handles Enter itself (a new line in a text
                // area).
                if (event.getKeyCode() == KeyEvent.VK_ENTER && enter)
                {
                    // Consumed also when the setting does not move on, so the component never sees
                    // the Enter.
                    event.consume();
                    if (Environment.nextOnEnter(Environment.Bool.DEFAULT))
                        Input.this.next();
                }
            }
        });
    }

    /**
     * Sets the text of the joined component without running its edited.
     */
    protected void load(JTextComponent text, String value)
    {
        // The flag keeps the document listener from running edited; finally clears it even when
        // setText fails.
        this.loading = true;
        try
        {
            text.setText(value);
        }
        finally
        {
            this.loading = false;
        }
    }
}
