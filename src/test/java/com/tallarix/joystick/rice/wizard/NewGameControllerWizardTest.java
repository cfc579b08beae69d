/*
 * Opens NewGameControllerWizard in a JFace dialog and fills in its widgets by type, using the
 * first Text, Combo and Spinner found in the shell. The test checks which plugged-in controllers
 * the wizard offers, that a blank name or an unknown controller blocks finishing, and that two
 * finished wizards add both connections under one Game Controllers node.
 */
package com.tallarix.joystick.rice.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tallarix.joystick.rice.TestSupport;
import com.tallarix.joystick.rice.tree.GameControllerTreeObject;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** File > New "Game Controller Connection" in a wizard dialog. */
class NewGameControllerWizardTest {

	private static class Dialog extends WizardDialog {
		final NewGameControllerWizard wizard;

		Dialog(NewGameControllerWizard wizard) {
			super(null, wizard);
			this.wizard = wizard;
			// create builds the shell and the wizard's page controls without opening the dialog,
			// so find can reach them.
			create();
		}

		<T extends Control> T find(Class<T> type) {
			return find(getShell(), type);
		}

		/**
		 * Depth-first search that returns the first control of the given type in child order, or
		 * null when there is none.
		 */
		private static <T extends Control> T find(Composite parent, Class<T> type) {
			for (Control child : parent.getChildren()) {
				T found = type.isInstance(child) ? type.cast(child) : (child instanceof Composite) ? find((Composite) child, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		void finish(String name, String controller, int slot) {
			find(Text.class).setText(name);
			find(Combo.class).setText(controller);
			find(Spinner.class).setSelection(slot);
			// finishPressed is what the dialog's Finish button calls, so it runs the wizard's own
			// finish step.
			finishPressed();
		}
	}

	@Test
	void listsFreeJoysticksRefusesBadInputAndAddsTheConnection() throws Exception {
		TestSupport.reset();
		TestSupport.plugAll();
		// SWT needs a Display on this thread before any shell is created.
		Display.getDefault();

		Dialog first = new Dialog(new NewGameControllerWizard());
		// The keyboard is not offered; only the pad and the stick are.
		assertArrayEquals(new String[] {"Test Pad", "Test Stick"}, first.find(Combo.class).getItems());
		// A name made only of spaces is expected to block finishing.
		first.find(Text.class).setText(" ");
		assertFalse(first.wizard.canFinish());
		first.find(Text.class).setText("Camera 1");
		// A controller that is not in the list sets the page's error message.
		first.find(Combo.class).setText("No Such Stick");
		assertEquals("Invalid game controller selection.", first.getCurrentPage().getErrorMessage());
		assertFalse(first.wizard.canFinish());
		first.finish("Camera 1", "Test Pad", 2);

		Dialog second = new Dialog(new NewGameControllerWizard());
		// The pad is already connected, so only the stick is left to choose.
		assertArrayEquals(new String[] {"Test Stick"}, second.find(Combo.class).getItems());
		second.finish("Camera 2", "Test Stick", 2);

		TreeObject[] nodes = Activator.getDefault().getProductTreeManager().getProductTreeRoot().getChildren();
		assertEquals(1, nodes.length);
		assertEquals("Game Controllers", nodes[0].getDisplayName());
		GameControllerTreeObject node = (GameControllerTreeObject) nodes[0];
		// Both connections asked for slot 2. The pad got it and the stick was moved to 3.
		assertEquals(TestSupport.PAD, node.getGameControllerFrame().getDevices().get(2).getPrimaryIdentifier());
		assertEquals(TestSupport.STICK, node.getGameControllerFrame().getDevices().get(3).getPrimaryIdentifier());
	}
}
