package evlelix.coach.draw.field;

/**
 * Ten mowing bands across the field, stacked along its length.
 */
public class HorizontalZebra extends Zebra {

    HorizontalZebra(Group group, VertexCalculator from, VertexCalculator to){
        // 10 is the number of bands handed to Zebra.
        super(group, from, to, 10, false);
    }
}
