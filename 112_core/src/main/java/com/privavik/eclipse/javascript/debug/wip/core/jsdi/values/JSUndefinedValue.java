package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.eclipse.wst.jsdt.debug.core.jsdi.UndefinedValue;

public class JSUndefinedValue extends ChromiumMirrorBase implements UndefinedValue {

	public JSUndefinedValue(ChromiumVirtualMachine machine) {
		super(machine);
	}

	public String valueString() {
		return "undefined"; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return valueString();
	}
}
