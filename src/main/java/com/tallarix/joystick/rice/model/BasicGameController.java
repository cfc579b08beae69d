/*
 * Game controller that prints a line to standard output for each button or axis update the base
 * class reports as a change, and returns that same result.
 */
package com.tallarix.joystick.rice.model;

/**
 * Basic GameController for a controller that has not
 * associated with the GUI frame.
 */
 public class BasicGameController extends GameController {

	public BasicGameController() {
		super();
	}

	public BasicGameController(String name, String id) {
		super(name, id);
	}

	@Override
	public boolean updateButton(String name, String id, boolean selected) {
		if (super.updateButton(name, id, selected)) {
			System.out.println("UPDATE: " + name + " " + selected);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean updateAxis(String name, String id, float value) {
		if (super.updateAxis(name, id, value)) {
			System.out.println("UPDATE: " + name + " " + value);
			return true;
		}
		else {
			return false;
		}
	}

 }
