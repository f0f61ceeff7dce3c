package evlelix.coach.draw;

/**
 * The range, default and step of a plan parameter such as "$arrow_size"; key is the preference
 * key the value is stored under.
 */
public class PlanParameterConstraint {

    public final String key;
    public final double min;
    public final double max;
    /**
     * fault is the default value.
     */
    public final double fault;
    public final double step;

    public PlanParameterConstraint(String key, double min, double max, double fault, double step) {
        this.key = key;
        this.min = min;
        this.max = max;
        this.fault = fault;
        this.step = step;
    }

    /**
     * Puts the value on the step grid counted from min, rounding up or down as asked, then clamps
     * it into [min, max]. For example, with min 1 and step 0.25, 1.6 gives 1.75 up and 1.5 down.
     */
    public double value(double value, boolean up) {
        // A step of zero or less only clamps.
        if (step > 0) {
            double steps = (value - min) / step;
            // A value already on the grid (within rounding noise) stays where it is.
            double near = Math.rint(steps);
            steps = Math.abs(steps - near) < 1e-6 ? near : up ? Math.ceil(steps) : Math.floor(steps);
            value = min + steps * step;
        }
        // Clamping comes after snapping, so max need not lie on the grid. For example, min 1, step
        // 0.25 and max 1.6: 1.55 rounded up gives 1.75, which is clamped to 1.6.
        if (value < min) value = min;
        if (value > max) value = max;
        return value;
    }
}
