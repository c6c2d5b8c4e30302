/*
 * Dialog for editing one entry of a Spring map, where the key and the value are each either a
 * plain string or an object built by a nested SpringPropertiesWizard. Each side has a
 * String/Object radio group over a StackLayout holding a text panel and a read-only object panel,
 * and dialogFieldChanged swaps the visible panel whenever the radio changes. validate checks the
 * text of the visible panels, while getData reads the radio selection and returns a MapData.
 * MapData writes an entry element and reads one back, handing nested child elements to
 * SpringObjectFactory.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog for &lt;map&gt; item
 */
public class SpringMapDialog extends SpringCommonDialog implements IDialogFieldListener {

	private static final String WINDOW_TITLE = Messages.SpringMapDialog_title_Map_Entry_Wizard;

	private String title;
	private String message;

	/**
	 * Entry shown when the dialog opens, or null for a new one; it is applied by initData only
	 * after all widgets exist.
	 */
	private MapData editData;
	private NewSpringWizardPage springWizardPage;

	private StringDialogField keyDF;
	private StringDialogField valueDF;

	private SelectionButtonDialogFieldGroup keyTypeDF;
	private StackLayout keyStackLayout;
	private Composite keyStringComposite;
	private Composite keyObjectComposite;
	private StringButtonDialogField keyObjectDF;
	/**
	 * Object key last chosen in the nested wizard or taken from editData; getData returns it when
	 * the Object radio is selected, and it may be null if none was chosen.
	 */
	private SpringPropertiesDialog.IXMLGenerator keyObject;

	private SelectionButtonDialogFieldGroup valueTypeDF;
	private StackLayout valueStackLayout;
	private Composite valueStringComposite;
	private Composite valueObjectComposite;
	private StringButtonDialogField valueObjectDF;
	private SpringPropertiesDialog.IXMLGenerator valueObject;

	private Composite keyStackComposite;
	private Composite valueStackComposite;

