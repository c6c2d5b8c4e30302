/*
 * Builds the wizard page that creates or edits a JSF renderer model element. createFields lays out
 * text fields for component family and renderer type, a class selector tied to
 * javax.faces.render.Renderer, and tabs for attributes and a description. In edit mode,
 * initializeAsEditor copies the element's values into those fields. fillElement writes trimmed
 * field text back and appends each listed attribute, and resetElement empties the element's
 * attribute list. Because fillElement only appends, the element must be reset before it is filled
 * again, or attributes repeat. childValidate requires all three text fields to be filled.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.Renderer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * This is the Renderer registration page.
 */
public final class NewRendererWizardPage extends WizardPageWithCodegenSupport {
	private StringButtonDialogField rendererClass;
	private MultilineTextDialogField description;
	private ListDialogField attributes;
	private StringDialogField rendererType;
	private StringDialogField componentFamily;
	/**
	 * Static, so it is shared by every page of this class: it holds the Renderer base class after
	 * the first createFields call looks it up by name, and later pages reuse it.
	 */
	static Class cachedClass;

	/**
	 * Constructor for NewRendererWizardPage.
	 */
	public NewRendererWizardPage() {
		super("NewRendererWizardPage", IWizardStrings.PAGE_TITLE_RENDERER,
				IWizardStrings.PAGE_DESC_RENDERER, new Renderer());
	}

	/**
	 * this constructor is used for editing
	 * 
	 * @param theElement the renderer to edit
	 */
	public NewRendererWizardPage(Renderer theElement) {
		super("NewRendererWizardPage", IWizardStrings.PAGE_TITLE_EDITOR_RENDERER,
				IWizardStrings.PAGE_DESC_EDITOR_RENDERER, theElement);
	}

	/**
	 * Always false, so no class generation is offered for the renderer class field.
	 */
	protected boolean canGenerateClassFor(StringButtonDialogField theField) {
		return false;
	}

	/**
	 * Each required-field test yields its own status, and getMostSevere reports the worst one. For
	 * example, an empty renderer type gives an error even when the family and class are filled.
	 */
	protected IStatus childValidate() {
		IStatus status0 = JSFPageUtil.testRequiredField(componentFamily,
				IWizardStrings.FIELD_COMPONENT_FAMILY);
		IStatus status1 = JSFPageUtil.testRequiredField(rendererType,
				IWizardStrings.FIELD_RENDERER_TYPE);
		IStatus status2 = JSFPageUtil.testRequiredField(rendererClass,
				IWizardStrings.FIELD_RENDERER_CLASS);
		return StatusUtil.getMostSevere(new IStatus[] { status0, status1, status2});
	}

	protected void createFields(Composite theParent) {
		componentFamily = JSFPageUtil.createTextField(theParent,
				IWizardStrings.PROPERTY_COMPONENT_FAMILY, getAdapter());
		rendererType = JSFPageUtil.createTextField(theParent,
				IWizardStrings.PROPERTY_RENDERER_TYPE, getAdapter());
		Class rendererBaseClass = cachedClass;
		// The lookup by name runs only while the cache is still null. A missing class is rethrown
		// as NoClassDefFoundError, an unchecked Error, because createFields declares no checked
		// exceptions.
		if (rendererBaseClass == null) {
			try {
				rendererBaseClass = Class.forName("javax.faces.render.Renderer");
			} catch (ClassNotFoundException nex) {
				throw new NoClassDefFoundError(nex.getMessage());
			}
			cachedClass = rendererBaseClass;
		}
		// The selector is created with the base class found above, which ties the chosen class to
		// Renderer subtypes.
		rendererClass = createClassSelection(theParent,
				IWizardStrings.PROPERTY_RENDERER_CLASS, rendererBaseClass);
		TabFolder tf = JSFPageUtil.createTabFolder(theParent);
		attributes = JSFPageUtil.initAttributesTab(this, tf);
		description = JSFPageUtil.initDescriptionTab(tf, getAdapter());
	}

	protected void fieldControlPressed(DialogField theField) {
	}

	/**
	 * The element is cast to Renderer, so this page expects a Renderer from getElement. Null model
	 * values are shown as empty strings.
	 */
	protected void initializeAsEditor() {
		Renderer renderer = (Renderer) getElement();
		rendererClass.setText(JSFPageUtil.emptyIfNull(renderer.getRendererClass()));
		rendererType.setText(JSFPageUtil.emptyIfNull(renderer.getRendererType()));
		componentFamily.setText(JSFPageUtil.emptyIfNull(renderer.getComponentFamily()));
		attributes.setElements(JSFPageUtil.iteratorToList(renderer.getAttributes()));
		String desc;
		// Only the first description is shown, trimmed. An element with no descriptions gets an
		// empty text.
		if (ModelUtil.hasDescriptions(renderer)) {
			desc = ModelUtil.getFirstDescription(renderer).trim();
		} else {
			desc = "";
		}
		description.setText(desc);
	}

	/**
	 * Clears only the attributes; the scalar properties are overwritten anyway by fillElement.
	 */
	protected void resetElement(Object theElem) {
		Renderer renderer = (Renderer) theElem;
		JSFPageUtil.clearIterator(renderer.getAttributes());
	}

	/**
	 * All text is trimmed before it is stored, the description included, so surrounding whitespace
	 * never reaches the model.
	 */
	protected void fillElement(Object theElem) {
		Renderer renderer = (Renderer) theElem;
		renderer.setRendererType(rendererType.getText().trim());
		renderer.setComponentFamily(componentFamily.getText().trim());
		renderer.setRendererClass(rendererClass.getText().trim());
		String data = description.getText();
		ModelUtil.updateFirstDescription(renderer, data.trim());
		// Adds each attribute in list order to whatever the element already holds.
		List list = attributes.getElements();
		for (Iterator iter=list.iterator(); iter.hasNext();) {
			Attribute attr=(Attribute)iter.next();
			renderer.addAttribute(attr);
		}
	}

	/**
	 * Always false, so this page offers no choice of configuration.
	 */
	protected boolean isConfigSelectable() {
		return false;
	}
}
