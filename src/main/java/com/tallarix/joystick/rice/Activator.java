package com.tallarix.joystick.rice;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in class. Its shared instance is the plug-in whose user folder holds the controller
 * settings files.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
