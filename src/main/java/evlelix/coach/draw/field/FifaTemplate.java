/*
 * Describes a football pitch for the template system. factorize registers a portrait and a
 * landscape factory, and both create this template. build fills the inherited view settings,
 * dimensions and colour variants, then adds layered groups of shapes. Each shape joins a group
 * because that group is passed to its constructor, so the order of construction decides
 * membership, not any return value. Most markings come in mirrored pairs, where a shape at one end
 * is repeated at the other with flipped offset signs and the opposite corners of field.
 */
package evlelix.coach.draw.field;

import evlelix.core.widget.skin.Box;

public class FifaTemplate extends Template {

  static void factorize () {
    // Both registrations use id 1 and the "fifa" string. They differ only in the boolean (false
    // here, true below) and in the trailing key, so either orientation builds the same
    // FifaTemplate.
    TemplateFactory.register(new TemplateFactory(1, "fifa-portrait", "fifa", false) {
      Template instance () { return new FifaTemplate(); }
    }, "fifa");
    TemplateFactory.register(new TemplateFactory(1, "fifa-landscape", "fifa", true) {
      Template instance () { return new FifaTemplate(); }
    }, "fifa90");
  }

  /**
   * Clears only bit 0x200 and keeps every other bit; for example, skip 0x302 gives 0x102, which
   * equals the sample value that build assigns.
   */
  int sample (int skip) { return skip & ~0x200; }

