/*
 * Provides the single game controller tree object: every connection setting passed in, whether
 * directly or restored from a memento, is added as a controller to the shared
 * GameControllerTreeObject.
 */
package com.tallarix.joystick.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class GameControllerFrameFactory implements ICSTreeObjectFactory, IElementFactory {

	public static final String ID = "com.tallarix.joystick.rice.tree.GameControllerFrameFactory";

	private static GameControllerFrameFactory single;

	public static GameControllerFrameFactory getDefault() {
		if (single == null) {
			single = new GameControllerFrameFactory();
		}
		return single;
	}

	public TreeObject getTreeObject(ConnectionSettings cs) {
		GameControllerTreeObject treeObject = GameControllerTreeObject.getDefault();
		treeObject.addGameController(cs);
		return treeObject;
	}

	public IAdaptable createElement(IMemento memento) {
		// Each gamecontroller child holds a connectionSettings child, the same layout
		// GameControllerTreeObject.saveState writes; every restored setting is added, and the
		// shared tree object is returned, or null when the memento has no such children.
		IMemento mementos[] = memento.getChildren("gamecontroller");
		TreeObject retObject = null;
		for (IMemento child : mementos) {
			ConnectionSettingsPersistable csp = new ConnectionSettingsPersistable();
			csp.restoreState(child.getChild("connectionSettings"));
			retObject = getTreeObject(csp.getConnectionSettings());
		}
		return retObject;
	}
}
