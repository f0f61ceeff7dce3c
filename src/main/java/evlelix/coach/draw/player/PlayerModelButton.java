/*
 * Shows the current player model as the button's icon and, when clicked, opens a popup with gender
 * buttons, group tabs and a grid of model icons. Picking an icon runs setModel, which hands the
 * name to the subclass through set, looks the model up in the plan's library and rebuilds the icon
 * coloured from color(), skin() and the plan's fills. The outer male flag is shared state: the
 * gender buttons read it to draw their highlight and change it through setGender, and the choice
 * uses it to pick each tab's male or female list. Subclasses supply set, color and skin, which
 * back every recolouring.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Library;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.doc.Doc;
import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

/**
 * Button to display and change player model.
 * 
 */
public abstract class PlayerModelButton extends Button {
  /**
   * Tile size in inches, converted with inch() for both the width and the height of each cell in
   * the model choice.
   */
  static final double TILE = 1.4;
  
  /**
   * Static, so it is shared by every button; action passes it to the plan's selector, but only for
   * the main button.
   */
  public static String lastModel = "";
  
  protected PlayerModel activeModel;
  protected PlayerModel.PlayerIcon modelIcon;
  protected PlayerModelChoice modelChoice;
  protected Plan plan;
  protected boolean main;
  protected boolean male;

  /**
   * Creates new player model button.
   * 
   * @param context button context
   * @param plan plan providing the model library
   * @param main true for the main button
   */
  public PlayerModelButton(Sprite.Context context, Plan plan, boolean main) {
    super(context, Box.empty());
    this.plan = plan;
    this.main = main;
    this.modelChoice = new PlayerModelChoice(this, plan.library());
    // male is assigned after setModel, so a new button always starts on the male lists, whatever
    // gender the model found for the empty name has.
    setModel("", false);
    male = true;
  }
  
  /**
   * Activate choice on player model.
   */
  @Override
  public void action() {
    // Only the main button consults the selector; if it does not accept lastModel, the plan's tool
    // is cleared before the popup opens.
    if (main) if (!plan.selector().player(lastModel)) plan.tool(null);
    modelChoice.open(male);
  }
  
  /**
   * Set model for button.
   * 
   * @param name model name
   * @param flip true for mirror orientation
   */
  protected void setModel(String name, boolean flip) {
    set(name, flip);
    // The body colour is read once and also feeds both plan fills, so the icon's four colours come
    // from a single export value.
    int color = color();
    activeModel = plan.library().player(name);
    modelIcon = activeModel.icon();
    modelIcon.color(skin(), color, plan.fill(1, color), plan.fill(2, color));
    modelIcon.flip(flip);
    // Gender 1 gives male true and gender 2 gives false; gender 3, both genders, leaves the flag
    // as it was.
    if (activeModel.gender < 3) male = (activeModel.gender & 1) == 1;
    icon(modelIcon);
    refresh();
  }
  
  /**
   * Switch model gender. 
   */
  protected void setGender(boolean male) {
    if (activeModel != null) {
      // Without a paired model for the other gender, nothing changes: not the flag, the icon or
      // the export.
      PlayerModel pair = plan.library().pair(activeModel);
      if (pair != null) {
        this.male = male;
        int color = color();
        activeModel = pair;
        modelIcon = activeModel.icon();
        modelIcon.color(skin(), color, plan.fill(1, color), plan.fill(2, color));
        modelIcon.flip(false);
        // This assigns the parameter rather than the field, so for a one-gender pair the model's
        // own gender decides which lists prepare shows, while the field keeps the requested value.
        if (activeModel.gender < 3) male = (activeModel.gender & 1) == 1;
        icon(modelIcon);
        set(activeModel.name, false);
        // prepare refocuses the active tab so the open choice switches to the other gender's list
        // at once.
        modelChoice.prepare(male);
        modelChoice.invalidate();
        refresh();
      }
    }
  }
  