  VertexCalculator [] build () {

    // build writes these inherited view fields instead of returning them, so callers see the
    // values only after build has run.
    focus = 70; distance = 160; font = 1.0;

    width = new Dimension(45, 90, 68);
    length = new Dimension(90, 120, 105);

    background = 0x7000;
    main = 0x100; aux = 0x200;
    basic = 0xF02;

    sample = 0x102;
    playersize = 5;

    // Each Choice adds itself to the inherited variants collection. The first four keys are powers
    // of two (1, 2, 4, 8), each paired with a plain colour, so they can be combined as bits.
    new Choice(variants, 1, 255, color(0xffffff));
    new Choice(variants, 2, 255, color(0x30A830));
    new Choice(variants, 4, 255, color(0x50E050));
    new Choice(variants, 8, 255, color(0x90EE90));

    new Choice(variants, 2048, Box.icon("image/goal.png", 0.0, +0.3));
    new Choice(variants, 1024, horizontal(0x30A830, 0x40000000));

    // Key 0 and the powers of two from 4096 to 65536 all carry the same 0xFF000 value, unlike the
    // colour entries above.
    new Choice(variants, 0, 0xFF000);
    new Choice(variants, 4096, 0xFF000);
    new Choice(variants, 8192, 0xFF000);
    new Choice(variants, 16384, 0xFF000);
    new Choice(variants, 32768, 0xFF000);
    new Choice(variants, 65536, 0xFF000);

    // frame and field are kept apart: the background polygon and the return value use frame, while
    // the four entries of field anchor the end markings, corner arcs and sticks.
    VertexCalculator [] frame = frame(8);
    VertexCalculator [] field = frame();
    VertexCalculator center = F(0.5, 0.5);
    VertexCalculator left = F(0.5, 0.0);
    VertexCalculator right = F(0.5, 1.0);
    VertexCalculator leftAxis = F(0.0, 0.5);
    VertexCalculator rightAxis = F(1.0, 0.5);

    // The background group holds three colour subgroups, attached by passing bgrnd, and one
    // polygon over frame.
    Group bgrnd = new Group(this, 0, 0xffffff, 0xffffff);
      new Group(this, bgrnd, 1, 0x40C040);
      new Group(this, bgrnd, 2, 0x50E050);
      new Group(this, bgrnd, 3, 0x90EE90);
      new Polygon(bgrnd, frame);

    // Both colours carry the high byte 0x18, unlike the other groups here; the Zebra and the three
    // rectangles use offsets of 5.5, 11.0 and 16.5, positive from one end and negative from the
    // other.
    Group zebra = new Group(this, 10, 0x18000000, 0x18000000);
      new Zebra(zebra, R(0, 16.5, F(0, 0)), R(0, -16.5, F(1, 1)), 10);
      new Rectangle(zebra, A(0, 5.5), R(0, 11.0, F(1, 0)));
      new Rectangle(zebra, F(0, 1), R(0, -5.5, F(1, 1)));
      new Rectangle(zebra, R(0, -11.0, F(0, 1)), R(0, -16.5, F(1, 1)));

    // Each line here joins the same offset taken from two corners: +5.5, +11.0 and +16.5 from
    // field[0] and field[1], and the negated offsets from field[2] and field[3]. The last four
    // lines join right and left at ±7.4 and ±20.
    Group pue = new Group(this, 12, 0x30A830, 0xB0FFB0, 0.7/100);
      new Line(pue, R(0, +5.5, field[0]), R(0, +5.5, field[1]));
      new Line(pue, R(0, +11.0, field[0]), R(0, +11.0, field[1]));
      VertexCalculator rt1 = R(0, +16.5, field[0]);
      VertexCalculator rt2 = R(0, +16.5, field[1]);
      new Line(pue, rt1, rt2);
      new Line(pue, M(rt1, leftAxis), M(rt2, rightAxis));
      new Line(pue, R(0, -5.5, field[2]), R(0, -5.5, field[3]));
      new Line(pue, R(0, -11.0, field[2]), R(0, -11.0, field[3]));
      // On this side lt1 comes from field[3] and lt2 from field[2], the reverse of the index order
      // used for rt1 and rt2, so lt1 still pairs with leftAxis in the M call below.
      VertexCalculator lt1 = R(0, -16.5, field[3]);
      VertexCalculator lt2 = R(0, -16.5, field[2]);
      new Line(pue, lt1, lt2);
      new Line(pue, M(lt1, leftAxis), M(lt2, rightAxis));
      new Line(pue, R(+7.4, 0, right), R(+7.4, 0, left));
      new Line(pue, R(+20, 0, right), R(+20, 0, left));
      new Line(pue, R(-7.4, 0, right), R(-7.4, 0, left));
      new Line(pue, R(-20, 0, right), R(-20, 0, left));

    Group areas = new Group(this, 13, 0x30A830, 0xB0FFB0, 0.7/100);
      new Line(areas, R(0, 5.5, F(0, 0.25)), R(0, 5.5, F(1, 0.25)));
      new Line(areas, R(0, -5.5, F(0, 0.75)), R(0, -5.5, F(1, 0.75)));
      new Line(areas, R(20, 0, right), R(20, 0, left));
      new Line(areas, R(-20, 0, right), R(-20, 0, left));

    // The first four lines repeat those of areas exactly. The last two join right and left at ±9,
    // with the second offset flipped between the ends (-16.5 on right, +16.5 on left).
    Group lines = new Group(this, 14, 0x30A830, 0xB0FFB0, 0.7/100);
      new Line(lines, R(0, 5.5, F(0, 0.25)), R(0, 5.5, F(1, 0.25)));
      new Line(lines, R(0, -5.5, F(0, 0.75)), R(0, -5.5, F(1, 0.75)));
      new Line(lines, R(20, 0, right), R(20, 0, left));
      new Line(lines, R(-20, 0, right), R(-20, 0, left));
      new Line(lines, R(9, -16.5, right), R(9, 16.5, left));
      new Line(lines, R(-9, -16.5, right), R(-9, 16.5, left));

    // The first eleven lines are anchored to F(0.5, 0) and the last eleven to F(0.5, 1); the
    // second set repeats the first with the second offset negated.
    Group arcs = new Group(this, 15, 0x30A830, 0xB0FFB0, 0.7/100);
      new Line(arcs, R(-20, 5.5, F(0.5, 0)), R(20, 5.5, F(0.5, 0)));
      new Line(arcs, R(-20, 11.0, F(0.5, 0)), R(20, 11.0, F(0.5, 0)));
      new Line(arcs, R(-3.66, 0, F(0.5, 0)), R(-3.66, 16.5, F(0.5, 0)));
      new Line(arcs, R(3.66, 0, F(0.5, 0)), R(3.66, 16.5, F(0.5, 0)));
      new Line(arcs, R(-9.16, 0, F(0.5, 0)), R(-9.16, 16.5, F(0.5, 0)));
      new Line(arcs, R(9.16, 0, F(0.5, 0)), R(9.16, 16.5, F(0.5, 0)));
      new Line(arcs, R(-20, 26.5, F(0.5, 0)), R(20, 26.5, F(0.5, 0)));
      new Line(arcs, R(-20, 16.5, F(0.5, 0)), R(-20, 26.5, F(0.5, 0)));
      new Line(arcs, R(20, 16.5, F(0.5, 0)), R(20, 26.5, F(0.5, 0)));
      new Line(arcs, R(-7.26, 16.5, F(0.5, 0)), R(-7.26, 26.5, F(0.5, 0)));
      new Line(arcs, R(7.26, 16.5, F(0.5, 0)), R(7.26, 26.5, F(0.5, 0)));

      new Line(arcs, R(-20, -5.5, F(0.5, 1)), R(20, -5.5, F(0.5, 1)));
      new Line(arcs, R(-20, -11, F(0.5, 1)), R(20, -11, F(0.5, 1)));
      new Line(arcs, R(-3.66, 0, F(0.5, 1)), R(-3.66, -16.5, F(0.5, 1)));
      new Line(arcs, R(3.66, 0, F(0.5, 1)), R(3.66, -16.5, F(0.5, 1)));
      new Line(arcs, R(-9.16, 0, F(0.5, 1)), R(-9.16, -16.5, F(0.5, 1)));
      new Line(arcs, R(9.16, 0, F(0.5, 1)), R(9.16, -16.5, F(0.5, 1)));
      new Line(arcs, R(-20, -26.5, F(0.5, 1)), R(20, -26.5, F(0.5, 1)));
      new Line(arcs, R(-20, -16.5, F(0.5, 1)), R(-20, -26.5, F(0.5, 1)));
      new Line(arcs, R(20, -16.5, F(0.5, 1)), R(20, -26.5, F(0.5, 1)));
      new Line(arcs, R(-7.26, -16.5, F(0.5, 1)), R(-7.26, -26.5, F(0.5, 1)));
      new Line(arcs, R(7.26, -16.5, F(0.5, 1)), R(7.26, -26.5, F(0.5, 1)));

    Group bars = new Group(this, 16, 0x30A830, 0xB0FFB0, 0.7/100);
      new Line(bars, R(0, 16.5, field[0]), R(0, 16.5, field[1]));
      new Line(bars, R(0, -16.5, field[2]), R(0, -16.5, field[3]));
      new Line(bars, R(9.15, 0, right), R(9.15, 0, left));
      new Line(bars, R(-9.15, 0, right), R(-9.15, 0, left));
      new Line(bars, R(0, 8.2, F(0, 0.25)), R(0, 8.2, F(1, 0.25)));
      new Line(bars, R(0, -8.2, F(0, 0.75)), R(0, -8.2, F(1, 0.75)));

    // Group 8 holds the outline of field, the line joining leftAxis and rightAxis, the centre
    // circle and two boxes at each end; the right-hand boxes repeat the left ones with negated
    // second offsets.
    Group arch1 = new Group(this, 8, 0xf0f0f0, 0x404040, 0.15);
      new Polygon(arch1, field);
      new Line(arch1, leftAxis, rightAxis);
      new Circle(arch1, center, 9.15);
      new Line(arch1, R(-9, 0, left), R(-9, 5.5, left), R(9, 5.5, left), R(9, 0, left));
      new Line(arch1, R(-20, 0, left), R(-20, 16.5, left), R(20, 16.5, left), R(20, 0, left));
      new Line(arch1, R(-9, 0, right), R(-9, -5.5, right), R(9, -5.5, right), R(9, 0, right));
      new Line(arch1, R(-20, 0, right), R(-20, -16.5, right), R(20, -16.5, right), R(20, 0, right));
      // The two arcs share 9.15 and 105.5, and their start angles 37.2 and 217.1 differ by 179.9,
      // so the second sits nearly opposite the first around its own point.
      new Arc(arch1, R(0, +11, left), 9.15, 37.2, 105.5);
      new Arc(arch1, R(0, -11, right), 9.15, 217.1, 105.5);

    Group arch2 = new Group(this, 9, 0xf0f0f0, 0x404040, 0.15);
      // The corner arcs take start angles 0, 90, 180 and 270 on field[0] to field[3] in turn, each
      // with 90 as its last argument.
      new Arc(arch2, field[0], 1, 0, 90);
      new Arc(arch2, field[1], 1, 90, 90);
      new Arc(arch2, field[2], 1, 180, 90);
      new Arc(arch2, field[3], 1, 270, 90);
      // There are ten sticks: one at each of left and right, and two per corner whose signs turn
      // with the corner, such as (+1, 0) with (0, -1) at field[0].
      stick(arch2, left, 0, 0, 0, +1);
      stick(arch2, right, 0, 0, 0, -1);
      stick(arch2, field[0], +1,  0, 0, -1);
      stick(arch2, field[0],  0, +1, -1, 0);
      stick(arch2, field[1], -1,  0, 0, -1);
      stick(arch2, field[1],  0, +1, +1, 0);
      stick(arch2, field[2], -1,  0, 0, +1);
      stick(arch2, field[2],  0, -1, +1, 0);
      stick(arch2, field[3], +1,  0, 0, +1);
      stick(arch2, field[3],  0, -1, -1, 0);

    // This group reuses id 8, the same id as arch1, and passes no width argument. It holds three
    // small circles: one at center and one at the ±11 offset from each of left and right.
    Group dots = new Group(this, 8, 0xf0f0f0, 0x404040);
      new Circle(dots, center, 0.15);
      new Circle(dots, R(0, +11, left), 0.15);
      new Circle(dots, R(0, -11, right), 0.15);

    // FixedGates gets width 7.315, height 2.438, depth 1.5 and type 0, and its four-argument
    // constructor gives a delta of 0.
    Group gates = new Group(this, 11, 0xf0f0f0, 0x404040, 0.1, false);
      new FixedGates(gates, 7.315, 2.438, 1.5, 0);

    // Returns the array from frame(8), not field, so callers get the same vertices that the
    // background polygon uses.
    return frame;
  }

  // Short tick at 9.15 m from the reference point, pointing along (u, v)
  void stick (Group group, VertexCalculator ref, double x, double y, double u, double v) {
    // Worked example: stick(arch2, field[0], +1, 0, 0, -1) starts at offset (9.15, 0) and ends at
    // (9.15, -0.5); x and y pick where the tick sits, and u and v scaled by 0.5 give its length of
    // 0.5.
    new Line(group, R(x*9.15, y*9.15, ref), R(x*9.15+u*0.5, y*9.15+v*0.5, ref));
  }

}
