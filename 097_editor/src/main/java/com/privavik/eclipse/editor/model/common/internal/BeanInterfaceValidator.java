package com.privavik.eclipse.editor.model.common.internal;

import java.text.MessageFormat;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Status;

/**
 * Checks that a bean's home or component interface extends the interface the specification asks
 * for. The params are that interface's qualified name and the kind of bean interface, for the
 * message. A type that cannot be resolved is left to the property's must-exist check.
 */
public class BeanInterfaceValidator extends ModelPropertyValidationService<ReferenceValue<JavaTypeName, JavaType>> {

	@Override
	public Status validate() {
		ReferenceValue<JavaTypeName, JavaType> value = target();
		if (value == null || value.getText() == null) {
			return Status.createOkStatus();
		}
		JavaType type = value.resolve();
		if (type == null || type.isOfType(params()[0])) {
			return Status.createOkStatus();
		}
		return Status.createErrorStatus(MessageFormat.format("{0} interface {1} must extend {2}.", //$NON-NLS-1$
				params()[1], value.getText(), params()[0]));
	}

}
