/*
 * Sets the inherited rdash to 0.33 and reports style code 7.
 */
package evlelix.coach.draw.arrow;

public class LineSolidRightDash extends LineDouble
	{
	public LineSolidRightDash() { rdash = 0.33; }
	public int code() { return 7; }
	}
