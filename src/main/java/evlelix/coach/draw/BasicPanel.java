/*
 * Builds the editor's main tool panel: file commands, field settings, line, surface and arrow
 * tools, player colours and models, edit commands and equipment gadgets, each placed by two grid
 * numbers inside a named PanelGroup section. Most drawing tools join one shared Group, whose
 * action clears the plan's current tool and ends multiselect. Which buttons appear depends on
 * sport.match and sport.id checks made while building. Last-used colours are kept as ColorButton
 * statics and in sport preferences: each colour action writes its value under a KEY_ constant, and
 * the end of build reads those values back and pushes them into the buttons. Files are read
 * through open(), which loads into the plan and on success calls opened() to resync the fill
 * buttons, grid and dimension display.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.ArrowCreatorButton;
import evlelix.coach.draw.field.BlackboardCreator;
import evlelix.coach.draw.field.DimensionButton;
import evlelix.coach.draw.field.FieldChooser;
import evlelix.coach.draw.field.FieldVariantChooser;
import evlelix.coach.draw.field.GateCreator;
import evlelix.coach.draw.field.HockeyGateCreator;
import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.gadgets.AirBodyCreator;
import evlelix.coach.draw.gadgets.AngleRulerCreator;
import evlelix.coach.draw.gadgets.AttackCreator;
import evlelix.coach.draw.gadgets.BallCreator;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.BosuCreator;
import evlelix.coach.draw.gadgets.BuoyCreator;
import evlelix.coach.draw.gadgets.BuoyType;
import evlelix.coach.draw.gadgets.CircleCreator;
import evlelix.coach.draw.gadgets.DollCreator;
import evlelix.coach.draw.gadgets.FootCreator;
import evlelix.coach.draw.gadgets.GymBenchCreator;
import evlelix.coach.draw.gadgets.GymMatCreator;
import evlelix.coach.draw.gadgets.HurdleCreator;
import evlelix.coach.draw.gadgets.KickPaleCreator;
import evlelix.coach.draw.gadgets.LadderCreator;
import evlelix.coach.draw.gadgets.LaserGateCreator;
import evlelix.coach.draw.gadgets.MedicineBallCreator;
import evlelix.coach.draw.gadgets.NimboloBuoyCreator;
import evlelix.coach.draw.gadgets.NimboloCreator;
import evlelix.coach.draw.gadgets.OffsideCreator;
import evlelix.coach.draw.gadgets.PicketCreator;
import evlelix.coach.draw.gadgets.PolygonCreator;
import evlelix.coach.draw.gadgets.RectangleCreator;
import evlelix.coach.draw.gadgets.RibbonCreator;
import evlelix.coach.draw.gadgets.RingCreator;
import evlelix.coach.draw.gadgets.RulerCreator;
import evlelix.coach.draw.gadgets.SignPanel;
import evlelix.coach.draw.gadgets.SingleDollCreator;
import evlelix.coach.draw.gadgets.StepBoxCreator;
import evlelix.coach.draw.gadgets.StickCreator;
import evlelix.coach.draw.gadgets.TextCreator;
import evlelix.coach.draw.player.BasketballPassCreator;
import evlelix.coach.draw.player.HandballBlockingCreator;
import evlelix.coach.draw.player.HandballOcclusionCreator;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.PlayerModelButton;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Accelerator;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The constructor hands drawer, tab panel, plan and cloud to PropertyPanel, and build is
 * overridden with the same four kinds of arguments.
 */
public class BasicPanel extends PropertyPanel {
  /**
   * Per-sport preference keys for the last chosen skin, main fill, frame and gadget colour. The
   * colour button actions write them, and the end of build reads them back.
   */
  private static final String	KEY_LASTSKIN	= "PlanLastActiveRS";
  private static final String	KEY_LASTCOLOR	= "PlanLastActiveFill";
  private static final String	KEY_LASTFRAME	= "PlanLastActiveFrame";
  private static final String	KEY_LASTGADGET	= "PlanLastActiveGadget";
  /**
   * Group shared by the drawing tool buttons and choosers. escape and load release it.
   */
  private Group					group;
  /**
   * fillButton0 holds the main colour, which is also ColorButton.lastColor. fillButton1 and
   * fillButton2 show the slot 1 and slot 2 colours that plan.fill returns for that main colour.
   */
  private ColorButton			fillButton0, fillButton1, fillButton2;
  /**
   * Skin colour button. Its value feeds the model preview through PlayerModelButton.skin.
   */
  private ColorButton			fillButton3;
  private ColorButton			frameButton;
  private ColorButton			gadgetButton;
  /**
   * Taken from tabPanel.plan() in the constructor. build uses its own plan parameter, while exit,
   * open, opened and load use this field.
   */
  private Plan					plan;
  private FieldChooser			fieldChoice;
  private FieldVariantChooser	variantChoice;
  private PlayerModelButton		modelButton;
  private DimensionButton		dimensionButton;
  private ToolButton			multiselectButton;
  private ToolButton			gridButton;
  /**
   * Its title is set to the file path after a successful save or a non-merge open.
   */
  private CloudConnection		cloud;
  /**
   * Null until build runs. exit checks for null, but open, opened and updateControls use it
   * directly, so they need build to have run first.
   */
  private Drawer				drawer;
  /**
   * Confirmation dialogs for new drawing, open and exit. Each is shown only when the plan reports
   * unsaved modifications.
   */
  private ConfirmPanel			eraser;
  private ConfirmPanel			opener;
  private ConfirmPanel			exiter;

