package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.eclipse.wst.jsdt.debug.core.jsdi.BooleanValue;

public class JSBooleanValue extends ChromiumMirrorBase implements BooleanValue {

	private final boolean value;

	public JSBooleanValue(ChromiumVirtualMachine machine, boolean value) {
		super(machine);
		this.value = value;
	}

	public boolean value() {
		return value;
	}

	public String valueString() {
		return Boolean.toString(value);
	}

	@Override
	public String toString() {
		return valueString();
	}
}
