/*
 * Top-level tree node that owns the single game controller frame, adds controller devices to it by
 * slot, lists attached controllers not yet added, and saves their connection settings. getDefault
 * makes sure the global manager is a DeviceGCM before building the one shared instance from that
 * manager's frame. Saved state has one gamecontroller child holding connectionSettings per device.
 * GameControllerFrameFactory, named by getFactoryId, reads that state back and passes each setting
 * to addGameController.
 */
package com.tallarix.joystick.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.joystick.rice.Activator;
import com.tallarix.joystick.rice.device.DeviceGCM;
import com.tallarix.joystick.rice.device.GameControllerDevice;
import com.tallarix.joystick.rice.device.GameControllerFrame;
import com.tallarix.joystick.rice.model.GameControllerManager;
import com.tallarix.joystick.rice.model.IGameController;
import com.tallarix.joystick.rice.model.IGameControllerManager;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Top level tree object for the game controller frames
 */
public class GameControllerTreeObject extends DefaultFrameWrapper implements IImageDescriptorProvider,
							IPersistableElement, IRemovableTreeObject {

	private static GameControllerTreeObject single;

	public static GameControllerTreeObject getDefault() {
		if (single == null) {
			IGameControllerManager gcm = GameControllerManager.getDefault();
			// Any other default manager is replaced, and setDefault closes it if it implements
			// IMustBeClosed.
			if (!(gcm instanceof DeviceGCM)) {
				gcm = new DeviceGCM();
				GameControllerManager.setDefault(gcm);
			}
			single = new GameControllerTreeObject((DeviceGCM)gcm);
		}
		return single;
	}

	public static NamedChoice[] getUnassignedControllers() {
		Collection<String> assignedControllers = null;
		// Before the tree object exists, no controller counts as assigned, so every matching
		// controller is offered.
		if (single != null) {
			assignedControllers = new LinkedList<String>();
			GameControllerFrame frame = single.getGameControllerFrame();
			if (frame != null) {
				DeviceTable dt = frame.getDevices();
				if (dt != null) {
					for (Device d : dt) {
						assignedControllers.add(d.getPrimaryIdentifier());
					}
				}
			}
		}

		Collection<NamedChoice> choices = new ArrayList<NamedChoice>();
		Controller[] controllers = ControllerEnvironment.getDefaultEnvironment().getControllers();
		for (int i =0; i < controllers.length; i++)
		{
			Controller controller = controllers[i];
			// Only stick, gamepad, wheel and fingerstick controllers are offered; keyboards, mice
			// and other types are left out.
			if (controller.getType() == Controller.Type.STICK ||
				controller.getType() == Controller.Type.GAMEPAD ||
					controller.getType() == Controller.Type.WHEEL ||
						controller.getType() == Controller.Type.FINGERSTICK) {
				// The id joins the prefix, port type, port number and controller name with colons,
				// so port number 0 and name Pad end in :0:Pad; it must equal a device's primary
				// identifier to be filtered out as assigned.
				String controllerID = IGameController.ID_PREFIX + controller.getPortType() + ":" + controller.getPortNumber() + ":" + controller.getName();
				if (assignedControllers != null && assignedControllers.contains(controllerID))
				{
					continue;
				}
				choices.add(new NamedChoice(controllerID, controller.getName()));
			}
		}

		return choices.toArray(new NamedChoice[choices.size()]);
	}

	private GameControllerFrame cf;
	public GameControllerTreeObject(DeviceGCM gameControllerManager) {
		super(gameControllerManager.getFrame(), false);
		cf = (GameControllerFrame)getFrame();
	}

	public GameControllerFrame getGameControllerFrame() {
		return cf;
	}

	@Override
	protected DefaultDeviceWrapper createDeviceWrapper(Device device) {
		return new GameControllerDeviceWrapper(this, device);
	}

	public void addGameController(ConnectionSettings cs) {
		// A missing slot means slot 1; a slot that isn't an integer makes parseInt throw
		// NumberFormatException.
		String slot = cs.getSetting("slot");
		if (slot == null) {
			slot = "1";
		}
		DeviceTable dt = cf.getDevices();
		int slotNum = Integer.parseInt(slot);
		// Walks up from the requested slot to the first free one, unless a device already there
		// has the same node-id, in which case nothing is added. For example, asking for slot 2
		// while slots 2 and 3 hold other controllers creates the device in slot 4.
		while(true)
		{
		    GameControllerDevice d = (GameControllerDevice)dt.get(slotNum);
		    if (d == null)
		    {
		        // The new device is given the slot, the frame and the settings; no reference to it
		        // is kept here.
		        new GameControllerDevice(slotNum, cf, cs);
		        return;
		    }
		    else if (d.getPrimaryIdentifier().equals(cs.getSetting("node-id")))
		    {
		        return;
		    }
		    slotNum++;
		}
	}

	public String getDisplayName() {
		return cf.getName();
	}

	public ImageDescriptor getImageDescriptor(int size) {
		return Activator.imageDescriptorFromPlugin("com.tallarix.joystick.rice", "icons/ui_icon.png");
	}

	public void close() {
		// Devices are closed before listeners are told this node has closed.
		cf.closeAllDevices();
		fireClosed(this);
	}

	public boolean isRemoveEnabled() {
		return true;
	}

	@Override
	public String getCategory() {
		return "Game Controller";
	}

	public void restoreServerState(IMemento memento) {
	}

	public void saveState(IMemento memento) {
		// Only GameControllerDevice entries with non-null settings are written, one gamecontroller
		// child each.
		if (cf != null && cf.getDevices() != null) {
			DeviceTable dt = cf.getDevices();
			for (Device dev : dt) {
				if (dev instanceof GameControllerDevice)
				{
					ConnectionSettings cs = ((GameControllerDevice)dev).getConnectionSettings();
					if (cs != null)
					{
						ConnectionSettingsPersistable csp = new ConnectionSettingsPersistable(cs);
						csp.saveState(memento.createChild("gamecontroller").createChild("connectionSettings"));
					}
				}
			}
		}
	}

	public String getFactoryId() {
		return GameControllerFrameFactory.ID;
	}
}