  /**
   * drawer is not stored here, only plan and cloud. It is assigned in build.
   */
  public BasicPanel(Sprite.Context context, Drawer drawer, PlanPanel tabPanel, CloudConnection cloud) {
    super(context, drawer, tabPanel, tabPanel.plan(), cloud);
    plan = tabPanel.plan();
    this.cloud = cloud;
  }

  @Override
  public void build(Drawer drawer, PlanPanel tabPanel, Plan plan, CloudConnection cloud) {
    this.drawer = drawer;
    // The sport chosen here decides which optional buttons are created below and which caption
    // keys they use.
    Sport sport = drawer.sport();

    // Clearing the tool and ending multiselect in the group action means a tool from this group
    // does not stay active alongside another one.
    group = new Group(false) {
      @Override
      public void action() {
        plan.tool(null);
        plan.selector().multiselect(null);
      }
    };

    // Each ButtonContext places a button in this section by its two integer coordinates. Other
    // sections follow the same pattern.
    PanelGroup utilityBox = panel("drawer_file");

    eraser = new ConfirmPanel(context, "drawer_new_draw_confirm") {
      @Override
      public void yes() {
        BasicPanel.this.drawer.erase();
      }
    };

    // When the plan is unmodified the drawing is erased at once. Otherwise the eraser confirmation
    // decides.
    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 0, 0), "image/clean_field_big.png", "drawer_bp_new_draw", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        if (plan.modified()) BasicPanel.this.eraser.open();
        else BasicPanel.this.drawer.erase();
      }
    };

    // On confirmation, the file chosen in the open dialog is loaded with merge false, replacing
    // the drawing. A null name is ignored by open.
    opener = new ConfirmPanel(context, "drawer_open_draw_confirm") {
      @Override
      public void yes() {
        BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, false);
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 1, 0), "image/folder_big.png", "drawer_bp_open", plan, null, null) {
      @Override
      public void action() {
        if (plan.modified()) BasicPanel.this.opener.open();
        else BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, false);
      }
    };

    // Save proposes a name built from the photo description's file. If that is null or empty, it
    // uses the description name instead, then appends the drawing extension. For example, an empty
    // file and the name "Drill" propose "Drill" followed by the drawing extension.
    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 3, 0), "image/file_big.png", "drawer_bp_save", plan, null, null) {
      @Override
      public void action() {
        try {
          String extension = plan.sport().string("drawing_extension");
          String onlyName = BasicPanel.this.drawer.photos().description().file();
          if (onlyName == null || onlyName.length() == 0) onlyName = BasicPanel.this.drawer.photos().description().name();
          String fileName = onlyName + extension;
          fileName = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), fileName);
          if (fileName != null) {
            // The extension is appended only if the chosen name ends with neither the drawing nor
            // the template extension, so a name ending with the template extension is written as
            // typed.
            if (!fileName.endsWith(extension) && !fileName.endsWith(plan.sport().string("template_extension"))) fileName += extension;
            FileOutputStream stream = new FileOutputStream(fileName);
            // The stream is closed before the result is checked. A false result is turned into an
            // IOException so it reaches the same error message as a real write failure.
            boolean saved = plan.save(stream, true);
            stream.close();
            if (!saved) throw new IOException();
            // After a successful write, the cloud title, the drawer's loaded state, the
            // description's file and the Sport instance all record the path. The next save then
            // proposes this same name.
            BasicPanel.this.cloud.title(fileName);
            BasicPanel.this.drawer.loaded();
            BasicPanel.this.drawer.photos().description().file(fileName);
            Sport.instance().file(fileName);
          }
        }
        catch (Exception ex) {
          BasicPanel.this.drawer.message(MSSDFormat.errors(MSSDFormat.IO));
        }
      }
    };

    // Merge loads the chosen file into the current plan with merge true. It asks for no
    // confirmation, and open skips the title and loaded updates in this case.
    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 2, 0), "image/add_project.png", "drawer_bp_merge", plan, null, null) {
      @Override
      public void action() {
        BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, true);
      }
    };

    // Opened by exit() when the plan is modified. Confirming shuts the form down without saving.
    exiter = new ConfirmPanel(context, "drawer_close_app_confirm") {
      @Override
      public void yes() {
        context.form().shutdown();
      }
    };

    // The help and the knowledge buttons both call TutorialPanel.knowledge.
    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 1, 1), "image/help.png", "drawer_bp_help", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        TutorialPanel.knowledge();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 2, 1), "image/talents.png", "drawer_bp_knowledge", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        TutorialPanel.knowledge();
      }
    };

    // The exit button exists only when the cloud connection reports local. It shuts down only if
    // the form's exit() returns true.
    if (cloud.local()) {
      new ToolButton(new PanelGroup.ButtonContext(utilityBox, 3, 1), "image/x.png", "drawer_bp_exit", plan, null, null) {
        @Override
        public void action(Sprite.Click input) {
          if (context.form().exit()) {
            context.form().shutdown();
          }
        }
      };
    }

    new ToolButton(new PanelGroup.ButtonContext(utilityBox, 0, 1), "image/settings.png", "drawer_bp_preferences", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        PreferencesPanel.open();
      }
    };

    PanelGroup fieldBox = panel("drawer_field");

    // Created for every sport so that updateControls, opened, load and the field chooser can
    // always refresh it. For sport.match(8) it is only hidden.
    dimensionButton = new DimensionButton(new PanelGroup.ButtonContext(fieldBox, 1, 0), plan);

    if (sport.match(8)) {
      dimensionButton.visible(false);
    }
    // The offside tool belongs to the shared group, so selecting it ends any other group tool.
    if (sport.match(1)) {
      new ToolButton(new PanelGroup.ButtonContext(fieldBox, 3, 0), "image/offside_2.png", "drawer_bp_offside", plan, group, new OffsideCreator(plan, group));
    }

    // Toggle with no group: it flips its own active state, copies that state to plan.grid and
    // repaints. opened() reapplies this state to a newly loaded plan.
    gridButton = new ToolButton(new PanelGroup.ButtonContext(fieldBox, 0, 1), "image/grid_line.png", "drawer_bp_grid", plan, null, null) {
      @Override
      public void action() {
        boolean active = !active();
        active(active);
        plan.grid(active);
        plan.invalidate();
      }
    };

    // The ruler and the angle ruler share one chooser button at position 1,1 of the field section.
    ChoiceToolList selectGroup;
    selectGroup = new ChoiceToolList(plan, this, drawer.sport(), "Measurers", 1, 2, null);
    new ChoiceToolItem(selectGroup, "image/measure_2.png", "drawer_bp_measure", new RulerCreator(plan, group));
    new ChoiceToolItem(selectGroup, "image/field_of_view_off.png", "drawer_bp_angle", new AngleRulerCreator(plan, group));
    new ChoiceToolButton(new PanelGroup.ButtonContext(fieldBox, 1, 1), group, selectGroup);

    new ToolButton(new PanelGroup.ButtonContext(fieldBox, 2, 1), "image/show_message.png", "drawer_bp_text", plan, group, new TextCreator(plan, group));
    ChoiceToolList signGroup = SignPanel.signs(plan, this, sport, group);
    new ChoiceToolButton(new PanelGroup.ButtonContext(fieldBox, 3, 1), group, signGroup);

    // The button is created before fieldChoice because the chooser takes it as a constructor
    // argument. The action reaches fieldChoice through BasicPanel.this and runs only after build
    // has assigned it.
    ToolButton fieldControl = new ToolButton(new PanelGroup.ButtonContext(fieldBox, 0, 0), "image/field.png", "drawer_bp_filed", plan, null, null) {
      @Override
      public void action() {
        plan.tool(null);
        BasicPanel.this.fieldChoice.open(plan.field());
      }
    };

    // Both setters lock the plan so the field does not change during other work synchronized on
    // it.
    fieldChoice = new FieldChooser(fieldControl, drawer.sport()) {
      @Override
      public void set(Template newTemplate) {
        synchronized (plan) {
          // A new template is applied only when its name differs from the current one. On change,
          // the dimension button is refreshed and the view is fitted to the new field. Choosing
          // the same name leaves everything untouched.
          if (!newTemplate.name().equals(plan.field().template().name())) {
            plan.field(newTemplate);
            BasicPanel.this.dimensionButton.refresh();
            plan.set().fit();
          }
        }
      }

      @Override
      public void set(int newThemeId) {
        synchronized (plan) {
          // A theme id is applied to the existing field, and invalidate is called.
          plan.field().apply(newThemeId);
          invalidate();
        }
      }
    };

    // Only sports matching 3 get the zone button. variantChoice stays null otherwise, and only
    // this button reads it.
    if (sport.match(3)) {
      ToolButton zone = new ToolButton(new PanelGroup.ButtonContext(fieldBox, 2, 0), "image/zone_2.png", "drawer_bp_zone", plan, null, null) {
        @Override
        public void action() {
          plan.tool(null);
          BasicPanel.this.variantChoice.open(plan.field());
        }
      };
      variantChoice = new FieldVariantChooser(plan, zone);
    }

    PanelGroup borderBox = panel("drawer_lines");

    // The frame colour has no group. Picking a colour stores it as the last frame and in
    // preferences.
    frameButton = new ColorButton(plan, new PanelGroup.ButtonContext(borderBox, 0, 0), null, ColorButton.frame, "drawer_color_frame", ColorButton.Type.GENERAL) {
      @Override
      public void action(int newFrame) {
        ColorButton.lastFrame(newFrame);
        sport.preferences().set(KEY_LASTFRAME, newFrame);
      }
    };

    // One surface list (rectangle, circle, big arrow, polygon) backs several chooser buttons.
    // Depending on the sport it appears at 1,0 and also at 2,0, 3,0 or 3,1.
    ChoiceToolList surfaceGroup = new ChoiceToolList(plan, this, drawer.sport(), "Surfaces", 1, 4, null);
    new ChoiceToolItem(surfaceGroup, "image/rect_tool.png", "drawer_bp_rectangle", new RectangleCreator(plan, group));
    new ChoiceToolItem(surfaceGroup, "image/circle_tool.png", "drawer_bp_circle", new CircleCreator(plan, group));
    new ChoiceToolItem(surfaceGroup, "image/arrow_tool.png", "drawer_bp_bigarrow", new AttackCreator(plan, group));
    new ChoiceToolItem(surfaceGroup, "image/poligon.png", "drawer_bp_polygon", new PolygonCreator(plan, group));
    new ChoiceToolButton(new PanelGroup.ButtonContext(borderBox, 1, 0), group, surfaceGroup);

    // Passed to every arrow button. If the plan's ghostPast2D is 0, it sets it to 1 and refreshes
    // the tab panel's ghost buttons. A nonzero value is left alone, so the refresh happens only on
    // that first change.
    Action progressor = new Action() {
      @Override
      public void execute() {
        if (plan.ghostPast2D() == 0) {
          plan.ghostPast2D(1);
          tabPanel.refreshGhostButtons();
        }
      }
    };
    
    // Sports matching 2 get the blocking and occlusion chooser and an extra arrow style "4" in the
    // first row. Other sports repeat the surface chooser at 2,0 and pick the 3,0 button by
    // matching 4, then 32, else another surface chooser.
    if (sport.match(2)) {
      ChoiceToolList blocking = new ChoiceToolList(plan, this, drawer.sport(), "HBPlayerRelation", 1, 2, null);
      new ChoiceToolItem(blocking, HandballBlockingCreator.icon(), "drawer_bp_blocking", new HandballBlockingCreator(plan, group));
      new ChoiceToolItem(blocking, HandballOcclusionCreator.icon(), "drawer_bp_occlusion", new HandballOcclusionCreator(plan, group));
      new ChoiceToolButton(new PanelGroup.ButtonContext(borderBox, 2, 0), group, blocking);
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 3, 0), plan, group, sport, "4", 131076, progressor);
    }
    else {
      new ChoiceToolButton(new PanelGroup.ButtonContext(borderBox, 2, 0), group, surfaceGroup);
      if (sport.match(4)) {
        new ToolButton(new PanelGroup.ButtonContext(borderBox, 3, 0), BasketballPassCreator.icon(), "drawer_bp_baseball_short_pass", plan, group, new BasketballPassCreator(plan, group));
      }
      else if (sport.match(32)) {
        new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 3, 0), plan, group, sport, "4", 13, progressor);
      }
      else {
        new ChoiceToolButton(new PanelGroup.ButtonContext(borderBox, 3, 0), group, surfaceGroup);
      }
    }
    // Arrow style "0" is created for every sport.
    new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 0, 1), plan, group, sport, "0", 131072, progressor);

    // For sports matching 8, the second row holds styles "2" and "3" at 1,1 and 2,1 and a surface
    // chooser at 3,1. Other sports get styles "1", "2" and "3".
    if (sport.match(8)) {
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 1, 1), plan, group, sport, "2", 131074, progressor);
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 2, 1), plan, group, sport, "3", 131075, progressor);
      new ChoiceToolButton(new PanelGroup.ButtonContext(borderBox, 3, 1), group, surfaceGroup);
    }
    else {
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 1, 1), plan, group, sport, "1", 131073, progressor);
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 2, 1), plan, group, sport, "2", 131074, progressor);
      new ArrowCreatorButton(new PanelGroup.ButtonContext(borderBox, 3, 1), plan, group, sport, "3", 131075, progressor);
    }

    PanelGroup playerBox = panel("drawer_player");

    // set stores the chosen model in the static lastModel and applies it to the selected players
    // under the button's own plan lock. color and skin return the last main colour and skin, so
    // each colour action below calls refresh to update the preview.
    modelButton = new PlayerModelButton(new PanelGroup.ButtonContext(playerBox, 1, 0, 3, 4), plan, true) {
      @Override
      public void set(String newModel, boolean finished) {
        synchronized (this.plan) {
          PlayerModelButton.lastModel = newModel;
          this.plan.selector().player(newModel);
        }
      }

      @Override
      public int color() {
        return ColorButton.lastColor();
      }

      @Override
      public int skin() {
        return ColorButton.lastSkin();
      }
    };

    // The skin choice becomes ColorButton.lastSkin, is saved to preferences, and is shown in the
    // model preview.
    fillButton3 = new ColorButton(plan, new PanelGroup.ButtonContext(playerBox, 0, 0), group, ColorButton.skin, "drawer_color_3", plan.library(), "button_face", ColorButton.Type.SKIN) {
      @Override
      public void action(int newColor) {
        ColorButton.lastSkin(newColor);
        sport.preferences().set(KEY_LASTSKIN, newColor);
        BasicPanel.this.modelButton.refresh();
      }
    };

    // A new main colour updates lastColor, then each secondary button shows plan.fill(slot,
    // colour) for it. For example, choosing colour c sets fillButton1 to plan.fill(1, c).
    // fillButton1 and fillButton2 are assigned further down, but this action runs only after build
    // finishes.
    fillButton0 = new ColorButton(plan, new PanelGroup.ButtonContext(playerBox, 0, 1), group, ColorButton.fill, "drawer_color", plan.library(), "button_shirt", ColorButton.Type.GENERAL) {
      @Override
      public void action(int newColor) {
        ColorButton.lastColor(newColor);
        BasicPanel.this.fillButton1.set(plan.fill(1, newColor));
        BasicPanel.this.fillButton2.set(plan.fill(2, newColor));
        sport.preferences().set(KEY_LASTCOLOR, newColor);
        BasicPanel.this.modelButton.refresh();
      }
    };

    // Passes the current main colour with the new slot 1 colour to the three-argument plan.fill.
    // The two-argument plan.fill(1, c) is what the main colour action, opened and load read back.
    // The tab panel and the preview are then refreshed.
    fillButton1 = new ColorButton(plan, new PanelGroup.ButtonContext(playerBox, 0, 2), group, ColorButton.fill, "drawer_color_1", plan.library(), "button_short", ColorButton.Type.PASSIVE) {
      @Override
      public void action(int newColor) {
        int fillId = ColorButton.lastColor();
        plan.fill(1, fillId, newColor);
        tabPanel.refreshPanel();
        BasicPanel.this.modelButton.refresh();
      }
    };

    // Same as the slot 1 button, but for slot 2.
    fillButton2 = new ColorButton(plan, new PanelGroup.ButtonContext(playerBox, 0, 3), group, ColorButton.fill, "drawer_color_2", plan.library(), "button_socks", ColorButton.Type.PASSIVE) {
      @Override
      public void action(int newColor) {
        int fillId = ColorButton.lastColor();
        plan.fill(2, fillId, newColor);
        tabPanel.refreshPanel();
        BasicPanel.this.modelButton.refresh();
      }
    };

    // Clears the tool, flips the static Player 3D preview flag, shows the returned state on the
    // button and repaints.
    new ToolButton(new PanelGroup.ButtonContext(playerBox, 2, 4), "image/activity_off.png", "drawer_bp_preview3d", plan, null, null) {
      @Override
      public void action() {
        plan.tool(null);
        active(Player.flipPreview3D());
        plan.invalidate();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(playerBox, 3, 4), "image/focus_2.png", sport.string("ball_focus", "drawer_bp_focus"), plan, null, null) {
      @Override
      public void action() {
        plan.focusOnBall();
      }
    };

    // One PlayerCreator is made for each ShapeFactory of this sport id. The chooser size comes
    // from the sport's player_chooser_size setting.
    ChoiceToolList playerFactories = new ChoiceToolList(plan, this, sport, "Players", 3, sport.integer("player_chooser_size", 4), null);
    for (ShapeFactory shapeFactory : ShapeFactory.factories(sport.id())) {
      new ChoiceToolItem(playerFactories, shapeFactory.caption(), new PlayerCreator(plan, group, shapeFactory));
    }

    // Four chooser buttons always share the player list. A fifth at 2,5 is added only when the
    // list holds more than 4 items, so exactly 4 factories give four buttons.
    new ChoiceToolButton(new PanelGroup.ButtonContext(playerBox, 0, 4), group, playerFactories);
    new ChoiceToolButton(new PanelGroup.ButtonContext(playerBox, 1, 4), group, playerFactories);
    new ChoiceToolButton(new PanelGroup.ButtonContext(playerBox, 0, 5), group, playerFactories);
    new ChoiceToolButton(new PanelGroup.ButtonContext(playerBox, 1, 5), group, playerFactories);
    if (playerFactories.items() > 4) {
      new ChoiceToolButton(new PanelGroup.ButtonContext(playerBox, 2, 5), group, playerFactories);
    }

    new ToolButton(new PanelGroup.ButtonContext(playerBox, 3, 5), "image/sex.png", "drawer_bp_change_gender", plan, null, null) {
      @Override
      public void action() {
        plan.changeGender();
      }
    };

    PanelGroup editBox = panel("drawer_edit");

    // Toggles its own state and passes it to plan.increment. The series button below works the
    // same way with plan.serie.
    new ToolButton(new PanelGroup.ButtonContext(editBox, 0, 0), "image/show_numbers_off.png", "drawer_bp_numbering", plan, null, null) {
      @Override
      public void action() {
        boolean active = !active();
        active(active);
        plan.increment(active);
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(editBox, 1, 0), "image/sequence.png", "drawer_bp_serie", plan, null, null) {
      @Override
      public void action() {
        boolean active = !active();
        active(active);
        plan.serie(active);
      }
    };

    // Joins the group so it is exclusive with the drawing tools. When active after the click, it
    // starts multiselect with a callback that turns this button off, so the selector can clear it
    // when multiselect ends. Otherwise it ends multiselect.
    multiselectButton = new ToolButton(new PanelGroup.ButtonContext(editBox, 2, 0), "image/multi_select.png", "drawer_bp_multiselect", plan, group, null) {
      @Override
      public void action(Sprite.Click input) {
        plan.tool(null);
        if (active()) {
          plan.selector().multiselect(new Action() {
            @Override
            public void execute() {
              BasicPanel.this.multiselectButton.active(false);
            }
          });
        }
        else {
          plan.selector().multiselect(null);
        }
      }
    };

    // Drops the current selection, then clears the tool.
    new ToolButton(new PanelGroup.ButtonContext(editBox, 3, 0), "image/multi_delete.png", "drawer_bp_delete", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        plan.selector().drop();
        plan.tool(null);
      }
    };

    // Undo and redo act on the model of plan.set(), clear the tool, and then call updateControls
    // so the dimension button and drawer reflect the restored state.
    new ToolButton(new PanelGroup.ButtonContext(editBox, 0, 1), "image/rotate_down_left.png", "drawer_bp_undo", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        plan.set().model().undo();
        plan.tool(null);
        BasicPanel.this.updateControls();
        invalidate();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(editBox, 1, 1), "image/rotate_down_right.png", "drawer_bp_redo", plan, null, null) {
      @Override
      public void action(Sprite.Click input) {
        plan.set().model().redo();
        plan.tool(null);
        BasicPanel.this.updateControls();
        invalidate();
      }
    };

    // Rotates the selection with false and with true respectively. Both buttons share one caption
    // key.
    new ToolButton(new PanelGroup.ButtonContext(editBox, 0, 2), "image/90_left.png", "drawer_bp_rotate_selection", plan, null, null) {
      @Override
      public void action() {
        plan.selector().rotate(false);
        plan.invalidate();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(editBox, 1, 2), "image/90_right.png", "drawer_bp_rotate_selection", plan, null, null) {
      @Override
      public void action() {
        plan.selector().rotate(true);
        plan.invalidate();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(editBox, 2, 1), "image/copy_new.png", "drawer_bp_copy", plan, null, null) {
      @Override
      public void action() {
        plan.selector().copy();
        plan.invalidate();
      }
    };

    new ToolButton(new PanelGroup.ButtonContext(editBox, 3, 1), "image/paste_new.png", "drawer_bp_paste", plan, null, null) {
      @Override
      public void action() {
        plan.selector().paste();
        plan.invalidate();
      }
    };

    // Keyboard accelerators 260 and 261 repeat the copy and paste actions of the buttons above.
    new Accelerator(this, 260, false, true, false) {
      @Override
      public void action() {
        plan.selector().copy();
        plan.invalidate();
      }
    };

    new Accelerator(this, 261, false, true, false) {
      @Override
      public void action() {
        plan.selector().paste();
        plan.invalidate();
      }
    };

    PanelGroup gadgetBox = panel("drawer_tools");

    // The gadget colour works like the frame colour: it is stored as lastGadget and in
    // preferences, and has no group.
    gadgetButton = new ColorButton(plan, new PanelGroup.ButtonContext(gadgetBox, 0, 0), null, ColorButton.frame, "drawer_color_gadget", ColorButton.Type.GENERAL) {
      @Override
      public void action(int newFrame) {
        ColorButton.lastGadget(newFrame);
        sport.preferences().set(KEY_LASTGADGET, newFrame);
      }
    };

    String ballDescription;
    // The ball button caption key depends on sport.id. Ids 1, 2, 16 and 32 get their own key, and
    // any other id gets drawer_bp_ball.
    switch (sport.id()) {
    case 1:
      ballDescription = "drawer_bp_ball_soccer";
      break;
    case 2:
      ballDescription = "drawer_bp_ball_handball";
      break;
    case 16:
      ballDescription = "drawer_bp_disk";
      break;
    case 32:
      ballDescription = "drawer_bp_puck";
      break;
    default:
      ballDescription = "drawer_bp_ball";
      break;
    }
    new ToolButton(new PanelGroup.ButtonContext(gadgetBox, 1, 0), new BallPanel.BallBox(plan, 0.08), ballDescription, plan, group, new BallCreator(plan, group));

    // All equipment creators go into one list, shared by the six chooser buttons below.
    ChoiceToolList equipmentGroup = new ChoiceToolList(plan, this, sport, "Gadgets", 5, 5, null);

    new ChoiceToolItem(equipmentGroup, "image/goal.png", "drawer_bp_gate_soccer", new GateCreator.Soccer(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/goal.png", "drawer_bp_gate_handball", new GateCreator.HandballKid(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/goal.png", "drawer_bp_gate_handball", new HockeyGateCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/basketball_whatever.png", "drawer_bp_blackboard", new BlackboardCreator(plan, group));
    // One buoy item for each BuoyType id, identified as "drawer_buoy_" plus the id. For example,
    // typeId 2 gives "drawer_buoy_2", with its icon and caption taken from BuoyType.
    for (int typeId = 0; typeId < BuoyType.count(); typeId++) {
      BuoyType type = BuoyType.type(typeId);
      new ChoiceToolItem(equipmentGroup, "drawer_buoy_" + Integer.toString(typeId), BuoyType.icon(typeId), type.caption(), new BuoyCreator(plan, group, typeId));
    }
    new ChoiceToolItem(equipmentGroup, "image/rud.png", "drawer_bp_picket", new PicketCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/x_frizbi bolya_vilagit_nagy.png", "drawer_bp_nimbolobuoy", new NimboloBuoyCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/nimbolo.png", "drawer_bp_nimbolo", new NimboloCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/rollup.png", "drawer_bp_ribbon", new RibbonCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/player.png", "drawer_bp_doll", new SingleDollCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/x_airbody.png", "drawer_bp_airbody", new AirBodyCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/defensive_formation_three.png", "drawer_bp_wall", new DollCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/training_box.png", "drawer_bp_box1", new StepBoxCreator(plan, group, 0));
    new ChoiceToolItem(equipmentGroup, "image/training_gate.png", "drawer_bp_hurdle", new HurdleCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/stepbox.png", "drawer_bp_box2", new StepBoxCreator(plan, group, 1));
    new ChoiceToolItem(equipmentGroup, "image/training_box.png", "drawer_bp_gymbench", new GymBenchCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/bosu.png", "drawer_bp_bosu", new BosuCreator(plan, group, true));
    new ChoiceToolItem(equipmentGroup, "image/bosu_dn.png", "drawer_bp_bosu_down", new BosuCreator(plan, group, false));
    new ChoiceToolItem(equipmentGroup, "image/medicin.png", "drawer_bp_medicineball", new MedicineBallCreator(plan, group, 0));
    new ChoiceToolItem(equipmentGroup, "image/football_ball.png", "", new MedicineBallCreator(plan, group, 1));
    new ChoiceToolItem(equipmentGroup, "image/training_ladder.png", "drawer_bp_ladder", new LadderCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/step.png", "drawer_bp_feet", new FootCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/training_hoop.png", "drawer_bp_ring", new RingCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/rods.png", "drawer_bp_rods", new StickCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/szonyeg.png", "drawer_bp_gymmat", new GymMatCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/kicking_pal.png", "drawer_bp_kicking_pal", new KickPaleCreator(plan, group));
    new ChoiceToolItem(equipmentGroup, "image/laser_measure.png", "drawer_bp_laser", new LaserGateCreator(plan, group));
    
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 2, 0), group, equipmentGroup);
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 3, 0), group, equipmentGroup);
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 0, 1), group, equipmentGroup);
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 1, 1), group, equipmentGroup);
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 2, 1), group, equipmentGroup);
    new ChoiceToolButton(new PanelGroup.ButtonContext(gadgetBox, 3, 1), group, equipmentGroup);

    // Restores the last colours from preferences, passing the current static value as the second
    // argument. This runs after every colour button exists so the values can be pushed straight
    // into them.
    ColorButton.lastSkin(sport.preferences().integer(KEY_LASTSKIN, ColorButton.lastSkin()));
    ColorButton.lastColor(sport.preferences().integer(KEY_LASTCOLOR, ColorButton.lastColor()));
    ColorButton.lastFrame(sport.preferences().integer(KEY_LASTFRAME, ColorButton.lastFrame()));
    ColorButton.lastGadget(sport.preferences().integer(KEY_LASTGADGET, ColorButton.lastGadget()));

    // The secondary fills are derived rather than stored: they are recomputed from the restored
    // main colour through plan.fill.
    fillButton0.set(ColorButton.lastColor());
    fillButton1.set(plan.fill(1, ColorButton.lastColor()));
    fillButton2.set(plan.fill(2, ColorButton.lastColor()));
    fillButton3.set(ColorButton.lastSkin());
    frameButton.set(ColorButton.lastFrame());
    gadgetButton.set(ColorButton.lastGadget());
  }

  @Override
  public boolean exit() {
    if (drawer != null) drawer.sport().preferences().save();
    if (plan != null && plan.modified()) {
      exiter.open();
      return false;
    }
    return true;
  }

  @Override
  public void visible(boolean what) {
    super.visible(what);
  }

  /**
   * Called after undo and redo. It refreshes the dimension button, then the drawer.
   */
  protected void updateControls() {
    if (dimensionButton != null) dimensionButton.refresh();
    if (dimensionButton != null) dimensionButton.refresh();
    drawer.refresh();
  }

  /**
   * A null name does nothing. The drawing extension is appended only when the name is not a
   * template, does not already end with the extension, and has no dot after its first character.
   * For example, "drill" gets the extension, "drill.old" is left as is, and ".x" gets it because
   * its dot is at index 0.
   */
  public void open(String fileName, boolean needNew, boolean merge) {
    if (fileName != null) {
      boolean isTemplate = fileName.endsWith(plan.sport().string("template_extension"));
      int dotPosition = fileName.lastIndexOf('.');
      String extension = plan.sport().string("drawing_extension");
      if (!isTemplate && !fileName.endsWith(extension) && dotPosition < 1) {
        fileName += extension;
      }
      try {
        // The name given to plan.load is the file name without its directory and last extension.
        // For example, "/a/b/drill.old" becomes "drill".
        String shortName = new File(fileName).getName();
        dotPosition = shortName.lastIndexOf('.');
        if (dotPosition > 0) shortName = shortName.substring(0, dotPosition);
        FileInputStream stream = new FileInputStream(fileName);
        // Zero means success. A nonzero code is shown through MSSDFormat.errors, while an
        // exception from opening or reading the stream shows the IO message.
        int error = plan.load(shortName, stream, merge);
        if (error == 0) {
          // When merging, the title and loaded state stay those of the existing drawing. opened
          // and the Sport file record still run in both cases.
          if (!merge) {
            cloud.title(fileName);
            drawer.loaded();
          }
          opened();
          Sport.instance().file(fileName);
        }
        else {
          drawer.message(MSSDFormat.errors(error));
        }
      }
      catch (IOException e) {
        drawer.message(MSSDFormat.errors(MSSDFormat.IO));
      }
    }
  }

  /**
   * Brings the loaded plan in line with the panel. It shows the plan's slot colours for the
   * current main colour, applies the grid button's state, repaints, refreshes the dimension button
   * and switches the drawer to editing.
   */
  protected void opened() {
    fillButton1.set(plan.fill(1, fillButton0.value()));
    fillButton2.set(plan.fill(2, fillButton0.value()));
    plan.grid(gridButton.active());
    plan.invalidate();
    dimensionButton.refresh();
    drawer.edit();
  }

  @Override
  protected void key(char key) {
    plan.key(key);
  }

  @Override
  public boolean escape() {
    group.release();
    return false;
  }

  @Override
  public void load() {
    group.release();
    fillButton0.set(ColorButton.lastColor());
    fillButton1.set(plan.fill(1, ColorButton.lastColor()));
    fillButton2.set(plan.fill(2, ColorButton.lastColor()));
    frameButton.set(ColorButton.lastFrame());
    gadgetButton.set(ColorButton.lastGadget());
    gridButton.active(false);
    dimensionButton.refresh();
  }
}
