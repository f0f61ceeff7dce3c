package evlelix.coach.draw.arrow;

/**
 * Plain triangular arrow head: KnobArrowStick without the crossbar.
 */
public class KnobArrow extends KnobArrowStick {

	public KnobArrow() {
		// Set after KnobArrowStick's constructor has run, so the crossbar is dropped.
		stick = false;
	}

	@Override
	public int code() {
		return ARROW;
	}
}
