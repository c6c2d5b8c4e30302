/*
 * Picks the single form-part object that edits a DOM element's properties in the editor's property
 * view. The choice rests on the element's tag name and, for some tags, on an attribute or property
 * value. getFormPartFor handles plain HTML tags itself. For any other tag it tries
 * getStrutsFormPart and then getJSFFormPart, which compare the tag's prefix with the prefixes
 * PropertiesUtil reports for a taglib URI in the stored editor. Each chosen class is loaded by
 * name once and kept in a static field shared by every factory, and each factory creates at most
 * one instance per class.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.util.Util;

import java.util.HashMap;

import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.w3c.dom.Element;

/**
 * Creates and caches the property form parts for HTML, Struts and JSF tags.
 */
public class FormPartFactory {

	/**
	 * Per-factory cache from a form-part Class to the one WebdesignerFormPart created for it, so
	 * repeated selections of the same kind of tag get back the same object; it is filled only in
	 * getFormPartFor after a successful newInstance and nothing here ever removes entries.
	 */
	private HashMap parts = new HashMap();

	/**
	 * Editor whose document is asked for the taglib prefixes of the Struts and JSF HTML tag
	 * libraries; it is fixed at construction, so one factory resolves prefixed tags only against
	 * that editor.
	 */
	private final IEditorPart editor;

	/**
	 * Only stores the editor; no class is loaded and no part created until getFormPartFor is first
	 * called.
	 */
	public FormPartFactory(IEditorPart editor) {
		this.editor = editor;
	}

