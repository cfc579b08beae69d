/* Stand-in for DashBoard's GPI event: the text that a GPI trigger carries. */
package com.tallarix.common.oglml.smartgpi;

public class GPIEvent {

	private final String text;

	public GPIEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
