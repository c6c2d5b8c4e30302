/*
 * Builds a form page that edits a Struts select tag and the option children inside it. The
 * constructor finds the tag library prefix, which then sets the names of the option and
 * optionsCollection tags. createPart builds the widgets, and setElement supplies the select
 * element. refresh copies its attributes into the widgets and rebuilds the options list from its
 * children. List button presses go to SelectListAdapter, which opens the options dialog and turns
 * its result into an element. The adapter then inserts, replaces, deletes or swaps source text in
 * the document and rebuilds the list after each change.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.IElementEditor;
import com.privavik.eclipse.webdesigner3.properties.PropertiesUtil;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;
import com.privavik.eclipse.webdesigner3.wizard.struts.StrutsOptionsDialog;

import java.util.ArrayList;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.html.core.internal.document.ElementStyleImpl;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StrutsSelectionPropertiesFormPart extends GenericPropertiesFormPart
		implements IElementEditor {

	private Text attributeName;

	private WebdesignerFormPart.TextControlManager attributeNameTextManager;

	private Text property;

	private WebdesignerFormPart.TextControlManager propertyTextManager;

	private Text initialValue;

	private WebdesignerFormPart.TextControlManager initialValueTextManager;

	/**
	 * Holds the matching option elements themselves, in document order, labelled by
	 * StrutsOptionLabelProvider.
	 */
	private ListDialogField optionsList;

	/**
	 * Set by setElement. It must be set before refresh or any list button, because every option
	 * lookup and insertion goes through this element.
	 */
	private Element selectElement;

	private Button listButton;

	private Button menuButton;

	private ModeRadioControlManagerManipulator listButtonManager;

	private String strutsHTMLPrefix;
	
	/**
	 * Full tag names such as html:option and html:optionsCollection when the prefix is html. They
	 * are compared to child node names ignoring case.
	 */
	private String  optionString;

	private String optionsCollectionString;
	
	public StrutsSelectionPropertiesFormPart() {
		// The older jakarta taglib URI is tried first, and the struts.apache.org URI is used only
		// when the editor has no prefix for it.
		String jakartaPrefix = PropertiesUtil.getTaglibPrefixFromCurrentEditor("http://jakarta.apache.org/struts/tags-html");
		if (jakartaPrefix==null)
			this.strutsHTMLPrefix= PropertiesUtil.getTaglibPrefixFromCurrentEditor("http://struts.apache.org/tags-html");
		else
			this.strutsHTMLPrefix =jakartaPrefix;
		optionString = String.valueOf(strutsHTMLPrefix) + ":option";
		optionsCollectionString = String.valueOf(strutsHTMLPrefix) + ":optionsCollection";
	}
	
	public String getTitle() {
		return Messages.StrutsSelectionPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);

		toolkit.createLabel(formBody, Messages.StrutsSelectionPropertiesFormPart_label_attribute_name);
		attributeName = toolkit.createText(formBody, "");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		attributeName.setLayoutData(gd);
		attributeNameTextManager = new WebdesignerFormPart.TextControlManager(attributeName);

		toolkit.createLabel(formBody, Messages.StrutsSelectionPropertiesFormPart_label_property);
		property = toolkit.createText(formBody, "");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		property.setLayoutData(gd);
		propertyTextManager = new WebdesignerFormPart.TextControlManager(property);

		toolkit.createLabel(formBody, Messages.StrutsSelectionPropertiesFormPart_label_initial_selection);
		initialValue = toolkit.createText(formBody, "");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		initialValue.setLayoutData(gd);
		initialValueTextManager = new WebdesignerFormPart.TextControlManager(initialValue);

		toolkit.createLabel(formBody, Messages.StrutsSelectionPropertiesFormPart_label_mode);
		Composite radioComposite = toolkit.createComposite(formBody);
		radioComposite.setLayout(new GridLayout(2, true));
		listButton = toolkit.createButton(radioComposite, Messages.StrutsSelectionPropertiesFormPart_radio_list,
				SWT.RADIO);
		menuButton = toolkit.createButton(radioComposite, Messages.StrutsSelectionPropertiesFormPart_radio_menu,
				SWT.RADIO);

		// Only the list radio is bound to the multiple attribute. The menu radio has no manager,
		// and refresh sets it as the opposite of the list radio.
		listButtonManager = new ModeRadioControlManagerManipulator(
				"multiple", listButton);

		Composite optionsComposite = toolkit.createComposite(formBody);
		optionsComposite.setLayout(new GridLayout(3, false));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		optionsComposite.setLayoutData(gd);

		// Button indexes follow this array: 0 Add, 1 Edit, 2 Remove, 3 Up, 4 Down.
		// SelectListAdapter.customButtonPressed switches on the same numbers.
		optionsList = new ListDialogField(new SelectListAdapter(),
				new String[] { Messages.StrutsSelectionPropertiesFormPart_button_add, Messages.StrutsSelectionPropertiesFormPart_button_edit, Messages.StrutsSelectionPropertiesFormPart_button_remove,
				Messages.StrutsSelectionPropertiesFormPart_button_up, Messages.StrutsSelectionPropertiesFormPart_button_down }, new StrutsOptionLabelProvider()) {
			// Each button is created through the form toolkit so it matches the form, and it fills
			// the width of the button column.
			protected Button createButton(Composite parent, String label,
					SelectionListener listener) {
				Button button = toolkit.createButton(parent, label, SWT.PUSH);
				button.addSelectionListener(listener);
				final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				button.setLayoutData(gd);
				return button;
			}

			@Override
			protected boolean managedButtonPressed(int index) {
				super.managedButtonPressed(index);
				// returning false hands the press on to the list adapter
				return false;
			}

			@Override
			protected int getListStyle() {
				return super.getListStyle() & ~SWT.MULTI; // single selection only
			}
		};
		optionsList.setLabelText(Messages.StrutsSelectionPropertiesFormPart_label_items);
		optionsList.doFillIntoGrid(optionsComposite, 3);
		// Marks Remove, Up and Down as buttons the field itself manages. Because
		// managedButtonPressed returns false, the adapter still gets them and makes the document
		// edits.
		optionsList.setRemoveButtonIndex(2);
		optionsList.setUpButtonIndex(3);
		optionsList.setDownButtonIndex(4);
		toolkit.adapt(optionsList.getLabelControl(formBody), false, false);
		toolkit.adapt(optionsList.getListControl(formBody), true, true);
		toolkit.adapt(optionsList.getButtonBox(formBody), true, true);
		Control control = optionsList.getListControl(formBody);
		// Reuses the GridData that doFillIntoGrid put on the list control, giving it a 120 pixel
		// width hint and spare horizontal space.
		gd = (GridData) control.getLayoutData();
		gd.widthHint = 120;
		gd.grabExcessHorizontalSpace = true;
		control.setLayoutData(gd);

		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		refreshText("name", attributeNameTextManager);
		refreshText("property", propertyTextManager);
		refreshText("value", initialValueTextManager);
		// Exactly one radio ends up selected: list when the multiple attribute reads as true, menu
		// otherwise.
		if (listButtonManager.getValue()) {
			listButton.setSelection(true);
			menuButton.setSelection(false);
		} else {
			menuButton.setSelection(true);
			listButton.setSelection(false);
		}
		refreshOptionsList();
	}

	/**
	 * Accepts only element nodes named like either option tag, ignoring case. Whitespace text,
	 * comments and other tags among the children are skipped.
	 */
	private boolean isValidOptionNode(org.w3c.dom.Node node) {
		if (node != null
				&& node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
				&& (this.optionString.equalsIgnoreCase(node.getNodeName()) || this.optionsCollectionString.equalsIgnoreCase(node.getNodeName())))
			return true;
		return false;
	}

	public void setElement(Element theElement) {
		this.selectElement = theElement;
	}

	/**
	 * Rebuilds the whole list on each call. Edit is enabled only while a row is selected.
	 */
	private void refreshOptionsList() {
		NodeList childNodes = selectElement.getChildNodes();
		ArrayList elements = new ArrayList();
		for (int i = 0; i < childNodes.getLength(); i++) {
			org.w3c.dom.Node child = childNodes.item(i);
			if (this.isValidOptionNode(child))
				elements.add(child);
		}
		optionsList.setElements(elements);
		optionsList.enableButton(1,
				optionsList.getSelectedElements().size() > 0);
	}

	/**
	 * Deletes the option's source text from the document. When a text node comes just before the
	 * option, that whole text node goes too, so with source "\n  <html:option/>" the deletion
	 * starts at the line break and no empty line is left behind.
	 */
	protected void removeOption(IDOMElement selectedOption) {
		int end = selectedOption.getEndOffset();
		int start;
		Node previousSibling = selectedOption.getPreviousSibling();
		if (previousSibling instanceof org.w3c.dom.Text)
			start = ((IndexedRegion) previousSibling)
					.getStartOffset();
		else
			start = selectedOption.getStartOffset();
		IStructuredDocument document = selectedOption.getStructuredDocument();
		// A null replacement deletes end minus start characters, with this form part passed as the
		// requester.
		document.replaceText(this, start, end - start, null);

	}

	/**
	 * Swaps the source text of two elements inside one recording named by action, so the swap
	 * undoes as a single step. top must come before bottom in the document.
	 */
	private void swapElements(IDOMElement top, IDOMElement bottom, String action) {
		IDOMModel model = top.getModel();
		int topStart = top.getStartOffset();
		int topLength = top.getEndOffset() - topStart;
		String topString = top.getSource();
		int bottomStart = bottom.getStartOffset();
		int bottomLength = bottom.getEndOffset() - bottomStart;
		String bottomString = bottom.getSource();
		IStructuredDocument document = top
				.getStructuredDocument();
		try {
			model.beginRecording(this, action);
			// Order matters here. Replacing top first moves all later text by
			// bottomString.length() minus topLength, so bottom's start is shifted by that amount.
			// Example: top at 10 with length 5 and bottom at 20 with length 8 means bottom begins
			// at 20 + 8 - 5 = 23 after the first replace.
			document.replace(topStart, topLength, bottomString);
			document.replace(bottomStart + bottomString.length() - topLength,
					bottomLength, topString);
			model.endRecording(this);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binds one radio button to a true/false attribute of the form input. It reads the attribute
	 * for refresh and writes it when the button changes.
	 */
	class ModeRadioControlManagerManipulator extends WebdesignerFormPart.SelectionControlManager {

		private String property;

		private Button button;

		public ModeRadioControlManagerManipulator(String property, Button button) {
			super();
			this.property = property;
			this.button = button;
			button.addSelectionListener(this);
		}

		/**
		 * Null, empty, or false in any letter case reads as false. Any other value, for example
		 * true or multiple, reads as true.
		 */
		public boolean getValue() {
			String multiple = (String) formInput.getPropertyValue(property);
			if (Util.isNullOrEmpty(multiple)
					|| multiple.compareToIgnoreCase("false") == 0)
				return false;
			else
				return true;
		}

		/**
		 * SWT radios in one parent also send a selection event to the button being turned off.
		 * Choosing menu therefore lands here and removes the attribute instead of writing false.
		 */
		public void widgetSelected(SelectionEvent e) {
			if (button.getSelection())
				formInput.setPropertyValue(property, "true");
			else
				formInput.resetPropertyValue(property);
		}
	}

	class StrutsOptionLabelProvider extends LabelProvider {

		/**
		 * A simple option is labelled from its key and value. An optionsCollection is labelled
		 * from its name attribute, or with the implicit form bean text when name is empty.
		 */
		public String getText(Object el) {
			Element element = (Element) el;
			if (optionString.equalsIgnoreCase(element.getNodeName())) {
				String key = element.getAttribute("key");
				String value = element.getAttribute("value");
				if (key == null)
					key = "";
				if (value == null)
					value = "";
				String label = Util.format(
						Messages.StrutsSelectionPropertiesFormPart_label_simple_option, key, value); 
				return label;
			} else {
				String attributeName = element.getAttribute("name");
				if (Util.isNullOrEmpty(attributeName))
					return Messages.StrutsSelectionPropertiesFormPart_label_implicit_form_bean_option; 
				return Util.format(
						Messages.StrutsSelectionPropertiesFormPart_label_option_collection, attributeName); 
			}
		}

	}

	class SelectListAdapter implements IListAdapter {

		/**
		 * Holds the last non-empty selection, because selectionChanged ignores empty ones. Remove
		 * acts on this node.
		 */
		private Element selectedNode;

		public void customButtonPressed(ListDialogField f, int index) {
			switch (index) {
			case 0:
				// The dialog is told whether list mode is selected. On OK the result becomes a new
				// empty-tag element appended as the select element's last child, and cancelling
				// changes nothing.
				StrutsOptionsDialog dialog = new StrutsOptionsDialog(null,
						listButton.getSelection());
				if (dialog.open() == Window.OK) {
					Object result = dialog.getResult();
					IDOMElement element = (IDOMElement) createElementFromBean(result);
					element.setEmptyTag(true);
					selectElement.appendChild(element);
					refreshOptionsList();
				}
				break;
			case 1:
				// Edit needs a selected row. With none, the index lookup gives -1 and the method
				// returns.
				Element selected = getSelectedElement(f);
				int selIndex = f.getIndexOfElement(selected);
				if (selIndex == -1)
					return;

				dialog = new StrutsOptionsDialog(null,
						listButton.getSelection());
				// Prefills the dialog from the selected element's attributes, using empty strings
				// for missing ones. An option tag gives an OptionBean, and the other accepted tag
				// gives an OptionsCollectionBean.
				Object editThis;
				if (optionString.equalsIgnoreCase(selected
						.getNodeName())) {
					String key = selected.getAttribute("key");
					String value = selected.getAttribute("value");
					if (key == null)
						key = "";
					if (value == null)
						value = "";
					editThis = dialog.new OptionBean(key, value);
				} else {
					String label = selected.getAttribute("label");
					String name = selected.getAttribute("name");
					String property = selected.getAttribute("property");
					String value = selected.getAttribute("value");
					if (label == null)
						label = "";
					if (name == null)
						name = "";
					if (property == null)
						property = "";
					if (value == null)
						value = "";
					editThis = dialog.new OptionsCollectionBean(name, property,
							label, value);
				}
				dialog.setEditThis(editThis);

				if (dialog.open() == Window.OK) {
					Object result = dialog.getResult();
					IDOMElement element = (IDOMElement) createElementFromBean(result);
					element.setEmptyTag(true);
					// The edited element takes the old one's place among the children, and the
					// same list row is selected again.
					selectElement.replaceChild(element, selected);
					refreshOptionsList();
					selectElement(f, selIndex);
				}
				break;
			case 2:
				// Deletes the remembered node's source text from the document rather than
				// detaching the DOM node directly.
				org.w3c.dom.Node removeNode = this.selectedNode;
				if (removeNode != null) {
					removeOption((IDOMElement) removeNode);
					refreshOptionsList();
				}
				break;
			case 3:
				moveElement(f, true);
				break;
			case 4:
				moveElement(f, false);
				break;
			}
		}

		/**
		 * Records the selection for Remove and enables Edit only while a row is selected.
		 */
		public void selectionChanged(ListDialogField f) {
			Element temp = getSelectedElement(f);
			if (temp != null)
				selectedNode = temp;
			f.enableButton(1, f.getSelectedElements().size() > 0);
		}

		public void doubleClicked(ListDialogField f) {
		}

		/**
		 * Walks siblings in the chosen direction to the nearest option, skipping text and other
		 * nodes. The earlier node is passed first, as swapElements needs. At the first or last
		 * option no neighbour is found and nothing changes.
		 */
		private void moveElement(ListDialogField f, boolean up) {
			Node node1 = getSelectedElement(f);
			int selIndex = f.getIndexOfElement(node1);
			Node node2 = node1;
			// skip whitespace and other nodes until the neighbouring option
			do {
				if (up)
					node2 = node2.getPreviousSibling();
				else
					node2 = node2.getNextSibling();
			} while (node2 != null && !isValidOptionNode(node2));
			if (node1 != null
					&& node2 != null) {
				if (up)
					swapElements((IDOMElement) node2, (IDOMElement) node1,
							Messages.StrutsSelectionPropertiesFormPart_taskname_move_up); 
				else
					swapElements((IDOMElement) node1, (IDOMElement) node2,
							Messages.StrutsSelectionPropertiesFormPart_taskname_move_down);
				refreshOptionsList();
				selectElement(f, selIndex);
			}
		}

		private void selectElement(ListDialogField f, int selIndex) {
			Object[] select = new Object[1];
			select[0] = f.getElement(selIndex);
			f.selectElements(new StructuredSelection(select));
		}

		/**
		 * The list allows a single selection, so its first element is the selection; null is
		 * returned when nothing is selected.
		 */
		private Element getSelectedElement(ListDialogField f) {
			if (f.getSelectedElements().size() > 0)
				return (Element) f.getSelectedElements().get(0);
			return null;
		}

		/**
		 * Turns a dialog result into a new element created by the select element's document. A
		 * result that is not an OptionBean is cast to OptionsCollectionBean. Empty bean values add
		 * no attribute, so a blank key gives an option with no key attribute.
		 */
		private Element createElementFromBean(Object result) {
			Element element;
			if (result instanceof StrutsOptionsDialog.OptionBean) {
				StrutsOptionsDialog.OptionBean bean = (StrutsOptionsDialog.OptionBean) result;
				element = selectElement.getOwnerDocument().createElement(optionString);
				String temp = bean.getKey();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("key", temp);
				temp = bean.getValue();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("value", temp);
			} else {
				StrutsOptionsDialog.OptionsCollectionBean bean = (StrutsOptionsDialog.OptionsCollectionBean) result;
				element = selectElement.getOwnerDocument().createElement(optionsCollectionString);
				// Bean properties map to attributes: label property to label, attribute name to
				// name, bean property to property, and value property to value.
				String temp = bean.getLabelProperty();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("label", temp);
				temp = bean.getAttributeName();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("name", temp);
				temp = bean.getBeanProperty();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("property", temp);
				temp = bean.getValueProperty();
				if (!Util.isNullOrEmpty(temp))
					element.setAttribute("value", temp);
			}
			// Marks the element to be written as a self-closing tag, such as <html:option
			// key="k"/>, instead of with a separate end tag.
			if (element instanceof ElementStyleImpl)
				((ElementStyleImpl) element).setEmptyTag(true);
			return element;
		}

	}
}
