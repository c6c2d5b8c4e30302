/*
 * Builds a wizard page that edits one table column: a fresh column tied to the given table when no
 * column is passed, or the passed column otherwise. Every widget's listener writes its value
 * straight into that column object and then reruns validate, so the column is the shared state and
 * always mirrors the form. validate reports errors first (a duplicate name in new mode, or the
 * column's own check), then dialect warnings about size and precision, stopping at the first that
 * applies. Callers read the edited object back through getColumn.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.METypeInfo;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.sqldialect.MESQLDialect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewColumnWizardPage extends NewCoreWizardPage {
    public static final String PAGE_NAME = "ColumnWizardPage";

    public static final String PAGE_TITLE_NEW = Messages.NewColumnWizardPage_page_new_title;

    public static final String PAGE_TITLE_EDIT = Messages.NewColumnWizardPage_page_edit_title;

    public static final String PAGE_DESC_NEW = Messages.NewColumnWizardPage_page_new_desc;

    public static final String PAGE_DESC_EDIT = Messages.NewColumnWizardPage_page_edit_desc;

    public static final ImageDescriptor WIZ_BAN = ImageDescriptor
            .createFromURL(SQLExplorerImages.getEditTableIcon());

    /**
     * Owner of the column; in new mode it is used for the duplicate-name check in validate.
     */
    private METable table;

    /**
     * The single object every listener mutates; in edit mode this is the caller's own instance, so
     * edits land on it as the user types.
     */
    private MEColumn column;

    /**
     * NEW_MODE or EDIT_MODE, fixed in the constructor by whether a column was passed.
     */
    private int mode;

    private SessionTreeNode sessionNode;

    /**
     * Maps type names to METypeInfo values; all values must be METypeInfo, since createControl
     * casts each one and validate looks up the combo text here.
     */
    private Map typesMap;

    private MESQLDialect meDialect;

    private static final int NEW_MODE = 0;

    private static final int EDIT_MODE = 1;

    /**
     * A null column selects new mode, with the "new" title and description; any other column
     * selects edit mode.
     */
    public NewColumnWizardPage(SessionTreeNode sessionNode, METable table,
            MEColumn column, Map typesMap) {
        super(PAGE_NAME);
        if (column == null) {
            setTitle(PAGE_TITLE_NEW);
            setDescription(PAGE_DESC_NEW);
        } else {
            setTitle(PAGE_TITLE_EDIT);
            setDescription(PAGE_DESC_EDIT);
        }
        setImageDescriptor(WIZ_BAN);

        this.table = table;
        this.typesMap = typesMap;
        this.sessionNode = sessionNode;
        if (column == null) {
            this.column = new MEColumn(table);
            this.mode = NEW_MODE;
        } else {
            this.column = column;
            this.mode = EDIT_MODE;
        }

        // The dialect is resolved once here from the session's connection and reused by every
        // validate call, so sessionNode must already yield a connection.
        this.meDialect = TableEditUtil.getDialect(this.sessionNode
                .getConnection().getConnection());

    }

    /**
     * Lays out a five-column grid; each row's spans add up to five cells, for example a blank
     * label plus size (2) plus precision (2).
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(5, false);
        composite.setLayout(layout);

        final StringDialogField nameField = new StringDialogField();
        nameField.setLabelText(Messages.NewColumnWizardPage_label_name);
        nameField.doFillIntoGrid(composite, 5);

        // Only new columns get a typed name, which matches validate checking for duplicate names
        // only in new mode.
        if (mode == EDIT_MODE) {
            nameField.setEnabled(false);
        }

        // The initial text is set before the modify listener is attached, so filling the form does
        // not write back into the column or run validate.
        setTextField(nameField.getTextControl(composite), column.getName());
        LayoutUtil.setHorizontalGrabbing(nameField.getTextControl(composite));
        nameField.getTextControl(composite).addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        column.setName(nameField.getText());
                        updateStatus(validate());
                    }
                });

        final ComboDialogField typeField = new ComboDialogField(SWT.DROP_DOWN);
        typeField.setLabelText(Messages.NewColumnWizardPage_label_type);
        typeField.doFillIntoGrid(composite, 5);
        LayoutUtil.setHorizontalGrabbing(typeField.getComboControl(composite));

        // Types are sorted by name for the combo; the comparator returns 0 for non-METypeInfo
        // values, but the loop below casts every element anyway.
        List types = new ArrayList(typesMap.values());
        Collections.sort(types, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (!(o1 instanceof METypeInfo) || !(o2 instanceof METypeInfo)) {
                    return 0;
                }

                METypeInfo type0, type1;
                type0 = (METypeInfo) o1;
                type1 = (METypeInfo) o2;

                return type0.getName().compareTo(type1.getName());
            }
        });

        Iterator iter = types.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            METypeInfo meType = (METypeInfo) element;
            typeField.getComboControl(composite).add(meType.getName());

        }
        // Shows the column's current type; a null type becomes an empty combo text.
        setComboField(typeField.getComboControl(composite), column.getType());
        // With no type set and a non-empty list, the first sorted name is picked. For example,
        // types {VARCHAR, INT} sort to INT, VARCHAR, so INT is selected.
        if (types.size() > 0 && typeField.getText().equals("")) {
            typeField.getComboControl(composite).select(0);
        }
        // Copies the shown type into the column, because the modify listener is attached only
        // afterwards and would not see this initial choice.
        column.setType(typeField.getText());

        typeField.getComboControl(composite).addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        column.setType(typeField.getText());
                        updateStatus(validate());
                    }
                });

        // Placeholder cell so the size and precision fields start one column in.
        new Label(composite, SWT.NONE);

        final StringDialogField sizeField = new StringDialogField();
        sizeField.setLabelText(Messages.NewColumnWizardPage_label_size);
        sizeField.doFillIntoGrid(composite, 2);
        LayoutUtil.setHorizontalGrabbing(sizeField.getTextControl(composite));
        if (column.getSize() != null) {
            setTextField(sizeField.getTextControl(composite), column.getSize()
                    .toString());
        }

        // Validate it is a number!
        sizeField.getTextControl(composite).addListener(SWT.Verify,
                new WholeNumberListener());

        // An empty field means no size (null). A digits-only string that overflows int, such as
        // 99999999999, fails parseInt, so the size is reset to null and the field cleared; that
        // clear fires this listener again with empty text.
        sizeField.getTextControl(composite).addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        String text = sizeField.getText();
                        if (text == null || text.length() == 0) {
                            column.setSize(null);
                        } else {
                            try {
                                column.setSize(new Integer(Integer
                                        .parseInt(text)));
                            } catch (NumberFormatException e1) {
                                column.setSize(null);
                                sizeField.setText("");
                            }
                        }
                        updateStatus(validate());
                    }
                });

        final StringDialogField precisionField = new StringDialogField();
        precisionField.setLabelText(Messages.NewColumnWizardPage_label_precision);
        precisionField.doFillIntoGrid(composite, 2);

        LayoutUtil.setHorizontalGrabbing(precisionField
                .getTextControl(composite));
        if (column.getPrecision() != null) {
            setTextField(precisionField.getTextControl(composite), column
                    .getPrecision().toString());
        }

        // Validate it is a number!
        precisionField.getTextControl(composite).addListener(SWT.Verify,
                new WholeNumberListener());

        // Same handling as size: empty or unparsable text gives null precision, and the overflow
        // case also clears the field.
        precisionField.getTextControl(composite).addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        String text = precisionField.getText();
                        if (text == null || text.length() == 0) {
                            column.setPrecision(null);
                        } else {
                            try {
                                column.setPrecision(new Integer(Integer
                                        .parseInt(text)));
                            } catch (NumberFormatException e1) {
                                column.setPrecision(null);
                                precisionField.setText("");
                            }
                        }
                        updateStatus(validate());
                    }
                });

        final StringDialogField defaultField = new StringDialogField();
        defaultField
                .setLabelText(Messages.NewColumnWizardPage_label_default_value);

        defaultField.doFillIntoGrid(composite, 5);
        setTextField(defaultField.getTextControl(composite), column
                .getDefaultValue());
        LayoutUtil.setHorizontalGrabbing(defaultField.getTextControl(composite));
        defaultField.getTextControl(composite).addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        // Unlike size and precision, an empty field stores an empty string here,
                        // not null.
                        column.setDefaultValue(defaultField.getText());
                        updateStatus(validate());
                    }
                });

        // Each checkbox row is a blank cell plus a four-cell field, filling the five columns.
        new Label(composite, SWT.NONE);

        final SelectionButtonDialogField nullableField = new SelectionButtonDialogField(
                SWT.CHECK);
        nullableField.setLabelText(Messages.NewColumnWizardPage_label_nullable);
        nullableField.doFillIntoGrid(composite, 4);
        nullableField.setSelection(column.isNullable());
        // A column that is already primary starts with nullable and unique locked, matching the
        // state the primary-key listener produces.
        if (column.isPrimary()) {
            nullableField.setEnabled(false);
        }
        nullableField.getSelectionButton(composite).addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        column.setNullable(nullableField.isSelected());
                        updateStatus(validate());
                    }
                });
        new Label(composite, SWT.NONE);

        final SelectionButtonDialogField ukField = new SelectionButtonDialogField(
                SWT.CHECK);
        ukField.setLabelText(Messages.NewColumnWizardPage_label_unique);
        ukField.doFillIntoGrid(composite, 4);
        ukField.setSelection(column.isUnique());
        if (column.isPrimary()) {
            ukField.setEnabled(false);
        }
        ukField.getSelectionButton(composite).addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        column.setUnique(ukField.isSelected());
                        updateStatus(validate());
                    }
                });
        new Label(composite, SWT.NONE);

        final SelectionButtonDialogField pkField = new SelectionButtonDialogField(
                SWT.CHECK);
        pkField.setLabelText(Messages.NewColumnWizardPage_label_primary_key);
        pkField.doFillIntoGrid(composite, 4);
        pkField.setSelection(column.isPrimary());
        pkField.getSelectionButton(composite).addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Checking primary key clears nullable and unique on both the widgets and
                        // the column, then disables them. Unchecking only re-enables them, so they
                        // stay cleared until the user ticks them again.
                        boolean state = pkField.isSelected();
                        column.setPrimary(pkField.isSelected());
                        if (state == true) {
                            nullableField.setSelection(false);
                            column.setNullable(false);
                            nullableField.setEnabled(false);
                            ukField.setSelection(false);
                            column.setUnique(false);
                            ukField.setEnabled(false);
                        } else {
                            nullableField.setEnabled(true);
                            ukField.setEnabled(true);
                        }
                        updateStatus(validate());
                    }
                });

        new Label(composite, SWT.NONE);
        final SelectionButtonDialogField autoField = new SelectionButtonDialogField(
                SWT.CHECK);
        autoField
                .setLabelText(Messages.NewColumnWizardPage_label_auto_increment);
        autoField.doFillIntoGrid(composite, 4);
        // Auto-increment is independent of the primary-key state and is never disabled by it.
        autoField.setSelection(column.isAutoIncrement());
        autoField.getSelectionButton(composite).addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        column.setAutoIncrement(autoField.isSelected());
                        updateStatus(validate());
                    }
                });

        final MultilineTextDialogField remarksField = new MultilineTextDialogField();
        remarksField.setLabelText(Messages.NewColumnWizardPage_label_description);
        remarksField.doFillIntoGrid(composite, 6);
        Text remarksControl = remarksField.getTextControl(composite);
        setTextField(remarksControl, column.getRemarks());

        LayoutUtil.setHorizontalGrabbing(remarksControl);
        ((GridData) remarksControl.getLayoutData()).grabExcessVerticalSpace = true;
        LayoutUtil.setHeightHint(remarksControl, 100);
        remarksControl.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                column.setRemarks(remarksField.getText());
                updateStatus(validate());
            }
        });

        // Warning area spans all five grid columns below the form.
        Composite warnComposite = SQLExplorerPlugin.getWarningLabel(composite,
                sessionNode);
        GridData warnGd = new GridData(GridData.FILL_HORIZONTAL);
        warnGd.horizontalSpan = 5;
        warnGd.grabExcessHorizontalSpace = true;
        warnComposite.setLayoutData(warnGd);

        setControl(composite);
        // Only an ERROR status marks the page incomplete; dialect warnings still allow finishing.
        setPageComplete(validate().getSeverity() != IStatus.ERROR);
    }

    /**
     * SWT Text rejects null text, so null model values are shown as empty strings; setComboField
     * does the same for the type combo.
     */
    private void setTextField(Text control, String name) {
        if (name == null) {
            name = "";
        }
        control.setText(name);
    }

    private void setComboField(Combo control, String name) {
        if (name == null) {
            name = "";
        }
        control.setText(name);
    }

    protected void dialogFieldControlPressed(DialogField field) {
        // Intentionaly left blank
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        // Intentionaly left blank
    }

    protected void dialogFieldChanged(DialogField field) {
        // Intentionaly left blank
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
        // Intentionaly left blank
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
        // Intentionaly left blank
    }

    /**
     * Verify-event filter for the numeric fields. Any non-digit in the inserted text cancels the
     * whole edit, so pasting "12a" inserts nothing, while a deletion (empty text) passes. It does
     * not limit magnitude; overflow is handled by the modify listeners.
     */
    private class WholeNumberListener implements Listener {
        public void handleEvent(Event e) {
            String text = e.text;
            char[] chars = new char[text.length()];
            text.getChars(0, chars.length, chars, 0);

            for (int i = 0; i < chars.length; i++) {
                if (!('0' <= chars[i] && chars[i] <= '9')) {
                    e.doit = false;
                    return;
                }
            }
        }
    }

    /**
     * Errors take precedence over warnings, and only the first warning found is returned, in this
     * order: size, precision, then the name-based size check.
     */
    private IStatus validate() {

        IStatus status = OK_STATUS;
        String message = null;

        // An edited column is not checked against the table for duplicates; only a new one is.
        if (mode == NEW_MODE) {
            if (table.containsColumn(column)) {
                message = Messages.NewColumnWizardPage_error_column_exists;
            }
        }

        // Runs after the duplicate check, so the column's own message replaces the duplicate
        // message when both fail.
        if (!column.validate()) {
            message = column.getMessage();
        }

        if (message != null) {
            return new StatusInfo(IStatus.ERROR, message);
        }

        // The combo is editable, so the text may not be a key in typesMap; in that case a null
        // typeInfo is passed to the dialect checks.
        METypeInfo typeInfo = (METypeInfo) typesMap.get(column.getType());

        // dialect check results: 2 = denied, 1 = required
        int check = meDialect.checkSize(typeInfo);
        if ((check == 2) && (column.getSize() != null)) {
            return new StatusInfo(IStatus.WARNING,
                    Messages.NewColumnWizardPage_warning_size_is_denied);
        }
        if ((check == 1) && (column.getSize() == null)) {
            return new StatusInfo(IStatus.WARNING,
                    Messages.NewColumnWizardPage_warning_size_is_required);
        }

        check = meDialect.checkPrecision(typeInfo);
        if ((check == 2) && (column.getPrecision() != null)) {
            return new StatusInfo(IStatus.WARNING,
                    Messages.NewColumnWizardPage_warning_precision_is_denied);
        }
        if ((check == 1)
                && (column.getPrecision() == null)) {
            return new StatusInfo(IStatus.WARNING,
                    Messages.NewColumnWizardPage_warning_precision_is_required);
        }

        // Checks by type name rather than by METypeInfo, and only the "required" result is
        // reported here; it is reached only when every earlier check passed.
        check = meDialect.checkSizeForName(column.getType());
        if ((check == 1) && (column.getSize() == null)) {
            return new StatusInfo(IStatus.WARNING,
                    Messages.NewColumnWizardPage_warning_size_is_required);
        }

        // OK_STATUS comes from the base page and means the column is complete with nothing to warn
        // about.
        return status;
    }

    /**
     * Returns the same instance the listeners mutated, not a copy.
     */
    public MEColumn getColumn() {
        return this.column;
    }
}
