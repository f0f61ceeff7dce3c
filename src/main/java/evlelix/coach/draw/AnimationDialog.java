/*
 * Lets the user pick animation timing, pause delay and output format, all held in one
 * AnimationSets, then writes the PhotoMask animation on a background thread. Each settings button
 * cycles its field and refreshes its label icon. The go button hides itself and calls save, which
 * asks for a path and starts the worker; the worker shows stop, runs mask.animate with the
 * progress bar, then opens or deletes the file and closes the dialog. One shared instance is
 * reused, and open resets its mask, area and button visibility each time.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Utilities;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.io.File;
import java.io.IOException;

/** Building a PhotoMask GIF, APNG animation on 2D tracer Tints */
public class AnimationDialog
	extends DragableDialog
{
	static final String GIF=" [GIF]";
	static final String APNG=" [APNG]";

	protected final static double ITEM=0.42;
	protected static int[] MATRIX={ 4,-4,-4,4,-8,4,-4,-4,4 };
	protected static int[] MATRIY={ 4,-9,4,-3,4,-1,4};

	/**
	 * Created on the first open and reused afterwards, so the choices in sets carry over between
	 * openings.
	 */
	protected static AnimationDialog instance;

	private PhotoMask mask;
	private AnimationSets sets=new AnimationSets();
	private PrograssBar progress;

	private ButtonLabelTile timingLabel=new ButtonLabelTile(
		Environment.caption("drawer_cutter_save_animation_timing"),
		Box.icon("image/x_labda_animacio_negativ.png",0d,1.2));
	private ButtonLabelTile delayLabel;
	private ButtonLabelTile formatLabel;
	private Button go,stop;
	private TitleCaption formatTitle;


	public AnimationDialog(final Window window)
	{
		super(window.context(),MATRIX,MATRIY,
			"drawer_bp_save_animation_dialog",Box.icon("image/animation.png",0d,ITEM));

		new Button(grid(1,1,2,1),timingLabel)
		{
			@Override public void action()
			{
				// Steps down and wraps from 0 to 2, so presses go 1, 0, 2, 1, matching the three
				// cases of setTiming.
				sets.timing--; if(sets.timing<0) { sets.timing=2; }
				setTiming();
			}
		};

		this.delayLabel=new ButtonLabelTile(
			Environment.caption("drawer_cutter_save_animation_delay"),
			Box.icon("image/x_0_sec.png",0d,1.2));
		new Button(grid(4,1,1,1),this.delayLabel)
		{
			@Override public void action()
			{
				// Cycles 0, 1, 2 and back to 0, matching setDelay's three cases.
				sets.delays++; if(sets.delays>2) { sets.delays=0; }
				setDelay();
			}
		};

		// Replaces the placeholder timing icon with the one for the default timing 1; the delay
		// and format labels start with icons that already match their defaults 0 and 1.
		this.setTiming();

		this.formatTitle=new TitleCaption(
			Environment.caption("drawer_cutter_save_animation_quality"), GIF);
		this.formatLabel=new ButtonLabelTile(this.formatTitle,
			Box.icon("image/size_medium_256.png",0d,1.2));
		new Button(grid(6,1,2,1),this.formatLabel)
		{
			@Override public void action()
			{
				// Cycles 0 to 3; only 3 selects APNG, the rest stay GIF.
				sets.format++; if(sets.format>3) { sets.format=0; }
				setFormat();
			}
		};

		this.go=new Button(grid(2,3,5,1),new Button.Single(
			Environment.caption("drawer_cutter_save_animation")))
		{
			@Override public void action()
			{
				go.visible(false);
				save();
			}
		};

		// Shares the go button's grid cell; only one of the two is visible at a time.
		this.stop=new Button(grid(2,3,5,1),new Button.Single(
			Environment.caption("answer_cancel")))
		{
			@Override public void action()
				{ progress.stop(); }
		};
		this.stop.visible(false);

		this.progress=new PrograssBar(grid(1,5,7,1));
	}


	void setTiming()
	{
		String icon;
		switch(this.sets.timing)
		{
			case 1: icon="image/x_txt_mid.png"; break;
			case 2: icon="image/x_txt_low.png"; break;
			default: icon="image/x_txt_high.png";
		}

		timingLabel.icon(Box.icon(icon,0.0,1.2));
	}


	void setDelay()
	{
		String icon;
		switch(this.sets.delays)
		{
			case 1: icon="image/x_1_sec.png"; break;
			case 2: icon="image/x_3_sec.png"; break;
			default: icon="image/x_0_sec.png";
		}

		this.delayLabel.icon(Box.icon(icon,0.0,1.2));
	}


	void setFormat()
	{
		// Reset to GIF first so that only case 3 leaves APNG shown.
		this.formatTitle.extension(GIF);
		String icon;
		switch(this.sets.format)
		{
			case 1:  icon="image/size_medium_256.png"; break;
			case 2:  icon="image/size_high_256.png"; break;
			case 3:
				icon="image/size_high_256.png";
				this.formatTitle.extension(APNG); break;
			default: icon="image/size_low_256.png";
		}

		this.formatLabel.icon(Box.icon(icon,0.0,1.2));
	}


	private void save()
	{
		// Ghost counts are read at save time, from the mask's current plan part.
		sets.past=mask.planpart().ghostPast2D();
		sets.future=mask.planpart().ghostFuture2D();

		final String filename=Utilities.fileName(mask.drawer,true,sets.ext(),"animation 2D");
		final String path=Utility.save(mask.drawer.context(),
			Environment.caption("drawer_bp_save_animation_dialog").value(),filename);

		if(path!=null)
		{
			// Set once a path is chosen, before the worker starts writing.
			modal=true;

			//Check extension:
			final String savePath=(path.endsWith(sets.ext()))?path:(path+sets.ext());

			//Execute saving on a separate thread:
			Thread thread=new Thread()
			{
				@Override public void run()
				{
					stop.visible(true);

					File file=new File(savePath);
					try {
						// A false result from animate deletes the file instead of opening it.
						if(mask.animate(file,progress,sets)) { evlelix.core.platform.Utility.open(savePath); }
						else { file.delete(); }
					} catch(final IOException exept) {
						// A failed write leaves no partial file and is reported to the user.
						file.delete();
						mask.drawer.message(MSSDFormat.errors(MSSDFormat.IO));
					}

					// Reached after success, a false result or an I/O error, so the dialog closes
					// in each of these cases.
					close();
				}
			};
			thread.setName("animator");
			thread.start();
		}
		else { close(); }
	}


	/** Opens the modal Dialog for the Mask data convertion in the given area */
	public static void open(final PhotoMask mask,final int x,final int y,final int width,final int height)
	{
		if(AnimationDialog.instance==null) { AnimationDialog.instance=new AnimationDialog(mask.drawer.context().window()); }

		// Resets per-opening state: not modal, the new mask and area, go shown, stop and progress
		// hidden.
		instance.modal=false;
		instance.mask=mask;
		instance.sets.move(x,y,width,height);

		instance.go.visible(true);
		instance.stop.visible(false);
		instance.progress.visible(false);

		instance.window().open(instance);
	}
}
