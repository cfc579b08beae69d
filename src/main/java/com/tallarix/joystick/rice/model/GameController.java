/*
 * Holds a controller's name and id plus the latest state of each button and axis, keyed by control
 * id in insertion order. updateButton and updateAxis return true when the control is new or its
 * stored value changed, and subclasses use that result to decide whether to act. Both maps are
 * synchronized wrappers, and creating a new entry is also guarded by locking the map.
 */
package com.tallarix.joystick.rice.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Basic GameController for the top level controller model class.
 */
public class GameController implements IGameController {

	private boolean closed = false;
	private String name;
	private String id;

	private Map<String, GameAxis> axis = Collections.synchronizedMap(new LinkedHashMap<String, GameAxis>());
	private Map<String, GameButton> buttons = Collections.synchronizedMap(new LinkedHashMap<String, GameButton>());

	public GameController() {
		super();
	}

	public GameController(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean updateButton(String name, String id, boolean selected) {
		boolean added = false;
		GameButton gb = this.buttons.get(id);

		if (gb == null) {
			// The second lookup inside the lock stops two threads that both missed the first get
			// from each creating an entry for the same id.
			synchronized(buttons) {
				gb = this.buttons.get(id);
				if (gb == null) {
					gb = new GameButton(name, id, selected);
					this.buttons.put(id, gb);
					added = true; // A newly added button always counts as a change
				}
			}
		}

		// A brand-new entry reports a change even when setSelected says the value is the same, so
		// the first report of any button returns true.
		if(!gb.setSelected(selected) && !added) {
			return false;
		}
		return true;
	}

	public boolean updateAxis(String name, String id, float value) {
		boolean added = false;
		GameAxis ga = this.axis.get(id);
		if (ga == null) {
			synchronized(axis) {
				ga = this.axis.get(id);
				if (ga == null) {
					ga = new GameAxis(name, id, value);
					this.axis.put(id, ga);
					added = true; // A newly added axis always counts as a change
				}
			}
		}

		if (!ga.setValue(value) && !added) {
			return false;
		}
		return true;
	}

	public GameButton getButton(String id) {
		return this.buttons.get(id);
	}

	public GameAxis getAxis(String id) {
		return this.axis.get(id);
	}

	public GameAxis[] getAllAxis() {
		// Returns an array of the axes present at this moment; axes added later don't appear in
		// it.
		return this.axis.values().toArray(new GameAxis[this.axis.size()]);
	}

	public GameButton[] getAllButtons() {
		return this.buttons.values().toArray(new GameButton[this.buttons.size()]);
	}

	public void close() {
		this.closed = true;
	}

	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * No connection state is kept here; ParamGameController overrides this to update its device.
	 */
	public void updateConnectionState(boolean online) {
	}

}
