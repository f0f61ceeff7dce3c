package evlelix.coach.draw.arrow;

/**
 * The vertical profile of an arrow: its height in metres at the begin and at the end, and a bulge
 * of 0 to 99 that lifts its middle (a lob). An arrow with neither is flat, on the ground.
 */
public class ArrowHeight {

	/**
	 * Shared flat profile; its fields are final, so no holder can change it for the others.
	 */
	public static final ArrowHeight base = new ArrowHeight(0, 0, 0);

	private final double begin;
	private final double end;
	private final int parabola;

	public ArrowHeight(double begin, double end, int parabola) {
		this.begin = begin;
		this.end = end;
		this.parabola = parabola;
	}

	public ArrowHeight(ArrowHeight copy) {
		this(copy.begin, copy.end, copy.parabola);
	}

	public static ArrowHeight base() {
		return base;
	}

	public double begin() {
		return begin;
	}

	public double end() {
		return end;
	}

	public int parabola() {
		return parabola;
	}

	public boolean flat() {
		// Heights under a millimetre count as zero, and a bulge of 0 or less as none, so negative
		// heights also give a flat arrow.
		return begin < 0.001 && end < 0.001 && parabola <= 0;
	}
}
