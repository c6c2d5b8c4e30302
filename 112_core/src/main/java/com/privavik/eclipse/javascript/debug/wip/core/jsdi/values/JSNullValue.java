package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.eclipse.wst.jsdt.debug.core.jsdi.NullValue;

public class JSNullValue extends ChromiumMirrorBase implements NullValue {

	public JSNullValue(ChromiumVirtualMachine machine) {
		super(machine);
	}

	public String valueString() {
		return "null"; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return valueString();
	}
}
