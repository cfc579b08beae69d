/*
 * Groups the game controller devices under one GearFrame whose node name is set to "Game
 * Controllers". The frame counts as online while any of its devices is online; otherwise its
 * status text reports that no controllers are connected. Status stays 0.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;

public class GameControllerFrame extends GearFrame {
	
	private int status = 0;
	
	private String statusText = "Ok";
	
	public GameControllerFrame() {
		super(new ConnectionSettings(new String[][]{new String[]{"node-name", "Game Controllers"}}));
	}
	
	public String getStatusText() {
		if (!isOnline()) {
			return "No connected controllers";
		}
		
		return statusText;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String getPrimaryIdentifier() {
		return "com.tallarix.joystick.rice.frame";
	}

	@Override
	public String[] getSecondaryIdentifiers() {
		return null;
	}

	@Override
	public boolean isOnline() {
		// A frame with no devices is offline.
		for (Device device : getDevices()) {
			if (device.isOnline()) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public String getHardwareIdentifier() {
		return null;
	}
	
}
