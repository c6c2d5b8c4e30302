package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.Messages;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.mozilla.xpcom.jsdIProperty;
import org.mozilla.xpcom.jsdIValue;

/**
 * A named JavaScript value: a property of an object or scope, or a fixed name such as "this". Name
 * and value are read once, when the variable is made; values cannot be changed from the debugger.
 */
public class JSVariable extends JSDebugElement implements IVariable {
	private final String name;
	private final jsdIValue value;
	private JSValue jsValue;

	public JSVariable(JSDebugTarget debugTarget, jsdIProperty property) {
		this(debugTarget, nameOf(property), property.getValue());
	}

	public JSVariable(JSDebugTarget debugTarget, String name, jsdIValue value) {
		super(debugTarget);
		this.name = name;
		this.value = value;
	}

	private static String nameOf(jsdIProperty property) {
		jsdIValue name = property.getName();
		return name == null ? Messages.JSVariable_error_label : name.getStringValue();
	}

	public String getName() throws DebugException {
		return name;
	}

	public IValue getValue() throws DebugException {
		if (jsValue == null && value != null)
			jsValue = new JSValue(getJSDebugTarget(), value);
		return jsValue;
	}

	public String getReferenceTypeName() throws DebugException {
		return getTypeName(value);
	}

	public boolean hasValueChanged() throws DebugException {
		return false;
	}

	public boolean supportsValueModification() {
		return false;
	}

	public void setValue(String expression) throws DebugException {
	}

	public void setValue(IValue value) throws DebugException {
	}

	public boolean verifyValue(String expression) throws DebugException {
		return false;
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}
}
