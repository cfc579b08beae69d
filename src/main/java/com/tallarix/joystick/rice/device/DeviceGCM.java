/*
 * Polls input controllers on a low-priority daemon thread about every 33 ms and passes button, hat
 * and analog axis readings to game controller objects. A frame listener keeps the devices map,
 * from controller ID to GameControllerDevice, in step with the devices added to and removed from
 * the frame, and getGameController answers lookups from that map. Each poll asks the default
 * manager for a controller for every stick, gamepad, wheel or fingerstick that is unmatched or
 * whose match is closed, and caches it in foundControllers. It then polls every cached controller
 * and forwards its component values. Closing the frame interrupts the poll thread, which ends the
 * loop.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.joystick.rice.model.GameControllerManager;
import com.tallarix.joystick.rice.model.IGameController;
import com.tallarix.joystick.rice.model.IGameControllerManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

public class DeviceGCM implements IGameControllerManager {
	private GameControllerFrame gcf;
	/**
	 * Writes and the compare-then-remove in deviceRemoved happen under synchronized(this), so a
	 * lookup and its online switch see a consistent entry.
	 */
	private Map<String, GameControllerDevice> devices = new ConcurrentHashMap<String, GameControllerDevice>();

	/**
	 * Read and written in updateControllers without locking; insertion order fixes the order in
	 * which controllers are polled.
	 */
	private Map<Controller, IGameController> foundControllers = new LinkedHashMap<Controller, IGameController>();

	private Thread pollThread;
	
	public DeviceGCM() {
		gcf = new GameControllerFrame();		
		gcf.addGearFrameListener(new GearFrameListener() {
			
			@Override
			public void statusChanged(GearFrame frame, int status, String message) {
				
			}
			
			@Override
			public void frameClosed(GearFrame frame, int closeReason) {
				// If the interrupt arrives outside the sleep, the interrupt flag stays set and the
				// next sleep throws, which still ends the loop.
				pollThread.interrupt();
			}
			
			@Override
			public void deviceAdded(GearFrame frame, Device device) {
				if (device instanceof GameControllerDevice) 
					addController((GameControllerDevice) device);
			}
			
			@Override
			public void deviceRemoved(GearFrame frame, Device device) {
				if (device instanceof GameControllerDevice) {
					GameControllerDevice gcd = (GameControllerDevice) device;
					String id = gcd.getControllerID();
					if (id != null) {
						synchronized(DeviceGCM.this) {
							// Removes only this same instance, so a newer device registered under
							// the same ID is kept.
							if (devices.get(id) == gcd) {
								devices.remove(id);
							}
						}
					}
				}
			}
		});
		// Polling begins as soon as the manager is constructed.
		start();
	}
	
	public void start() {
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int pollTime = 33;
					while (true) {
						try {
							long goTime = System.currentTimeMillis();
							updateControllers();
							// An update that takes 10 ms is followed by a 23 ms sleep; one that
							// takes 40 ms is followed by none.
							int timeTaken = (int)(System.currentTimeMillis() - goTime);
							if (timeTaken < pollTime) 
								Thread.sleep(pollTime-timeTaken);
						} catch (Exception ex) {
							// Other exceptions are swallowed so one failed poll does not stop the
							// thread; only interruption leaves the loop.
							if (ex instanceof InterruptedException) 
								throw ex;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		pollThread.setPriority(Thread.MIN_PRIORITY);
		// A daemon thread, so polling never keeps the application running.
		pollThread.setDaemon(true);
		pollThread.start();
	}
	
	/** do the polling on component value */
	public void updateControllers() {
		IGameControllerManager gcm = GameControllerManager.getDefault();
		Controller[] controllers = ControllerEnvironment.getDefaultEnvironment().getControllers();
		// Gather supported controllers and look up game controllers for any new or closed ones
		for ( int i =0; i < controllers.length; i++) {

			Controller controller = controllers[i];
			if (controller.getType() == Controller.Type.STICK
					|| controller.getType() == Controller.Type.GAMEPAD
					|| controller.getType() == Controller.Type.WHEEL
					|| controller.getType() == Controller.Type.FINGERSTICK) {
				IGameController gc = foundControllers.get(controller);
				
				// The lookup ID is built from port type, port number and name. A closed match that
				// now finds nothing is dropped from the cache, and an unmatched new controller is
				// tried again on the next poll.
				if (gc == null || gc.isClosed()) {
					boolean toRemove = (gc != null);
					gc = gcm.getGameController(controller.getName(), IGameController.ID_PREFIX + controller.getPortType() + ":" + controller.getPortNumber() + ":" + controller.getName());
					if (gc != null)
						foundControllers.put(controller, gc);
					else if (toRemove)
						foundControllers.remove(controller);
				}
			}
		}

		Iterator<Map.Entry<Controller, IGameController>> it = foundControllers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Controller, IGameController> entry = it.next();
			Controller controller = entry.getKey();
			IGameController gc = entry.getValue();
			// Check for Connectivity.
			if (!controller.poll()) {
				gc.updateConnectionState(false);
				continue;
			} else {
				gc.updateConnectionState(true);
			}

			Component[] components = controller.getComponents();
			for (int i=0;i < components.length;i++) {
				Component component = components[i];
				Component.Identifier componentIdentifier = component.getIdentifier();
				boolean isItPressed = false;

				// Components whose identifier name is all digits are treated as buttons, and any
				// nonzero poll data counts as pressed.
				if (componentIdentifier.getName().matches("^[0-9]*$")) {
					isItPressed = true;// set button as "on" when pressed
					float pollData = component.getPollData();// returns the current polled data of button

					if(pollData == 0.0f)
						isItPressed = false; //set button as "off" when release

					gc.updateButton(component.getName(), component.getIdentifier().getName(), isItPressed);
				}

				// Updating PoV
				if (componentIdentifier==Component.Identifier.Axis.POV ) {
					float f=component.getPollData(); // hat switch position
					// translate f to both x and y
					float x=0;
					float y=0;

					if( Float.compare(f, 0.25f) == 0 ||
							Float.compare(f, 0.125f) == 0 ||
							Float.compare(f, 0.375f) == 0 ) //up, up left, up right
					{
						y=1;
					}
					else if(Float.compare(f, 0.75f) == 0 || 
							Float.compare(f, 0.875f) == 0 ||
							Float.compare(f, 0.625f) == 0) //down, down left, down right
					{
						y=-1;
					}
					if( Float.compare(f, 0.5f) == 0 ||
							Float.compare(f, 0.375f) == 0 ||
							Float.compare(f, 0.625f) == 0) //right, up right, down right
					{
						x=1;
					}
					else if(Float.compare(f, 1f) == 0 ||
							Float.compare(f, 0.125f) == 0 ||  
							Float.compare(f, 0.875f) == 0) //left, up left, down left
					{
						x=-1;
					}

					gc.updateAxis(component.getName()+".x", component.getIdentifier().getName()+".x", x);
					gc.updateAxis(component.getName()+".y", component.getIdentifier().getName()+".y", y);
				} 
				else if (component.isAnalog()) 
				{
					float f = component.getPollData();
					gc.updateAxis(component.getName(), component.getIdentifier().getName(), f);
				}
			}
		}
	}
	
	//called when a device is added to the frame
	public void addController(GameControllerDevice d) {
		synchronized (this) {
			// A device with an ID already in the map replaces the earlier entry.
			devices.put(d.getControllerID(), d);
		}
	}
	
	public GearFrame getFrame() {
		return gcf;
	}

	/** returns the controller of the device registered under controllerID, bringing the device online */
	@Override
	public IGameController getGameController(String controllerName, String controllerID) {
		synchronized (this) {
			GameControllerDevice d = devices.get(controllerID);
			if (d != null) {
				// A lookup brings the device online as a side effect; with no device registered
				// under controllerID, null is returned.
				if (!d.isOnline())
					d.setOnline(true);
				return d.getController();
			}
		}
		return null;
	}
}
