/*
 * Tree node for one device that reports the device's own connection settings when it is a
 * GameControllerDevice, and otherwise falls back to the default wrapper's.
 */
package com.tallarix.joystick.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.joystick.rice.device.GameControllerDevice;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

/**
 * Wraps a device to adapt it to the Dashboard tree
 */
public class GameControllerDeviceWrapper extends DefaultDeviceWrapper {

    public GameControllerDeviceWrapper (TreeParent parent, Device theDevice) {
        super (parent, theDevice);
    }

    /**
     * Return the getConnectionSettings
     */
    public ConnectionSettings getConnectionSettings ()
    {
        Device d = getDevice();
        // GameControllerTreeObject creates this wrapper for each device in its frame.
        if (d instanceof GameControllerDevice)
        {
            return ((GameControllerDevice)d).getConnectionSettings();
        }
        else
        {
            return super.getConnectionSettings();
        }
    }
}
