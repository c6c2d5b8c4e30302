package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.eclipse.wst.jsdt.debug.core.jsdi.StringValue;

public class JSStringValue extends ChromiumMirrorBase implements StringValue {

	private final String value;

	public JSStringValue(ChromiumVirtualMachine machine, String value) {
		super(machine);
		this.value = value;
	}

	public String value() {
		return value;
	}

	public String valueString() {
		return value;
	}

	@Override
	public String toString() {
		return valueString();
	}
}
