package com.tallarix.joystick.rice.model;

import java.util.HashMap;
import java.util.Map;

public class BasicGameControllerManager implements IGameControllerManager {

	private Map<String, IGameController> col = new HashMap<String, IGameController>();

	public BasicGameControllerManager() {
	}

	/**
	 * Controllers are keyed by id alone; the name is ignored and a new controller has no name or
	 * id.
	 */
	public IGameController getGameController(String controllerName, String controllerID) {
		IGameController igc = col.get(controllerID);
		if (igc == null) {
			igc = new BasicGameController();
			col.put(controllerID, igc);
		}
		return igc;
	}
}
