package com.tallarix.joystick.rice.model;

/**
 * One axis of a game controller model and its last value.
 */
public class GameAxis {

	private String name;
	private String id;
	private float value;

	public GameAxis(String name, String id, float value) {
		this.name = name;
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns true when the value changed.
	 */
	public boolean setValue(float value) {
		if (Float.compare(this.value, value) == 0) {
			return false;
		}
		this.value = value;
		return true;
	}
}