  @Override
  public void draw(Canvas graphics, int width, int height) {
    super.draw(graphics, width, height);
  }
  
  /**
   * Set model for export and display.
   * 
   * @param name model name
   * @param flip true for mirror orientation
   */
  public abstract void set(String name, boolean flip);

  /**
   * Get body colour from export.
   * 
   * @return colour id
   */
  public abstract int color();

  /**
   * Get skin colour from export.
   * 
   * @return colour id
   */
  public abstract int skin();

  /**
   * Show model in flipped orientation.
   * 
   * @param flip true to flip model around vertical axis
   */
  public void flip(boolean flip) {
    // Only the icon is mirrored here; set is not called, so the exported model keeps its flip
    // value.
    modelIcon.flip(flip);
    refresh();
  }

  /**
   * Redraw model button. Button should be refreshed with change
   * of any of it's export values (flip, color, ...)
   */
  public void refresh() {
    // Colours are pulled again from the export, so any change of body or skin colour shows once
    // this runs.
    int color = color();
    modelIcon.color(skin(), color, plan.fill(1, color), plan.fill(2, color));
    invalidate();
  }
  
  
  /**
   * Tab for model choice.
   * 
   */
  protected class TabButton extends Control {
    /**
     * Items for this tab, split by gender; a gender-3 model is added to both lists, and a
     * favourite also goes into the basic tab's lists.
     */
    protected ArrayList<Choice.Item> male, female;
    protected Caption caption;
    protected int index;
    /**
     * Written for every tab by prepare; it picks which list focus shows.
     */
    protected boolean maleVisible;
    
    public TabButton(Sprite.Context context, String ctext) {
      super(context);
      this.caption = Environment.caption(ctext); 
      male = new ArrayList<Choice.Item>();
      female = new ArrayList<Choice.Item>();
    }
    
    public void focus() {
      // The active tab is shared with the choice, and the tabs' draw uses it to decide which one
      // is highlighted.
      modelChoice.active = this; 
      modelChoice.choice.content(maleVisible ? male: female);
      modelChoice.invalidate();
      invalidate();
    }
    
    @Override
    public boolean click(Sprite.Vector v, Sprite.Click click) {
      if (visible()) {
        if (modelChoice.active != this) focus(); 
      }
      // The click is consumed even when the tab is hidden or already active.
      return true;
    }
    
    @Override
    public void draw(Canvas graphics, int wi, int he) {
      graphics.font(context.skin().font());
      graphics.color(context.skin().foreground());
      int tx = (wi - graphics.width(caption.value())) / 2;
      int ty = (he + graphics.ascent() - graphics.descent()) / 2;
      // The active tab gets a translucent white band, inset top and bottom by half the font
      // descent.
      if (modelChoice.active == this) {     
        int my = graphics.descent();
        graphics.solid(0x40ffffff);
        graphics.box(0, my / 2, wi, he - my);
        graphics.color(context.skin().foreground());
      }
      graphics.text(caption.value(), tx, ty);
    }
  }
  
  /**
   * Model choice.
   * 
   *
   */
  public class PlayerModelChoice extends Grid {
    protected ArrayList<TabButton> tabs;
    protected TabButton active;
    protected ArrayList<PlayerModel.PlayerIcon> icons;
    protected Choice choice;
    protected int banner;
    
