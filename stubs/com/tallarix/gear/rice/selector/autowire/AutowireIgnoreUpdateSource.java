/* Stand-in for DashBoard's autowire update source: one shared source that autowiring ignores. */
package com.tallarix.gear.rice.selector.autowire;

public class AutowireIgnoreUpdateSource {

	private static final AutowireIgnoreUpdateSource IGNORE = new AutowireIgnoreUpdateSource();

	public static AutowireIgnoreUpdateSource getIgnoreSource() {
		return IGNORE;
	}
}
