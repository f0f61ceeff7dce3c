package evlelix.coach.draw.field;

/**
 * Ten mowing bands along the field, side by side across its width.
 */
public class VerticalZebra extends Zebra {

    VerticalZebra(Group group, VertexCalculator from, VertexCalculator to){
        // Ten bands of which five are painted; vertical cuts the x span instead of y.
        super(group, from, to, 10, true);
    }
}
