/*
 * Builds the FIBA court template: two factories register this class, and build() fills the
 * inherited metrics, a list of colour variants and the grouped shapes drawn on the court. build()
 * first sets dimensions and colour fields, then declares the Choice entries, then places each
 * shape from references made by F and offsets made by R, and finally returns the border array.
 * Groups are nested under a parent group, and each shape belongs to the group passed to its
 * constructor.
 */
package evlelix.coach.draw.field;

public class FibaTemplate extends Template {
  /**
   * The two factories differ only in name and in the final boolean flag, and each instance() call
   * returns a new FibaTemplate, so the two never share template state.
   */
  static void factorize () {
    TemplateFactory.register (new TemplateFactory (4, "fiba-portrait", "fiba", false) {
      Template instance () { return new FibaTemplate (); }
    });
    TemplateFactory.register (new TemplateFactory (4, "fiba-landscape", "fiba", true) {
      Template instance () { return new FibaTemplate (); }
    });
  }

  /**
   * Clears bit 0x20000 and sets bit 0x80; & binds tighter than |, so 0x20002 becomes 0x2 | 0x80 =
   * 0x82.
   */
  int sample (int flip) { return flip & ~0x20000 | 0x80; }

  VertexCalculator[] build () {
    // These fields are read elsewhere: Field.focus(), distance() and font() return them, and basic
    // is the variant a Field uses when no preference is stored.
    focus = 30; distance = 60;
    font = 0.8;
    width = new Dimension (15);
    length = new Dimension (28);
    main = 0x310000;
    aux = 0x40000;
    basic = 0x320102;
    sample = 0x20002;
    title = "FIBA";
    previewsize = 0.6;
    // Each Choice is added to the variants list given as its first argument; every base colour
    // appears once as a plain color and once paired with a second colour in diagonal.
    new Choice (variants, 0x0001, 0xFFFF, color (0xFFFFFF));
    new Choice (variants, 0x0002, 0xFFFF, color (0xB09A40));
    new Choice (variants, 0x0202, 0xFFFF, diagonal (0xB09A40, 0x907A20));
    new Choice (variants, 0x0004, 0xFFFF, color (0xE02020));
    new Choice (variants, 0x0404, 0xFFFF, diagonal (0xE02020, 0xB00000));
    new Choice (variants, 0x0008, 0xFFFF, color (0x00E000));
    new Choice (variants, 0x0808, 0xFFFF, diagonal (0x00E000, 0x00B000));
    new Choice (variants, 0x0010, 0xFFFF, color (0x3030FF));
    new Choice (variants, 0x1010, 0xFFFF, diagonal (0x3030FF, 0x0000D0));
    // border is the frame built with 2.0 and field the frame built with no argument; border is
    // filled, shaded, outlined and returned, while field is only drawn in the lines group.
    VertexCalculator[] border = frame (2.0);
    VertexCalculator[] field = frame ();
    VertexCalculator gridw = F (0.5, 0.0), grider = F (0.5, 1.0);
    VertexCalculator polew = F (0.0, 0.5), polee = F (1.0, 0.5);
    VertexCalculator center = F (0.5, 0.5);
    // Groups 1 to 4 hang under staticgroup and groups 10 to 12 under building, each with its own
    // colour.
    Group staticgroup = new Group (this, 0, 0xFFFFFF, 0xFFFFFF);
    new Group (this, staticgroup, 1, 0xB09A40);
    new Group (this, staticgroup, 2, 0xE02020);
    new Group (this, staticgroup, 3, 0x00E000);
    new Group (this, staticgroup, 4, 0x3030FF);
    new Polygon (staticgroup, border);
    Group building = new Group (this, 9, 0xA08A30, 0xFFFFFF);
    new Group (this, building, 10, 0xB00000);
    new Group (this, building, 11, 0x00B000);
    new Group (this, building, 12, 0x0000D0);
    // The same rectangle is built at both ends: the first extends +5.8 from gridw, the second -5.8
    // from grider.
    new Polygon (building,
      R (2.45, 0, gridw), R (2.45, 5.8, gridw), R (-2.45, 5.8, gridw), R (-2.45, 0, gridw));
    new Polygon (building,
      R (2.45, 0, grider), R (2.45, -5.8, grider), R (-2.45, -5.8, grider), R (-2.45, 0, grider));
    new Circle (building, center, 1.75);
    Group shade = new Group (this, 20, 0x38000000, 0xFFFFFF);
    // One shaded polygon for each side array that sides(2.0) returns.
    for (VertexCalculator[] side : sides (2.0)) {
      new Polygon (shade, side);
    }
    new Polygon (new Group (this, 21, 0x000000, 0x000000, 0.02), border);
    Group lines = new Group (this, 16, 0xE0E0E0, 0x404040, 0.1);
    new Polygon (lines, field);
    new Line (lines, R (-0.2, 0.0, polew), R (0.2, 0.0, polee));
    new Circle (lines, center, 1.75);
    // These lines retrace the rectangles filled above; the arcs at grider start at 180 where those
    // at gridw start at 0, giving the same shape at the opposite end.
    new Line (lines, R (2.45, 0.0, gridw), R (2.45, 5.8, gridw), R (-2.45, 5.8, gridw), R (-2.45, 0, gridw));
    new Line (lines, R (2.45, 0.0, grider), R (2.45, -5.8, grider), R (-2.45, -5.8, grider), R (-2.45, 0, grider));
    new Arc (lines, R (0, 5.8, gridw), 1.8, 0, 180);
    new Arc (lines, R (0, -5.8, grider), 1.8, 180, 180);
    new Arc (lines, R (0, 1.375, gridw), 1.25, 0, 180);
    new Line (lines, R (1.25, 1.20, gridw), R (1.25, 1.38, gridw));
    new Line (lines, R (-1.25, 1.20, gridw), R (-1.25, 1.38, gridw));
    new Arc (lines, R (0, -1.375, grider), 1.25, 180, 180);
    new Line (lines, R (1.25, -1.20, grider), R (1.25, -1.38, grider));
    new Line (lines, R (-1.25, -1.20, grider), R (-1.25, -1.38, grider));
    // The two calls differ only in the end reference and the first boolean flag.
    new Pear (lines, gridw, 1.75, 6.6, 6.75, false, true);
    new Pear (lines, grider, 1.75, 6.6, 6.75, true, true);
    // Markers use a smaller final group argument than lines (0.066 against 0.1) and are placed
    // from the corner references F (0, 0) to F (1, 1).
    Group markers = new Group (this, 17, 0xE0E0E0, 0x404040, 0.066);
    new Line (markers, R (0.0, 8.33, F (0, 0)), R (-0.2, 8.33, F (0, 0)));
    new Line (markers, R (0.0, -8.33, F (0, 1)), R (-0.2, -8.33, F (0, 1)));
    new Line (markers, R (0.0, 0.0, F (1, 0)), R (1.2, 0.0, F (1, 0)));
    new Line (markers, R (0.0, 8.95, F (1, 0)), R (1.2, 8.95, F (1, 0)));
    new Line (markers, R (0.0, -8.95, F (1, 1)), R (1.2, -8.95, F (1, 1)));
    new Line (markers, R (0.0, 0.0, F (1, 1)), R (1.20, 0.0, F (1, 1)));
    new Line (markers, R (2.45, 1.8, gridw), R (2.6, 1.8, gridw));
    new Line (markers, R (-2.45, 1.8, gridw), R (-2.6, 1.8, gridw));
    new Line (markers, R (2.45, 4.0, gridw), R (2.6, 4.0, gridw));
    new Line (markers, R (-2.45, 4.0, gridw), R (-2.6, 4.0, gridw));
    new Line (markers, R (2.45, 4.9, gridw), R (2.6, 4.9, gridw));
    new Line (markers, R (-2.45, 4.9, gridw), R (-2.6, 4.9, gridw));
    new Line (markers, R (2.45, -1.8, grider), R (2.6, -1.8, grider));
    new Line (markers, R (-2.45, -1.8, grider), R (-2.6, -1.8, grider));
    new Line (markers, R (2.45, -4.0, grider), R (2.6, -4.0, grider));
    new Line (markers, R (-2.45, -4.0, grider), R (-2.6, -4.0, grider));
    new Line (markers, R (2.45, -4.9, grider), R (2.6, -4.9, grider));
    new Line (markers, R (-2.45, -4.9, grider), R (-2.6, -4.9, grider));
    Group backboard = new Group (this, 17, 0xE0E0E0, 0x404040);
    // Four small rectangles, two per end, matched by the sign of x and of the y offset.
    new Polygon (backboard,
      R (-2.45, 2.7, gridw), R (-2.45, 3.3, gridw), R (-2.6, 3.3, gridw), R (-2.6, 2.7, gridw));
    new Polygon (backboard,
      R (2.45, 2.7, gridw), R (2.45, 3.3, gridw), R (2.6, 3.3, gridw), R (2.6, 2.7, gridw));
    new Polygon (backboard,
      R (-2.45, -2.7, grider), R (-2.45, -3.3, grider), R (-2.6, -3.3, grider), R (-2.6, -2.7, grider));
    new Polygon (backboard,
      R (2.45, -2.7, grider), R (2.45, -3.3, grider), R (2.6, -3.3, grider), R (2.6, -2.7, grider));
    new FixedBlackboards (lines, true, true);
    // The value returned is the outer border frame built above.
    return border;
  }
}