    /**
     * Create new model choice popup.
     * 
     * @param context display context (owner)
     * @param library model library
     */    
    public PlayerModelChoice(Sprite context, Library library) {
      // Popup measuring 9 by 6.5 inches plus 8; in the cells used below, row 1 holds the gender
      // buttons, row 3 the tabs and row 5 the choice.
      super(new PopupContext(context, inch(9.0) + 8, inch(6.5) + 8), 
            array(4, -1, -1, -1, -1, -1, -1, 4),
            array(4, -1, 4, -1, 4, -16, 4));
      visible(false);
      banner = Sport.instance().integer("highlight_background");

      new GenderButton(cell(2, 1), "player_gender_male", true);
      new GenderButton(cell(5, 1), "player_gender_female", false);
      // Only keeper starts as null, because sports 8 and 16 build no keeper tab; their keeper,
      // pass and throw models then get no group tab.
      TabButton basic, striker, defender, gymnastics, other, keeper = null;
      tabs = new ArrayList<TabButton>(); 
      tabs.add(basic = new TabButton(cell(1, 3), "player_group_basic"));
      // The sport id chooses the tab captions and columns; sport 4 uses the keeper tab, labelled
      // for throw and pass, at column 4, with gymnastics moved to column 2.
      if ((Sport.instance().id() == 8) || (Sport.instance().id() == 16)) {
        tabs.add(striker = new TabButton(cell(3, 3), "player_group_striker_h"));
        tabs.add(defender = new TabButton(cell(4, 3), "player_group_defender_h"));
        tabs.add(gymnastics = new TabButton(cell(5, 3), "player_group_base"));
        tabs.add(other = new TabButton(cell(6, 3), "player_group_coach"));
      } else if (Sport.instance().id() == 4) {
        tabs.add(gymnastics = new TabButton(cell(2, 3), "player_group_base"));
        tabs.add(striker = new TabButton(cell(3, 3), "player_group_striker_b"));
        tabs.add(keeper = new TabButton(cell(4, 3), "player_group_throw_and_pass"));
        tabs.add(defender = new TabButton(cell(5, 3), "player_group_defender_h"));
        tabs.add(other = new TabButton(cell(6, 3), "player_group_nimbolo"));
      } else if (Sport.instance().id() == 2) {
        tabs.add(striker = new TabButton(cell(2, 3), "player_group_striker_h"));
        tabs.add(defender = new TabButton(cell(3, 3), "player_group_defender_h"));
        tabs.add(keeper = new TabButton(cell(4, 3), "player_group_keeper"));
        tabs.add(gymnastics = new TabButton(cell(5, 3), "player_group_base"));
        tabs.add(other = new TabButton(cell(6, 3), "player_group_coach"));
      } else {
        tabs.add(striker = new TabButton(cell(2, 3), "player_group_striker"));
        tabs.add(defender = new TabButton(cell(3, 3), "player_group_defender"));
        tabs.add(keeper = new TabButton(cell(4, 3), "player_group_keeper"));
        tabs.add(gymnastics = new TabButton(cell(5, 3), "player_group_gymnastics"));
        tabs.add(other = new TabButton(cell(6, 3), "player_group_other"));
      }
      icons = new ArrayList<PlayerModel.PlayerIcon>();
      for(PlayerModel model: library.players()) {
        PlayerModel.PlayerIcon ri = model.icon();
        String rn = model.name();
        icons.add(ri);
        TabButton tab = null;
        // Group names are distinct, so at most one test matches; an unknown group puts the model
        // only in the basic tab, and only if it is a favourite.
        if (model.group.equals("striker")) tab = striker; 
        if (model.group.equals("defender")) tab = defender; 
        if (model.group.equals("keeper") || model.group.equals("pass") || model.group.equals("throw")) tab = keeper; 
        if (model.group.equals("gymnastics")) tab = gymnastics; 
        if (model.group.equals("other")) tab = other;
        Choice.Item ent = new Choice.Item(ri) {
          @Override
          public void selected() {
            // The selected model is always applied unflipped, and the popup closes right after.
            PlayerModelButton.this.setModel(rn, false);
            PlayerModelChoice.this.context().window().close(PlayerModelChoice.this);
          }
        };
        if (tab != null) {
          // Gender is a bit mask: 1 adds the item to the male list, 2 to the female list, and 3
          // adds it to both.
          if ((model.gender & 1) == 1) tab.male.add(ent);
          if ((model.gender & 2) == 2) tab.female.add(ent);
        }
        if (model.favorite) {
          if ((model.gender & 1) == 1) basic.male.add(ent);
          if ((model.gender & 2) == 2) basic.female.add(ent);
        }
      }
      // The choice area sits at grid(1, 5, 6, 1), with square cells TILE inches wide.
      choice = new Choice(grid(1, 5, 6, 1).domain("choice"), inch(TILE), inch(TILE));
      choice.visible(true);
    }

