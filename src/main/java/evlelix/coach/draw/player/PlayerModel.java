package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Shape;
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

/**
 * Player model description.
 * 
 * <p>
 * Entry of the library list combining multiple sprites (representing the model in different  
 * angles) and general settings for the model such as model name, group or gender. 
 * 
 */
public class PlayerModel {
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
  private static int hBallLine = Sprite.brush("ballline");
  private static int hPatch = Sprite.brush("patch");

  private static Caption language;
  
  /** Model ID (name) */
  protected String name;
  
  /** Base model name */
  protected String base;
  
  /** Model group (tab of the model choice) */
  protected String group;
  
  /** Sprites for the model, one sprite per angle */
  protected PlayerSprite[] sprites;
  
  /** Current shirt colour */
  protected int cShirt;

  /** Current sock colour */
  protected int cSock;

  /** Current trouser colour */
  protected int cTrouser;

  /** Current skin colour */
  protected int cSkin;
  
  /** True if ball is displayed */
  protected boolean vBall;

  /** True if sprites display ball (allow display the ball) */
  protected boolean balled;
  
  /** True if favorite model (will be displayed in first tab on choice) */
  protected boolean favorite;

  /** Base colour of primary shapes of the model */
  protected int fBase;
  
  /** Hair colour */
  protected int fHair;
  
  /** Icon angle */
  protected int icon;
  
  /** Gender mask, 1: male, 2: female, 3: both */
  public int gender; 
  
  /** True if model can be used as a keeper */
  public boolean keeper; 

  /** Model title in current language */
  protected PlayerTitles titles;
  
  /** Z-coordinate for name label */
  protected double textZ;

  /** Elevation of the player over the ground */
  protected double elevation;

  /** Default size of the model */
  protected double smartScale;


  /**
   * Creates new player model form content tree node.
   * 
   * @param content model description
   * @param from sprite descriptions
   */
  public PlayerModel(Atom content, Atom from) {
    // The language caption is shared by all models and looked up only once, by the first model
    // created.
    if (language == null) {
      language = Environment.caption("language_code");
      if (language.length() == 0) 
        language = Environment.set("language_code", "");
    }
    
    this.name = content.string("name");
    this.base = content.string("base");
    this.icon = content.integer("icon");
    this.group = content.string("group");
    this.favorite = content.bool("favorite", false);
    this.keeper = group.equals("keeper");
    
    // Any gender value other than "female" or "neutral", including a missing one, counts as male
    // (mask 1).
    String s = content.string("gender", "male");
    if (s.equals("female")) this.gender = 2; 
    else if (s.equals("neutral")) this.gender = 3; 
    else this.gender = 1;
    // The titles start with an empty language code, so the first icon draw reloads them for the
    // current language.
    this.titles = new PlayerTitles("", "");
    
    this.textZ = content.decimal("textz", 2.15);
    this.elevation = content.decimal("elevation", 0.00);
    this.smartScale = content.decimal("smartscale", 0.4);
    
    // There is one slot per 22.5 degree step. A slot with no sprite stays null and draws nothing.
    sprites = new PlayerSprite[16];
    this.balled = false;
    for(Atom ia: from.items("sprite")) {
      // Sprite angles are rounded to the nearest of 16 slots of 22.5 degrees, approximated as 22.
      // For example 45 gives (45 + 11) / 22 = 2, and 337 gives 348 / 22 = 15. A missing angle
      // defaults to -180, which gives -7, so that sprite is skipped.
      int angle = (ia.integer("angle", -180) + 11) / 22;
      if ((angle >= 0) && (angle < 16)) {
        sprites[angle] = new PlayerSprite(ia);
        // The model can show a ball if any one of its loaded sprites has a ball shape.
        this.balled |= sprites[angle].ball;
      }
    }
    // Sport id 1 never shows a ball, whatever the sprites contain.
    if (Sport.instance().id() == 1) balled = false;
  }
  
  /**
   * String representation of model is model name.
   */
  public String name() {
    return name;
  }

  /**
   * Return offset of text label.
   * 
   * @return picture coordinates of text-label
   */
  public double textZ() {
    return textZ;
  }
  
  /**
   * Return elevation of a player over the ground
   * 
   * @return player elevation
   */
  public double elevation() {
    return elevation;
  }
  
  /**
   * Get default size of model. 
   * 
   * @return predefined size of model
   */
  public double smartScale() {
    return smartScale;
  }
  
  /**
   * Get darker version of a given colour. 
   * 
   * @param colour colour to darken
   * @return darker version of this colour
   */
  public int dark(int colour) {
    // Each RGB channel is halved. The mask clears the bit that shifts in from the channel above
    // and drops alpha, so 0xff8040 becomes 0x7f4020.
    return colour >> 1 & 0x7f7f7f;
  }
  
