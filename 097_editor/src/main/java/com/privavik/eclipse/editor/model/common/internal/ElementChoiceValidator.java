package com.privavik.eclipse.editor.model.common.internal;

import java.util.Collection;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Checks a property against an alternative property of the same element. Params: the other
 * property's name; the message when both are given ("no error" lets both stand); optionally the
 * message when neither is given.
 */
public class ElementChoiceValidator extends ModelPropertyValidationService<Object> {

	private static final String NO_ERROR = "no error"; //$NON-NLS-1$

	@Override
	public Status validate() {
		IModelElement element = element();
		ModelProperty other = element.getModelElementType().getProperty(params()[0]);
		boolean thisSet = isSet(target());
		boolean otherSet = other != null && isSet(element.read(other));
		if (thisSet && otherSet && !NO_ERROR.equals(params()[1])) {
			return Status.createErrorStatus(params()[1]);
		}
		if (!thisSet && !otherSet && params().length > 2) {
			return Status.createErrorStatus(params()[2]);
		}
		return Status.createOkStatus();
	}

	/** A value with text, a list with entries, or an element that is there. */
	private static boolean isSet(Object content) {
		if (content instanceof Value) {
			return ((Value<?>) content).getText() != null;
		}
		if (content instanceof Collection) {
			return !((Collection<?>) content).isEmpty();
		}
		return content != null;
	}

}
