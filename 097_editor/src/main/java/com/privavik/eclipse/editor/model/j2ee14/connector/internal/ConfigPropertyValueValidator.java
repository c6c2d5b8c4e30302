/*
 * Checks a config property's value text against the Java type named by the enclosing config
 * property. When that name resolves to a wrapper class such as Integer, Boolean or Character, the
 * text must parse as that type; in every other case the status is OK.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector.internal;

import com.privavik.eclipse.editor.model.j2ee14.connector.IConfigProperty;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class ConfigPropertyValueValidator extends ModelPropertyValidationService<Value<String>> {

	@SuppressWarnings("unchecked")
	public Status validate() {
		Value<String> obj = target();
		// Absent text is always accepted; this check does not enforce presence.
		if (obj.getText() == null)
			return Status.createOkStatus();
		
		String value = obj.getText();
		IConfigProperty prop = obj.nearest(IConfigProperty.class);
		Class<?> valType = null;
		// Any failure leaves valType null and skips all checks. That includes an unknown class
		// name, null type text, or no enclosing config property.
		try{  valType = Class.forName(prop.getConfigPropertyType().getText()); }
		catch (Throwable t){ /* Type is Unknown - do no checks*/ }
		
 		if (valType != null && valType != String.class){
			try{
				if (valType == Integer.class){
					Integer.parseInt(value);
				}else if (valType == Double.class){
					Double.parseDouble(value);
				}else if (valType == Byte.class){
					Byte.parseByte(value);
				}else if (valType == Short.class){
					Short.parseShort(value);
				}else if (valType == Long.class){
					Long.parseLong(value);
				}else if (valType == Float.class){
					Float.parseFloat(value);
				}else if (valType == Character.class){
					// A Character value must be exactly one character long.
					if (value.length() != 1) throw new RuntimeException();				
				}else if (valType == Boolean.class){
					// The Boolean check is case-insensitive, so only true or false in any letter
					// case passes.
					if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
						throw new RuntimeException();				
				}
			}catch (Throwable t){
				// For example, type java.lang.Integer with text 12a fails parseInt and yields:
				// '12a' is not a valid integer.
				return Status.createErrorStatus("'" + value + "' is not a valid " + valType.getSimpleName().toLowerCase() + ".");
			}
		}
		return Status.createOkStatus();
	}
	
}
