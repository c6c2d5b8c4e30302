/*
 * Collects the settings of a JSF data grid and turns them into tag attributes plus nested column
 * tags. The settings cover paging, the iteration variable, header, footer, row and column styles,
 * table geometry, alignment and column count. createComponentSpecificControls builds every field
 * and sets defaults, validate checks the numeric fields, and appendSpecificAttributeValues writes
 * the attributes. getNestedElements turns the column count into empty column elements rather than
 * an attribute. The two style lists share one add/edit flow: dialogFieldCustomButtonPressed routes
 * to methods that open an InputDialog, and dialogFieldListSelectionChanged keeps the edit button
 * in step with the selection.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for adding data grids.
 */
public final class CreateDataGridWizardPage extends
		ComponentPropertiesWizardPage {
	/**
	 * Column tag.
	 */
	private static final String COLUMN_TAG = "column";
	private static final String PAGE_DESCRIPTION = Messages.CreateDataGridWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFDataGrid";
	private static final String PAGE_TITLE = Messages.CreateDataGridWizardPage_title;
	/**
	 * The first visible row.
	 */
	private StringDialogField firstRow;
	/**
	 * The number of rows.
	 */
	private StringDialogField rows;
	/**
	 * The value expression.
	 */
	private StringDialogField value;
	/**
	 * The variable expression.
	 */
	private StringDialogField var;
	/**
	 * The footer style.
	 */
	private StringDialogField footerClass;
	/**
	 * The headerStyle.
	 */
	private StringDialogField headerClass;
	/**
	 * The column styles.
	 */
	private ListDialogField columnStyles;
	/**
	 * The row styles.
	 */
	private ListDialogField rowStyles;
	/**
	 * The border width.
	 */
	private StringDialogField borderSize;
	/**
	 * The cell spacing.
	 */
	private StringDialogField cellSpacing;
	/**
	 * The cell padding.
	 */
	private StringDialogField cellPadding;
	/**
	 * The alignment.
	 */
	private ComboDialogField alignment;
	/**
	 * The width.
	 */
	private Text width;
	/**
	 * The width unit.
	 */
	private Combo widthUnit;
	/**
	 * The height.
	 */
	private Text height;
	/**
	 * The height unit.
	 */
	private Combo heightUnit;
	/**
	 * The number of columns.
	 */
	private StringDialogField columns;

	/**
	 * Constructor.
	 */
	public CreateDataGridWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.table"); //$NON-NLS-1$
	}

	@Override
	protected void appendSpecificAttributeValues(StringBuffer buffer) {
		// Attributes are appended in this fixed order. The columns field is not among them because
		// it only drives getNestedElements.
		JSFWizardUtil.appendAttribute(buffer, firstRow, "first"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, rows, "rows"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, value, "value"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, var, "var"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, headerClass, "headerClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, footerClass, "footerClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, rowStyles, "rowClasses"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, columnStyles, "columnClasses"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, cellPadding, "cellpadding"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, cellSpacing, "cellspacing"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(buffer, borderSize, "border"); //$NON-NLS-1$
		// Index 0 is the not-set item, so align is written only when left, center or right is
		// chosen.
		if (alignment.getSelectionIndex() > 0)
			JSFWizardUtil.appendAttribute(buffer, alignment, "align"); //$NON-NLS-1$
		// The unit combo's text is appended to the number: width 50 with unit % gives width="50%",
		// and the empty first unit item leaves a bare 50. An empty width writes no attribute,
		// whatever unit is chosen.
		if (!Util.isNullOrEmpty(width.getText()))
			WizardUtil.addAttribute(buffer, "width", width.getText() //$NON-NLS-1$
					+ widthUnit.getText());
		if (!Util.isNullOrEmpty(height.getText()))
			WizardUtil.addAttribute(buffer, "height", height.getText() //$NON-NLS-1$
					+ heightUnit.getText());
	}

	private void addColumnStyle() {
		// With a null parent, initial value and validator, the dialog starts empty and accepts any
		// text, including an empty string.
		InputDialog dialog = new InputDialog(
				null,
				Messages.CreateDataGridWizardPage_title_column_style_dialog,
				Messages.CreateDataGridWizardPage_message_column_style_dialog,
				null, null);
		// Cancel leaves the list unchanged; OK appends the entered text as the last element.
		if (dialog.open() == Window.OK)
			columnStyles.addElement(dialog.getValue());
	}

	/**
	 * Same flow as addColumnStyle, but for the row style list.
	 */
	private void addRowStyle() {
		InputDialog dialog = new InputDialog(
				null,
				Messages.CreateDataGridWizardPage_title_row_style_dialog,
				Messages.CreateDataGridWizardPage_message_row_style_dialog,
				null, null);
		if (dialog.open() == Window.OK)
			rowStyles.addElement(dialog.getValue());
	}

	@Override
	protected void createComponentSpecificControls(Composite composite) {
		firstRow = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_first_visible_row,
				getAdapter(), convertWidthInCharsToPixels(10));
		rows = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_rows, getAdapter(),
				convertWidthInCharsToPixels(10));

		columns = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_columns, getAdapter(),
				convertWidthInCharsToPixels(10));

		var = JSFWizardUtil.createTextField(composite,
				Messages.CreateDataGridWizardPage_label_variable_name,
				getAdapter());
		// The separator spans three grid columns, the same count that createListField fills for
		// each list row.
		createSeparator(composite, 3);
		new Label(composite, SWT.NONE)
				.setText(Messages.CreateDataGridWizardPage_label_width);
		// The width row is a label, then a nested pane holding the text and the unit combo, then
		// an empty cell, so it takes three grid columns like the other rows.
		Composite pane = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Zero margins keep the nested text in line with the fields in the surrounding rows.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pane.setLayout(layout);
		width = new Text(pane, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(10);
		width.setLayoutData(gd);
		widthUnit = new Combo(pane, SWT.BORDER | SWT.READ_ONLY);
		// The unit items are none, pt and %. The read-only combo starts with nothing selected, so
		// its text is empty and a bare number is written.
		widthUnit.setItems(new String[] { "", "pt", "%" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		DialogField.createEmptySpace(composite);
		new Label(composite, SWT.NONE)
				.setText(Messages.CreateDataGridWizardPage_label_height);
		// The height row repeats the width row layout and reuses the local pane, layout and grid
		// data variables.
		pane = new Composite(composite, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pane.setLayout(layout);
		height = new Text(pane, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(10);
		height.setLayoutData(gd);
		heightUnit = new Combo(pane, SWT.BORDER | SWT.READ_ONLY);
		heightUnit.setItems(new String[] { "", "pt", "%" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		DialogField.createEmptySpace(composite);
		cellSpacing = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_cell_spacing,
				getAdapter(), convertWidthInCharsToPixels(10));
		cellPadding = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_cell_padding,
				getAdapter(), convertWidthInCharsToPixels(10));
		alignment = JSFWizardUtil.createCombo(composite,
				Messages.CreateDataGridWizardPage_combo_alignment, true,
				getAdapter());
		borderSize = JSFWizardUtil.createNumberField(composite,
				Messages.CreateDataGridWizardPage_label_border_size,
				getAdapter(), convertWidthInCharsToPixels(10));
		// Each style list uses its add/edit dialog title as its label.
		rowStyles = createListField(composite,
				Messages.CreateDataGridWizardPage_title_row_style_dialog,
				getAdapter());
		columnStyles = createListField(composite,
				Messages.CreateDataGridWizardPage_title_column_style_dialog,
				getAdapter());
		createSeparator(composite, 3);
		// Items are set after the combo is created. Index 0 is the localized not-set entry, which
		// appendSpecificAttributeValues skips.
		alignment.setItems(new String[] {
				Messages.CreateDataGridWizardPage_combo_not_set_item, "left", //$NON-NLS-1$
				"center", "right" }); //$NON-NLS-1$ //$NON-NLS-2$
		alignment.selectItem(0);
		// Defaults are first row 0, border 1, rows 10 and one column, so an untouched page
		// produces one nested column element.
		firstRow.setText("0"); //$NON-NLS-1$
		borderSize.setText("1"); //$NON-NLS-1$
		rows.setText("10"); //$NON-NLS-1$
		columns.setText("1"); //$NON-NLS-1$
	}

	/**
	 * Builds a list field with add, edit, remove, up and down buttons at indices 0 to 4, shown
	 * through a LabelProvider that displays each element's toString. Indices 2, 3 and 4 are
	 * registered as the list's remove, up and down buttons. Indices 0 and 1 are not registered,
	 * and dialogFieldCustomButtonPressed dispatches them by index. The list control grabs
	 * horizontal space so it widens with the page.
	 */
	static ListDialogField createListField(Composite composite, String label,
			IListAdapter adapter) {
		ListDialogField dialogField = new ListDialogField(
				adapter,
				new String[] {
						Messages.CreateDataGridWizardPage_button_add,
						Messages.CreateDataGridWizardPage_button_edit,
						Messages.CreateDataGridWizardPage_button_remove,
						Messages.CreateDataGridWizardPage_button_up,
						Messages.CreateDataGridWizardPage_button_down }, new LabelProvider());
		dialogField.setDownButtonIndex(4);
		dialogField.setUpButtonIndex(3);
		dialogField.setRemoveButtonIndex(2);
		dialogField.setLabelText(label);
		dialogField.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(dialogField.getListControl(composite));
		return dialogField;
	}

	@Override
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		// Index 0 adds and any other index that reaches here edits, since createListField leaves
		// only add and edit unregistered.
		if (field == rowStyles)
			if (index == 0)
				addRowStyle();
			else
				editRowStyle();
		else if (field == columnStyles)
			if (index == 0)
				addColumnStyle();
			else
				editColumnStyle();
	}

	@Override
	protected void dialogFieldListSelectionChanged(DialogField field) {
		if (field == rowStyles || field == columnStyles) {
			ListDialogField listField = (ListDialogField) field;
			// The edit button (index 1) is enabled only when exactly one element is selected, the
			// same condition the edit methods check.
			listField.enableButton(1, listField.getSelectedElements().size() == 1);
		}
	}

	private void editColumnStyle() {
		// With zero or several selected elements, nothing happens.
		List selection = columnStyles.getSelectedElements();
		if (selection.size() != 1)
			return;
		String oldStyle = (String) selection.get(0);
		InputDialog dialog = new InputDialog(
				null,
				Messages.CreateDataGridWizardPage_title_column_style_dialog,
				Messages.CreateDataGridWizardPage_message_column_style_dialog,
				oldStyle, null);
		// OK swaps the old string for the entered one through replaceElement; Cancel keeps the old
		// style.
		if (dialog.open() == Window.OK)
			columnStyles.replaceElement(oldStyle, dialog.getValue());
	}

	/**
	 * Row counterpart of editColumnStyle, working on rowStyles.
	 */
	private void editRowStyle() {
		List selection = rowStyles.getSelectedElements();
		if (selection.size() != 1)
			return;
		String oldStyle = (String) selection.get(0);
		InputDialog dialog = new InputDialog(
				null,
				Messages.CreateDataGridWizardPage_title_row_style_dialog,
				Messages.CreateDataGridWizardPage_message_row_style_dialig,
				oldStyle, null);
		if (dialog.open() == Window.OK)
			rowStyles.replaceElement(oldStyle, dialog.getValue());
	}

	@Override
	protected boolean hasConverterProperty() {
		return false;
	}

	@Override
	protected IStatus validate() {
		// There are eight checks, one per numeric field. Rows and columns must be positive, the
		// others zero or more, and an empty field always passes. getMostSevere reports the worst
		// status, so with rows 0 and border -1 both fail but only one error is shown.
		IStatus[] status = new IStatus[] {
				validateNumber(firstRow.getText(),
						Messages.CreateDataGridWizardPage_text_first_row),
				validatePositive(rows.getText(),
						Messages.CreateDataGridWizardPage_text_rows),
				validateNumber(width.getText(),
						Messages.CreateDataGridWizardPage_text_width),
				validateNumber(height.getText(),
						Messages.CreateDataGridWizardPage_text_height),
				validateNumber(cellPadding.getText(),
						Messages.CreateDataGridWizardPage_text_cell_padding),
				validateNumber(borderSize.getText(),
						Messages.CreateDataGridWizardPage_text_border),
				validatePositive(columns.getText(),
						Messages.CreateDataGridWizardPage_text_columns),
				validateNumber(cellSpacing.getText(),
						Messages.CreateDataGridWizardPage_text_cell_spacing) };
		return StatusUtil.getMostSevere(status);

	}

	/**
	 * Null or empty text passes. Otherwise the text must parse as an int above zero. Text such as
	 * 3a, or a value beyond the int range, throws NumberFormatException, which falls through to an
	 * error status naming the field.
	 */
	private static IStatus validatePositive(String value, String field) {
		try {
			if (Util.isNullOrEmpty(value) || Integer.parseInt(value) > 0)
				return OK_STATUS;
		} catch (NumberFormatException e) {
			// Ignored
		}
		return new StatusInfo(IStatus.ERROR, Util.format(
				Messages.CreateDataGridWizardPage_1, field));
	}

	/**
	 * Same as validatePositive except that zero is accepted: 0 passes, while -1 and 1.5 fail.
	 */
	private static IStatus validateNumber(String value, String field) {
		try {
			if (Util.isNullOrEmpty(value) || Integer.parseInt(value) >= 0)
				return OK_STATUS;
		} catch (NumberFormatException e) {
			// Ignored
		}
		return new StatusInfo(IStatus.ERROR, Util.format(
				Messages.CreateDataGridWizardPage_2, field));
	}

	/**
	 * Returns the tag library prefix for the column tag.
	 * 
	 * @return The tag prefix.
	 */
	private final String getColumnTLDPrefix() {
		// Casts the wizard to AddJsfControlWizard, so this method needs that wizard. It returns
		// the prefix that the designer's document uses for the JSF HTML tag library URI.
		WebDesigner3 designer = ((AddJsfControlWizard) getWizard())
				.getDesigner();
		return JSPDocumentTLDInfoUtil.getTLDPrefix(designer,
				"http://java.sun.com/jsf/html");
	}

	@Override
	public Collection getNestedElements() {
		int count;
		// An empty column count yields no nested elements. Non-empty text is parsed as the element
		// count, so the default 1 produces one column element.
		if (Util.isNullOrEmpty(columns.getText()))
			count = 0;
		else
			count = Integer.parseInt(columns.getText());
		// The prefix is looked up once, and every generated column uses it.
		String prefix = getColumnTLDPrefix();
		Collection list = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			String tag = DOMCoordinatorUtils.createTagName(prefix, COLUMN_TAG);
			String startTag = DOMCoordinatorUtils.createStartDesignTag(tag,
					prefix, COLUMN_TAG);
			// Each element is the design start tag followed directly by a matching end tag, so
			// every column is created with no content.
			String element = new StringBuffer("<")
					.append(startTag)
					.append("></").append(tag).append(">").toString();
			list.add(element);
		}
		return list;
	}
}
