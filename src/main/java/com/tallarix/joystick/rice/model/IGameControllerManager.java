package com.tallarix.joystick.rice.model;

/**
 * Interface to the basic game controller manager, there is
 * one optional manage for receiving the updates.
 */
 public interface IGameControllerManager {
	 /**
	  * May return null, as GameControllerManager does when no default is set.
	  */
	 public IGameController getGameController(String controllerName, String controllerID);
 }
