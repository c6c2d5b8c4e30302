/*
 * Checks that a config property's value text parses as the Java type named in the nearest config
 * property's type field, returning an error status that names the value and the type when it does
 * not.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IConfigProperty;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class ConfigPropertyValueValidator extends
		ModelPropertyValidationService<Value<String>> {

	@Override
	public Status validate() {
		Value<String> obj = target();
		if (obj.getText() == null)
			return Status.createOkStatus();

		String value = obj.getText();
		IConfigProperty prop = obj.nearest(IConfigProperty.class);
		Class<?> valType = null;
		try {
			// Class.forName needs a full class name such as java.lang.Integer; a primitive name,
			// an unknown name or a missing property leaves valType null, and the value passes.
			valType = Class.forName(prop.getConfigPropertyType().getText());
		} catch (Throwable e) {
			// unknown or missing type: the value is not checked
		}
		if (valType == null || valType == String.class)
			return Status.createOkStatus();

		try {
			// Only the listed wrapper types are checked; any other loaded class passes.
			if (valType == Integer.class) {
				Integer.parseInt(value);
			} else if (valType == Double.class) {
				Double.parseDouble(value);
			} else if (valType == Byte.class) {
				Byte.parseByte(value);
			} else if (valType == Short.class) {
				Short.parseShort(value);
			} else if (valType == Long.class) {
				Long.parseLong(value);
			} else if (valType == Float.class) {
				Float.parseFloat(value);
			} else if (valType == Character.class) {
				if (value.length() != 1)
					throw new RuntimeException();
			} else if (valType == Boolean.class) {
				// Boolean accepts true or false in any letter case, while Character needs exactly
				// one char.
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
					throw new RuntimeException();
			}
		}
		catch (Throwable e) {
			// E.g. type java.lang.Integer and value 12a give the message '12a' is not a valid
			// integer.
			return Status.createErrorStatus("'" + value + "' is not a valid "
					+ valType.getSimpleName().toLowerCase() + ".");
		}

		return Status.createOkStatus();
	}

}