	public SpringMapDialog(Shell parentShell, String title, String message,
			NewSpringWizardPage wizardPage, MapData editData) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.springWizardPage = wizardPage;
		this.editData = editData;
	}

	/**
	 * The key and value composites must be built before initData, because initData writes into
	 * their fields and changes their stack layouts.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		setMessage(message);
		getShell().setText(WINDOW_TITLE);

		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(gd);

		createKeyComposite(control);
		createValueComposite(control);

		initData();

		return control;
	}

	/**
	 * Key is checked before value, so only the first empty one is reported; with both empty the
	 * user sees only the key message.
	 */
	@Override
	protected IStatus validate() {
		StatusInfo errorActiveStatus = null;
		IStatus status = NewCoreWizardPage.OK_STATUS;
		if (Util.isNullOrEmpty(getKey())) {
			errorActiveStatus = new StatusInfo(IStatus.ERROR, Messages.SpringMapDialog_message_Key_is_empty);
		} else if (Util.isNullOrEmpty(getValue())) {
			errorActiveStatus = new StatusInfo(IStatus.ERROR, Messages.SpringMapDialog_message_Value_is_empty);
		}
		if (errorActiveStatus != null) {
			status = errorActiveStatus;
		}
		return status;
	}

	private void createKeyComposite(Composite control) {
		String selectButtonsGroupLabelText = Messages.SpringMapDialog_dialogField_Key;
		// Button index 0 is "String" and index 1 is "Object"; isSelected(0) and setSelection use
		// these indices throughout the dialog.
		keyTypeDF = springWizardPage.getSelectionButtonDialogFieldGroup(control, selectButtonsGroupLabelText,
				new String[] { "String", "Object" }, 16, 3);
		keyStackComposite = new Composite(control, SWT.NONE);
		keyStackLayout = new StackLayout();
		keyStackComposite.setLayout(keyStackLayout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		keyStackComposite.setLayoutData(gd);

		keyTypeDF.setDialogFieldListener(this);

		keyStringComposite = new Composite(keyStackComposite, SWT.NONE);
		keyStringComposite.setLayout(new GridLayout(3, false));
		keyDF = springWizardPage.getStringDialogField(keyStringComposite, null, 2);
		LayoutUtil.setHorizontalGrabbing(keyDF.getTextControl(control));
		keyDF.setDialogFieldListener(this);

		keyObjectComposite = new Composite(keyStackComposite, SWT.NONE);
		keyObjectComposite.setLayout(new GridLayout(3, false));
		keyObjectDF = springWizardPage.getStringButtonDialogField(keyObjectComposite, null,
				Messages.SpringMapDialog_dialogField_Select_object, 3);
		LayoutUtil.setHorizontalGrabbing(keyObjectDF.getTextControl(control));
		// The object text cannot be edited: it only mirrors keyObject.toString() and changes only
		// through the select button.
		keyObjectDF.getTextControl(keyObjectComposite).setEnabled(false);
		keyObjectDF.setDialogFieldListener(this);
		// Opens the nested wizard seeded with the current keyObject; a cancelled wizard returns
		// null from getData, which leaves the previous key unchanged.
		keyObjectDF.getChangeControl(keyObjectComposite).addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				SpringPropertiesWizard wizard = new SpringPropertiesWizard(
						springWizardPage.getJavaProject(),
						Messages.SpringMapDialog_wizard_New_Map_Wizard,
						Messages.SpringMapDialog_wizard_Key_Wizard,
						Messages.SpringMapDialog_wizard_Specify_map_key, keyObject, 0);
				WizardUtil.launchWizard(wizard);
				Object data = wizard.getData();
				if (data != null) {
					keyObject = (SpringPropertiesDialog.IXMLGenerator) data;
					keyObjectDF.setText(keyObject.toString());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The string panel is shown first, and initData switches to the object panel only for an
		// existing non-string key.
		keyStackLayout.topControl = keyStringComposite;
	}

	private void createValueComposite(Composite control) {
		String selectButtonsGroupLabelText = Messages.SpringMapDialog_dialogField_Value;
		valueTypeDF = springWizardPage.getSelectionButtonDialogFieldGroup(control, selectButtonsGroupLabelText,
				new String[] { "String", "Object" }, 16, 3);
		valueStackComposite = new Composite(control, SWT.NONE);
		valueStackLayout = new StackLayout();
		valueStackComposite.setLayout(valueStackLayout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		valueStackComposite.setLayoutData(gd);

		valueTypeDF.setDialogFieldListener(this);

		valueStringComposite = new Composite(valueStackComposite, SWT.NONE);
		valueStringComposite.setLayout(new GridLayout(3, false));
		// Same structure as the key side; the value object is kept in valueObject and edited
		// through its own nested wizard.
		valueDF = springWizardPage.getStringDialogField(valueStringComposite, null, 2);
		valueDF.setDialogFieldListener(this);
		LayoutUtil.setHorizontalGrabbing(valueDF.getTextControl(control));

		valueObjectComposite = new Composite(valueStackComposite, SWT.NONE);
		valueObjectComposite.setLayout(new GridLayout(3, false));
		valueObjectDF = springWizardPage.getStringButtonDialogField(valueObjectComposite, null,
				Messages.SpringMapDialog_dialogField_Select_Object, 3);
		LayoutUtil.setHorizontalGrabbing(valueObjectDF.getTextControl(control));
		valueObjectDF.getTextControl(valueObjectComposite).setEnabled(false);
		valueObjectDF.setDialogFieldListener(this);
		valueObjectDF.getChangeControl(valueObjectComposite).addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				SpringPropertiesWizard wizard = new SpringPropertiesWizard(
						springWizardPage.getJavaProject(),
						Messages.SpringMapDialog_wizard_New_Map_Value,
						Messages.SpringMapDialog_wziard_Value_Wizard,
						Messages.SpringMapDialog_wizard_Specify_map_value, valueObject, 0);
				WizardUtil.launchWizard(wizard);
				Object data = wizard.getData();
				if (data != null) {
					valueObject = (SpringPropertiesDialog.IXMLGenerator) data;
					valueObjectDF.setText(valueObject.toString());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		valueStackLayout.topControl = valueStringComposite;
	}

	/**
	 * A String key or value fills the text field; anything else is cast to IXMLGenerator. A null
	 * key or value leaves the default string panel showing, and so does a missing editData.
	 */
	private void initData() {
		if (editData != null) {
			if (editData.key instanceof String) {
				keyDF.setText((String) editData.key);
			} else {
				keyObject = (SpringPropertiesDialog.IXMLGenerator) editData.key;
				if (keyObject != null) {
					keyObjectDF.setText(keyObject.toString());
					// switch to the proper panel and radio button
					keyTypeDF.setSelection(0, false);
					keyTypeDF.setSelection(1, true);
					keyStackLayout.topControl = keyObjectComposite;
				}
			}
			if (editData.value instanceof String) {
				valueDF.setText((String) editData.value);
			} else {
				valueObject = (SpringPropertiesDialog.IXMLGenerator) editData.value;
				if (valueObject != null) {
					valueObjectDF.setText(valueObject.toString());
					// switch to the proper panel and radio button
					valueTypeDF.setSelection(0, false);
					valueTypeDF.setSelection(1, true);
					valueStackLayout.topControl = valueObjectComposite;
				}
			}
		}
	}

	/**
	 * Returns the string text or the stored object, depending on each radio group, so an unchosen
	 * object side yields null and an untouched string side may yield an empty string.
	 */
	public Object getData() {
		Object key;
		if (keyTypeDF.isSelected(0)) {
			key = keyDF.getText();
		} else {
			key = keyObject;
		}
		Object value;
		if (valueTypeDF.isSelected(0)) {
			value = valueDF.getText();
		} else {
			value = valueObject;
		}
		return new MapData(key, value);
	}

	/**
	 * The object panel's text is the generator's toString, so validate reports an object key as
	 * empty until one has been chosen.
	 */
	private String getKey() {
		if (keyStackLayout.topControl == keyStringComposite) {
			return keyDF.getText();
		}
		return keyObjectDF.getText();
	}

	private String getValue() {
		if (valueStackLayout.topControl == valueStringComposite) {
			return valueDF.getText();
		}
		return valueObjectDF.getText();
	}

	/**
	 * Model of a map entry.
	 */
	public static class MapData implements SpringPropertiesDialog.IXMLGenerator {
		/**
		 * Each field holds either a String, written as an attribute, or an IXMLGenerator, written
		 * as a child element.
		 */
		private Object key;
		private Object value;

		public MapData() {
		}

		public MapData(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			// For example, key "a" and value "b" give "entry: a = b".
			return new StringBuilder("entry: ").append(key).append(" = ").append(value).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Generate an entry xml node with key and value as attributes or child elements
		 */
		public Element toXML(Document document, Element parent) {
			// The entry element is created but not attached; the caller inserts it into the
			// document.
			Element eElement = document.createElement("entry"); //$NON-NLS-1$

			// An object key is wrapped in a key element, while an object value is appended
			// directly, which matches how getChildElement later finds them.
			insertAttributeOrElement(document, eElement, key, "key", true); //$NON-NLS-1$
			insertAttributeOrElement(document, eElement, value, "value", false); //$NON-NLS-1$

			return eElement;
		}

		/**
		 * Null or empty strings, null objects and generators that return no element all add
		 * nothing, so an entry may end up with no key or value at all.
		 */
		private void insertAttributeOrElement(Document document, Element eElement, Object obj, String name, boolean key) {
			if (obj instanceof String) {
				if (Util.isNullOrEmpty((String) obj))
					return;
				else
					eElement.setAttribute(name, (String) obj);
			} else {
				if (obj != null) {
					Element kChild = ((SpringPropertiesDialog.IXMLGenerator) obj).toXML(document, null);
					if (kChild != null) {
						if (key) {
							Element kElement = document.createElement(name);
							kElement.appendChild(kChild);
							eElement.appendChild(kElement);
						} else {
							eElement.appendChild(kChild);
						}
					}
				}
			}
		}

		/**
		 * The key is read before the value, each through the attribute, then the -ref attribute,
		 * then the child-element lookup.
		 */
		public void initFromXML(Element elementNode) {
			key = initFromXML(elementNode, "key", true);
			value = initFromXML(elementNode, "value", false);
		}

		/**
		 * DOM getAttribute gives an empty string for a missing attribute, so the cast is on a
		 * string. For example, entry key="a" value-ref="b" gives key "a" and value RefData(0, "b",
		 * false). If nothing is found, the empty attribute string is returned.
		 */
		private Object initFromXML(Element elementNode, String name, boolean key) {
			Object value = elementNode.getAttribute(name);
			if (Util.isNullOrEmpty((String) value)) {
				String ref = elementNode.getAttribute(name + "-ref"); //$NON-NLS-1$
				if (!Util.isNullOrEmpty(ref)) {
					value = new SpringPropertiesDialog.RefData(0, ref, false);
				} else {
					Element valueElement = getChildElement(elementNode, key);
					if (valueElement != null) {
						value = SpringObjectFactory.getDialogEditableObject(valueElement);
					}
				}
			}
			return value;
		}

		/**
		 * For the key, this takes the first element inside the key wrapper; for the value, it
		 * takes the first child element not named key. For example, with a key wrapper followed by
		 * a ref element, the value is the ref element.
		 */
		public static Element getChildElement(Element element, boolean key) {
			if (key) {
				Element keyNode = SpringTagUtils.getFirstChildElementByTagName(element, "key");
				if (keyNode != null) {
					return getFirstElementChild(keyNode);
				} else {
					return null;
				}
			} else {
				NodeList children = element.getChildNodes();
				for (int i = 0; i < children.getLength(); ++i) {
					Node child = children.item(i);
					if (child instanceof org.w3c.dom.Element) {
						if (!"key".equals(child.getNodeName())) {//$NON-NLS-1$
							return (org.w3c.dom.Element)child;
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * The panel is swapped before the field is passed on to the superclass, and layout() is needed
	 * for the StackLayout to show its new top control.
	 */
	public void dialogFieldChanged(DialogField field) {
		if (field == keyTypeDF) {
			if (keyTypeDF.isSelected(0)) {
				keyStackLayout.topControl = keyStringComposite;
			} else {
				keyStackLayout.topControl = keyObjectComposite;
			}
			keyStackComposite.layout();
		} else if (field == valueTypeDF) {
			if (valueTypeDF.isSelected(0)) {
				valueStackLayout.topControl = valueStringComposite;
			} else {
				valueStackLayout.topControl = valueObjectComposite;
			}
			valueStackComposite.layout();
		}
		super.dialogFieldChanged(field);
	}
	
	/**
	 * Whitespace text and comment nodes are skipped; null means the parent has no element child.
	 */
	private static org.w3c.dom.Element getFirstElementChild(org.w3c.dom.Element parent) {
		org.w3c.dom.NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node instanceof org.w3c.dom.Element) {
				return (org.w3c.dom.Element) nodes.item(i);
			}
 		}
		return null;
	}
}
