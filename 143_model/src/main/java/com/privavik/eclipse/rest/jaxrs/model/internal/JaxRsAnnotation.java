package com.privavik.eclipse.rest.jaxrs.model.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.JavaModelException;

/**
 * An IJaxRsAnnotation read from a JDT annotation. The name is the one written in the source, simple
 * or qualified; values of any kind are given as strings.
 */
public class JaxRsAnnotation implements IJaxRsAnnotation {

	private static final String VALUE = "value";

	private final IAnnotation jdtAnnotation;

	public JaxRsAnnotation(IAnnotation jdtAnnotation) {
		this.jdtAnnotation = jdtAnnotation;
	}

	@Override
	public String getName() {
		return jdtAnnotation.getElementName();
	}

	@Override
	public String getValue() {
		return getValue(VALUE);
	}

	/**
	 * The first value of the argument, or null when the annotation does not set it.
	 */
	@Override
	public String getValue(String key) {
		String[] values = getValues(key);
		return values != null && values.length > 0 ? values[0] : null;
	}

	/**
	 * A single value is given as a one-element array; null when the annotation does not set it.
	 */
	@Override
	public String[] getValues(String key) {
		IMemberValuePair pair = getPair(key);
		if (pair == null) {
			return null;
		}
		Object value = pair.getValue();
		Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] == null ? null : String.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * The annotations of the given simple or qualified name that any argument holds.
	 */
	@Override
	public IJaxRsAnnotation[] getSubAnnotations(String name) {
		List<IJaxRsAnnotation> result = new ArrayList<IJaxRsAnnotation>();
		for (IMemberValuePair pair : getPairs()) {
			if (pair.getValueKind() != IMemberValuePair.K_ANNOTATION) {
				continue;
			}
			Object value = pair.getValue();
			Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
			for (Object v : values) {
				if (v instanceof IAnnotation) {
					String subName = ((IAnnotation) v).getElementName();
					if (subName.equals(name) || subName.endsWith("." + name)) {
						result.add(new JaxRsAnnotation((IAnnotation) v));
					}
				}
			}
		}
		return result.toArray(new IJaxRsAnnotation[result.size()]);
	}

	private IMemberValuePair getPair(String key) {
		for (IMemberValuePair pair : getPairs()) {
			if (pair.getMemberName().equals(key)) {
				return pair;
			}
		}
		return null;
	}

	private IMemberValuePair[] getPairs() {
		try {
			return jdtAnnotation.getMemberValuePairs();
		} catch (JavaModelException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int hashCode() {
		return jdtAnnotation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JaxRsAnnotation && jdtAnnotation.equals(((JaxRsAnnotation) obj).jdtAnnotation);
	}

	@Override
	public String toString() {
		return getName();
	}
}
