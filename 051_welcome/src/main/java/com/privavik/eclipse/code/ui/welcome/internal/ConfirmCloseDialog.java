/*
 * Modal confirmation shown before the welcome sequence is left, with a checkbox for setting up key
 * bindings afterwards. The checkbox starts checked, and its listener copies each change into a
 * field that shouldConfigureBindings returns, so the choice can still be read after the dialog's
 * widgets are disposed. The buttons are Cancel and a default Close Welcome that carries the OK id,
 * so the return code of open tells the caller which was pressed.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmCloseDialog extends Dialog {
	/**
	 * Starts true to match the checkbox's initial selection, and stays true if the dialog closes
	 * without the box being toggled.
	 */
	private boolean configureBindings = true;
	
	private Button keyBindingsButton;

    protected ConfirmCloseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public boolean close() {
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Are you sure?");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginRight = 10;
        container.setLayout(layout);
        // The 500 by 120 hint sets the preferred size of the message area, and the indent moves it
        // 10 pixels in from the dialog edges.
        container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(500, 120).indent(10, 10).create());
        Label message = new Label(container, SWT.WRAP);
        message.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        message.setText(
            "This welcome sequence includes configuration pages that ensure you get the most from CodeMix. Quitting the flow now can leave important configuration unset. If you do continue to quit this sequence, it is recommended to at last setup keybindings at this time.");
        
        keyBindingsButton = new Button(container, SWT.CHECK);
        keyBindingsButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(0, 10).create());
        keyBindingsButton.setText("Setup keybindings after closing this welcome dialog");
        keyBindingsButton.setSelection(true);
        keyBindingsButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is read here, while the widget exists, so the value survives after
				// the dialog is closed and its widgets are disposed.
				configureBindings = keyBindingsButton.getSelection();
			}
		});
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        // The true flag makes Close Welcome the default button, so pressing Enter chooses it.
        createButton(parent, IDialogConstants.OK_ID, "Close Welcome", true);
    }
    
    public boolean shouldConfigureBindings() {
		return configureBindings;
	}
}
