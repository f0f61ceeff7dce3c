package evlelix.coach.draw.field;

/**
 * One size of a field (its width or its length), either fixed or adjustable between a minimum and
 * a maximum.
 */
public class Dimension {
    double value;
    double min;
    double max;

    Dimension(double fixed){
        this(fixed, fixed, fixed);
    }

    /**
     * The value is stored as given here; only value(double) clamps it.
     */
    Dimension(double min, double max, double value){
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public double value(){
        return value;
    }

    /**
     * The new value is kept within min..max, so a fixed dimension never changes.
     */
    public void value(double value){
        // E.g. min 90, max 120: 130 becomes 120.
        this.value = value < min? min: value > max? max: value;
    }

    public double min(){
        return min;
    }

    public double max(){
        return max;
    }

    public boolean sizeable(){
        // False for a fixed dimension, where min equals max.
        return max > min;
    }
}