    /**
     * Set menu content.
     * 
     * @param male true for male model
     */    
    public void open(boolean male) {
      prepare(male);
      context().window().open(this);
    }

    /**
     * Colours of icons can change, make sure icons are up to date.
     */
    public void prepare(boolean male) {
      // Icons share the button's current colours, which may have changed since the last opening,
      // so each icon is recoloured before showing.
      int color = PlayerModelButton.this.color();
      int fill1 = plan.fill(1, color), fill2 = plan.fill(2, color);
      for(PlayerModel.PlayerIcon ri: icons) ri.color(PlayerModelButton.this.skin(), color, fill1, fill2);
      for(TabButton tb: tabs) tb.maleVisible = male;
      // On first use, tabs are tried in insertion order with basic first, and the first with a
      // non-empty list for the gender gets focus; if all are empty, none is focused.
      if (active == null) {
        for(TabButton tb: tabs) if ((male ? tb.male: tb.female).size() > 0) {
          tb.focus();
          break;
        }
      } else active.focus();
    }
    
    @Override
    public void draw(Canvas graphics, int wi, int he) {
      Skin skin = context.skin();
      graphics.color(skin.frame());
      graphics.box(0, 0, wi, he);
      int shading = skin.shading();
      // A shading of -1 means the inner area is not filled, so only the frame colour covers the
      // box.
      if (shading != -1) {
        graphics.color(shading);
        graphics.box(1, 1, wi - 2, he - 2);
      }
    }
  }

  /**
   * Button to change gender of currently used model.
   * 
   *
   */
  protected class GenderButton extends Control {
    protected Caption caption;
    protected Box icon;
    protected boolean male;
    
    public GenderButton(Sprite.Context context, String ctext, boolean male) {
      super(context);
      this.caption = Environment.caption(ctext); 
      this.male = male;
      // The icon is loaded 0.22 inch tall in a light grey, chosen by the male flag.
      this.icon = Box.icon(Doc.loadIcon(male ? "male" : "female", Utility.inch(0.22), 0xe0e0e0), 0); 
    }
    
    @Override
    public boolean click(Sprite.Vector v, Sprite.Click click) {
      // Clicking the gender already selected does nothing, and the click is consumed either way.
      if (visible()) if (PlayerModelButton.this.male != male) PlayerModelButton.this.setGender(male);
      return true;
    }
    
    @Override
    public void draw(Canvas graphics, int wi, int he) {
      graphics.font(context.skin().font());
      graphics.color(context.skin().foreground());
      int ms = graphics.ascent() + graphics.descent();
      int mw = graphics.width(caption.value()); 
      // Centres icon plus caption: the square icon is ms wide, followed by a gap of one descent
      // before the text.
      int tx = (wi - mw - ms - graphics.descent()) / 2;
      int ty = (he + graphics.ascent() - graphics.descent()) / 2;
      if (PlayerModelButton.this.male == male) {     
        int my = graphics.descent();
        graphics.solid(0x40ffffff);
        // Highlight band starting eight descents left of the icon and wide enough to cover icon,
        // caption and padding on both sides.
        graphics.box(tx - 4 * 2 * my, my / 2, mw + ms + 17 * my, he - my);
        graphics.color(context.skin().foreground());
      }
      icon.draw(graphics, tx, ty - graphics.ascent(), ms, ms);
      graphics.text(caption.value(), tx + ms + graphics.descent(), ty);
    }
  }
}
