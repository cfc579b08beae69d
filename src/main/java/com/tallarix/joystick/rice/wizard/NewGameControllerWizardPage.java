/*
 * The page lays out a two-column grid with a name field, a slot spinner limited to 1–240, and an
 * editable combo filled with the names from GameControllerTreeObject.getUnassignedControllers().
 * Each field's modify listener calls dialogChanged, which goes through updateStatus to set the
 * error message and page completion. The combo shows names, while getValControllerID maps the
 * current text back to the matching NamedChoice's value string, so the wizard receives IDs rather
 * than names. showErrorDialog and updateAutoDetectButton re-post themselves to the UI thread when
 * called from another thread.
 */
package com.tallarix.joystick.rice.wizard;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.joystick.rice.Activator;
import com.tallarix.joystick.rice.tree.GameControllerTreeObject;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class NewGameControllerWizardPage extends WizardPage {
    private Text nameText;
    private Label nameLabel;
    private Combo controllerCombo;
    private Label controllerLabel;
    private ConnectionSettings settings;
    private Label warningLabel;
    private Label placeholderLabel;
    private Spinner slotNumber;
    /**
     * Null until initialize runs; getValControllerID treats null as "no match" and returns "".
     */
    private NamedChoice[] controllers;


    public NewGameControllerWizardPage(ISelection selection) {
        super("wizardPage");
        setTitle("Game Controller Connection");
        setDescription("This wizard allows you to create a connection to a game controller device such as a joystick.");
        setImageDescriptor(Activator.imageDescriptorFromPlugin("com.tallarix.joystick.rice", "icons/joystick_wizard.png"));
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        nameLabel = new Label(container, SWT.NULL);
        nameLabel.setText("&Display Name:");

        nameText = new Text(container, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        nameText.setLayoutData(gd);
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        Label slotLabel = new Label(container, SWT.NULL);
        slotLabel.setText("&Slot:");
        slotNumber = new Spinner(container, SWT.BORDER);
        // The selection is set to 1 while the spinner still has its default range; the range then
        // becomes 1 to 240, and 1 stays inside it.
        slotNumber.setSelection(1);
        slotNumber.setMinimum(1);
        slotNumber.setMaximum(240);
        gd = new GridData(SWT.LEFT);
        gd.horizontalSpan = 1;
        slotNumber.setLayoutData(gd);
        slotNumber.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        controllerLabel = new Label(container, SWT.NULL);
        controllerLabel.setText("&Controller:");
        // Without SWT.READ_ONLY the user can type free text, which only yields an ID if it equals
        // a listed controller name exactly.
        controllerCombo = new Combo(container, SWT.BORDER);
        gd = new GridData(SWT.LEFT);
        gd.horizontalSpan = 1;
        controllerCombo.setLayoutData(gd);
        controllerCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        
        // This empty label fills the left grid column, so the warning text lands in the right
        // column under the combo.
        placeholderLabel = new Label(container, SWT.NULL);

        warningLabel = new Label(container, SWT.NULL);
        warningLabel.setText("&If you have just connected a controller, please restart DashBoard to update this list.");
        
        // initialize must run after all widgets exist, because it writes the name and combo and
        // calls updateStatus, which reads them.
        initialize();
        setControl(container);
    }
    
    /**
     * When called off the UI thread (Display.getCurrent() is null), the call reschedules itself
     * with asyncExec on the default display and is dropped if the page control has been disposed
     * by then.
     */
    protected void updateAutoDetectButton(final boolean enableIfPossible, final boolean selectIfPossible) {
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (!getControl().isDisposed()) {
                        updateAutoDetectButton(enableIfPossible, selectIfPossible);
                    }
                }
            });
            return;
        }
    }

    protected void showErrorDialog(final String message, final Exception e) {
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (!getControl().isDisposed()) {
                        showErrorDialog(message, e);
                    }
                }
            });
            return;
        }
        // A warning is shown only when there is no exception; for example, the message "Save
        // failed" with an exception whose getMessage() is null falls through to the fourth branch
        // and shows an error reading just "Save failed".
        if ((e == null) && (message != null)) {
            MessageDialog.openWarning(getShell(), "Warning", message);
        } else if ((message != null) && (e != null) && (e.getMessage() != null)) {
            MessageDialog.openError(getShell(), "Error", message + "\n\nError details:\n" + e.getMessage());
        } else if ((e != null) && (e.getMessage() != null)) {
            MessageDialog.openError(getShell(), "Error", e.getMessage());
        } else if (message != null) {
            MessageDialog.openError(getShell(), "Error", message);
        } else {
            MessageDialog.openError(getShell(), "Error", "No message provided");
        }
    }

    /**
     * Fills in the default name and the list of unassigned controllers.
     */
    private void initialize() {
        nameText.setText("Game Controller");
        controllers = GameControllerTreeObject.getUnassignedControllers();
        // The names are collected in the same order as controllers, so combo item i corresponds to
        // controllers[i].
        String[] ids = new String[controllers.length];
        for (int i = 0; i < controllers.length; i++) {
            ids[i] = controllers[i].getName();
        }
        controllerCombo.setItems(ids);
        // The first unassigned controller is preselected; with none, the combo stays empty.
        controllerCombo.setText(ids.length > 0 ? ids[0] : "");
        // Setting the name text earlier fires dialogChanged while controllers is still null, which
        // sets "Invalid game controller selection."; this call clears that message, and with no
        // controllers listed the page still ends up incomplete because the ID is blank.
        updateStatus(null);
    }

    /**
     * Validates the controller selection and updates the page status.
     */
    private void dialogChanged() {
        // Only the controller is checked here; a blank name leaves the page incomplete through
        // updateStatus but shows no message.
        final String cID = getValControllerID();

        if (cID == null || cID.trim().isEmpty()) {
            updateStatus("Invalid game controller selection.");
            return;
        }

        updateStatus(null);
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null && getValName().trim().length() > 0 && getValControllerID() != null
                && getValControllerID().trim().length() > 0);
    }


    public String getValName() {
        return nameText.getText();
    }

    /**
     * The search is linear by display name, and if two controllers share a name, the first one's
     * value wins.
     */
    public String getValControllerID() {
        final String txt = controllerCombo.getText();
        if (this.controllers != null) {
            for (final NamedChoice controller : this.controllers) {
                if (controller.getName().equals(txt)) {
                    return controller.getValueString();
                }
            }
            return "";
        } else {
            return "";
        }
    }

    public int getValSlot() {
        return slotNumber.getSelection();
    }


    @Override
    public void setVisible(boolean visible) {
        // This runs on every visibility change, so the default "Game Controller" text is focused
        // and selected, and typing replaces it.
        super.setVisible(visible);
        nameText.setFocus();
        nameText.selectAll();
    }

}
