/*
 * The wizard collects a display name, slot and controller ID from its single page. On finish it
 * builds a "MANUAL" ConnectionSettings with fixed game-controller, USB and full-access values plus
 * the page's values. It then turns those settings into a tree object through
 * GameControllerFrameFactory and adds it under the product tree root. init stores the workbench
 * selection that addPages later hands to the page, and canFinish and performFinish read the page's
 * widgets, so they rely on the page controls already existing.
 */
package com.tallarix.joystick.rice.wizard;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.joystick.rice.tree.GameControllerFrameFactory;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewGameControllerWizard extends Wizard implements INewWizard {
    private NewGameControllerWizardPage page;
    private ISelection selection;
	public final static String ID = "com.tallarix.joystick.rice.wizard.NewGameControllerWizard";

	public NewGameControllerWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		page = new NewGameControllerWizardPage(selection);
		addPage(page);
	}

	public boolean performFinish() {
        final ConnectionSettings cs = new ConnectionSettings("MANUAL");
        cs.setPersistentSetting("equipmentType", "game-controller");
        cs.setPersistentSetting("connectionType", "USB");
        cs.setPersistentSetting("access", "full");
        cs.setPersistentSetting("node-name", page.getValName());
        // The spinner value is stored as a decimal string, so slot 3 is saved as "3".
        cs.setPersistentSetting("slot", Integer.toString(page.getValSlot()));
        cs.setPersistentSetting("node-id", page.getValControllerID());
        // Unlike the other values, validity is recorded through setTemporarySetting rather than
        // setPersistentSetting.
        cs.setTemporarySetting("valid", String.valueOf(true));
        TreeObject to = GameControllerFrameFactory.getDefault().getTreeObject(cs);
        Activator.getDefault().getProductTreeManager().getProductTreeRoot().addChild(to);
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
    public boolean canFinish() {
        // Name and controller ID must both be non-blank after trimming; getValControllerID returns
        // "" when the combo text matches no listed controller, so a typed unknown name keeps
        // Finish disabled.
        boolean internalCanFinish = page.getValName().trim().length() > 0 && page.getValControllerID().trim().length() > 0;
        if (internalCanFinish && super.canFinish()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        setWindowTitle("New Game Controller Connection");
        // The title and size are applied after the pages have built their controls, and the size
        // is fixed at 625 by 450 pixels.
        getContainer().getShell().setSize(625, 450);
    }

}
