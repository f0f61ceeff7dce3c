/*
 * Builds the older popup for editing a selected player, with controls placed by
 * PopupPanelOld.KnobContext positions. Each on/off control is a plain Button whose icon is swapped
 * by a set helper from a pair of Box icons created at the start of build, so every toggle handler
 * changes the value and then calls the matching helper. Values live on the active player or in
 * plan parameters; load copies both into the controls, while typed and title(String) reload only
 * the title field. lastColor0 and lastSkin feed the model button's preview colors.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class PlayerPanelOld extends PopupPanelOld
{
	protected ColorButton colorButton;
	protected ColorButton skinButton;
	protected PlayerModel model;
	protected PlayerModelButton modelButton;
	protected Button labelCircleButton;
	protected Button yetiButton;
	protected Button viewAngleButton;
	protected Button captionVisibleButton;
	protected Button deadSpaceButton;
	protected Button focusButton;
	protected Plan plan;
	protected LengthButton heightButton;
	protected HighlightSwitchBox highlighBox;
	protected int lastColor0;
	protected int lastSkin;
	protected int iconmargin;
	protected Notes title;
	protected Box circleoff;
	protected Box circleon;
	protected Box angleoff;
	protected Box angleon;
	protected Box captioff;
	protected Box caption;
	protected Box deadspaceon;
	protected Box deadspaceoff;
	protected Box yetioff;
	protected Box yetion;

	protected Box nullExtension;
	protected int extension;
	protected Box shapeIcon;
	protected Box extensionIcon;

	/**
	 * Passes 9 to the superclass and starts both icon fields as empty boxes; controls appear only
	 * after build.
	 */
	public PlayerPanelOld(Sprite.Context context, PlanPanel plans, Plan plan)
	{
		super(context, plans, plan, 9);
		shapeIcon = extensionIcon = Box.empty();
	}

	public void build(Plan plan)
	{
		this.plan = plan;
		// Every icon shares this margin and the 0.32 value; the on/off pairs created here are
		// later swapped in by the set helpers.
		iconmargin = inch(0.01);
		circleoff = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		circleon = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);
		yetioff = Box.icon("image/humansize.png", iconmargin, 0.32);
		yetion = Box.icon("image/yetisize.png", iconmargin, 0.32);
		angleoff = Box.icon("image/field_of_view_off.png", iconmargin, 0.32);
		angleon = Box.icon("image/field_of_view_on.png", iconmargin, 0.32);
		captioff = Box.icon("image/abc.png", iconmargin, 0.32);
		caption = Box.icon("image/abcneg.png", iconmargin, 0.32);
		deadspaceoff = Box.icon("image/dead_spot_empty.png", iconmargin, 0.32);
		deadspaceon = Box.icon("image/dead_spot_filled.png", iconmargin, 0.32);
		nullExtension = Box.empty();
		new Button(
			new PopupPanelOld.KnobContext(context, 0, 0),
			Box.icon("image/garbage.png", iconmargin, 0.32))
		{
			public void action()
			{
				plan.drop();
			}
		};
		new Button(
			new PopupPanelOld.KnobContext(context, 0, 4), Box.icon("image/add.png", iconmargin, 0.32))
		{
			public void action()
			{
				// Scales the plan by 1.25 around its centre; the remove button uses 0.8, the
				// inverse, so one step in and one step out restores the scale because 1.25 × 0.8 =
				// 1.
				plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 1.25);
			}
		};
		new Button(
			new PopupPanelOld.KnobContext(context, 1, 4), Box.icon("image/remove.png", iconmargin, 0.32))
		{
			public void action()
			{
				plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 0.8);
			}
		};
		colorButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 3, 1), ColorButton.fill, plan.library(),
			"button_shirt", ColorButton.Type.PASSIVE)
		{
			@Override
			public void action(int color)
			{
				if (active != null)
				{
					lastColor0 = color;
					modelButton.refresh();
					((Player)active).color(color);
				}
			}
		};
		skinButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 3, 0), ColorButton.skin, plan.library(),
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
		// The height control starts from the sport's player base for index 1 and is given an empty
		// label.
		heightButton = new LengthButton(
			new PopupPanelOld.KnobContext(context, 1, 0, 2, 1), plan, plan.sport().player().base(1), LengthButton.playerHeight, false, "")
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
		// The model picker writes the chosen id and flip to the active player and previews with
		// lastColor0 and lastSkin, which the color buttons above update before refreshing it.
		modelButton = new PlayerModelButton(new PopupPanelOld.KnobContext(context, 4, 0, 5, 5), plan, false)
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
		labelCircleButton = new Button(new PopupPanelOld.KnobContext(context, 2, 4), Box.empty())
		{
			public void action()
			{
				// Toggles the plan parameter: 0 becomes 1 and any other value becomes 0, so a
				// stored 2 would go to 0; the icon is then set from the new value.
				int labelbits0 = ((int)plan.parameter("player_label") == 0) ?  1 : 0;
				plan.parameter("player_label", labelbits0, false);
				setLabelButton(labelbits0);
				plan.invalidate();
			}
		};
		yetiButton = new Button(new PopupPanelOld.KnobContext(context, 3, 4), Box.empty())
		{
			public void action()
			{
				// Same toggle rule for "player_yeti": 0 becomes 1, anything else becomes 0.
				int yeti = ((int)plan.parameter("player_yeti") == 0) ?  1 : 0;
				plan.parameter("player_yeti", yeti, false);
				setYetiButton(yeti);
				plan.invalidate();
			}
		};
		viewAngleButton = new Button(new PopupPanelOld.KnobContext(context, 2, 1), Box.empty())
		{
			public void action()
			{
				if (active != null)
				{
					// Inverts the player's current value, applies it, and sets the icon from that
					// same value so control and player agree.
					boolean viewangle = !((Player)active).viewangle();
					((Player)active).viewangle(viewangle);
					setViewAngle(viewangle);
					plan.invalidate();
				}
			}
		};
		deadSpaceButton = new Button(new PopupPanelOld.KnobContext(context, 2, 2), Box.empty())
		{
			public void action()
			{
				if (active != null)
				{
					boolean deadspace = !((Player)active).deadspace();
					((Player)active).deadspace(deadspace);
					setDeadSpace(deadspace);
					plan.invalidate();
				}
			}
		};
		highlighBox = new HighlightSwitchBox(inch(0.01));
		new Button(new PopupPanelOld.KnobContext(context, 0, 2), highlighBox)
		{
			public void action()
			{
				if (active != null)
				{
					// Unlike the other toggles this inverts the box's own state rather than the
					// player's, which is why load copies player.highlighted() into the box.
					boolean highlighted = !highlighBox.highlighted();
					((Player)active).highlighted(highlighted);
					highlighBox.highlighted(highlighted);
					invalidate();
					plan.invalidate();
				}
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 1, 1), Box.icon("image/mirror.png", iconmargin, 0.32))
		{
			public void action()
			{
				if (active != null)
				{
					Player drawable = (Player)active;
					// Flips the player and copies the new flip to the model button so the preview
					// mirrors in step, then redraws this panel and the plan.
					boolean flip = !drawable.flip();
					drawable.flip(flip);
					modelButton.flip(flip);
					invalidate();
					plan.invalidate();
				}
			}
		};
		captionVisibleButton = new Button(new PopupPanelOld.KnobContext(context, 1, 2), Box.empty())
		{
			public void action()
			{
				if (active != null)
				{
					boolean captionvisible = !((Player)active).captionvisible();
					((Player)active).captionvisible(captionvisible);
					setCaptionVisible(captionvisible);
					plan.invalidate();
				}
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 0, 1), Box.icon("image/rotate_text.png", iconmargin, 0.32))
		{
			public void action()
			{
				if (active != null)
				{
					((Player)active).stepLabelArange();
				}
			}
		};
		// Each edit writes the whole field text as the player's title when a player is active; the
		// observer returns 0.
		title = new Notes(new PopupPanelOld.KnobContext(context, 0, 3, 4, 1).domain("editor"), new Notes.Observer()
		{
			@Override
			public int changed(String value)
			{
				if (active != null)
				{
					((Player)active).title(title.value());
					plan.invalidate();
				}
				return 0;
			}
		});
		// Focusing on the ball needs no active player, so this handler has no null check.
		focusButton = new Button(new PopupPanelOld.KnobContext(context, 3, 2), Box.icon("image/focus_2.png", iconmargin, 0.32))
		{
			public void action()
			{
				plan.focusOnBall();
			}
		};
	}

	/**
	 * Maps 0 to the off icon and any other value to the on icon; setYetiButton does the same for
	 * its pair.
	 */
	protected void setLabelButton(int labelbits)
	{
		labelCircleButton.icon((labelbits == 0) ? circleoff : circleon);
	}
	protected void setYetiButton(int yetibits)
	{
		yetiButton.icon((yetibits == 0) ? yetioff : yetion);
	}
	/**
	 * False selects the off icon and true the on icon; setDeadSpace and setCaptionVisible follow
	 * the same rule.
	 */
	protected void setViewAngle(boolean viewangle)
	{
		viewAngleButton.icon((viewangle == false) ? angleoff : angleon);
	}
	protected void setDeadSpace(boolean deadspace)
	{
		deadSpaceButton.icon((deadspace == false) ? deadspaceoff : deadspaceon);
	}
	protected void setCaptionVisible(boolean visible)
	{
		captionVisibleButton.icon((visible == false) ? captioff : caption);
	}

	/**
	 * Reloads the title field from the active player, leaving it unchanged when no player is
	 * active.
	 */
	@Override
	protected void typed()
	{
		if (active != null)
		{
			title.load(((Player)active).title());
		}
	}

	public void refresh()
	{
		if (visible())
		{
			modelButton.refresh();
		}
	}

	/**
	 * Loads the given text into the title field only while the panel is visible; the player itself
	 * is not changed here.
	 */
	public void title(String title)
	{
		if (visible())
		{
			this.title.load(title);
		}
	}

	/**
	 * Copies the active player's title, colors, model, height and toggles, plus the two plan
	 * parameters, into the controls once build has set plan, colorButton and modelButton; it
	 * always returns true.
	 */
	public boolean load()
	{
		if (plan != null && colorButton != null && modelButton != null)
		{
			Player player = (Player)active;
			title.load(player.title());
			// Colors are cached before setModel so the preview reads this player's colors through
			// color() and skin().
			lastColor0 = player.color();
			lastSkin = player.skin();
			modelButton.setModel(player.object(), player.flip());
			colorButton.load(lastColor0);
			skinButton.load(lastSkin);
			heightButton.set(player.height());
			// The highlight box keeps its own state, so it must be set here for its toggle to
			// start from the player's value.
			highlighBox.highlighted(player.highlighted());
			setLabelButton((int)plan.parameter("player_label"));
			setYetiButton((int)plan.parameter("player_yeti"));
			setViewAngle(player.viewangle());
			setDeadSpace(player.deadspace());
			setCaptionVisible(player.captionvisible());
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
		 * Starts not highlighted and loads both bitmaps once, with 0.32 passed, so draw only picks
		 * between them.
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
			// Draws the chosen bitmap inset by space on all sides: with space 1 in a 20 by 20 box
			// at 5, 5 it covers 6, 6 to 24, 24, size 18 by 18.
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
