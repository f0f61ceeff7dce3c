/*
 * Holds a private copy of the animation settings, the size derived from their format, and a
 * sketch-to-path map set later through transition.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;

import java.util.HashMap;

/** Temporary datacontainer for reaching Animation data */
public class AnimationProperties
{
	public AnimationSets sets;
	public HashMap<Sketch,Path> paths;
	public int size;


	public AnimationProperties(final AnimationSets sets)
	{
		this.sets=sets.copy();
		this.size=sets.size();
	}


	public void transition(final HashMap<Sketch,Path> paths) //transiant items
	{ this.paths=paths; }
}
