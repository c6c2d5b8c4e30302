package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Base page of the JSF selection components (list box, menu, combo box, check box and radio
 * groups): the component's own controls above a tab folder whose tabs give the choices, as items
 * (f:selectItem, label and value) and as a value expression of an item list (f:selectItems).
 */
public abstract class SelectionComponentWizardPage extends InputComponentPropertiesWizardPage {

	private static final String JSF_CORE_URI = "http://java.sun.com/jsf/core"; //$NON-NLS-1$

	private ListDialogField items;

	private StringDialogField itemList;

	public SelectionComponentWizardPage(String name, String title, String description, String imageName) {
		super(name, title, description, imageName);
	}

	/** A hook for the component's controls above the tab folder. */
	protected void createSpecificControlsAboveTabFolder(Composite composite) {
	}

	protected final void createInputComponentControls(Composite composite) {
		createSpecificControlsAboveTabFolder(composite);
		TabFolder folder = new TabFolder(composite, SWT.TOP);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		folder.setLayoutData(data);

		Composite itemsTab = createTab(folder, "Items"); //$NON-NLS-1$
		items = new ListDialogField(getAdapter(), new String[] { "Add...", "Remove" }, new LabelProvider() { //$NON-NLS-1$ //$NON-NLS-2$
			public String getText(Object element) {
				String[] item = (String[]) element;
				return item[0] + " = " + item[1]; //$NON-NLS-1$
			}
		});
		items.setLabelText("Items:"); //$NON-NLS-1$
		items.setRemoveButtonIndex(1);
		items.doFillIntoGrid(itemsTab, 3);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.heightHint = convertHeightInCharsToPixels(5);
		items.getTableViewer().getControl().setLayoutData(listData);

		Composite listTab = createTab(folder, "Item List"); //$NON-NLS-1$
		itemList = JSFWizardUtil.createTextFieldSpanning2(listTab, "Items value:", getAdapter()); //$NON-NLS-1$
	}

	private static Composite createTab(TabFolder folder, String title) {
		Composite tab = new Composite(folder, SWT.NONE);
		tab.setLayout(new GridLayout(3, false));
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		item.setControl(tab);
		return tab;
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		if (field == items && index == 0) {
			ItemDialog dialog = new ItemDialog(getShell());
			if (dialog.open() == Window.OK)
				items.addElement(dialog.item);
		}
	}

	/** One f:selectItem an item, in list order, then the f:selectItems of the item list value. */
	public Collection getNestedElements() {
		Collection nested = new ArrayList();
		String prefix = getCoreTLDPrefix();
		if (items != null) {
			Iterator i = items.getElements().iterator();
			while (i.hasNext()) {
				String[] item = (String[]) i.next();
				nested.add(toXML(prefix, "selectItem", //$NON-NLS-1$
						" itemLabel=\"" + ParametersWizardPage.escapeAttribute(item[0]) + "\" itemValue=\"" + ParametersWizardPage.escapeAttribute(item[1]) + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (itemList != null && itemList.getText().trim().length() > 0)
			nested.add(toXML(prefix, "selectItems", " value=\"" + itemList.getText().trim() + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return nested;
	}

	private static String toXML(String prefix, String element, String attributes) {
		String tag = DOMCoordinatorUtils.createTagName(prefix, element);
		return new StringBuffer("<").append(DOMCoordinatorUtils.createStartDesignTag(tag, prefix, element)) //$NON-NLS-1$
				.append(attributes).append("></").append(tag).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getCoreTLDPrefix() {
		IWizard wizard = getWizard();
		WebDesigner3 designer = wizard instanceof AddJsfControlWizard ? ((AddJsfControlWizard) wizard).getDesigner() : null;
		return JSPDocumentTLDInfoUtil.getTLDPrefix(designer, JSF_CORE_URI);
	}

	/** Asks for an item's label and value; OK needs a label. */
	private static final class ItemDialog extends Dialog {
		private String[] item;
		private Text label;
		private Text value;

		ItemDialog(Shell shell) {
			super(shell);
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Item"); //$NON-NLS-1$
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Label:"); //$NON-NLS-1$
			label = new Text(composite, SWT.BORDER);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			new Label(composite, SWT.NONE).setText("Value:"); //$NON-NLS-1$
			value = new Text(composite, SWT.BORDER);
			value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return composite;
		}

		protected void okPressed() {
			if (label.getText().trim().length() == 0)
				return;
			String itemValue = value.getText().trim();
			item = new String[] { label.getText().trim(), itemValue.length() > 0 ? itemValue : label.getText().trim() };
			super.okPressed();
		}
	}
}
