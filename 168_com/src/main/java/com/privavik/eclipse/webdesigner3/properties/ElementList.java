package com.privavik.eclipse.webdesigner3.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table of the child elements of one tag name under an element (the options of a select, the
 * parameters of a component), with Add, Edit and Remove buttons. The adapter makes a new child
 * (the list appends it to the element) and edits one; with a CheckboxAdapter each row has a check
 * box bound to the adapter.
 */
public class ElementList {

	/** Makes and edits the children. */
	public interface Adapter {
		/** A new child not yet in the document, or null when cancelled. */
		IDOMElement add();

		/** Edits the child in place; a non-null result replaces it. */
		IDOMElement edit(IDOMElement selectedItem);
	}

	/** An adapter whose rows have check boxes. */
	public interface CheckboxAdapter extends Adapter {
		boolean isChecked(IDOMElement element);

		void setChecked(IDOMElement element, boolean checked);
	}

	private final String[] columns;

	private final String tagName;

	private final Adapter adapter;

	private final ITableLabelProvider labelProvider;

	private TableViewer viewer;

	private Element input;

	public ElementList(String[] columns, String tagName, Adapter adapter, ITableLabelProvider labelProvider) {
		this.columns = columns;
		this.tagName = tagName;
		this.adapter = adapter;
		this.labelProvider = labelProvider;
	}

	public Composite createListControls(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(new GridLayout(2, false));
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE;
		viewer = adapter instanceof CheckboxAdapter ? CheckboxTableViewer.newCheckList(composite, style)
				: new TableViewer(composite, style);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.heightHint = table.getItemHeight() * 5;
		table.setLayoutData(tableData);
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(100);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelProvider);
		if (adapter instanceof CheckboxAdapter) {
			final CheckboxAdapter checkboxAdapter = (CheckboxAdapter) adapter;
			((CheckboxTableViewer) viewer).addCheckStateListener(
					event -> checkboxAdapter.setChecked((IDOMElement) event.getElement(), event.getChecked()));
		}

		Composite buttons = toolkit.createComposite(composite);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		createButton(toolkit, buttons, "Add...", () -> { //$NON-NLS-1$
			IDOMElement element = adapter.add();
			if (element != null && input != null)
				input.appendChild(element);
		});
		createButton(toolkit, buttons, "Edit...", () -> { //$NON-NLS-1$
			IDOMElement selected = getSelectedItem();
			if (selected == null)
				return;
			IDOMElement element = adapter.edit(selected);
			if (element != null && element != selected)
				selected.getParentNode().replaceChild(element, selected);
		});
		createButton(toolkit, buttons, "Remove", () -> { //$NON-NLS-1$
			IDOMElement selected = getSelectedItem();
			if (selected != null)
				selected.getParentNode().removeChild(selected);
		});
		refresh();
		return composite;
	}

	private void createButton(FormToolkit toolkit, Composite parent, String text, Runnable action) {
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addListener(SWT.Selection, event -> {
			action.run();
			refresh();
		});
	}

	public void setInput(Element input) {
		this.input = input;
		refresh();
	}

	/** Shows the element's children of the list's tag name again, with their check states. */
	public void refresh() {
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		IDOMElement[] items = getItems();
		viewer.setInput(items);
		if (adapter instanceof CheckboxAdapter) {
			List<IDOMElement> checked = new ArrayList<IDOMElement>();
			for (IDOMElement item : items)
				if (((CheckboxAdapter) adapter).isChecked(item))
					checked.add(item);
			((CheckboxTableViewer) viewer).setCheckedElements(checked.toArray());
		}
	}

	/** The element's direct children of the list's tag name, in document order. */
	public IDOMElement[] getItems() {
		List<IDOMElement> items = new ArrayList<IDOMElement>();
		if (input != null)
			for (Node child = input.getFirstChild(); child != null; child = child.getNextSibling())
				if (child instanceof IDOMElement && tagName.equalsIgnoreCase(((Element) child).getTagName()))
					items.add((IDOMElement) child);
		return items.toArray(new IDOMElement[items.size()]);
	}

	/** The selected row's element, or null. */
	public IDOMElement getSelectedItem() {
		if (viewer == null)
			return null;
		return (IDOMElement) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** The checked rows' elements (none without a CheckboxAdapter). */
	public Object[] getChecked() {
		return viewer instanceof CheckboxTableViewer ? ((CheckboxTableViewer) viewer).getCheckedElements() : new Object[0];
	}
}
