/*
 * Holds the area and the timing, delay, format and ghost choices for an animation, and turns the
 * format into a file extension, a size and a matching frame writer.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.PNG;

import java.io.File;
import java.io.IOException;

/** Settings for creating Animation passes */
public class AnimationSets
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int timing=1; //0: high, 1: mid, 2: low
	public int delays=0; //0:0s, 1:1s, 2: 3s
	public int format=1; //low, medium, high, APNG
	public int past; //past residuals
	public int future; //future residuals


	public void move(
			final int x,
			final int y,
			final int width,
			final int height)
	{
		this.x=x; this.y=y;
		this.width=width; this.height=height;
	}


	public AnimationSets copy()
	{
		AnimationSets sets=new AnimationSets();
		sets.move(this.x,this.y,this.width,this.height);
		sets.timing=this.timing;
		sets.delays=this.delays;
		sets.past=this.past;
		sets.future=this.future;
		sets.format=this.format;

		return sets;
	}


	/**
	 * Only format 3 writes APNG; 0, 1 and 2 are GIF variants.
	 */
	public String ext() { return (this.format==3)?".apng":".gif"; }


	/**
	 * Formats 2 and 3 share 1792; any value outside 1 to 3 falls to 768.
	 */
	public int size()
	{
		switch(this.format)
		{
			case 1:  return 1280;
			case 2:  return 1792;
			case 3:  return 1792;
			default: return 768;
		}
	}


	/**
	 * Wraps a PNG.Animation or a looping AGIF2 behind Animator, so callers send frames and close
	 * without knowing the format; for GIF, close writes the trailer byte and closes the stream.
	 */
	public Animator animator(final File file)
		throws IOException
	{
		if(format==3)
		{
			PNG.Animation png=new PNG.Animation(file,false);
			return new Animator() {
				@Override public void frame(final Bitmap image,final int milis)
					throws IOException { png.frame(image,milis); }
				@Override public void close() throws IOException { png.close(); }
			};
		}
		else //GIF:
		{
			AGIF2 gif=new AGIF2(file,true);
			return new Animator() {
				@Override public void frame(final Bitmap image,final int milis)
					throws IOException { gif.frame(image,milis); }
				@Override public void close() throws IOException { gif.close(); }
			};
		}
	}




	public static abstract class Animator
	{
		public abstract void frame(final Bitmap image,final int milis)
			throws IOException;
		public abstract void close() throws IOException;
	}
}
