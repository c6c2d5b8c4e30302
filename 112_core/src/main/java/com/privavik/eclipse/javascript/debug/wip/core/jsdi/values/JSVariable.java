package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.chromium.sdk.JsVariable;
import org.eclipse.wst.jsdt.debug.core.jsdi.Value;
import org.eclipse.wst.jsdt.debug.core.jsdi.Variable;

/**
 * A variable of the VM; its value is wrapped on first use.
 */
public class JSVariable extends ChromiumMirrorBase implements Variable {

	private final JsVariable variable;

	private Value value;

	public JSVariable(ChromiumVirtualMachine machine, JsVariable variable) {
		super(machine);
		this.variable = variable;
	}

	public String name() {
		return variable.getName();
	}

	public Value value() {
		if (value == null) {
			value = JSValueFactory.wrap(machine, variable.getValue());
		}
		return value;
	}
}
