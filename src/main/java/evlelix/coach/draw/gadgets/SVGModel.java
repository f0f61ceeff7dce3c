/*
 * Draws a figure from SVG sprites for up to 16 view directions. The constructor files each sprite
 * by its angle into a slot of about 22.5 degrees. instance returns a 3D item that, when drawn,
 * picks the slot matching its angle relative to the camera. Sprites colour their paints through
 * fill. The colour given to instance is written into the shared color field just before its sprite
 * draws, so fill uses the colour of the item being drawn.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

public class SVGModel {

  /**
   * Brush handles are looked up once for the class, and fill compares paints against them.
   */
  private static int hShirt = Sprite.brush("shirt");
  private static int hTrouser = Sprite.brush("trouser");
  private static int hSock = Sprite.brush("sock");
  private static int hSkin = Sprite.brush("skin");
  private static int hShoe = Sprite.brush("shoe");
  private static int hHair = Sprite.brush("hair");
  private static int hShadow = Sprite.brush("shadow");
  private static int hShine = Sprite.brush("shine");
  private static int hGlove = Sprite.brush("glove");
  private static int hPipe = Sprite.brush("pipe");
  private static int hBall = Sprite.brush("ball");
  private static int hPatch = Sprite.brush("patch");

  protected SVGSprite[] sprites = new SVGSprite[16];
  protected int color;

  public SVGModel(Atom atom) {
    for(Atom spriteAtom: atom.items("sprite")) {
      int angle = spriteAtom.integer("angle", -180);
      // Adding 11 and dividing by 22 picks the nearest slot. For example, 45 gives 56/22 = 2. The
      // default -180 gives -7, which is out of range, so that sprite is skipped.
      int index = (angle + 11) / 22;
      if(index >= 0 && index < 16) {
        sprites[index] = new SVGSprite(spriteAtom);
      }
    }
    color = 0xFFFFFF;
  }

  public Model3D.Item instance(Vertex point, double angle, int color) {
    return new Model3D.Item(point) {
      @Override
      protected void draw(Canvas canvas, Perspective perspective, double scale) {

        Vertex pCenter = perspective.transformate(center);

        // The relative angle is turned into degrees and folded into [0, 360). For example, 370
        // becomes 10.
        double degrees = (angle - perspective.angle) * 180 / Math.PI;
        while(degrees < 0) degrees += 360;
        while(degrees >= 360) degrees -=360;
        // Rounding to the nearest 22.5° reaches 16 for angles of 348.75° and above, and 16 wraps
        // to slot 0.
        int sector = (int) Math.round(degrees / 22.5);
        if(sector == 16) sector = 0;
        // A direction with no sprite draws nothing.
        if(sprites[sector] != null) {
          SVGModel.this.color = color;
          // Scale is the perspective length of one unit at the centre, divided by 100.
          double humanScale = perspective.length(center, 1)/100.0;
          sprites[sector].draw(canvas, pCenter.x, pCenter.y, humanScale, humanScale);
        }
      }

    };

  }

    public class SVGSprite extends Sprite {

    public SVGSprite(Atom atom) {
      super(atom);
    }

    /**
     * Sock, shirt and trouser paints take the model colour. The other known brushes get fixed
     * colours, and any other paint keeps last.
     */
    @Override
    public int fill(int paint, int last) {
      if(paint == hSkin) return 0xF1C27D;
      if(paint == hShoe) return 0xF0F0F0;
      if(paint == hSock) return SVGModel.this.color;
      if(paint == hShirt) return SVGModel.this.color;
      if(paint == hTrouser) return SVGModel.this.color;
      if(paint == hHair) return 0x202020;
      if(paint == hGlove) return 0xFFFFFFFF;
      if(paint == hPipe) return 0xFFFFFFFF;
      if(paint == hShadow) return 0x40000000;
      if(paint == hShine) return 0x40FFFFFF;
      if(paint == hBall) return 0xFFFFFFFF;
      if(paint == hPatch) return 0xFFFFFFFF;
      return last;
    }

    /**
     * Every outline uses the same fixed colour, whatever the paint.
     */
    @Override
    public int frame(int paint, int last) {
      return 0x202020;
    }

  }

}
