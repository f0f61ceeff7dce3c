package evlelix.coach.draw.field;

/**
 * Beach korfball court, 30 by 15 m on sand, with the same marks as the indoor court.
 */
public class KorfballBeachTemplate extends KorfballTemplate {
    static void factorize(){
        // Only the portrait factory gets the extra name korfballbeach.
        TemplateFactory.register(new TemplateFactory(8, "korfballbeach-portrait", "korfballbeach", false){
            Template instance(){ return new KorfballBeachTemplate(); }
        }, "korfballbeach");
        TemplateFactory.register(new TemplateFactory(8, "korfballbeach-landscape", "korfballbeach", true){
            Template instance(){ return new KorfballBeachTemplate(); }
        });
    }

    VertexCalculator[] build(){
        // Fixed sizes, so the beach court cannot be resized.
        width = new Dimension(15);
        length = new Dimension(30);
        title = "Beach korfball";
        // Sand in three shades; the lines are blue tapes.
        return court(0xE8D090, 0xD8B870, 0xF0E0B0, 0x2050D0);
    }
}
