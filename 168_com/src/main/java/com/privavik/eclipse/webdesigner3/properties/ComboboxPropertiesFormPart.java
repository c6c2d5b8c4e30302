/*
 * Edits a select-style element through a name text field and a table of its option children with
 * selected, name and value columns. setElement must come first, since it stores the element that
 * addOption and setSelectedElement read and passes it to the ElementList as input. The list calls
 * back through ListAdapter to add, edit and check options. Adding and editing open an
 * OptionDialog, while checking rewrites the selected attribute across the options and then
 * schedules a refresh.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComboboxPropertiesFormPart extends GenericPropertiesFormPart implements IElementEditor {
	/**
	 * Routes ElementList's checkbox-list callbacks to this form; edit ignores its argument and
	 * works on the list's own selected item.
	 */
	private final class ListAdapter implements ElementList.CheckboxAdapter {
		public IDOMElement add() {
			return addOption();
		}

		public IDOMElement edit(IDOMElement selectedItem) {
			return editOption();
		}

		/**
		 * An option counts as checked whenever it carries a selected attribute, whatever its
		 * value.
		 */
		public boolean isChecked(IDOMElement element) {
			return element.hasAttribute("selected");
		}

		public void setChecked(IDOMElement element, boolean checked) {
			toggleSelected(element, checked);
		}
	}

	/**
	 * The Name field
	 */
	private Text nameField;

	/**
	 * The Name field listener
	 */
	private TextControlManager nameFieldManager;

	/**
	 * The list of values
	 */
	protected final ElementList options = new ElementList(new String[] {
			Messages.ComboboxPropertiesFormPart_column_selected,
			Messages.ComboboxPropertiesFormPart_column_name,
			Messages.ComboboxPropertiesFormPart_column_value}, "option", new ListAdapter(),
			new SelectOptionsLabelProvider());

	private Element theElement;

	/**
	 * Creates a new option in the element's owner document and opens the dialog on it. The element
	 * is returned only when the dialog closes with OK, otherwise null; nothing is inserted here.
	 */
	protected IDOMElement addOption() {
		IDOMElement element = (IDOMElement) theElement.getOwnerDocument()
				.createElement("option"); //$NON-NLS-1$
		OptionDialog dialog = new OptionDialog(nameField.getShell(), element);
		if (dialog.open() == Window.OK) {
			return element;
		}
		return null;
	}

	public void commit(boolean onSave) {
	}

	/**
	 * Creates the Name field.
	 */
	protected void createComponentEditingControls(Composite formBody, FormToolkit toolkit) {
		toolkit.createLabel(formBody, Messages.ComboboxPropertiesFormPart_label_name);
		nameField = toolkit.createText(formBody, "");
		nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameFieldManager = new TextControlManager(nameField);
	}

	/**
	 * Because this method is final, subclasses can only vary the controls through
	 * createComponentEditingControls; their borders are painted before the values pane, which
	 * paints its own composite.
	 */
	public final void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);
		createComponentEditingControls(formBody, toolkit);
		toolkit.paintBordersFor(formBody);
		createValuesPane(formBody, toolkit);
	}

	private void createValuesPane(Composite parent, FormToolkit toolkit) {
		Label optionsLabel = toolkit.createLabel(parent, Messages.ComboboxPropertiesFormPart_label_values_list);
		optionsLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		Composite valuesPane = toolkit.createComposite(parent);
		toolkit.paintBordersFor(valuesPane);
		GridLayout valuesLayout = new GridLayout(1, false);
		valuesLayout.marginHeight = 1;
		valuesLayout.marginWidth = 1;
		valuesPane.setLayout(valuesLayout);
		setupTable(valuesPane, toolkit);
		valuesPane.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.FILL_BOTH));
	}

	public void dispose() {
	}

	/**
	 * Opens the dialog on the list's selected item and always returns null, whatever the dialog
	 * result.
	 */
	protected final IDOMElement editOption() {
		new OptionDialog(nameField.getShell(), options.getSelectedItem()).open();
		return null;
	}

	public String getTitle() {
		return Messages.ComboboxPropertiesFormPart_title;
	}

	public void refresh() {
		XMLStringManipulator stringManipulator = new XMLStringManipulator(formInput,
				"name"); //$NON-NLS-1$
		nameField.setText(stringManipulator.getValue());
		nameFieldManager.setXMLStringManipulator(stringManipulator);
		// The option list is redrawn after the name field, from the element given to setElement.
		options.refresh();
	}

	/**
	 * Deletes the selected option as a range of text in the structured document. When a text node
	 * comes before it, the range starts at that node: an option spanning offsets 40 to 70 after a
	 * text node starting at 35 removes 35 to 70.
	 */
	protected void removeOption() {
		IDOMElement selectedOption = options.getSelectedItem();
		int end = selectedOption.getEndOffset();
		Node previousSibling = selectedOption.getPreviousSibling();
		int start;
		if (previousSibling instanceof org.w3c.dom.Text) {
			start = ((IndexedRegion) previousSibling).getStartOffset();
		} else {
			start = ((IndexedRegion) selectedOption).getStartOffset();
		}
		selectedOption.getStructuredDocument().replaceText(this, start,
				end - start, null);

	}

	public final void setElement(Element theElement) {
		this.theElement = theElement;
		options.setInput(theElement);
	}

	/**
	 * Sets the "selected" attribute of the currently selected option.
	 */
	protected final void setSelectedElement() {
		// getElementsByTagName searches all descendants, so every option under the element loses
		// selected before the list's selected item gains it, leaving exactly one marked.
		NodeList elementsByTagName = theElement.getElementsByTagName("option");
		for (int i = 0; i < elementsByTagName.getLength(); i++) {
			Element option = (Element) elementsByTagName.item(i);
			option.removeAttribute("selected");
		}
		options.getSelectedItem().setAttribute("selected", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		refresh();
	}

	private void setupTable(Composite valuesPane, FormToolkit toolkit) {
		Composite composite = options.createListControls(valuesPane, toolkit);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.FILL_BOTH);
		composite.setLayoutData(data);
	}

	/**
	 * With checked true only the given element keeps selected; with checked false every item loses
	 * it, so this path never leaves more than one option marked.
	 */
	protected void toggleSelected(IDOMElement element, boolean checked) {
		IDOMElement[] items = options.getItems();
		for (int i = 0; i < items.length; i++) {
			IDOMElement el = items[i];
			if (checked && el == element) {
				el.setAttribute("selected", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				el.removeAttribute("selected"); //$NON-NLS-1$
			}
		}
		// The refresh is passed to SWTUtil.postOnDisplayQueue as a Runnable instead of being
		// called inside the checkbox callback.
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}
}
