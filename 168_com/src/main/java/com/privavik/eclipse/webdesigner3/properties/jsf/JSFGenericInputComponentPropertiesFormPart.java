package com.privavik.eclipse.webdesigner3.properties.jsf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Base form of the JSF input components: the component's own fields (addComponentTextFields), then
 * "required" (hasRequired), the validator method (hasValidator) and the listener method
 * (hasValueChangedListener, the attribute getListenerTagName names).
 */
public abstract class JSFGenericInputComponentPropertiesFormPart extends JSFGenericComponentPropertiesFormPart {

	private Button required;

	private Text validator;

	private Text listener;

	protected final void addTextFields() {
		addComponentTextFields();
		if (hasRequired()) {
			toolkit.createLabel(formBody, "Required:"); //$NON-NLS-1$
			required = toolkit.createButton(formBody, "", SWT.CHECK); //$NON-NLS-1$
			required.addListener(SWT.Selection, event -> {
				if (required.getSelection())
					formInput.setPropertyValue("required", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					formInput.resetPropertyValue("required"); //$NON-NLS-1$
			});
			for (int i = 2; i < getColumns(); i++)
				toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		}
		if (hasValidator())
			validator = createTextField("Validator method:"); //$NON-NLS-1$
		if (hasValueChangedListener())
			listener = createTextField("Listener method:"); //$NON-NLS-1$
	}

	/** A hook for the component's own fields. */
	protected void addComponentTextFields() {
	}

	protected boolean hasRequired() {
		return true;
	}

	protected boolean hasValidator() {
		return true;
	}

	protected boolean hasValueChangedListener() {
		return true;
	}

	/** The attribute of the listener method field. */
	protected String getListenerTagName() {
		return "valueChangeListener"; //$NON-NLS-1$
	}

	/** A hook to show the component's own attributes. */
	protected void refreshComponentAttributes() {
	}

	protected final void refreshAttributes() {
		refreshComponentAttributes();
		if (required != null)
			required.setSelection("true".equals(formInput.getPropertyValue("required"))); //$NON-NLS-1$ //$NON-NLS-2$
		if (validator != null)
			refresh("validator", validator); //$NON-NLS-1$
		if (listener != null)
			refresh(getListenerTagName(), listener);
	}
}
