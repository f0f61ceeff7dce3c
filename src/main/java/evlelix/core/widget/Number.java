package evlelix.core.widget;

import evlelix.core.physics.Dimension;
import evlelix.core.platform.Canvas;

import java.awt.Component;
import java.awt.Container;
import java.util.Locale;

import javax.swing.JTextField;

/**
 * Numeric input of a physical quantity. A Swing text field takes digits, a decimal point or comma
 * and a minus sign (at most limit() characters); the unit label of the Dimension is drawn after
 * it, and load() writes a value with the Dimension's precision. An empty field means no value:
 * value() is then NaN. Each edit asks the Observer whether the number is valid; a valid number is
 * passed to changed(), an invalid one turns the frame red.
 */
public class Number extends Input
{
    /** Callbacks of the edits made by the user. */
    public abstract static class Observer
    {
        public boolean valid(double value, Dimension dimension)
        {
            return true;
        }

        public abstract void changed(double value, Dimension dimension);
    }

    protected JTextField field;
    protected Dimension dimension;
    protected Observer observer;
    protected boolean valid;
    private int unitWidth;

    public Number(Context context, Dimension dimension)
    {
        this(context, dimension, null);
    }

    public Number(Context context, Dimension dimension, Observer observer)
    {
        super(context);
        this.dimension = dimension;
        this.observer = observer;
        // A new field holds no value, which counts as valid.
        this.valid = true;
        this.style(this.field);
        this.field.setHorizontalAlignment(JTextField.RIGHT);
        // Only digits, decimal points or commas and minus signs are taken.
        this.join(this.field, string -> string.replaceAll("[^0-9.,-]", ""), this::changed, true);
    }

    @Override
    protected Component createControl()
    {
        // Runs inside the Control constructor: the field must exist as the focus component.
        Component control = super.createControl();
        // field must have no initialiser in its declaration, or it would overwrite this after the
        // super constructor.
        this.field = new JTextField();
        ((Container)control).add(this.field);
        return control;
    }

    @Override
    protected Component focusComponent()
    {
        return this.field;
    }

    private static double parse(String text)
    {
        // A comma is a decimal point: "1,5" gives 1.5. Text that is still no number (a lone "-",
        // "1.2.3") gives NaN.
        text = text.trim().replace(',', '.');
        if (text.length() == 0)
            return Double.NaN;
        try
        {
            return Double.parseDouble(text);
        }
        catch (NumberFormatException error)
        {
            return Double.NaN;
        }
    }

    private void changed()
    {
        String text = this.field.getText().trim();
        double value = parse(text);
        // An empty field is valid: the observer's changed() then gets NaN, meaning no value.
        this.valid = text.length() == 0
            || !Double.isNaN(value) && (this.observer == null || this.observer.valid(value, this.dimension));
        if (this.valid && this.observer != null)
            this.observer.changed(value, this.dimension);
        // The frame colour follows valid, so the field is drawn again.
        this.invalidate();
    }

    @Override
    protected boolean faulty()
    {
        return !this.valid;
    }

    private String unit()
    {
        String label = this.dimension == null || this.dimension.unit() == null ? null : this.dimension.unit().label();
        return label == null ? "" : label;
    }

    /** Room the unit label takes after the field: its width in the field's font and a gap, or 0 without a unit. */
    private int measure(String unit)
    {
        // Example: a unit 20 pixels wide takes 26, the last 6 being the gap before the field's
        // edge.
        return unit.length() == 0 ? 0 : this.field.getFontMetrics(this.field.getFont()).stringWidth(unit) + 6;
    }

    /**
     * Lays the field out left of the unit label, whose width is measured again on each call.
     */
    private void layout(int width, int height)
    {
        this.unitWidth = this.measure(this.unit());
        // The field keeps the 1-pixel frame clear on all sides and stops where the unit begins.
        this.field.setBounds(1, 1, Math.max(0, width - 2 - this.unitWidth), Math.max(0, height - 2));
        this.field.validate();
    }

    @Override
    public void move(int x, int y, int width, int height)
    {
        super.move(x, y, width, height);
        this.layout(width, height);
    }

    @Override
    public void draw(Canvas canvas, int width, int height)
    {
        super.draw(canvas, width, height);
        // The label changes with the unit and the font with the skin: the field makes room again.
        String unit = this.unit();
        if (this.measure(unit) != this.unitWidth)
            this.layout(width, height);
        if (unit.length() > 0)
        {
            canvas.font(this.context.skin().font());
            canvas.color(this.context.skin().foreground());
            // The unit starts 2 pixels into its room; the baseline centres the text: height 24,
            // ascent 12 and descent 4 give 16.
            canvas.text(unit, width - this.unitWidth + 2, (height + canvas.ascent() - canvas.descent()) / 2);
        }
    }

    @Override
    public void update()
    {
        super.update();
        this.style(this.field);
    }

    /**
     * Writes the value with the Dimension's precision without telling the observer; NaN or an
     * infinite value empties the field.
     */
    public void load(double value)
    {
        String text;
        // Without a Dimension the value is written as a whole number.
        int precision = this.dimension == null ? 0 : this.dimension.precision;
        if (!Double.isFinite(value))
            text = "";
        else if (precision <= 0)
            text = Long.toString(Math.round(value));
        else
            text = String.format(Locale.ROOT, "%." + precision + "f", value);
        this.load(this.field, text);
        // The written text is not checked against the observer, so the field counts as valid.
        this.valid = true;
        this.invalidate();
    }

    /**
     * The number in the field, or NaN when it is empty or not a number.
     */
    public double value()
    {
        // parse() trims the text itself.
        return parse(this.field.getText());
    }

    @Override
    public void clear()
    {
        this.load(Double.NaN);
    }
}
