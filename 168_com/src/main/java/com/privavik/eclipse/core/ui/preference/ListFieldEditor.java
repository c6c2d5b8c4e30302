package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A field editor for a preference that holds a list of strings, kept as one string with the
 * entries joined by the classpath delimiter. Beside the list stand two add buttons, remove, up
 * and down, labelled from a ListButtonDetails. Subclasses say what the add buttons add.
 */
public class ListFieldEditor extends FieldEditor {

	protected List list;
	protected Composite buttonBox;
	protected Button addButton1;
	protected Button addButton2;
	protected Button removeButton;
	protected Button upButton;
	protected Button downButton;

	private ListButtonDetails buttonDetails = new ListButtonDetails();

	protected ListFieldEditor() {
	}

	public ListFieldEditor(String name, String labelText, ListButtonDetails theButtonDetails, Composite parent) {
		if (theButtonDetails != null) {
			buttonDetails = theButtonDetails;
		}
		init(name, labelText);
		createControl(parent);
	}

	protected void adjustForNumColumns(int numColumns) {
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
		((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		Control label = getLabelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		label.setLayoutData(gd);

		list = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}
		});
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = numColumns - 1;
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = convertVerticalDLUsToPixels(list, 80);
		list.setLayoutData(gd);

		buttonBox = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		buttonBox.setLayout(layout);
		buttonBox.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		createButtons(buttonBox);
		selectionChanged();
	}

	/** Creates the buttons; a null label leaves that add button out. */
	protected void createButtons(Composite box) {
		addButton1 = createButton(box, buttonDetails.getAddButton1Label());
		addButton2 = createButton(box, buttonDetails.getAddButton2Label());
		removeButton = createButton(box, buttonDetails.getRemoveButtonLabel());
		upButton = createButton(box, buttonDetails.getMoveUpButtonLabel());
		downButton = createButton(box, buttonDetails.getMoveDownButtonLabel());
	}

	private Button createButton(Composite box, String text) {
		if (text == null) {
			return null;
		}
		Button button = new Button(box, SWT.PUSH);
		button.setText(text);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = Math.max(convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH),
				button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buttonPressed((Button) e.widget);
			}
		});
		return button;
	}

	private void buttonPressed(Button button) {
		if (button == addButton1) {
			add1Pressed();
		} else if (button == addButton2) {
			add2Pressed();
		} else if (button == removeButton) {
			setPresentsDefaultValue(false);
			int index = list.getSelectionIndex();
			if (index >= 0) {
				list.remove(index);
				list.select(Math.min(index, list.getItemCount() - 1));
			}
			selectionChanged();
		} else if (button == upButton) {
			swap(-1);
		} else if (button == downButton) {
			swap(1);
		}
	}

	/** Moves the selected entry by offset, if it stays inside the list. */
	private void swap(int offset) {
		setPresentsDefaultValue(false);
		int index = list.getSelectionIndex();
		int target = index + offset;
		if (index >= 0 && target >= 0 && target < list.getItemCount()) {
			String[] selection = list.getSelection();
			list.remove(index);
			list.add(selection[0], target);
			list.select(target);
		}
		selectionChanged();
	}

	/** The first add button asks for a value and puts it below the selection. */
	protected void add1Pressed() {
		setPresentsDefaultValue(false);
		InputDialog dialog = new InputDialog(list.getShell(), Messages.ListFieldEditor_dialog_parameter_input_title,
				Messages.ListFieldEditor_dialog_parameter_input_message, "", null); //$NON-NLS-1$
		if (dialog.open() == Window.OK && !Util.isNullOrEmpty(dialog.getValue())) {
			int index = list.getSelectionIndex();
			list.add(dialog.getValue(), index >= 0 ? index + 1 : list.getItemCount());
			selectionChanged();
		}
	}

	/** The second add button does nothing here; subclasses that label it say what it adds. */
	protected void add2Pressed() {
	}

	/** Enables remove, up and down for the current selection. */
	protected void selectionChanged() {
		int index = list.getSelectionIndex();
		int size = list.getItemCount();
		if (removeButton != null) {
			removeButton.setEnabled(index >= 0);
		}
		if (upButton != null) {
			upButton.setEnabled(size > 1 && index > 0);
		}
		if (downButton != null) {
			downButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
		}
	}

	protected void doLoad() {
		if (list != null) {
			setItems(getPreferenceStore().getString(getPreferenceName()));
		}
	}

	protected void doLoadDefault() {
		if (list != null) {
			setItems(getPreferenceStore().getDefaultString(getPreferenceName()));
		}
	}

	private void setItems(String value) {
		list.removeAll();
		if (!Util.isNullOrEmpty(value)) {
			String[] items = ClasspathUtil.parseClasspathString(value);
			for (int i = 0; i < items.length; i++) {
				list.add(items[i]);
			}
		}
		selectionChanged();
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(),
				Util.createList(list.getItems(), ClasspathUtil.DELIMITTER_CHAR));
	}

	public int getNumberOfControls() {
		return 2;
	}

	/** The list widget, created on first fill. */
	public List getListControl(Composite parent) {
		return list;
	}

	public Composite getButtonBoxControl() {
		return buttonBox;
	}

	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		list.setEnabled(enabled);
		if (enabled) {
			if (addButton1 != null) addButton1.setEnabled(true);
			if (addButton2 != null) addButton2.setEnabled(true);
			selectionChanged();
		} else {
			for (Button b : new Button[] { addButton1, addButton2, removeButton, upButton, downButton }) {
				if (b != null) b.setEnabled(false);
			}
		}
	}
}
