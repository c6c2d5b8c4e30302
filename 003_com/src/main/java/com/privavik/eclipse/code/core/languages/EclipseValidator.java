/*
 * Value object naming a validator or builder by display name, class name, type and default
 * enablement. Equality and hash code use name, class and type, so two instances that differ only
 * in default enablement are equal as map keys.
 */
package com.privavik.eclipse.code.core.languages;

public class EclipseValidator {

	public enum ValidatorDefault {
		ENABLED, DISABLED
	};

	public enum ValidatorType {
		VALIDATOR, BUILDER
	};

	/**
	 * Package-visible, so DetectedCoexistence compares clazz directly.
	 */
	String name, clazz;

	private ValidatorType type;
	private ValidatorDefault defaultEnablement;

	public EclipseValidator(String name, String clazz, ValidatorType type, ValidatorDefault defaultEnablement) {
		this.name = name;
		this.clazz = clazz;
		this.type = type;
		this.defaultEnablement = defaultEnablement;
	}

	public String getClassName() {
		return clazz;
	}

	public String getName() {
		return name;
	}

	public ValidatorType getType() {
		return type;
	}

	public ValidatorDefault getDefaultEnablement() {
		return defaultEnablement;
	}

	public String toString() {
		return name + "." + clazz + "." + type.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public int hashCode() {
		return name.hashCode()*13 + clazz.hashCode()*19 + type.hashCode()*17;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof EclipseValidator)) return false;
		EclipseValidator o = (EclipseValidator) obj;
		if (clazz.equals(o.clazz) && name.equals(o.name) && type == o.getType()) return true;
		return false;
	}
}
