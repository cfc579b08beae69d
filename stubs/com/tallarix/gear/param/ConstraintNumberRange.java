/* Stand-in for DashBoard's numeric range constraint. */
package com.tallarix.gear.param;

public abstract class ConstraintNumberRange implements Constraint {

	private final Number minval;
	private final Number maxval;

	protected ConstraintNumberRange(Number minval, Number maxval) {
		this.minval = minval;
		this.maxval = maxval;
	}

	public Number getMinval() {
		return minval;
	}

	public Number getMaxval() {
		return maxval;
	}
}
