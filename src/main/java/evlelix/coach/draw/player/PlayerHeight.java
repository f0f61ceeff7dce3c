/*
 * Holds male and female base heights, with a subclass-defined width computation.
 */
package evlelix.coach.draw.player;

public abstract class PlayerHeight {

	int male, female;

	public PlayerHeight(int male, int female) {
		this.male = male;
		this.female = female;
	}

	public int base1() {
		return (male + female) / 2;
	}

	public int base(int type) {
		// Only types 0 and 1 give male; 2 becomes 3 and gives female.
		return (type | 1) == 1 ? male : female;
	}

	public abstract double width(double value, double size, double additionalSmart);

}
