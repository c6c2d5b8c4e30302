package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.chromium.sdk.JsValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.Value;
import org.eclipse.wst.jsdt.debug.core.jsdi.Variable;

/**
 * A variable that the VM does not declare, such as a scope ("&lt;with&gt;") or a missing "this".
 */
public class JSVirtualVariable extends ChromiumMirrorBase implements Variable {

	private final String name;

	private final Value value;

	public JSVirtualVariable(ChromiumVirtualMachine machine, String name, Value value) {
		super(machine);
		this.name = name;
		this.value = value;
	}

	public JSVirtualVariable(ChromiumVirtualMachine machine, String name, JsValue value) {
		this(machine, name, JSValueFactory.wrap(machine, value));
	}

	public String name() {
		return name;
	}

	public Value value() {
		return value;
	}
}
