/*
 * Validates a config property's value text against the wrapper class named by its sibling type
 * property, returning an error status when the text cannot be parsed as that type. Null text, an
 * unloadable type name and unlisted types all pass.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector.internal;

import com.privavik.eclipse.editor.model.j2ee13.connector.IConfigProperty;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class ConfigPropertyValueValidator extends
		ModelPropertyValidationService<Value<String>> {

	public Status validate() {
		Value<String> obj = (Value<String>) target();
		// A missing value is always acceptable; only present text is checked.
		if (obj.getText() == null)
			return Status.createOkStatus();
		String value = obj.getText();
		IConfigProperty prop = obj.nearest(IConfigProperty.class);

		Class<?> valType = null;
		// Any failure, such as no enclosing IConfigProperty, null type text or an unknown class
		// name, is swallowed and leaves valType null, which skips validation.
		try {
			valType = Class.forName(prop.getConfigPropertyType().getText());
		} catch (Throwable e) {
		}
		if (valType != null && valType != String.class) {
			try {
				if (valType == Integer.class)
					Integer.parseInt(value);
				else if (valType == Double.class) {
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
					// Booleans accept only "true" or "false" in any letter case; "yes" fails.
					if (value.equalsIgnoreCase("true")
							|| value.equalsIgnoreCase("false"))
						;
					else
						throw new RuntimeException();
				}
			} catch (Throwable e) {
				// Example: type java.lang.Integer with value "12a" gives "'12a' is not a valid
				// integer."
				return Status.createErrorStatus("'"
						+ value
						+ "' is not a valid "
						+ valType.getSimpleName()
								.toLowerCase() + ".");
			}
		}
		return Status.createOkStatus();
	}

}
