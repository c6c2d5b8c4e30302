package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.chromium.sdk.JsValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.Value;

/**
 * Wraps an SDK value as a debugger value of the matching kind.
 */
public class JSValueFactory {

	private JSValueFactory() {
	}

	/**
	 * null and TYPE_UNDEFINED give undefined; numbers that do not parse keep their text as a
	 * string value. Objects, functions, arrays and the like keep the VM's description.
	 */
	public static Value wrap(ChromiumVirtualMachine machine, JsValue value) {
		if (value == null) {
			return new JSUndefinedValue(machine);
		}
		String text = value.getValueString();
		switch (value.getType()) {
		case TYPE_UNDEFINED:
			return new JSUndefinedValue(machine);
		case TYPE_NULL:
			return new JSNullValue(machine);
		case TYPE_BOOLEAN:
			return new JSBooleanValue(machine, Boolean.parseBoolean(text));
		case TYPE_NUMBER:
			try {
				return new JSNumberValue(machine, Double.valueOf(text));
			} catch (NumberFormatException e) {
				return new JSStringValue(machine, text);
			}
		case TYPE_STRING:
			return new JSStringValue(machine, text);
		default:
			return new DescribedValue(machine, text);
		}
	}

	/**
	 * A value shown by the VM's description of it.
	 */
	private static class DescribedValue extends ChromiumMirrorBase implements Value {
		private final String description;

		DescribedValue(ChromiumVirtualMachine machine, String description) {
			super(machine);
			this.description = description;
		}

		public String valueString() {
			return description;
		}

		@Override
		public String toString() {
			return description;
		}
	}
}
