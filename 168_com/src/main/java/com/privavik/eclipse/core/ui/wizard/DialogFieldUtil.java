/*
 * Static factories that build JDT dialog fields, lay them out in a GridLayout composite and attach
 * the caller's listener, plus helpers that toggle whether a text field can be edited. Combo and
 * checkbox fill 2 columns; the plain text field fills 2 and then adds an empty cell; the browse
 * field and the list fill 3. The target composite is therefore expected to use a 3-column grid.
 * The list factory relies on the button order in BUTTONS_LIST_EDITING for the indexes it disables
 * and marks as Remove.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.LinkedList;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DialogFieldUtil {

    /**
     * These labels are read from Messages when the class is initialized, and the arrays below copy
     * those values at the same moment.
     */
    public static String BUTTON_ADD = Messages.DialogFieldUtil_button_add_label;
    public static String BUTTON_BROWSE = Messages.DialogFieldUtil_button_browse_label;
    public static String BUTTON_DOWN = Messages.DialogFieldUtil_button_down_label;
    public static String BUTTON_EDIT = Messages.DialogFieldUtil_button_edit_label;
    public static String BUTTON_REMOVE = Messages.DialogFieldUtil_button_remove_label;
    public static String BUTTON_UP = Messages.DialogFieldUtil_button_up_label;

    /**
     * Array position is the button index in a ListDialogField; in BUTTONS_LIST_EDITING, Add is 0,
     * Edit is 1 and Remove is 2.
     */
    public static String[] BUTTONS_LIST_ALL = { BUTTON_ADD, BUTTON_EDIT, BUTTON_REMOVE, BUTTON_UP, BUTTON_DOWN };
    public static String[] BUTTONS_LIST_EDITING = { BUTTON_ADD, BUTTON_EDIT, BUTTON_REMOVE };

    public static ComboDialogField createCombo(final Composite composite, final IDialogFieldListener listener, final String label,
            final String[] items, final int defaultIndex, final boolean readOnly) {
        // READ_ONLY stops typing, so only listed items can be chosen; otherwise the combo also
        // accepts free text.
        int style = SWT.DROP_DOWN | (readOnly ? SWT.READ_ONLY : 0);
        ComboDialogField combo = new ComboDialogField(style);
        combo.setLabelText(label);
        combo.setItems(items);
        // An out-of-range index such as -1, or items.length, leaves nothing selected instead of
        // failing.
        if ((defaultIndex >= 0) && (defaultIndex < items.length)) {
            combo.selectItem(defaultIndex);
        }
        combo.doFillIntoGrid(composite, 2);
        combo.setDialogFieldListener(listener);
        return combo;
    }

    public static SelectionButtonDialogField createCheckbox(final Composite composite, final IDialogFieldListener listener,
            final String label) {
        SelectionButtonDialogField checkBox = new SelectionButtonDialogField(SWT.CHECK);
        checkBox.setLabelText(label);
        checkBox.doFillIntoGrid(composite, 2);
        checkBox.setDialogFieldListener(listener);
        return checkBox;
    }

    public static ListDialogField createListControl(final Composite attributesTabContents, final IListAdapter adapter,
            final ILabelProvider provider, final String labelText, final String[] columns) {
        // Only the Add, Edit and Remove buttons are created; no Up or Down.
        ListDialogField dialogField = new ListDialogField(adapter, BUTTONS_LIST_EDITING, provider);
        if (labelText != null) {
            dialogField.setLabelText(labelText);
        }
        // The true flag shows the column headers in the table.
        dialogField.setTableColumns(new ListDialogField.ColumnsDescription(columns, true));
        dialogField.doFillIntoGrid(attributesTabContents, 3);
        // The list control exists only after doFillIntoGrid, so it is fetched afterwards and made
        // to grab spare space both horizontally and vertically.
        Control listControl = dialogField.getListControl(attributesTabContents);
        LayoutUtil.setHorizontalGrabbing(listControl);
        UIUtil.setVerticalGrabbing(listControl);
        // Index 2 is Remove in BUTTONS_LIST_EDITING, which tells the field which button removes
        // the selected elements.
        dialogField.setRemoveButtonIndex(2);
        dialogField.setElements(new LinkedList<>());
        // Edit (index 1) starts disabled; the caller must enable it when a selection allows
        // editing.
        dialogField.enableButton(1, false);
        return dialogField;
    }

    public static StringDialogField createTextField(final Composite composite, final IDialogFieldListener listener,
            final String label, final String initValue) {
        StringDialogField field = new StringDialogField();
        // A null initial value becomes empty text, and setting it without an update raises no
        // change event during setup.
        field.setTextWithoutUpdate(Util.emptyIfNull(initValue));
        field.setLabelText(label);
        field.doFillIntoGrid(composite, 2);
        field.setDialogFieldListener(listener);
        LayoutUtil.setHorizontalGrabbing(field.getTextControl(composite));
        // Fills the third grid column, so the next field starts on a new row in a 3-column
        // composite.
        DialogField.createEmptySpace(composite);
        return field;
    }

    public static StringButtonDialogField createTextFieldWithBrowseButton(final Composite composite, final String label,
            final IStringButtonAdapter adapter, final IDialogFieldListener listener, final int widthHint, final String initValue) {
        StringButtonDialogField dialogField = new StringButtonDialogField(adapter);
        dialogField.setLabelText(label);
        dialogField.setTextWithoutUpdate(Util.emptyIfNull(initValue));
        dialogField.setButtonLabel(BUTTON_BROWSE);
        dialogField.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalGrabbing(dialogField.getTextControl(composite));
        // A hint of 0 or below keeps the layout's default width; FileFolderDialogFieldHelper
        // passes 0.
        if (widthHint > 0) {
            LayoutUtil.setWidthHint(dialogField.getTextControl(composite), widthHint);
        }
        dialogField.setDialogFieldListener(listener);
        return dialogField;
    }

    public static Separator createSeparator(final Composite composite, final int nColumns, final int height) {
        Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.doFillIntoGrid(composite, nColumns, height);
        return sep;
    }

    /**
     * Passing true makes the text non-editable and false makes it editable again; nothing changes
     * when no text control is returned.
     */
    public static void makeReadOnly(final StringDialogField stringDF, final boolean value) {
        Text text = stringDF.getTextControl(null);
        if (text != null) {
            text.setEditable(!value);
        }
    }

    public static void makeReadOnly(final StringButtonDialogField stringButtonDF, final boolean value) {
        Text text = stringButtonDF.getTextControl(null);
        if (text != null) {
            text.setEditable(!value);
        }
    }
}