  /**
   * Display model.
   * 
   * <p>
   * Sprite colours will be substituted by the given colours.
   * 
   * @param canvas canvas to draw model on
   * @param skin skin colour
   * @param shirt shirt base colour
   * @param trouser trouser base colour
   * @param sock sock base colour
   * @param fShoe frame colour scheme (0: dark, otherwise light)
   * @param ex x-coordinate of center of sprite
   * @param ey y-coordinate of center of sprite
   * @param width sprite width
   * @param height sprite height
   * @param angle sprite rotation angle
   * @param flip flip sprite around y-axis
   * @param show show ball on sprite
   */
  public void draw(Canvas canvas, int skin, int shirt, int trouser, int sock, int fShoe, double ex, double ey, double width, double height, double angle, boolean flip, boolean show) {
    // Colours are kept on the model because every PlayerSprite reads them back through fill and
    // frame while drawing. They only hold until the next draw call.
    this.cShirt = shirt; 
    this.cTrouser = trouser; 
    this.cSock = sock;
    this.cSkin = skin;
    this.fBase = fShoe == 0 ? 0x202020 : 0xd0d0d0;
    this.fHair = fShoe == 0 ? 0x202020 : 0x404040;
    this.vBall = Sport.instance().id() == 1 ? false : show;
    double a;
    // The radian angle is brought into the range 0 to 360 degrees, in whole turns in either
    // direction.
    for(a = angle * 180 / Math.PI; a < 0; a+=360); for(;a >= 360; a-=360);
    // Rounding can reach 16 for angles just under 360, for example 355 / 22.5 = 15.8, which rounds
    // to 16. That wraps to slot 0.
    int rot = (int) Math.round(a / 22.5); if (rot == 16) rot = 0;
    // Flipping mirrors the slot index (slot 4 becomes slot 12) and negates the width. Slot 0 maps
    // to itself.
    if (flip) { rot = rot == 0 ? 0 : 16 - rot;  width *= -1; };
    if (sprites[rot] != null) sprites[rot].draw(canvas, ex, ey, width, height);
  }
  
  /**
   * Display model.
   * 
   * <p>
   * Sprite colours will be substituted by the given colours.
   * 
   * <p>
   * The orientation of the displayed model is given by the sprite index.
   * 
   * @param canvas canvas to draw model on
   * @param skin skin colour
   * @param shirt shirt base colour
   * @param trouser trouser base colour
   * @param sock sock base colour
   * @param ex x-coordinate of center of sprite
   * @param ey y-coordinate of center of sprite
   * @param ez sprite size
   * @param angle sprite index (0 - 15)
   * @param flip flip sprite around y-axis
   */
  public void draw(Canvas canvas, int skin, int shirt, int trouser, int sock, double ex, double ey, double ez, int angle, boolean flip) {
    this.cShirt = shirt; 
    this.cTrouser = trouser; 
    this.cSock = sock;
    this.cSkin = skin;
    this.fBase = 0x202020;
    this.fHair = 0x202020;
    // Unlike the other draw, this one always shows the ball unless the sport is id 1.
    this.vBall = Sport.instance().id() != 1;
    double width = ez;
    // The angle must already be 0 to 15. Out-of-range values are not wrapped and will overflow the
    // array.
    if (flip) { angle = angle == 0 ? 0 : 16 - angle; width *= -1; };
    if (sprites[angle] != null) sprites[angle].draw(canvas, ex, ey, width, ez);
  }
  
  /**
   * Return icon to display model on menu.
   * 
   * @return model icon 
   */
  public PlayerIcon icon() {
    return new PlayerIcon();
  }

  /**
   * Return icon to display model on menu with given orientation.
   * 
   * @param angle orientation in steps of 22.5 degrees
   * @return model icon 
   */
  public PlayerIcon icon(int angle) {
    return new PlayerIcon(angle);
  }

  
  /**
   * Holder for title strings split into two 
   */
  protected class PlayerTitles {
    String lang, title, title1, title2;

    public PlayerTitles(String language, String title){
      lang = language;
      this.title = title; 
      // Titles longer than 10 characters are split at the space nearest to a point just past the
      // middle. The search looks right of that point first, then left. For a title of 20
      // characters it checks positions 12, 12, 13, 11 and so on. If no space is found, title1
      // stays null and the title is drawn on one line.
      if (title.length() > 10) {
        int len = title.length() / 2 + 2;
        for(int i = 0; i < len - 6; i++) {
          if (title.charAt(len + i) == ' ') {
            title1 = title.substring(0, len + i);
            title2 = title.substring(len + i + 1);
            return;
          }
          if (title.charAt(len - i) == ' ') {
            title1 = title.substring(0, len - i);
            title2 = title.substring(len - i + 1);
            return;
          }
        }
      }
    }
  }
  
  /**
   * All sprites share the same brushes for display. Brush colours are
   * substituted by the current colours of the model.
   */
  public class PlayerSprite extends Sprite {
    boolean ball = false;
    
    public PlayerSprite(Atom atom) {
      super(atom);
      // Any shape painted with the ball brush marks this sprite as one that can show a ball.
      for(Shape shape: paths) if (shape.brush() == PlayerModel.hBall) {
        ball = true;
        break;
      }
    }
    
