/*
 * Tests the single Game Controllers node: saving its connections to an XML memento and rebuilding
 * them through GameControllerFrameFactory, closing it together with its devices, and its display
 * name, category, status text and children. Both connections ask for slot 1, and the restore
 * checks show they end up at slots 1 and 2.
 */
package com.tallarix.joystick.rice.tree;

import static com.tallarix.joystick.rice.TestSupport.connect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.joystick.rice.TestSupport;
import com.tallarix.joystick.rice.device.GameControllerDevice;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Game Controllers node in the tree, kept in the workspace and removed. */
class GameControllerTreeObjectTest {

	private static final String A = "com.tallarix.joystick.USB port:5:Stick A";
	private static final String B = "com.tallarix.joystick.USB port:6:Stick B";

	private GameControllerTreeObject node;
	private GameControllerDevice first;
	private GameControllerDevice second;

	@BeforeEach
	void connectTwo() throws Exception {
		TestSupport.reset();
		first = connect("Cam A", 1, A);
		second = connect("Cam B", 1, B);
		node = GameControllerTreeObject.getDefault();
	}

	@AfterEach
	void removeNode() {
		node.close();
	}

	@Test
	void connectionsAreSavedAndComeBackThroughTheElementFactory() throws Exception {
		XMLMemento element = XMLMemento.createWriteRoot("element");
		node.saveState(element);
		StringWriter workspace = new StringWriter();
		element.save(workspace);
		node.close();
		// Slot 1 is empty once the node is closed, so the devices found after the restore are new
		// ones.
		assertNull(node.getGameControllerFrame().getDevices().get(1));

		// createElement must return the same node that getDefault returns, filled again with one
		// device per saved connection, in slot order and each with its own settings.
		Object restored = new GameControllerFrameFactory().createElement(XMLMemento.createReadRoot(new StringReader(workspace.toString())));
		assertSame(node, restored);
		GameControllerDevice a = (GameControllerDevice) node.getGameControllerFrame().getDevices().get(1);
		GameControllerDevice b = (GameControllerDevice) node.getGameControllerFrame().getDevices().get(2);
		assertEquals(A, a.getControllerID());
		assertEquals("Cam A", a.getConnectionSettings().getSetting("node-name"));
		assertEquals(B, b.getControllerID());
		assertEquals("Cam B", b.getConnectionSettings().getSetting("node-name"));
	}

	@Test
	void removingTheNodeClosesItsDevices() {
		// The node is added to the product tree so that closing it can be seen to remove it from
		// the root.
		TreeParent root = Activator.getDefault().getProductTreeManager().getProductTreeRoot();
		root.addChild(node);
		assertTrue(node.isRemoveEnabled());
		node.close();

		// Closing reaches each device, its controller, the frame's device list, the host's frame
		// connection manager and the tree root.
		assertTrue(first.isClosed() && second.isClosed());
		assertTrue(first.getController().isClosed());
		assertFalse(node.getGameControllerFrame().getDevices().iterator().hasNext());
		assertFalse(DashboardSettings.getFrameConnectionManager().getDevices().contains(first));
		assertEquals(0, root.getChildren().length);
	}

	@Test
	void theNodeShowsEachDeviceWithItsOwnConnectionSettings() {
		assertEquals("Game Controllers", node.getDisplayName());
		assertEquals("Game Controller", node.getCategory());
		// The status shows the fallback text while no device is online and becomes Ok once one is.
		assertEquals("No connected controllers", node.getGameControllerFrame().getStatusText());
		first.setOnline(true);
		assertEquals("Ok", node.getGameControllerFrame().getStatusText());

		// Each child wraps one device and reports that device's own connection settings, in slot
		// order.
		TreeObject[] children = node.getChildren();
		assertEquals(2, children.length);
		assertEquals("Cam A", ((GameControllerDeviceWrapper) children[0]).getConnectionSettings().getSetting("node-name"));
		assertEquals("Cam B", ((GameControllerDeviceWrapper) children[1]).getConnectionSettings().getSetting("node-name"));
	}
}
