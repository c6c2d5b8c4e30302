/*
 * Builds a wizard page for defining a selection control, either a multi-row list or a single-line
 * combo box, chosen once by the constructor flag. createControl lays out a name field, a size
 * field and a multiple-selection checkbox that exist only in list mode, and a checkbox table of
 * name/value pairs. The list-only widgets stay null in combo mode, so every use of them is guarded
 * by isMultiline(). Field changes flow through the adapter into dialogFieldChanged, which
 * revalidates the page, while the table's Add and Edit buttons open a name/value dialog and write
 * its result back into the table. The public getters read widgets made in createControl, so they
 * work only after it has run.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.dialog.NameValuePairDialog;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CreateSelectionWizardPage extends NewCoreWizardPage {

	private static final String PAGE_NAME = "CreateSelectionWizardPage"; //$NON-NLS-1$
	private static final String LIST_PAGE_TITLE = Messages.CreateSelectionWizardPage_title_list; 
	private static final String COMBO_PAGE_TITLE = Messages.CreateSelectionWizardPage_title_combo; 
	private static final String LIST_PAGE_DESC = Messages.CreateSelectionWizardPage_description_list; 
	private static final String COMBO_PAGE_DESC = Messages.CreateSelectionWizardPage_description_combo; 
	
	/**
	 * Button labels in the order the table shows them; the position of each must match the
	 * ADD/EDIT/REMOVE/UP/DOWN index constants below, which is how button presses are told apart.
	 */
	String[] buttonStrings = { 
			Messages.CreateSelectionWizardPage_button_add, 
			Messages.CreateSelectionWizardPage_button_edit, 
			Messages.CreateSelectionWizardPage_button_remove, 
			Messages.CreateSelectionWizardPage_button_up, 
			Messages.CreateSelectionWizardPage_button_down, };
	
	private static final int ADD_INDEX = 0;
	private static final int EDIT_INDEX = 1;
	private static final int REMOVE_INDEX = 2;
	private static final int UP_INDEX = 3;
	private static final int DOWN_INDEX = 4;
	
	private StringDialogField selectionName;
	private StringDialogField selectionSize;
	
	/**
	 * Table rows are String[2] pairs of {name, value}; the first column holds the check state and
	 * is given empty text by NameValueLabelProvider.
	 */
	private CheckboxListDialogField selectionElements;
	
	/**
	 * Fixed by the constructor; true means list mode, which adds the size field and the
	 * multiple-selection checkbox.
	 */
	private boolean multiline = false;
	
	private SelectionButtonDialogField allowMultipleSelection;

	/**
	 * The flag picks the title, description and banner image; no widgets are made here, because
	 * createControl builds them later.
	 */
	public CreateSelectionWizardPage(boolean multi) {
		super(PAGE_NAME);
		
		multiline = multi;
		if (multiline) {
			setTitle(LIST_PAGE_TITLE);
			setDescription(LIST_PAGE_DESC);
			setImageDescriptor(WebDesignerImages.getDescriptor("wizard.list")); //$NON-NLS-1$
		} else {
			setTitle(COMBO_PAGE_TITLE);
			setDescription(COMBO_PAGE_DESC);
			setImageDescriptor(WebDesignerImages.getDescriptor("wizard.combo")); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		selectionName = new StringDialogField();
		selectionName.setLabelText(Messages.CreateSelectionWizardPage_label_name); 
		// Prefills a generated name based on "list" or "combobox"; setTextWithoutUpdate avoids
		// notifying a listener, and the listener is attached only below.
		selectionName.setTextWithoutUpdate(WizardUtil.genSym(isMultiline() ? "list" : "combobox")); //$NON-NLS-1$ //$NON-NLS-2$
		selectionName.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(selectionName.getTextControl(composite));
		selectionName.setDialogFieldListener(getAdapter());
		
		// List-only rows in the 3-column grid: the size field takes 2 cells plus one spacer to end
		// the row, then one spacer and the 2-cell checkbox, then a blank row of 3.
		if (isMultiline()) {
			selectionSize = new StringDialogField();
			selectionSize.setLabelText(Messages.CreateSelectionWizardPage_label_size); 
			selectionSize.doFillIntoGrid(composite, 2);
			selectionSize.getTextControl(composite).setSize(5, -1);
			// Default size of 4, which passes the greater-than-zero check in validate().
			selectionSize.setText("4"); //$NON-NLS-1$
			selectionSize.setDialogFieldListener(getAdapter());
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = false;
			gridData.widthHint = convertWidthInCharsToPixels(10);
			selectionSize.getTextControl(composite).setLayoutData(gridData);
			
			DialogField.createEmptySpace(composite, 1);
			DialogField.createEmptySpace(composite, 1);
			
			allowMultipleSelection = new SelectionButtonDialogField(SWT.CHECK);
			allowMultipleSelection.setLabelText(Messages.CreateSelectionWizardPage_check_allow_multiple_selection); 
			allowMultipleSelection.doFillIntoGrid(composite, 2);
			allowMultipleSelection.setDialogFieldListener(getAdapter());
			LayoutUtil.setHorizontalGrabbing(allowMultipleSelection.getSelectionButton(composite));
			
			DialogField.createEmptySpace(composite, 3);
		}
		
		selectionElements = new CheckboxListDialogField(getAdapter(), buttonStrings, new NameValueLabelProvider());
		selectionElements.setLabelText(Messages.CreateSelectionWizardPage_label_elements); 
		selectionElements.setRemoveButtonIndex(REMOVE_INDEX);
		selectionElements.setUpButtonIndex(UP_INDEX);
		selectionElements.setDownButtonIndex(DOWN_INDEX);
		// The && short-circuits, so allowMultipleSelection, which is null in combo mode, is read
		// only in list mode; combo mode always starts with multi-check off.
		selectionElements.setMultiCheck(isMultiline() && allowMultipleSelection.isSelected());
		
		// column layout for table
		ColumnLayoutData[] data = new ColumnLayoutData[] {
				new ColumnWeightData(1),
				new ColumnWeightData(5),
				new ColumnWeightData(5)
		};
		// Weights of 1:5:5 keep the check column narrow and split the remaining width evenly
		// between name and value.
		selectionElements.setTableColumns(new ListDialogField.ColumnsDescription(data, new String[] {
				Messages.CreateSelectionWizardPage_column_selected, 
				Messages.CreateSelectionWizardPage_column_name, 
				Messages.CreateSelectionWizardPage_column_value, }, true));
		
		selectionElements.doFillIntoGrid(composite, 3);

		// empty space at right of table
		DialogField.createEmptySpace(composite, 1);
		
		// ensure table grows to fill dialog
		Control ctrl = selectionElements.getListControl(composite);
		// The cast relies on doFillIntoGrid having given the list control GridData layout data.
		GridData gd = (GridData) ctrl.getLayoutData();
		gd.grabExcessHorizontalSpace = true;

		setControl(composite);
		// The page is marked complete up front with the prefilled defaults; later validation
		// results reach the page through updateStatus.
		setPageComplete(true);
	}
	
	/**
	 * Later checks overwrite earlier ones rather than combining, so only one status is reported:
	 * in list mode, a blank name with size "0" yields the size error, not the name warning. A
	 * blank name alone gives only a warning.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;
		
		if (Util.isNullOrEmpty(selectionName.getText())) {
			status = new StatusInfo( IStatus.WARNING, 
					Messages.CreateSelectionWizardPage_warning_name_is_blank); 
		}

		// selectionSize exists only in list mode, so the size checks are skipped for combo boxes.
		if (isMultiline()) {
			if (Util.isNullOrEmpty(selectionSize.getText())) {
				status = new StatusInfo( IStatus.ERROR, 
						Messages.CreateSelectionWizardPage_error_size_is_blank); 
			} else if (!WizardUtil.isGreaterThanZero(selectionSize.getText())){
				status = new StatusInfo( IStatus.ERROR, 
						Messages.CreateSelectionWizardPage_error_size_not_integer); 
			}
		}

		return status;
	}

	protected void dialogFieldControlPressed(DialogField field) {
	}

	/**
	 * Reacts only to the table's buttons; once the dialog is confirmed, only Add and Edit change
	 * the table, and other indices leave it as it is.
	 */
	protected void dialogFieldCustomButtonPressed(DialogField theField, int theButtonIndex) {
		if (!theField.equals(selectionElements)) {
			return;
		}

		String title = Messages.CreateSelectionWizardPage_title_selection_item_dialog; 
		String[] labels = { 
				Messages.CreateSelectionWizardPage_label_text, 
				Messages.CreateSelectionWizardPage_label_value, };
		String[] init = { "", "" }; //$NON-NLS-1$ //$NON-NLS-2$
		String[] selectedPair = { "", "" }; //$NON-NLS-1$ //$NON-NLS-2$

		if (theButtonIndex == EDIT_INDEX) {
			title = Messages.CreateSelectionWizardPage_title_edit_selection_item_dialog; 
			// Edit with nothing selected does nothing; with several rows selected, only the first
			// is edited.
			if (selectionElements.getSelectedElements().isEmpty()) {
				return;
			}
			// selectedPair keeps the element object itself so that replaceElement can find the old
			// row, while init receives its two strings as the dialog's starting values.
			selectedPair = (String[])selectionElements.getSelectedElements().get(0);
			init[0] = selectedPair[0];
			init[1] = selectedPair[1];
		}

		NameValuePairDialog dialog = new NameValuePairDialog(getShell(), title, labels, init);
		int retval = dialog.open();
		// Cancelling or closing the dialog leaves the table unchanged.
		if (retval != NameValuePairDialog.OK) {
			return;
		}

		String[] newPair = dialog.getNameValuePair();

		if (theButtonIndex == EDIT_INDEX) {
			selectionElements.replaceElement(selectedPair, newPair);
		} else if (theButtonIndex == ADD_INDEX) {
			selectionElements.addElement(newPair);
		}
	}
	
	class NameValueLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object theElement, int theColumnIndex) {
			return null;
		}

		public String getColumnText(Object theElement, int theColumnIndex) {
			// Each element is a {name, value} pair; column 0 is the check column and gets no text,
			// column 1 shows the name, and any later column shows the value.
			String[] pair = (String[])theElement;
			
			if (theColumnIndex == 0) {
				return ""; //$NON-NLS-1$
			} else if (theColumnIndex == 1) {
				return pair[0];
			} else {
				return pair[1];
			} 
		}
		
	}

	protected void dialogFieldChanged(DialogField theField) {
		// allowMultipleSelection is null in combo mode, so this branch is reached only from the
		// list-mode checkbox, whose state switches multi-check in the table.
		if (theField.equals(allowMultipleSelection)) {
			selectionElements.setMultiCheck(allowMultipleSelection.isSelected());
		} 
		// Every change, including the checkbox, reruns the whole validation.
		updateStatus(validate());
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	public String getSelectionName() {
		return selectionName.getText();
	}

	/**
	 * Each element is a String[] {name, value} pair, in table order.
	 */
	public List getSelectionElements() {
		return selectionElements.getElements();
	}

	public boolean isMultiline() {
		return multiline;
	}

	/**
	 * List mode only, since selectionSize is null for combo boxes; returns the raw text, not a
	 * parsed number.
	 */
	public String getSize() {
		return selectionSize.getText();
	}

	/**
	 * List mode only; the checkbox is created only then.
	 */
	public boolean getAllowMultiple() {
		return allowMultipleSelection.isSelected();
	}
	
	/**
	 * Wraps the checked elements in a fixed-size list view via Arrays.asList.
	 */
	public Collection getSelected() {
		return Arrays.asList(selectionElements.getChecked());
	}

}
