/*
 * Keeps a lazily built registry of shape factories, looked up by name, plus an ordered list of the
 * main entries. build() fills both by calling each shape class's factorize(), which calls
 * register(). register() creates one sample shape to derive the factory's name from its prefix and
 * role flags, and to cache its icon. factory(), instance() and factories() build the registry on
 * first use, and factory() falls back to a plain circle for unknown names.
 */
package evlelix.coach.draw.player;

import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Shape factory. */
public abstract class ShapeFactory {

	/** Construct factories. */
	private static void build() {
		if (factoriez == null) {
			factoriez = new HashMap<String, ShapeFactory>();
			factories = new ArrayList<ShapeFactory>();
			// The fallback factory is never put in the map or the list, so factories(sport) never
			// returns it and its name stays its prefix.
			base = new ShapeFactory("", 268435455, "") {
				public AbstractShape create() { return new Circle(null, true); }
			};
			SoccerDefender.factorize();
			SoccerDefenderKeeper.factorize();
			SoccerStriker.factorize();
			SoccerStrikerKeeper.factorize();

			BasketballDefender.factorize();
			BasketballStriker.factorize();
			BasketballAltDefender.factorize();

			HandballDefender.factorize();
			HandballStriker.factorize();
			HandballStrikerG.factorize();
			HandballKeeper.factorize();
			HandballAltStriker.factorize();
			HandballAltStrikerG.factorize();
			HandballCoach.factorize();

			Circle.factorize();
			Triangle.factorize();
			Rectangle.factorize();
			Pentagon.factorize();

			TopCircle.factorize();
			TopCircleW.factorize();
			TopCircleK.factorize();
			TopTriangle.factorize();
			TopCross.factorize();
			TopSquare.factorize();
			TopPentagon.factorize();
		}
	}

	/** Register shape. */
	static void register(ShapeFactory target) {
		register(target, null);
	}

	/** Register shape. */
	static void register(ShapeFactory target, String shape) {
		AbstractShape s = target.create();
		// The name is the prefix, a dash, then N for neutral shapes, or S or D plus K for keepers,
		// e.g. a non-neutral striker keeper with prefix "soccer" becomes "soccer-SK".
		StringBuilder sb = new StringBuilder(target.prefix); sb.append("-");
		if (s.neutral) {
			sb.append("N");
		} else {
			sb.append(s.striker ? "S" : "D");
			if (s.keeper) sb.append("K");
		}
		target.name = sb.toString();
		target.icon = s.icon();
		// An alias key only adds a map entry; the factory stays out of the list but still carries
		// its computed name.
		if (shape == null) {
			factoriez.put(target.name, target);
			factories.add(target);
		} else {
			factoriez.put(shape, target);
		}
	}

	/** Find factory. */
	public static ShapeFactory factory(String shape) {
		if (factoriez == null) { build(); }
		ShapeFactory result = factoriez.get(shape);
		return (result == null) ? base : result;
	}

	/** Find instance. */
	public static AbstractShape instance(String shape) {
		return factory(shape).instance();
	}

	/** Retrieve shape factories. */
	public static List<ShapeFactory> factories(int sport) {
		if (factoriez == null) { build(); }
		ArrayList<ShapeFactory> result = new ArrayList<ShapeFactory>();
		for (ShapeFactory f : factories) {
			// A factory is listed when its mask shares any bit with sport; a zero mask is never
			// listed.
			if ((f.sports & sport) != 0) {
				result.add(f);
			}
		}
		return result;
	}

	/** Construct. */
	ShapeFactory(String prefix, int sports, String caption) {
		this.prefix = prefix;
		this.sports = sports;
		this.caption = caption;
		this.name = prefix;
	}

	/** Create shape. */
	abstract AbstractShape create();

	/** Create shape instance. */
	public AbstractShape instance() {
		AbstractShape result = create();
		// Shapes built through an alias still get the factory's computed name, not the alias.
		result.name = name;
		return result;
	}

	/** Get icon. */
	public Box icon() { return icon; }

	/** Obtain caption. */
	public String caption() { return caption; }

	/** Shape name prefix. */
	String prefix;

	/** Shape caption. */
	String caption;

	/** Shape name. */
	String name;

	/** Icon. */
	Box icon;

	/** Sports mask. */
	int sports;

	/** Shape factories. */
	static HashMap<String, ShapeFactory> factoriez;

	/** Shape factories. */
	static ArrayList<ShapeFactory> factories;

	/** Base shape factory. */
	static ShapeFactory base;

}
