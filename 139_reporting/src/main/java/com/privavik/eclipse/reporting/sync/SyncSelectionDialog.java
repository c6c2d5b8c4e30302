/*
 * Lets the user choose which sync reports to process from a checkbox tree in which every element
 * starts checked. createDialogArea builds the tree and the select-all and deselect-all buttons,
 * then fills the tree and attaches listeners. Each check change made through the buttons, and each
 * selection change, recomputes whether OK is enabled. When the dialog closes through OK or Cancel,
 * the checked elements are copied into selectedContent, which callers read through
 * getSelectedContent.
 */
package com.privavik.eclipse.reporting.sync;

import com.privavik.eclipse.reporting.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Resources to synchronize selection dialog.
 */
public class SyncSelectionDialog extends TitleAreaDialog {
	
	private CheckboxTreeViewer contentViewer;
	private Button selectButton;
	private Button deselectButton;
	private Button okButton;
	private ButtonHandler buttonHandler = new ButtonHandler();
	/**
	 * Stored as given and used as the viewer input in setData.
	 */
	private List input;
	/**
	 * Remains empty until okPressed or cancelPressed appends the checked elements.
	 */
	private List selectedContent = new ArrayList();

	public SyncSelectionDialog(Shell parentShell, List allSyncReports) {
		super(parentShell);
		input = allSyncReports;
	}

	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.SyncSelectionDialog_title);
		setMessage(Messages.SyncSelectionDialog_message); 
		Composite area = (Composite)super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		contentViewer = new CheckboxTreeViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		contentViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		selectButton = new Button(composite, SWT.NONE);
		GridData gd_selectButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		selectButton.setLayoutData(gd_selectButton);
		selectButton.setText(Messages.SyncSelectionDialog_selecat_all_button_label); 
		
		deselectButton = new Button(composite, SWT.NONE);
		GridData gd_deselectButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		deselectButton.setLayoutData(gd_deselectButton);
		deselectButton.setText(Messages.SyncSelectionDialog_deselect_all_button_label); 
		
		Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Both calls come after every widget is built, because setData and addListeners use
		// contentViewer and both buttons.
		setData();
		addListeners();
		
		return area;
	}
	
	private void setData() {
		SyncContentProvider provider = new SyncContentProvider();
		contentViewer.setContentProvider(provider);
		contentViewer.setLabelProvider(provider);
		contentViewer.setInput(input);
		// Every element starts checked, so OK is enabled on first display unless the input yields
		// no elements.
		contentViewer.setAllChecked(true);
	}
	
	private void addListeners() {
		// Recomputes OK enablement whenever the tree selection changes.
		contentViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateOkButton();
			}
		});
		selectButton.addSelectionListener(buttonHandler);
		deselectButton.addSelectionListener(buttonHandler);
	}	

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// JFace creates the dialog area before the button bar, so contentViewer is already filled
		// and checked when this first enablement check runs.
		updateOkButton();
	}

	protected Point getInitialSize() {
		// Fixed initial size of 550 by 400 pixels whatever the content.
		return new Point(550, 400);
	}
	
	protected void okPressed() {
		// Checked elements are read before super.okPressed closes the dialog, since the tree
		// widget is disposed once the shell closes.
		selectedContent.addAll(Arrays.asList(contentViewer.getCheckedElements()));
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SyncSelectionDialog_shell_title);
	}
	
	private class ButtonHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent evt) {
			// One handler serves both buttons: the comparison yields true for select-all and false
			// for deselect-all, so pressing deselect unchecks everything and then disables OK.
			contentViewer.setAllChecked(evt.widget == selectButton);
			updateOkButton();
		}
	}
	
	private void updateOkButton() {
		// OK is enabled only while at least one element is checked; with 0 checked it is disabled.
		okButton.setEnabled(contentViewer.getCheckedElements().length>0);
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public List getSelectedContent() {
		return selectedContent;
	}
	
	protected void cancelPressed() {
		// Cancel also records the checked elements, so the list is filled whichever button closes
		// the dialog; the return code tells the two apart.
		selectedContent.addAll(Arrays.asList(contentViewer.getCheckedElements()));
		super.cancelPressed();
	}

}
