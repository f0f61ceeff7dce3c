/*
 * Defines frisbee field templates whose sizes come from init. factorize registers four factories,
 * standard and big in portrait and landscape, and each returns an anonymous subclass that
 * overrides init. build calls init first, then derives the dimensions, colour variants, a
 * background group and a marking group from wide, end, central and brick. The marking group holds
 * the outline, two cross lines and two small circles.
 */
package evlelix.coach.draw.field;

public class FrisbeeTemplate extends Template {

  /**
   * All four values stay 0 until an overriding init sets them, because the base init assigns
   * nothing.
   */
  double wide, end, central, brick;

  static void factorize () {
    TemplateFactory.register(new TemplateFactory(16, "frizbee-std-portrait", "frizbee", false) {
      Template instance () {
        return new FrisbeeTemplate() {
          void init () {
            // The standard length is 15 + 15 + 45 = 75, and the cross lines use 15 and 60 as their
            // second coordinate.
            wide = 25; end = 15; central = 45; brick = 15;
            title = "4 vs 4";
          }
        };
      }
    });
    TemplateFactory.register(new TemplateFactory(16, "frizbee-std-landscape", "frizbee", true) {
      Template instance () {
        return new FrisbeeTemplate() {
          void init () {
            wide = 25; end = 15; central = 45; brick = 15;
            title = "4 vs 4";
          }
        };
      }
    });
    TemplateFactory.register(new TemplateFactory(16, "frizbee-big-portrait", "frizbee", false) {
      Template instance () {
        return new FrisbeeTemplate() {
          void init () {
            // The big length is 18 + 18 + 64 = 100, and its circles use 36 and 64, which are
            // mirror positions since 100 - 36 = 64.
            wide = 37; end = 18; central = 64; brick = 18;
            title = "7 vs 7";
          }
        };
      }
    });
    TemplateFactory.register(new TemplateFactory(16, "frizbee-big-landscape", "frizbee", true) {
      Template instance () {
        return new FrisbeeTemplate() {
          void init () {
            wide = 37; end = 18; central = 64; brick = 18;
            title = "7 vs 7";
          }
        };
      }
    });
  }

  // Sets the field dimensions and title; overridden per variant
  void init () { }

  /**
   * & binds tighter than |, so bit 0x20000 is cleared before 0x80 is set; for example, skip
   * 0x20000 gives 0x80.
   */
  int sample (int skip) { return skip & ~0x20000 | 0x80; }

  VertexCalculator [] build () {

    // init must run first, because width, length and the marking positions below read wide, end,
    // central and brick, which would otherwise all be 0.
    init();

    focus = 30; distance = 60; font = 0.8;

    width = new Dimension(wide);
    length = new Dimension(end+end+central);

    main = 0x100; aux = 0x1800;
    basic = 0x1702;

    sample = 0x702;
    playersize = 5;

    new Choice(variants, 1, 127, color(0xffffff));
    new Choice(variants, 2, 127, color(0x40C040));
    new Choice(variants, 4, 127, color(0x50E050));
    new Choice(variants, 8, 127, color(0x90EE90));
    new Choice(variants, 16, 127, color(0xD0B060));

    VertexCalculator [] frame = frame(2);
    VertexCalculator [] field = frame();

    Group bgrnd = new Group(this, 0, 0xffffff, 0xffffff);
      new Group(this, bgrnd, 1, 0x40C040);
      new Group(this, bgrnd, 2, 0x50E050);
      new Group(this, bgrnd, 3, 0x90EE90);
      new Group(this, bgrnd, 4, 0xD0B060);
      new Polygon(bgrnd, frame);

    var group = new Group(this, 8, 0xf0f0f0, 0x404040, 0.1);
      new Polygon(group, field);
      new Line(group, A(0, end), A(wide, end));
      new Line(group, A(0, central + end), A(wide, central + end));
      // end + brick and end + central - brick lie equally far from the two ends; in the standard
      // field they are 30 and 45 within a length of 75, and 75 - 30 = 45.
      new Circle(group, A(wide/2, end + brick), 0.1);
      new Circle(group, A(wide/2, end + central - brick), 0.1);

    return frame;
  }
}
