/*
 * Runs the same save flow as the 2D dialog but for 3D ghosts, with no delay setting and no stop
 * button. Timing and format buttons cycle their fields in the AnimationSets and refresh their
 * icons. The save button asks for a path and runs mask.animate on a background thread, then opens
 * the written file and closes the dialog, or on an I/O failure deletes it and reports the error.
 * One shared instance is reused, and open resets its mask, area and progress visibility.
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

/** Building a PhotoMask GIF, APNG animation on 3D tracer Tints */
public class AnimationDialog3D
	extends DragableDialog
{
	static final String GIF=" [GIF]";
	static final String APNG=" [APNG]";

	protected final static double ITEM=0.42;
	protected static int[] MATRIX={ 4,-2,-6,4,-6,-2,4 };
	protected static int[] MATRIY={ 4,-9,4,-3,4,-1,4};

	/**
	 * Created on the first open and reused, so the settings in sets persist between openings.
	 */
	protected static AnimationDialog3D instance;

	private PhotoMask mask;
	private AnimationSets sets=new AnimationSets();
	private PrograssBar progress;

	private ButtonLabelTile timingLabel=new ButtonLabelTile(
		Environment.caption("drawer_cutter_save_animation_timing"),
		Box.icon("image/x_labda_animacio_negativ.png",0d,1.2));
	private ButtonLabelTile formatLabel;
	private TitleCaption formatTitle;


	public AnimationDialog3D(final Window window)
	{
		super(window.context(),MATRIX,MATRIY,
			"drawer_bp_save_animation_dialog",Box.icon("image/animation.png",0d,ITEM));

		new Button(grid(1,1,2,1),this.timingLabel)
		{
			@Override public void action()
			{
				// Steps down and wraps from 0 to 2, matching setTiming's three cases.
				sets.timing--; if(sets.timing<0) { sets.timing=2; }
				setTiming();
			}
		};
		// Replaces the placeholder icon with the one for the default timing 1; the format label
		// already starts with the icon for the default format 1.
		this.setTiming();

		this.formatTitle=new TitleCaption(
			Environment.caption("drawer_cutter_save_animation_quality"), GIF);
		this.formatLabel=new ButtonLabelTile(this.formatTitle,
			Box.icon("image/size_medium_256.png",0d,1.2));
		new Button(grid(4,1,2,1),this.formatLabel)
		{
			@Override public void action()
			{
				// Cycles 0 to 3, where 3 alone gives APNG.
				sets.format++; if(sets.format>3) { sets.format=0; }
				setFormat();
			}
		};

		new Button(grid(1,3,5,1),new Button.Single(
			Environment.caption("drawer_cutter_save_animation")))
		{
			@Override public void action() { save(); }
		};

		this.progress=new PrograssBar(grid(1,5,5,1));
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


	void setFormat()
	{
		// Reset to GIF first so that only case 3 shows APNG.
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
		// Uses the 3D ghost counts, read at save time.
		sets.past=mask.planpart().ghostPast3D();
		sets.future=mask.planpart().ghostFuture3D();

		final String filename=Utilities.fileName(mask.drawer,true,sets.ext(),"animation 3D");
		final String path=Utility.save(mask.drawer.context(),
			Environment.caption("drawer_bp_save_animation_dialog").value(),filename);

		if(path!=null)
		{
			// Once a path is chosen the dialog is marked modal, and the path gets the format's
			// extension if it lacks it, e.g. "walk" becomes "walk.apng" for format 3.
			modal=true;

			//Check extension:
			final String savePath=(path.endsWith(sets.ext()))?path:(path+sets.ext());

			//Execute saving on a separate thread:
			Thread thread=new Thread()
			{
				@Override public void run()
				{
					try
					{
						File file=new File(savePath);
						mask.animate(file,progress,sets);
						evlelix.core.platform.Utility.open(savePath);
					}
					catch(final IOException exept)
					{
						// A failed write leaves no partial file and is reported to the user.
						new File(savePath).delete();
						mask.drawer.message(MSSDFormat.errors(MSSDFormat.IO));
					}

					// Reached after both the normal path and the I/O-error path.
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
		if(AnimationDialog3D.instance==null) { AnimationDialog3D.instance=new AnimationDialog3D(mask.drawer.context().window()); }

		instance.modal=false;
		instance.mask=mask;
		instance.sets.move(x,y,width,height);

		instance.progress.visible(false);

		instance.window().open(instance);
	}
}
