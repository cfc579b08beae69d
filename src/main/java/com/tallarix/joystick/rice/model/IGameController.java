package com.tallarix.joystick.rice.model;

/**
 * IGameController is the top level game controller model class.
 */
public interface IGameController {

	/**
	 * Game controller ids are this prefix plus "<port type>:<port number>:<name>".
	 */
	public final static String ID_PREFIX = "com.tallarix.joystick.";


	/**
	 * Returns true when the update counts as a change.
	 */
	public boolean updateButton(String name, String id, boolean selected);

	public boolean updateAxis(String name, String id, float value);

	/**
	 * Connection online state
	 * @param online - if the connection is online
	 */
	public void updateConnectionState(boolean online);

	/**
	 * Parent tree has closed this node.
	 * @return whether the controller is closed
	 */
	public boolean isClosed();

 }
