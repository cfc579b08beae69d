/*
 * Hands out one controller per controllerID, creating it on first request and returning the same
 * instance after that; the name argument is not used, and each new controller is made with the
 * no-argument constructor.
 */
package com.tallarix.joystick.rice.model;

import java.util.HashMap;
import java.util.Map;

public class BasicGameControllerManager implements IGameControllerManager {

	private Map<String, IGameController> controllers = new HashMap<String, IGameController>();

	public BasicGameControllerManager() {
	}

	public IGameController getGameController(String controllerName, String controllerID) {
		IGameController igc = controllers.get(controllerID);
		if (igc == null) {
			igc = new BasicGameController();
			controllers.put(controllerID, igc);
		}
		return igc;
	}
}
