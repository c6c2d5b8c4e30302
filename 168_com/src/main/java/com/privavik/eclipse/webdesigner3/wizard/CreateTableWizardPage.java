/*
 * Builds a wizard page that collects settings for a new table: row and column counts, border,
 * alignment, width and height with unit choices, cell spacing and padding, and a background
 * colour. createControl arranges the fields in three nested grids, fills in defaults, and wires
 * the text fields to the adapter so that every edit reruns validate() and updates the page status.
 * The getters turn the entered text into ints, map the alignment choice to its HTML value, and
 * return unit labels by combo index. They read fields created in createControl, so they work only
 * after it has run.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CreateTableWizardPage extends NewCoreWizardPage {

	private static final String PAGE_NAME = "CreateTableWizardPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateTableWizardPage_title; 
	private static final String PAGE_DESC = Messages.CreateTableWizardPage_description;
	
	/**
	 * Shared item list for both unit combos; getWidthUnits and getHeightUnits return entries by
	 * combo index, so the order here is the index order.
	 */
	public static final String[] unitStrings = {
		Messages.CreateTableWizardPage_combo_unit_pixels,
		Messages.CreateTableWizardPage_combo_unit_percent
	};
	
	private StringDialogField rows;
	private StringDialogField columns;
	
	private StringDialogField borderSize;
	private ComboDialogField alignment;
	
	private StringDialogField width;
	private ComboDialogField widthUnits;
	
	private StringDialogField height;
	private ComboDialogField heightUnits;
	
	private StringDialogField cellSpacing;
	private StringDialogField cellPadding;
	
	/**
	 * Kept so that callers can read the chosen background colour; it has no listener and is not
	 * validated.
	 */
	private ColorSelector colorSelector;
	
	/**
	 * Constructor
	 */
	public CreateTableWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setImageDescriptor(WebDesignerImages.getDescriptor("wizard.table")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#dialogFieldControlPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	protected void dialogFieldControlPressed(DialogField field) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#dialogFieldCustomButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField, int)
	 */
	protected void dialogFieldCustomButtonPressed(DialogField field, int buttonIndex) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	protected void dialogFieldChanged(DialogField field) {
		// Every text-field change revalidates the whole page, not just the field that changed.
		updateStatus(validate());
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#dialogFieldListSelectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#dialogFieldDoubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);

		// Outer 2-column grid: topLeft and topRight share the first row, and bottom spans both
		// columns beneath them.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite topLeft = new Composite(composite, SWT.NONE);
		topLeft.setLayout(new GridLayout(2, false));
		topLeft.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite topRight = new Composite(composite, SWT.NONE);
		// Three columns, so each width, height and spacing row holds a 2-cell labelled field plus
		// one extra cell.
		topRight.setLayout(new GridLayout(3, false));
		topRight.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite bottom = new Composite(composite, SWT.NONE);
		bottom.setLayout(new GridLayout(2, false));
		LayoutUtil.setHorizontalSpan(bottom, 2);
		LayoutUtil.setHorizontalGrabbing(bottom);
		
		rows = new StringDialogField();
		rows.setLabelText(Messages.CreateTableWizardPage_label_rows); 
		rows.doFillIntoGrid(topLeft, 2);
		rows.setDialogFieldListener(getAdapter());
		
		columns = new StringDialogField();
		columns.setLabelText(Messages.CreateTableWizardPage_label_columns); 
		columns.doFillIntoGrid(topLeft, 2);
		columns.setDialogFieldListener(getAdapter());
		
		borderSize = new StringDialogField();
		borderSize.setLabelText(Messages.CreateTableWizardPage_label_border_size); 
		borderSize.doFillIntoGrid(topLeft, 2);
		borderSize.setDialogFieldListener(getAdapter());
		
		// The read-only combos get no listener, so changing the alignment or the units does not
		// rerun validation.
		alignment = new ComboDialogField(SWT.READ_ONLY);
		alignment.setLabelText(Messages.CreateTableWizardPage_label_alignment); 
		alignment.setItems(ComboConstants.uiTableAlignments);
		alignment.doFillIntoGrid(topLeft, 2);
		
		width = new StringDialogField();
		width.setLabelText(Messages.CreateTableWizardPage_label_width); 
		width.doFillIntoGrid(topRight, 2);
		width.setDialogFieldListener(getAdapter());

		widthUnits = new ComboDialogField(SWT.READ_ONLY);
		widthUnits.setItems(unitStrings);
		// Creates just the combo, without a label, as the third cell of the width row; the height
		// row below does the same.
		widthUnits.getComboControl(topRight);
		
		height = new StringDialogField();
		height.setLabelText(Messages.CreateTableWizardPage_label_height); 
		height.doFillIntoGrid(topRight, 2);
		height.setDialogFieldListener(getAdapter());
		
		heightUnits = new ComboDialogField(SWT.READ_ONLY);
		heightUnits.setItems(unitStrings);
		heightUnits.getComboControl(topRight);
		
		cellSpacing = new StringDialogField();
		cellSpacing.setLabelText(Messages.CreateTableWizardPage_label_cell_spacing); 
		cellSpacing.doFillIntoGrid(topRight, 2);
		cellSpacing.setDialogFieldListener(getAdapter());
		
		// Fills the third cell of the cell-spacing row so that cell padding starts on a new row.
		DialogField.createEmptySpace(topRight);
		
		cellPadding = new StringDialogField();
		cellPadding.setLabelText(Messages.CreateTableWizardPage_label_cell_padding); 
		cellPadding.doFillIntoGrid(topRight, 2);
		cellPadding.setDialogFieldListener(getAdapter());
		
		Label label = new Label(bottom, SWT.NONE);
		label.setText(Messages.CreateTableWizardPage_label_background); 
		colorSelector = new ColorSelector(bottom);
		
		// Runs only after every field exists, because the text listeners are already attached and
		// validate() reads all the fields.
		initializeDefaults();
		
		setControl(composite);
		// Starts complete because the defaults pass validate(); updateStatus then tracks later
		// edits.
		setPageComplete(true);
	}

	/**
	 * Validates all the inputs on this page.
	 * 
	 * @return IStatus object for the entire page.
	 */
	protected IStatus validate() {
		// Returns at the first failing field, so only one message shows and the order of checks
		// decides which: with rows "0" and width "abc", the rows error is reported. Rows and
		// columns must pass isGreaterThanZero; the other numeric fields may be blank, but
		// otherwise must pass isPositive.
		IStatus status = OK_STATUS;
		
		if (!WizardUtil.isGreaterThanZero(rows.getText())) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_rows_not_integer); 
		}
		if (!WizardUtil.isGreaterThanZero(columns.getText())) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_columns_not_integer); 
		}
		
		String temp = borderSize.getText();
		if (!Util.isNullOrEmpty(temp) && !WizardUtil.isPositive(temp)) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_border_size_not_integer); 
		}
		
		temp = width.getText();
		if (!Util.isNullOrEmpty(temp) && !WizardUtil.isPositive(temp)) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_width_not_integer); 
		}
		
		temp = height.getText();
		if (!Util.isNullOrEmpty(temp) && !WizardUtil.isPositive(temp)) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_height_not_integer); 
		}
		
		temp = cellSpacing.getText();
		if (!Util.isNullOrEmpty(temp) && !WizardUtil.isPositive(temp)) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_cell_spacing_not_integer); 
		}
		
		temp = cellPadding.getText();
		if (!Util.isNullOrEmpty(temp) && !WizardUtil.isPositive(temp)) {
			return new StatusInfo(IStatus.ERROR, 
					Messages.CreateTableWizardPage_error_cell_padding_not_integer); 
		}
		
		return status;
	}
	
	/**
	 * Sets initial values for all the fields on the page. 
	 */
	private void initializeDefaults() {
		// Height, cell spacing and cell padding are left blank, so their getters return -1 until a
		// number is entered.
		rows.setText("3"); //$NON-NLS-1$
		columns.setText("2"); //$NON-NLS-1$
		borderSize.setText("1"); //$NON-NLS-1$
		alignment.selectItem(0);
		width.setText("200"); //$NON-NLS-1$
		widthUnits.selectItem(0);
		heightUnits.selectItem(0);
	}
	
	
	public String getAlignment() {
		int index = alignment.getSelectionIndex();
		// Index 0 and no selection (-1) both give null, so the first alignment entry means no
		// alignment value. Otherwise uiTableAlignments and htmlTableAlignments are read as
		// parallel arrays, so index 2 returns htmlTableAlignments[2].
		if (index > 0) {
			return ComboConstants.htmlTableAlignments[index];
		} else {
			return null;
		}
	}
	
	public int getBorderSize() {
		return getIntValue(borderSize.getText());
	}
	
	public int getCellPadding() {
		return getIntValue(cellPadding.getText());
	}
	
	public int getCellSpacing() {
		return getIntValue(cellSpacing.getText());
	}
	
	public ColorSelector getColorSelector() {
		return colorSelector;
	}
		
	public int getColumns() {
		return getIntValue(columns.getText());
	}
	
	public int getHeight() {
		return getIntValue(height.getText());
	}
	
	public String getHeightUnits() {
		// Returns the displayed label text, not a code; initializeDefaults selects index 0, so
		// there is a selection to index with.
		return unitStrings[heightUnits.getSelectionIndex()];
	}
	
	public int getRows() {
		return getIntValue(rows.getText());
	}
	
	public int getWidth() {
		return getIntValue(width.getText());
	}
	
	public String getWidthUnits() {
		return unitStrings[widthUnits.getSelectionIndex()];
	}

	/**
	 * Any text that Integer.parseInt rejects, including null, yields -1: "" and " 5" both give -1,
	 * while "12" gives 12. Blank optional fields therefore read as -1.
	 */
	private int getIntValue(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}
