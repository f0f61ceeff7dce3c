/*
 * Double line of code 8 whose left edge is dashed at 0.33 and whose right edge stays solid.
 */
package evlelix.coach.draw.arrow;

public class LineSolidLeftDash extends LineDouble {
	public LineSolidLeftDash(){
		ldash = 0.33;
	}
	@Override
	public int code() {
		return 8;
	}
}
