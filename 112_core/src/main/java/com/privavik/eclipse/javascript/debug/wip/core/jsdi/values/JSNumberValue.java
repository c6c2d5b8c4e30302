package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumMirrorBase;

import org.eclipse.wst.jsdt.debug.core.jsdi.NumberValue;

import java.math.BigDecimal;

public class JSNumberValue extends ChromiumMirrorBase implements NumberValue {

	private final Number value;

	public JSNumberValue(ChromiumVirtualMachine machine, Number value) {
		super(machine);
		this.value = value;
	}

	public Number value() {
		return value;
	}

	/**
	 * Whole numbers print without a fraction, as JavaScript prints them: 3.0 gives "3".
	 */
	public String valueString() {
		double d = value.doubleValue();
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e21) {
			return Math.abs(d) >= Long.MAX_VALUE ? new BigDecimal(Double.toString(d)).toPlainString() : Long.toString((long) d);
		}
		if (Double.isNaN(d)) {
			return "NaN"; //$NON-NLS-1$
		}
		if (Double.isInfinite(d)) {
			return d > 0 ? "Infinity" : "-Infinity"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return valueString();
	}
}