	/**
	 * Returns the form part matching the given element's tag, or null if
	 * there is none.
	 */
	public WebdesignerFormPart getFormPartFor(XMLPropertySource propertySource,
			Element xmlNode) {
		// Make sure that we have some node to work with
		if (xmlNode == null)
			return null;

		// Stays null when no branch matches, which makes the method return null at the end; e.g.
		// an INPUT with type "file" matches none of the type checks below and yields null without
		// Struts or JSF being tried, because those lookups sit in the final else of this chain.
		Class formPartClass = null;

		// Get the nodes name
		String name = xmlNode.getTagName();

		// Tag names are compared ignoring case, so "a" and "A" both take this branch; which of the
		// two link-related parts is used depends on whether the href property is set, not on the
		// tag alone.
		if ("A".compareToIgnoreCase(name) == 0) {
			if (propertySource.isPropertySet("href")) {
				// Every branch follows this pattern: load the class by name the first time it is
				// needed, keep it in a static field so later calls from any factory skip
				// Class.forName, and turn a missing class into NoClassDefFoundError.
				if (linkPropertiesFormPartClass == null) {
					try {
						linkPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.LinkPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						// NoClassDefFoundError is an Error, so the method needs no checked throws
						// clause and the catch blocks around newInstance below do not catch it;
						// only the message is passed on, the ClassNotFoundException is not
						// attached as cause.
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = linkPropertiesFormPartClass;
			} else {
				// Without href the A element gets the anchor part, e.g. <a name="top">.
				if (anchorPropertiesFormPartClass == null) {
					try {
						anchorPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.AnchorPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = anchorPropertiesFormPartClass;
			}
		} else if ("INPUT".compareToIgnoreCase(name) == 0) {
			// The type is read through the property source rather than the DOM attribute, and
			// every check below ignores case, so "CheckBox" and "checkbox" pick the same part.
			String inputType = (String) propertySource.getPropertyValue("type");
			// checkbox ?
			if (inputType.compareToIgnoreCase("checkbox") == 0) {
				if (checkboxPropertiesFormPartClass == null) {
					try {
						checkboxPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.CheckboxPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = checkboxPropertiesFormPartClass;
			}
			// radio ?
			else if (inputType.compareToIgnoreCase("radio") == 0) {
				if (radioButtonPropertiesFormPartClass == null) {
					try {
						radioButtonPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.RadioButtonPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = radioButtonPropertiesFormPartClass;
			}
			// Hidden ?
			else if (inputType.compareToIgnoreCase("hidden") == 0) {
				if (hiddenFieldPropertiesFormPartClass == null) {
					try {
						hiddenFieldPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.HiddenFieldPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = hiddenFieldPropertiesFormPartClass;
			}
			// Button ?
			else if (inputType.compareToIgnoreCase("button") == 0
					|| inputType.compareToIgnoreCase("reset") == 0
					|| inputType.compareToIgnoreCase("submit") == 0) {
				// button, reset and submit share one class and therefore one cached instance per
				// factory.
				if (buttonPropertiesFormPartClass == null) {
					try {
						buttonPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.ButtonPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = buttonPropertiesFormPartClass;
			}
			// Textfield ?
			else if (inputType.compareToIgnoreCase("text") == 0
					|| inputType.compareToIgnoreCase("") == 0) {
				// An empty type string is handled like "text" and gets the text field part.
				if (textfieldPropertiesFormPartClass == null) {
					try {
						textfieldPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.TextfieldPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = textfieldPropertiesFormPartClass;
			}
			// Passwordfield ?
			else if (inputType.compareToIgnoreCase("password") == 0) {
				if (passwordfieldPropertiesFormPartClass == null) {
					try {
						passwordfieldPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.PasswordfieldPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = passwordfieldPropertiesFormPartClass;
			}
			// Image button ?
			else if (inputType.equalsIgnoreCase("image")) {
				if (imageButtonPropertiesFormPartClass == null) {
					try {
						imageButtonPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.ImageButtonPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = imageButtonPropertiesFormPartClass;
			}
		} else if ("TEXTAREA".compareToIgnoreCase(name) == 0) {
			// TEXTAREA, TABLE, TD, FORM and IMG each map to exactly one class with no further
			// attribute checks.
			if (textareaPropertiesFormPartClass == null) {
				try {
					textareaPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.TextareaPropertiesFormPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = textareaPropertiesFormPartClass;
		} else if ("TABLE".compareToIgnoreCase(name) == 0) {
			if (tablePropertiesFormPartClass == null) {
				try {
					tablePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.TablePropertiesFormPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = tablePropertiesFormPartClass;
		} else if ("TD".compareToIgnoreCase(name) == 0) {
			if (cellPropertiesFormPartClass == null) {
				try {
					cellPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.CellPropertiesFormPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = cellPropertiesFormPartClass;
		} else if ("FORM".compareToIgnoreCase(name) == 0) {
			if (formPropertiesFormPartClass == null) {
				try {
					formPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.FormPropertiesFormPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = formPropertiesFormPartClass;
		} else if ("IMG".equalsIgnoreCase(name)) {
			if (imagePropertiesFormPartClass == null) {
				try {
					imagePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.ImagePropertiesFormPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = imagePropertiesFormPartClass;
		} else if ("SELECT".equalsIgnoreCase(name)) {
			// Unlike the INPUT branch, size is read straight from the DOM attribute; s defaults to
			// 0 so an absent, empty or non-numeric size all end in the combobox branch.
			String size = xmlNode.getAttribute("size");
			int s = 0;
			try {
				// Parsing is skipped when Util.isNullOrEmpty accepts the value; a string that
				// fails to parse, e.g. "3px", is dropped by the empty catch and leaves s at 0.
				if (!Util.isNullOrEmpty(size)) {
					s = Integer.parseInt(size);
				}
			} catch (NumberFormatException ex) {

			}
			// A size greater than 1 selects the list part: size="4" gives s = 4 and the list;
			// size="1", "0" or a negative number give the combobox.
			if (s > 1) {
				if (listPropertiesFormPartClass == null) {
					try {
						listPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.ListPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = listPropertiesFormPartClass;
			} else {
				if (comboboxPropertiesFormPartClass == null) {
					try {
						comboboxPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.ComboboxPropertiesFormPart");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = comboboxPropertiesFormPartClass;
			}
		} else if ((formPartClass = getStrutsFormPart(propertySource, name)) == null) {
            formPartClass= getJSFFormPart(name);
		}

		if (formPartClass != null) {
			// The cache is keyed by Class, so tags that resolve to the same class, such as
			// type="submit" and type="reset", receive the same instance.
			WebdesignerFormPart part = (WebdesignerFormPart) parts
					.get(formPartClass);
			// Whatever state a part object keeps is therefore shared by every element this factory
			// resolves to its class.
			if (part != null)
				return part;
			// If instantiation fails, both exceptions are swallowed and nothing is cached, so
			// control reaches the final return null and the next call for the same class tries
			// newInstance again.
			try {
				// newInstance needs an accessible no-argument constructor on the loaded class; the
				// new part is stored before it is returned so the next lookup is answered from the
				// map.
				part = (WebdesignerFormPart) formPartClass.newInstance();
				parts.put(formPartClass, part);
				return part;
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
		// Reached when the node is non-null but no class matched, or a matched class could not be
		// instantiated.
		return null;
	}

	/**
	 * Loaded Class objects for the plain HTML form parts. They are static, so every
	 * FormPartFactory shares them; each starts null, is set by the first getFormPartFor call that
	 * needs it, and is never reset here.
	 */
	private static Class<?> linkPropertiesFormPartClass;
	private static Class<?> anchorPropertiesFormPartClass;
	private static Class<?> checkboxPropertiesFormPartClass;
	private static Class<?> radioButtonPropertiesFormPartClass;
	private static Class<?> hiddenFieldPropertiesFormPartClass;
	private static Class<?> buttonPropertiesFormPartClass;
	private static Class<?> textfieldPropertiesFormPartClass;
	private static Class<?> passwordfieldPropertiesFormPartClass;
	private static Class<?> imageButtonPropertiesFormPartClass;
	private static Class<?> textareaPropertiesFormPartClass;
	private static Class<?> tablePropertiesFormPartClass;
	private static Class<?> cellPropertiesFormPartClass;
	private static Class<?> formPropertiesFormPartClass;
	private static Class<?> imagePropertiesFormPartClass;
	private static Class<?> comboboxPropertiesFormPartClass;
	private static Class<?> listPropertiesFormPartClass;
	
	/**
	 * Returns the Struts form-part class for a tag written as prefix:local, or null when the tag
	 * has no colon, splits into other than two pieces, uses a prefix that matches neither Struts
	 * HTML taglib prefix of the editor, or names a local tag not handled below. propertySource is
	 * read only for the link tag.
	 */
	private Class getStrutsFormPart(XMLPropertySource propertySource,
			String name) {
		Class formPartClass = null;

		// A tag without a colon, e.g. "SPAN", can't carry a taglib prefix, so no prefix lookup is
		// done for it.
		if (name.indexOf(":") == -1) //$NON-NLS-1$
            return formPartClass;

		// Make sure that we have two values in the array
		String[] parts = name.split(":"); //$NON-NLS-1$
		// String.split drops trailing empty strings, so "html:" gives one piece and is rejected,
		// and "a:b:c" gives three and is rejected; only forms like "html:text" go on. This local
		// array hides the parts cache field for the rest of the method.
		if (parts.length != 2)
			return formPartClass;

		// Both Struts HTML taglib URIs are looked up, so a page declaring either is accepted; a
		// null prefix from a lookup never equals parts[0], since equalsIgnoreCase returns false
		// for null.
		String prefix1=PropertiesUtil.getTaglibPrefixFromCurrentEditor("http://jakarta.apache.org/struts/tags-html", editor); //$NON-NLS-1$
		String prefix2=PropertiesUtil.getTaglibPrefixFromCurrentEditor("http://struts.apache.org/tags-html", editor); //$NON-NLS-1$		
		//Make sure the prefix belongs to the struts html taglib
		if (!parts[0].equalsIgnoreCase(prefix1) && !parts[0].equalsIgnoreCase(prefix2)) {
			// The prefix check ignores case, so "HTML:text" is accepted when the page declares the
			// prefix "html".
			return formPartClass;	
		}
		
		// From here the local name alone chooses the class, ignoring case; e.g. "html:text" with
		// prefix "html" gives parts[1] = "text" and the text part.
		if ("hidden".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsHiddenFieldPropertiesFormPartClass == null) {
				try {
					strutsHiddenFieldPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsHiddenFieldPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsHiddenFieldPropertiesFormPartClass;
		} else if ("form".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsFormPropertiesFormPartClass == null) {
				try {
					strutsFormPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsFormPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsFormPropertiesFormPartClass;
		} else if ("img".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsImagePropertiesFormPartClass == null) {
				try {
					strutsImagePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsImagePropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsImagePropertiesFormPartClass;
		} else if ("image".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			// The local name "image" loads the image-button class, while "img" above loads the
			// image class; the two are kept apart.
			if (strutsImageButtonPropertiesFormPartClass == null) {
				try {
					strutsImageButtonPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsImageButtonPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsImageButtonPropertiesFormPartClass;
		} else if ("text".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsTextPropertiesFormPartClass == null) {
				try {
					strutsTextPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsTextPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsTextPropertiesFormPartClass;
		} else if ("password".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsPasswordPropertiesFormPartClass == null) {
				try {
					strutsPasswordPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsPasswordPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsPasswordPropertiesFormPartClass;
		} else if ("textarea".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsTextareaPropertiesFormPartClass == null) {
				try {
					strutsTextareaPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsTextareaPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsTextareaPropertiesFormPartClass;
		} else if ("errors".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsErrorsPropertiesFormPartClass == null) {
				try {
					strutsErrorsPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsErrorsPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsErrorsPropertiesFormPartClass;
		} else if ("select".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsSelectionPropertiesFormPartClass == null) {
				try {
					strutsSelectionPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsSelectionPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsSelectionPropertiesFormPartClass;
		} else if ("messages".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsMessagesPropertiesFormPartClass == null) {
				try {
					strutsMessagesPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsMessagesPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsMessagesPropertiesFormPartClass;
		} else if ("checkbox".equalsIgnoreCase(parts[1]) //$NON-NLS-1$
				|| "multibox".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			// checkbox and multibox share one class.
			if (strutsCheckboxPropertiesFormPartClass == null) {
				try {
					strutsCheckboxPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsCheckboxPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsCheckboxPropertiesFormPartClass;
		} else if ("radio".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			if (strutsRadioPropertiesFormPartClass == null) {
				try {
					strutsRadioPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsRadioPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsRadioPropertiesFormPartClass;
		} else if ("link".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			// For the link tag a set linkName property picks the anchor part and otherwise the
			// link part, in the same way the plain A tag is split on href.
			if (propertySource.isPropertySet("linkName")) { //$NON-NLS-1$
				if (strutsAnchorPropertiesFormPartClass == null) {
					try {
						strutsAnchorPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsAnchorPropertiesFormPart"); //$NON-NLS-1$
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = strutsAnchorPropertiesFormPartClass;
			} else {
				if (strutsLinkPropertiesFormPartClass == null) {
					try {
						strutsLinkPropertiesFormPartClass = Class
								.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsLinkPropertiesFormpart"); //$NON-NLS-1$
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				formPartClass = strutsLinkPropertiesFormPartClass;
			}
		} else if ("button".equalsIgnoreCase(parts[1]) //$NON-NLS-1$
				|| "cancel".equalsIgnoreCase(parts[1]) //$NON-NLS-1$
				|| "reset".equalsIgnoreCase(parts[1]) //$NON-NLS-1$
				|| "submit".equalsIgnoreCase(parts[1])) { //$NON-NLS-1$
			// button, cancel, reset and submit share one class.
			if (strutsButtonPropertiesFormPartClass == null) {
				try {
					strutsButtonPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.struts.StrutsButtonPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = strutsButtonPropertiesFormPartClass;
		}

		// A null result here sends getFormPartFor on to getJSFFormPart.
		return formPartClass;

	}

	/**
	 * Static cache of loaded Struts classes, with the same lazy filling and sharing across
	 * factories as the plain HTML fields.
	 */
	private static Class<?> strutsHiddenFieldPropertiesFormPartClass;

	private static Class<?> strutsFormPropertiesFormPartClass;

	private static Class<?> strutsImagePropertiesFormPartClass;

	private static Class<?> strutsImageButtonPropertiesFormPartClass;

	private static Class<?> strutsTextPropertiesFormPartClass;

	private static Class<?> strutsPasswordPropertiesFormPartClass;

	private static Class<?> strutsTextareaPropertiesFormPartClass;

	private static Class<?> strutsErrorsPropertiesFormPartClass;

	private static Class<?> strutsSelectionPropertiesFormPartClass;

	private static Class<?> strutsMessagesPropertiesFormPartClass;

	private static Class<?> strutsCheckboxPropertiesFormPartClass;

	private static Class<?> strutsRadioPropertiesFormPartClass;

	private static Class<?> strutsAnchorPropertiesFormPartClass;

	private static Class<?> strutsLinkPropertiesFormPartClass;

	private static Class<?> strutsButtonPropertiesFormPartClass;


	/**
	 * Returns the JSF form-part class for a tag whose whole name equals the editor's prefix for
	 * the JSF HTML taglib, a colon and a known local name, compared ignoring case, or null
	 * otherwise. Unlike getStrutsFormPart it does not split the name or test for a colon first.
	 */
	private Class getJSFFormPart(String name) {
		Class formPartClass = null;

		// Each check below builds the full expected name from this prefix; with prefix "h" the
		// first check compares name with "h:outputText".
		String libPrefix = PropertiesUtil.getTaglibPrefixFromCurrentEditor("http://java.sun.com/jsf/html", editor); //$NON-NLS-1$
		//Match the tag name against the jsf html taglib prefix
		if ((libPrefix + ":outputText").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfOutputTextPropertiesFormPartClass == null) {
				try {
					jsfOutputTextPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFOutputTextPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfOutputTextPropertiesFormPartClass;
		} else if ((libPrefix + ":outputLabel").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfOutputLabelPropertiesFormPartClass == null) {
				try {
					jsfOutputLabelPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFOutputLabelPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfOutputLabelPropertiesFormPartClass;
		} else if ((libPrefix + ":outputFormat").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfOutputFormatPropertiesFormPartClass == null) {
				try {
					jsfOutputFormatPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFOutputFormatPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfOutputFormatPropertiesFormPartClass;
		} else if ((libPrefix + ":outputLink").equalsIgnoreCase(name)) { //$NON-NLS-1$
			// outputLink maps to the hyperlink class, while commandLink further down has its own
			// class.
			if (jsfHyperlinkPropertiesFormPartClass == null) {
				try {
					jsfHyperlinkPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFHyperlinkPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfHyperlinkPropertiesFormPartClass;
		} else if ((libPrefix + ":graphicImage").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfImagePropertiesFormPartClass == null) {
				try {
					jsfImagePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFImagePropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfImagePropertiesFormPartClass;
		} else if ((libPrefix + ":message").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfMessagePropertiesFormPartClass == null) {
				try {
					jsfMessagePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFMessagePropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfMessagePropertiesFormPartClass;
		} else if ((libPrefix + ":messages").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfMessagesPropertiesFormPartClass == null) {
				try {
					jsfMessagesPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFMessagesPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfMessagesPropertiesFormPartClass;
		} else if ((libPrefix + ":panelGroup").equalsIgnoreCase(name)) { //$NON-NLS-1$
			// panelGroup and panelGrid are different names and load different classes.
			if (jsfPanelPropertiesFormPartClass == null) {
				try {
					jsfPanelPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFPanelPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfPanelPropertiesFormPartClass;
		} else if ((libPrefix + ":panelGrid").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfGridPanelPropertiesFormPartClass == null) {
				try {
					jsfGridPanelPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFGridPanelPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfGridPanelPropertiesFormPartClass;
		} else if ((libPrefix + ":commandButton").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfButtonPropertiesFormPartClass == null) {
				try {
					jsfButtonPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFButtonPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfButtonPropertiesFormPartClass;
		} else if ((libPrefix + ":commandLink").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfCommandLinkPropertiesFormPartClass == null) {
				try {
					jsfCommandLinkPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFCommandLinkPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfCommandLinkPropertiesFormPartClass;
		} else if ((libPrefix + ":dataTable").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfDataTablePropertiesFormPartClass == null) {
				try {
					jsfDataTablePropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFDataTablePropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfDataTablePropertiesFormPartClass;
		} else if ((libPrefix + ":inputHidden").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfHiddenFieldPropertiesFormPartClass == null) {
				try {
					jsfHiddenFieldPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFHiddenFieldPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfHiddenFieldPropertiesFormPartClass;
		} else if ((libPrefix + ":inputSecret").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfPasswordPropertiesFormPartClass == null) {
				try {
					jsfPasswordPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFPasswordPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfPasswordPropertiesFormPartClass;
		} else if ((libPrefix + ":inputTextarea").equalsIgnoreCase(name)) { //$NON-NLS-1$
			// Every test compares the whole name, so "h:inputTextarea" and "h:inputText" can't be
			// confused whatever order these checks run in; the same holds for message and
			// messages.
			if (jsfTextAreaPropertiesFormPartClass == null) {
				try {
					jsfTextAreaPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFTextAreaPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfTextAreaPropertiesFormPartClass;
		} else if ((libPrefix + ":inputText").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfTextFieldPropertiesFormPartClass == null) {
				try {
					jsfTextFieldPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFTextFieldPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfTextFieldPropertiesFormPartClass;
		} else if ((libPrefix + ":selectManyCheckbox").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfCheckBoxGroupPropertiesFormPartClass == null) {
				try {
					jsfCheckBoxGroupPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFCheckBoxGroupPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfCheckBoxGroupPropertiesFormPartClass;
		} else if ((libPrefix + ":selectOneMenu").equalsIgnoreCase(name)) { //$NON-NLS-1$
			// selectOneMenu gives the combobox part, selectOneListbox the list box,
			// selectManyListbox the multi list box and selectManyMenu the multiselect menu.
			if (jsfComboBoxPropertiesFormPartClass == null) {
				try {
					jsfComboBoxPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFComboBoxPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfComboBoxPropertiesFormPartClass;
		} else if ((libPrefix + ":selectOneListbox").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfListBoxPropertiesFormPartClass == null) {
				try {
					jsfListBoxPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFListBoxPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfListBoxPropertiesFormPartClass;
		} else if ((libPrefix + ":selectManyListbox").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfMultiListBoxPropertiesFormPartClass == null) {
				try {
					jsfMultiListBoxPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFMultiListBoxPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfMultiListBoxPropertiesFormPartClass;
		} else if ((libPrefix + ":selectOneRadio").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfRadiobuttonGroupPropertiesFormPartClass == null) {
				try {
					jsfRadiobuttonGroupPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFRadiobuttonGroupPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfRadiobuttonGroupPropertiesFormPartClass;
		} else if ((libPrefix + ":form").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfFormPropertiesFormPartClass == null) {
				try {
					jsfFormPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFFormPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfFormPropertiesFormPartClass;
		} else if ((libPrefix + ":selectBooleanCheckbox").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfCheckboxPropertiesFormPartClass == null) {
				try {
					jsfCheckboxPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFCheckboxPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfCheckboxPropertiesFormPartClass;
		} else if ((libPrefix + ":selectManyMenu").equalsIgnoreCase(name)) { //$NON-NLS-1$
			if (jsfMultiselectMenuPropertiesFormPartClass == null) {
				try {
					jsfMultiselectMenuPropertiesFormPartClass = Class
							.forName("com.privavik.eclipse.webdesigner3.properties.jsf.JSFMultiselectMenuPropertiesFormPart"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			formPartClass = jsfMultiselectMenuPropertiesFormPartClass;
		}
		// Null here leaves getFormPartFor's formPartClass null, so it returns null for the tag.
		return formPartClass;

	}
	/**
	 * Static cache of loaded JSF classes, filled lazily and shared by all factories like the HTML
	 * and Struts fields.
	 */
	private static Class<?> jsfOutputTextPropertiesFormPartClass;

	private static Class<?> jsfOutputLabelPropertiesFormPartClass;

	private static Class<?> jsfOutputFormatPropertiesFormPartClass;

	private static Class<?> jsfHyperlinkPropertiesFormPartClass;

	private static Class<?> jsfImagePropertiesFormPartClass;

	private static Class<?> jsfMessagePropertiesFormPartClass;

	private static Class<?> jsfMessagesPropertiesFormPartClass;

	private static Class<?> jsfPanelPropertiesFormPartClass;

	private static Class<?> jsfGridPanelPropertiesFormPartClass;

	private static Class<?> jsfButtonPropertiesFormPartClass;

	private static Class<?> jsfCommandLinkPropertiesFormPartClass;

	private static Class<?> jsfDataTablePropertiesFormPartClass;

	private static Class<?> jsfHiddenFieldPropertiesFormPartClass;

	private static Class<?> jsfPasswordPropertiesFormPartClass;

	private static Class<?> jsfTextAreaPropertiesFormPartClass;

	private static Class<?> jsfTextFieldPropertiesFormPartClass;

	private static Class<?> jsfCheckBoxGroupPropertiesFormPartClass;

	private static Class<?> jsfComboBoxPropertiesFormPartClass;

	private static Class<?> jsfListBoxPropertiesFormPartClass;

	private static Class<?> jsfMultiListBoxPropertiesFormPartClass;

	private static Class<?> jsfRadiobuttonGroupPropertiesFormPartClass;

	private static Class<?> jsfFormPropertiesFormPartClass;

	private static Class<?> jsfCheckboxPropertiesFormPartClass;

	private static Class<?> jsfMultiselectMenuPropertiesFormPartClass;

}
