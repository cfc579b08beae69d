/* Stand-in for DashBoard's integer range constraint. */
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintNumberRange {

	public ConstraintIntRange(int min, int max, int displayMin, int displayMax, int step) {
		super(min, max);
	}
}
