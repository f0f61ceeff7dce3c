/*
 * Cached access to one numeric plan parameter that sets a label size, plus a metric flag used to
 * format lengths. The cache starts at -1, so the first size() call reads the parameter. increase,
 * decrease, update and size(value) then keep the cache in step with the plan.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;

public class TextProperties {
	public static final String LABEL_SIZE = "$label_size";

	private double size;
	private boolean metric;
	private Plan plan;
	/**
	 * Text label parameter name
	 */
	private String name;
	
	private double multilpier;
	
	public TextProperties(Plan plan, double multiplier, String name) {
		this.plan = plan;
		this.name = name;
		this.multilpier = multiplier;
		size = -1;
		metric = true;
	}
	
	public double size(double value) { 
		// Caches whatever the plan returns for the write, not the requested value.
		return size = plan.parameter(name, value, false);
	}
	
	public double size() {
		if (size < 0) size = plan.parameter(name);
		return size;
	}
	
	/**
	 * Font size combines the stored size, this multiplier and the field's base font.
	 */
	public double font() { return size() * multilpier * plan.field().font(); }
	
	public void update() { size = plan.parameter(name); }
	
	public boolean increase() {
		// The cache is refreshed only when plan.step reports a change, and the boolean lets
		// callers skip redraws otherwise.
		if (plan.step(name, true)) {
			size = plan.parameter(name);
			return true;
		}
		return false;
	}

	public boolean decrease() {
		if (plan.step(name, false)) {
			size = plan.parameter(name);
			return true;
		}
		return false;
	}
	
	public void metric(boolean metric) { this.metric = metric; }
	public boolean metric() { return metric; }

	public String convert(double x) { return convert(x, 10); }
	
	public String convert(double x, double dm) { 
		// Rounds to 1/dm of a unit, converting metres to yards when not metric. For example, with
		// dm 10 and non-metric, 1.0 gives 1.0936, which becomes 11 after scaling and rounding and
		// is returned as "1.1 yd".
		return Double.toString(Math.round((metric ? x : x / 0.9144) * dm ) / dm) + (metric ? " m" : " yd");
	}	
}
