/*
 * Holds one process-wide default manager in a static field and forwards each getGameController
 * call, on any instance, to it; while no default is set the call returns null. Replacing the
 * default closes the old one if it implements IMustBeClosed, and setting the same manager again
 * does nothing.
 */
package com.tallarix.joystick.rice.model;

import com.tallarix.common.util.IMustBeClosed;

/**
 * Basic GameControllerManager
 */
public class GameControllerManager implements IGameControllerManager {

	private static IGameControllerManager single;

	public static IGameControllerManager getDefault() {
		return single;
	}

	public static void setDefault(IGameControllerManager manager) {
		if(manager != single) {
			IGameControllerManager old = single;
			// The new manager is installed before the old one is closed, so callers already see
			// the replacement while close runs.
			single = manager;
			if (old != null && old instanceof IMustBeClosed) {
				((IMustBeClosed)old).close();
			}
		}
	}

	protected GameControllerManager() {
	}

	public IGameController getGameController(String controllerName, String controllerID) {
		IGameControllerManager single = getDefault();
		if (single == null) {
			return null;
		}
		else {
			return single.getGameController(controllerName, controllerID);
		}
	}
}
