/*
 * Provides the popup for editing a selected player on a plan. build creates every control once and
 * places it with grid.cell or grid.grid. Each control's handler either writes to the active
 * drawable, cast to Player and skipped when active is null, or writes a plan parameter, and most
 * then invalidate the plan so it redraws. load works the other way, copying the active player's
 * values and the plan parameters into the controls, so build must run before load. lastColor0 and
 * lastSkin are shared between the two color buttons and the model button, which reads them to
 * render its preview.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.LabelSwitchButton;
import evlelix.coach.draw.LengthButton2;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelNew;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class PlayerPanel extends PopupPanelNew
{
	/**
	 * Eight values, passed with RWS to the superclass constructor to shape the grid that build
	 * places controls on; the cell positions used in build run from 0 to 7 in both coordinates.
	 */
	static final double[] CLS = new double[] {0.6, 0.6, 0.6, 0.6, 0.04, 0.5, 0.02, 1.5};
	static final double[] RWS = new double[] {0.22, 0.3, 0.18, 0.48, 0.22, 0.48, 0.22, 0.48};
	protected ColorButton colorButton;
	protected ColorButton skinButton;
	protected PlayerModel model;
	protected PlayerModelButton modelButton;
	protected Button viewAngleButton;
	protected Button deadSpaceButton;
	protected Button focusButton;
	protected Plan plan;
	protected LengthButton2 heightButton;
	protected HighlightSwitchBox highlighBox;
	/**
	 * Shirt and skin colors last chosen or loaded; the model button's color() and skin() return
	 * these, so they must be set before that button is refreshed.
	 */
	protected int lastColor0;
	protected int lastSkin;
	protected Notes shorttitle;
	protected Notes longtitle;
	protected Box nullExtension;
	protected int extension;
	protected Box shapeIcon;
	protected Box extensionIcon;
	protected LabelButton zoomin;
	protected LabelButton zoomout;
	protected DrawZoomLabel zoomlabel;
	protected LabelSwitchButton playersize;
	protected LabelSwitchButton captionvisible;
	protected LabelSwitchButton texthighlight;
	protected LabelSwitchButton viewangle;
	protected LabelSwitchButton deadspace;
	protected LabelSwitchButton highlighter;
	protected LabelSwitchButton textsize3d;

	/**
	 * Both icon fields start as empty boxes, and no controls exist until build is called.
	 */
	public PlayerPanel(Sprite.Context context, PlanPanel plans, Plan plan)
	{
		super(context, plans, plan, CLS, RWS);
		shapeIcon = extensionIcon = Box.empty();
	}

	/**
	 * Creates all controls for the given plan and keeps it in the plan field, which load checks
	 * for null before doing anything.
	 */
	public void build(Plan plan)
	{
		this.plan = plan;
		nullExtension = Box.empty();
		// The model picker writes the chosen model id and flip straight to the active player, and
		// previews with the cached shirt and skin colors instead of reading them from the player.
		modelButton = new PlayerModelButton(grid.grid(5, 2, 3, 6), plan, false)
		{
			@Override
			public void set(String id, boolean flip)
			{
				if (active != null)
				{
					Player player = (Player)active;
					player.object(id);
					player.flip(flip);
				}
			}
			@Override
			public int color()
			{
				return lastColor0;
			}
			@Override
			public int skin()
			{
				return lastSkin;
			}
		};
		groupBox("drawer_player_group_model", 0, 0, 4, 1);
		groupBox("drawer_player_group_text", 0, 4, 4, 1);
		groupBox("drawer_player_group_func", 0, 6, 4, 1);
		groupBox("drawer_player_group_number", 5, 0, 1, 1);
		groupBox("drawer_player_group_name", 7, 0, 1, 1);
		zoomin = new LabelButton(grid.grid(1, 1, 1, 2), icon("add.png"), "drawer_player_zoom_in")
		{
			public void action()
			{
				// Steps the "player_size" plan parameter up, then updates the text and set layers
				// so they follow the new size before the plan is invalidated; the zoom-out button
				// below does the same with false.
				plan.step("player_size", true);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		zoomout = new LabelButton(grid.grid(0, 1, 1, 2), icon("remove.png"), "drawer_player_zoom_out")
		{
			public void action()
			{
				plan.step("player_size", false);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		// Shows the same "player_size" parameter that the two zoom buttons step, with 1.0 and 4.0
		// passed as its bounds.
		zoomlabel = new DrawZoomLabel(grid.grid(0, 1, 2, 2), plan, "player_size", 1.0, 4.0);
		new LabelButton(grid.grid(3, 1, 1, 2), icon("garbage.png"), "drawer_bp_delete")
		{
			public void action()
			{
				plan.drop();
			}
		};
		// The height control starts from the sport's player base value for index 1 and sends each
		// chosen value to the active player.
		heightButton = new LengthButton2(grid.cell(2, 3),
				plan, plan.sport().player().base(1), LengthButton2.playerHeight, false, "drawer_player_height")
		{
			@Override
			public void action(int value)
			{
				if (active != null)
				{
					((Player)active).height(value);
				}
			}
		};
		playersize = new LabelSwitchButton(grid.grid(2, 1, 1, 2), "drawer_player_3d_zoom",
				icon("low_size.png"), icon("mid_size.png"), icon("high_size.png"))
		{
			public void switched(int ix)
			{
				// Stores the switch index, 0, 1 or 2 for the three icons, on the plan rather than
				// on the player, so load reads it back from the plan.
				plan.parameter("player_yeti", ix, false);
				plan.invalidate();
			}
		};
		colorButton = new ColorButton(plan, grid.cell(0, 3), ColorButton.fill, "drawer_color", plan.library(),
			"button_shirt", ColorButton.Type.PASSIVE)
		{
			@Override
			public void action(int color)
			{
				if (active != null)
				{
					// The cache is updated before refresh because the model button reads
					// lastColor0 through color() when it redraws its preview; skinButton follows
					// the same order with lastSkin.
					lastColor0 = color;
					modelButton.refresh();
					((Player)active).color(color);
				}
			}
		};
		skinButton = new ColorButton(plan, grid.cell(1, 3), ColorButton.skin, "drawer_color_3", plan.library(),
				"button_face", ColorButton.Type.PASSIVE)
		{
			@Override
			public void action(int color)
			{
				if (active != null)
				{
					lastSkin = color;
					modelButton.refresh();
					((Player)active).skin(color);
				}
			}
		};
		new LabelButton(grid.cell(3, 3), icon("mirror.png"), "drawer_player_mirror")
		{
			public void action()
			{
				if (active != null)
				{
					Player drawable = (Player)active;
					// Inverts the player's own flip and copies it to the model button so the
					// preview mirrors in step, then redraws both this panel and the plan.
					boolean flip = !drawable.flip();
					drawable.flip(flip);
					modelButton.flip(flip);
					invalidate();
					plan.invalidate();
				}
			}
		};
		texthighlight = new LabelSwitchButton(grid.cell(1, 5), "drawer_player_2d_textbox",
			icon("x_txt_keret.png"), icon("x_txt.png"))
		{
			public void switched(int ix)
			{
				// Switch index 0 or 1 is stored as the plan's "player_label" parameter, which load
				// later reads back.
				plan.parameter("player_label", ix, false);
				plan.invalidate();
			}
		};
		new LabelButton(grid.cell(0, 5), icon("x_txt_forgat.png"), "drawer_player_text_rotate")
		{
			public void action()
			{
				if (active != null)
				{
					((Player)active).stepLabelArange();
				}
			}
		};
		captionvisible = new LabelSwitchButton(
			grid.cell(2, 5), "drawer_player_3d_text", icon("x_3d_txt_pozitiv.png"), icon("x_3d_txt_negativ.png"))
		{
			public void switched(int ix)
			{
				// Any index other than 0 turns the caption on; the deadspace, viewangle and
				// highlighter switches below map their index the same way.
				if (active != null)
				{
					((Player)active).captionvisible(ix != 0);
					plan.invalidate();
				}
			}
		};
		textsize3d = new LabelSwitchButton(
				grid.cell(3, 5), "drawer_player_3d_text_zoom", icon("x_txt_low.png"), icon("x_txt_mid.png"), icon("x_txt_high.png"))
		{
			public void switched(int ix)
			{
				plan.parameter("player_label_size_3d", ix, false);
			}
		};
		// plan.focusOnBall needs no active player, so unlike most handlers this one has no null
		// check.
		new LabelButton(grid.cell(3, 7),
				icon("focus_2.png"), Sport.instance().string("ball_focus", "drawer_bp_focus"))
		{
			public void action()
			{
				plan.focusOnBall();
			}
		};
		deadspace = new LabelSwitchButton(
				grid.cell(1, 7), "drawer_player_defended_area", icon("dead_spot_empty.png"), icon("dead_spot_filled.png"))
		{
			@Override
			public void switched(int ix)
			{
				if (active != null)
				{
					((Player)active).deadspace(ix != 0);
					plan.invalidate();
				}
			}
		};
		viewangle = new LabelSwitchButton(
				grid.cell(2, 7), "drawer_player_view_angle", icon("field_of_view_off.png"), icon("field_of_view_on.png"))
		{
			@Override
			public void switched(int ix)
			{
				if (active != null)
				{
					((Player)active).viewangle(ix != 0);
					plan.invalidate();
				}
			}
		};
		highlighter = new LabelSwitchButton(
				grid.cell(0, 7), "drawer_player_highlighting", icon("circle_select.png"), icon("circle_select_fill.png"))
		{
			@Override
			public void switched(int ix)
			{
				if (active != null)
				{
					((Player)active).highlighted(ix != 0);
					plan.invalidate();
				}
			}
		};
		// Both title fields share the same handling: a change in either rebuilds the player's full
		// title through titled, and the observer returns 0.
		shorttitle = new Notes(grid.cell(5, 1).domain("editor"), new Notes.Observer()
		{
			@Override
			public int changed(String value)
			{
				titled();
				return 0;
			}
		});
		shorttitle.visible(true);
		longtitle = new Notes(grid.cell(7, 1).domain("editor"), new Notes.Observer()
		{
			@Override
			public int changed(String value)
			{
				titled();
				return 0;
			}
		});
		longtitle.visible(true);
		// The player size switch and the defended area switch stay visible only when the plan's
		// sport matches 17; otherwise build hides them.
		if (!plan.sport().match(17))
		{
			playersize.visible(false);
		}
		if (!plan.sport().match(17))
		{
			deadspace.visible(false);
		}
	}

	// joins the short and long title with a space, skipping empty parts
	private void titled()
	{
		if (active != null)
		{
			String shorttitle = this.shorttitle.value();
			String longtitle = this.longtitle.value();
			String delimitedtitle;
			// For example "10" and "Captain" give "10 Captain", while an empty short part leaves
			// just "Captain"; if both are empty the title is the empty long part.
			if (shorttitle.length() == 0)
			{
				delimitedtitle = longtitle;
			}
			else if (longtitle.length() == 0)
			{
				delimitedtitle = shorttitle;
			}
			else
			{
				delimitedtitle = shorttitle + " " + longtitle;
			}
			((Player)active).title(delimitedtitle);
			plan.invalidate();
		}
	}

	/**
	 * Redraws the model preview only while the panel is visible; otherwise nothing happens.
	 */
	public void refresh()
	{
		if (visible())
		{
			modelButton.refresh();
		}
	}

	/**
	 * Fills every control from the active player and the plan; it does nothing until build has set
	 * plan, colorButton and modelButton, and returns true either way.
	 */
	public boolean load()
	{
		if (plan != null && colorButton != null && modelButton != null)
		{
			Player player = (Player)active;
			// The zoom buttons and their label are shown only when the field template allows
			// sizeable players.
			boolean sizables = plan.field().template().sizeablePlayer();
			zoomin.visible(sizables);
			zoomout.visible(sizables);
			zoomlabel.visible(sizables);
			heightButton.set(player.height());
			playersize.load((int)plan.parameter("player_yeti"));
			// The cached colors are taken from the player before setModel so the preview, built
			// through color() and skin(), uses this player's colors.
			lastColor0 = player.color();
			lastSkin = player.skin();
			modelButton.setModel(player.object(), player.flip());
			colorButton.load(lastColor0);
			colorButton.visible(true);
			skinButton.load(lastSkin);
			skinButton.visible(true);
			// Player booleans become switch index 1 for true and 0 for false, while texthighlight,
			// playersize and textsize3d take their index from plan parameters.
			captionvisible.load(player.captionvisible() ? 1 : 0);
			texthighlight.load((int)plan.parameter("player_label"));
			textsize3d.load((int)plan.parameter("player_label_size_3d"));
			viewangle.load(player.viewangle() ? 1 : 0);
			deadspace.load(player.deadspace() ? 1 : 0);
			highlighter.load(player.highlighted() ? 1 : 0);
			// The short title and the title tail are loaded into separate fields, the reverse of
			// titled, which joins them with a space.
			shorttitle.load(player.shorttitle());
			longtitle.load(player.titletail());
		}
		return true;
	}

	//-------------------------------------------------------------------------
	// kiegeszito elemek
	//-------------------------------------------------------------------------
	protected class HighlightSwitchBox extends Box
	{
		protected double space;
		protected Bitmap with;
		protected Bitmap without;
		protected boolean highlighted;

		/**
		 * The state starts off, and both bitmaps are loaded once here with 0.32 passed, not on
		 * each draw.
		 */
		public HighlightSwitchBox(double space)
		{
			this.space = space;
			highlighted = false;
			this.with = new Bitmap("image/circle_select_fill.png", 0.32);
			this.without = new Bitmap("image/circle_select.png", 0.32);
		}
		public boolean highlighted()
		{
			return highlighted;
		}
		public void highlighted(boolean highlighted)
		{
			this.highlighted = highlighted;
		}
		@Override
		public void draw(Canvas canvas, double x, double y, double w, double h)
		{
			// The image is inset by space on all four sides: with space 2 in a 40 by 30 box at 0,
			// 0 it is drawn at 2, 2 with size 36 by 26.
			if (highlighted)
			{
				canvas.image(with, x + space, y + space, w - 2.0 * space, h - 2.0 * space);
			}
			else
			{
				canvas.image(without, x + space, y + space, w - 2.0 * space, h - 2.0 * space);
			}
		}
	}

}
