/*
 * Builds the page that edits one Attribute, with a name field, a class selection, a default value
 * and a multi-line description. childValidate reports the more severe of the name check and the
 * required-class check. The name must pass JSFPageUtil.testJavaAttribute and must differ from
 * every name in existingAttributes, unless an edited attribute keeps its own name. fillElement
 * copies the texts into the Attribute, and resetElement removes all descriptions, because each
 * fillElement call adds one.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.jsf.facesmodel.Attribute;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * New attribute wizard page
 * 
 */
public final class NewAttributeWizardPage extends WizardPageWithCodegenSupport
{
	public NewAttributeWizardPage(Attribute attribute,
			Collection existingAttributes)
	{
		super("CreateConverterAttributeWizardPage",
				IWizardStrings.PAGE_TITLE_EDITOR_ATTRIBUTE,
				IWizardStrings.PAGE_DESC_EDITOR_ATTRIBUTE, attribute);
		this.existingAttributes = existingAttributes;
	}

	public NewAttributeWizardPage(Collection existingAttributes)
	{
		super("CreateConverterAttributeWizardPage",
				IWizardStrings.PAGE_TITLE_ATTRIBUTE,
				IWizardStrings.PAGE_DESC_ATTRIBUTE, new Attribute());
		this.existingAttributes = existingAttributes;
	}

	protected boolean canBeArrayOrPrimitive(DialogField field)
	{
		// Answers true only for the class field and false for every other field.
		if (field == type)
		{
			return true;
		}
		return false;
	}

	protected boolean canGenerateClassFor(StringButtonDialogField field)
	{
		// do not generate anything - only create a class name
		return false;
	}

	protected boolean isConfigSelectable()
	{
		return false;
	}

	// any required fields in child pages
	protected IStatus childValidate()
	{
		IStatus status1 = validateName();
		IStatus status2 = JSFPageUtil.testRequiredField(type,
				IWizardStrings.FIELD_CLASS);
		// Returns whichever status is more severe, so either a name problem or a missing class is
		// reported.
		return StatusUtil.getMoreSevere(status1, status2);
	}

	// create fields in a child page
	protected void createFields(Composite composite)
	{
		name = JSFPageUtil.createTextField(composite,
				IWizardStrings.PROPERTY_NAME, getAdapter());
		// java.lang.Object is the base type given to the class selection; it is loaded by name
		// only once and cached in the static objectClass.
		Class clazz = objectClass;
		if (clazz == null)
		{
			String className = "java.lang.Object";
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			objectClass = clazz;
		}
			type = createClassSelection(composite,
					IWizardStrings.PROPERTY_CLASS, clazz);
		defaultValue = JSFPageUtil.createTextField(composite,
				IWizardStrings.PROPERTY_DEFAULT_VALUE, getAdapter());
		description = new MultilineTextDialogField(getAdapter());
		description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
		description.doFillIntoGrid(composite, 2);
	}

	protected void fieldControlPressed(DialogField theField)
	{
		// do nothing
	}

	protected void fillElement(Object el)
	{
		Attribute attr = (Attribute) el;
		// Texts are stored as typed, without trimming.
		attr.setAttributeName(name.getText());
		attr.setAttributeClass(type.getText());
		attr.setDefaultValue(defaultValue.getText());
		// Adds one description per call, even an empty one; resetElement removes the earlier ones.
		attr.addDescription(description.getText());
	}

	protected void initializeAsEditor()
	{
		Attribute attribute = (Attribute) getElement();
		name.setText(JSFPageUtil.emptyIfNull(attribute.getAttributeName()));
		type
				.setText(JSFPageUtil.emptyIfNull(attribute.getAttributeClass()));
		defaultValue.setText(JSFPageUtil.emptyIfNull(attribute
				.getDefaultValue()));
		// Only the first description is loaded into the field.
		Iterator descriptions = attribute.getDescriptions();
		if (descriptions.hasNext())
		{
			description.setText((String) descriptions.next());
		}
	}

	protected void resetElement(Object el)
	{
		Attribute attr = (Attribute) el;
		for (Iterator i = attr.getDescriptions(); i.hasNext();)
		{
			// Iterator.remove needs a preceding next call, so each description is fetched and then
			// removed.
			i.next();
			i.remove();
		}
	}

	/**
	 * Stores attribute's name value
	 */
	private StringDialogField name;
	private StringButtonDialogField type;
	private StringDialogField defaultValue;
	private MultilineTextDialogField description;
	private final Collection existingAttributes;
	static Class objectClass;

	private IStatus validateName()
	{
		IStatus status = JSFPageUtil.testJavaAttribute(name,
				IWizardStrings.FIELD_NAME);
		// Uniqueness is checked only after the name passes the syntax test; otherwise that first
		// error is returned.
		if (status.getSeverity() == IStatus.OK)
		{
			return validateUniqueName();
		}
		return status;
	}

	private IStatus validateUniqueName()
	{
		String nameValue = name.getText().trim();
		// When editing, an unchanged name is accepted without searching existingAttributes, where
		// the edited attribute itself may appear.
		if (isEditor() && nameValue.equals(((Attribute) getElement()).getAttributeName()))
		{
			return OK_STATUS;// leave the name as it is, no special validation
		}
		for (Iterator i = existingAttributes.iterator(); i.hasNext();)
		{
			Attribute attribute = (Attribute) i.next();
			// The comparison is exact and case-sensitive, so "size" does not clash with "Size".
			if (attribute.getAttributeName().equals(nameValue))
			{
				return new StatusInfo(IStatus.ERROR,
						IWizardStrings.ERROR_ATTRIBUTE_EXISTS);
			}
		}
		return OK_STATUS;
	}
}
