package com.tallarix.joystick.rice.model;

/**
 * One button of a game controller model and whether it is pressed.
 */
public class GameButton {

	private String name;
	private String id;
	private boolean selected;

	public GameButton(String name, String id, boolean selected) {
		this.name = name;
		this.id = id;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns true when the pressed state changed.
	 */
	public boolean setSelected(boolean selected) {
		if (this.selected == selected) {
			return false;
		}
		this.selected = selected;
		return true;
	}
}
