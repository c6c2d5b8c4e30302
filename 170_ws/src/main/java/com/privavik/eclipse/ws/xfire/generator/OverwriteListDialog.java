/*
 * Asks whether generation may overwrite existing files, showing one checkbox per file, all checked
 * at first. Interfaces are listed first, then implementations, then clients. Pressing any button
 * records the unchecked files as the keep set and removes them from the caller's formatMap, which
 * is shared and changed in place. getKeepSet returns null until a button has been pressed.
 */
package com.privavik.eclipse.ws.xfire.generator;

import com.privavik.eclipse.ws.xfire.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Overwrite dialog that includes a keep list. 
 * 
 */
public class OverwriteListDialog extends MessageDialog {

	private List existingStubs;
	private List existingClients;
	private List existingInterfaces;
	/**
	 * Filled by createMessageArea; each field's button carries its File as data.
	 */
	private List checkboxes = new ArrayList();
	private HashSet keepSet;
	private HashMap formatMap;

	public OverwriteListDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex,
			List existingInterfaces, List existingStubs,
			ArrayList existingClients, HashMap formatMap) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.existingInterfaces = existingInterfaces;
		this.existingStubs = existingStubs;
		this.existingClients = existingClients;
		this.formatMap = formatMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.MessageDialog#createMessageArea(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected Control createMessageArea(Composite parent) {

		// The superclass draws the icon and message; a spacer and a one-column composite for the
		// checkboxes follow below them.
		super.createMessageArea(parent);
		DialogField.createEmptySpace(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		Iterator iter = existingInterfaces.iterator();
		while (iter.hasNext()) {
			File file = (File) iter.next();
			addCheckbox(composite,file,Messages.OverwriteListDialog_label_web_service_interface);
		}

		Iterator stubIter = existingStubs.iterator();
		while (stubIter.hasNext()) {
			File file = (File) stubIter.next();
			addCheckbox(composite,file,Messages.OverwriteDialog_label_web_service_implementation);
		}

		Iterator clientIter = existingClients.iterator();
		while (clientIter.hasNext()) {
			File file = (File) clientIter.next();
			addCheckbox(composite,file,Messages.OverwriteDialog_label_web_service_client);
		}

		// Returns the parent, not the checkbox composite.
		return parent;
	}

	private void addCheckbox(Composite composite, File file, String message) {
		SelectionButtonDialogField field = new SelectionButtonDialogField(
				SWT.CHECK);
		// The message pattern takes the file name as argument {0}.
		field.setLabelText(MessageFormat.format(
				message,
				new Object[] { file.getName() }));
		field.doFillIntoGrid(composite, 1);
		field.setSelection(true);
		// Ties the checkbox to its file so buttonPressed can recover it.
		field.getSelectionButton(composite).setData(file);
		checkboxes.add(field);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		// Rebuilt on every press, so it always reflects the last checkbox state.
		keepSet = new HashSet();
		Iterator iter = checkboxes.iterator();
		while (iter.hasNext()) {
			SelectionButtonDialogField element = (SelectionButtonDialogField) iter.next();
			if (!element.isSelected())
			{
				File file = (File)element.getSelectionButton(null).getData();
				keepSet.add(file);
				// Kept files leave the caller's map, so later steps that use formatMap skip them.
				formatMap.remove(file);
			}
		}
		// Called last because the superclass closes the dialog, after which the checkbox states
		// are gone.
		super.buttonPressed(buttonId);
	}

	/**
	 * @return Returns the keepSet containing the files to keep during 
	 * generation.
	 */
	public HashSet getKeepSet() {
		return keepSet;
	}
}
