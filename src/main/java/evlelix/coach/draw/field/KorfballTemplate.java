package evlelix.coach.draw.field;

/**
 * Indoor korfball court, 40 by 20 m: two halves, a korf post on the axis a sixth of the length in
 * from each end line, a 2.5 m circle around it and the penalty spot 2.5 m in front of it.
 */
public class KorfballTemplate extends Template {
    static void factorize(){
        // Only the portrait factory gets the extra name korfball.
        TemplateFactory.register(new TemplateFactory(8, "korfball-portrait", "korfball", false){
            Template instance(){ return new KorfballTemplate(); }
        }, "korfball");
        TemplateFactory.register(new TemplateFactory(8, "korfball-landscape", "korfball", true){
            Template instance(){ return new KorfballTemplate(); }
        });
    }

    /**
     * The preview leaves out the posts (layer 17).
     */
    int sample(int state){
        // 0x20000 is 1 << 17, the bit of the posts group.
        return state & ~0x20000;
    }

    VertexCalculator[] build(){
        // Fixed sizes, so the court cannot be resized.
        width = new Dimension(20);
        length = new Dimension(40);
        title = "Korfball";
        // Floor colours on layers 1 to 3: blue, yellow and orange, as in handball.
        return court(6015474, 15715635, 14708736, 0xE0E0E0);
    }

    /**
     * Shared with the beach court: the floor layers 0 to 3, the shade (20) and outline (21)
     * outside, the lines (16) and the posts (17).
     */
    VertexCalculator[] court(int floor1, int floor2, int floor3, int lines){
        focus = 30.0;
        distance = 60.0;
        font = 0.8;
        previewsize = 0.6;
        main = 0x310000;
        aux = 0;
        basic = 0x330002;
        sample = 0x310002;
        // The values 1, 2, 4 and 8 match the bits of the floor groups 0 to 3 below.
        new Choice(variants, 1, 0xFF, color(0xFFFFFF));
        new Choice(variants, 2, 0xFF, color(floor1));
        new Choice(variants, 4, 0xFF, color(floor2));
        new Choice(variants, 8, 0xFF, color(floor3));
        // border, framed with 2.0, carries the floor and the outline and is returned; field is the
        // playing area the lines outline.
        VertexCalculator[] border = frame(2.0);
        VertexCalculator[] field = frame();
        Group floor = new Group(this, 0, 0xFFFFFF, 0xFFFFFF);
        // The three coloured floors share the white floor's stripes, so the single polygon added
        // next is painted in whichever floor layer is on.
        new Group(this, floor, 1, floor1);
        new Group(this, floor, 2, floor2);
        new Group(this, floor, 3, floor3);
        new Polygon(floor, border);
        Group shade = new Group(this, 20, 0x38000000, 0xFFFFFF);
        for(VertexCalculator[] side: sides(2.0))
            new Polygon(shade, side);
        new Polygon(new Group(this, 21, 0x000000, 0x000000, 0.02), border);
        Group marks = new Group(this, 16, lines, 0x404040, 0.08);
        new Polygon(marks, field);
        new Line(marks, F(0.0, 0.5), F(1.0, 0.5));
        Group posts = new Group(this, 17, lines, 0x404040);
        // Read once, when the court is built. E.g. 40 m puts the posts 6.67 m in from each end
        // line, and the beach court's 30 m puts them 5 m in.
        double post = length.value() / 6;
        // d turns the marks of the far half towards the centre.
        for(int d = 1; d >= -1; d -= 2){
            // d = 1 measures from the end line at y = 0, and d = −1 from the end line at y = 1
            // towards the centre.
            VertexCalculator end = F(0.5, d > 0? 0.0: 1.0);
            VertexCalculator korf = R(0.0, d * post, end);
            new Circle(marks, korf, 2.5);
            // A 0.4 m mark across the axis, 2.5 m beyond the post.
            new Line(marks, R(-0.2, d * (post + 2.5), end), R(0.2, d * (post + 2.5), end));
            // The posts sit on their own layer, so sample() can leave them out.
            new Circle(posts, korf, 0.2);
        }
        return border;
    }
}