    /**
     * Colour of primary brush.
     */
    @Override
    public int fill(int brush, int def) {
      if (brush == PlayerModel.hSkin) return cSkin;
      if (brush == PlayerModel.hShoe) return 0xf0f0f0;
      if (brush == PlayerModel.hSock) return cSock;
      if (brush == PlayerModel.hShirt) return cShirt;
      if (brush == PlayerModel.hTrouser) return cTrouser;
      if (brush == PlayerModel.hHair) return fHair; 
      if (brush == PlayerModel.hGlove) return 0xffd000; 
      if (brush == PlayerModel.hPipe) return 0xf0ebe2;
      // These values carry alpha in the top byte, so shadow and shine are semi-transparent.
      if (brush == PlayerModel.hShadow) return 0x40000000; 
      if (brush == PlayerModel.hShine) return 0x40ffffff; 
      if (vBall) {
        if (brush == PlayerModel.hBall) return Sport.instance().match(16) ? 0xffffff : 0xf08000;  
        if (brush == PlayerModel.hPatch) return vBall ? 0x505050 : -1; 
      } else {  
        // Returning -1 hides the ball shapes when no ball is shown.
        if ((brush == PlayerModel.hBall) || (brush == PlayerModel.hPatch)) return -1; 
      }
      return def; 
    }

    /**
     * Frame colour of a brush, -1 for no frame.
     */
    @Override
    public int frame(int brush, int def) {
      if (!vBall) if ((brush == PlayerModel.hBall) || (brush == PlayerModel.hBallLine)) return -1; 
      // Shadow, shine and patch shapes never get an outline. All other shapes use the frame colour
      // chosen in draw.
      if ((brush == PlayerModel.hShadow) || (brush == PlayerModel.hShine) || (brush == PlayerModel.hPatch)) return -1; 
      return fBase; 
    }
  }
  
  /**
   * Icon for model. Abstract sprites used to represent model on Menu.
   */
  public class PlayerIcon extends Box {
    protected int skin, color, fill1, fill2;
    protected double angle;
    protected boolean flip;
    
    public PlayerIcon() {
      this(PlayerModel.this.icon);
      flip = false;
    }

    public PlayerIcon(int rotation) {
      // Rotation steps of 22.5 degrees are turned into radians for draw. For example step 4 gives
      // pi/2.
      this.angle = rotation * Math.PI / 8;
    }
    
    public void color(int skin, int body, int fill1, int fill2) {
      this.skin = skin;
      this.color = body;
      this.fill1 = fill1; 
      this.fill2 = fill2; 
    }

    public void flip(boolean on) {
      flip = on;
    }

    @Override
    public void draw(Canvas canvas, double ex, double ey, double ew, double eh) {
      int fh = inch(0.34);
      int ifm = 0;
      // The model is scaled to 9/10 of the height above the label strip, and the elevation is
      // scaled with it.
      double zoom = 9 * (eh - fh) / 2000;
      PlayerModel.this.draw(canvas, skin, color, fill1, fill2, 0, ex + ew / 2, ey + 9 * (eh - fh) / 10 + elevation * 100 * zoom, zoom, zoom, angle, flip, true);
      canvas.solid(0x70181818); canvas.box(ex + ifm, ey + eh - ifm - fh, ew - 2 * ifm, fh);
      canvas.color(0xe0e0e0);
      canvas.font(fh * 0.375); 
      // The titles are reloaded whenever the language changes. Names ending in "_girl" share the
      // caption of their base name.
      if (!titles.lang.equals(language.value())) {
        String scode = "player_";
        String ncode = name.endsWith("_girl") ? name.substring(0, name.length() - 5) : name; 
        titles = new PlayerTitles(language.value(), Environment.caption(scode + ncode).value());
      }       
      double textWidth = canvas.width(titles.title);
      double textY = ey + eh - ifm - (fh + canvas.descent() - canvas.ascent()) / 2;
      double iAreaWidth = ew - 2 * ifm;
      // A title that fits is centred. Otherwise it is clipped to the label strip and, if it was
      // split, drawn on two lines.
      if (textWidth < ew - 2 * ifm) {
        canvas.text(titles.title, ex + (ew - textWidth) / 2, textY);
      } else {
        canvas.clip(ex + ifm, ey + eh - ifm - fh, iAreaWidth, fh);
        if (titles.title1 == null) {
          canvas.text(titles.title, ex + ifm, textY);
        } else {
          double textY1 = ey + eh - ifm - (fh * 3 / 2 + canvas.descent() - canvas.ascent()) / 2;
          double tx1 = (iAreaWidth - canvas.width(titles.title1)) / 2;
          // A line wider than the area is left-aligned instead of getting a negative offset.
          if (tx1 < 0) tx1 = 0;
          canvas.text(titles.title1, ex + tx1, textY1);
          double tx2 = (iAreaWidth - canvas.width(titles.title2)) / 2;
          if (tx2 < 0) tx2 = 0;
          double textY2 = textY1 + fh / 2;
          canvas.text(titles.title2, ex + tx2, textY2);
        }
        canvas.clip();
      }
    }
  }
}
