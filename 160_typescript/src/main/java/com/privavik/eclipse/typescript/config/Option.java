/*
 * Holds one named configuration value together with the value it was first given, so that changes
 * can be detected (isDirty), accepted (flush) or undone (restore). It also carries an inherited
 * flag.
 */
package com.privavik.eclipse.typescript.config;

import com.google.common.base.Objects;

public class Option<T> {

	private String name;
	private T value;
	private T initialValue;
	private boolean inherited;
	
	public Option(String name, T value) {
		this.name = name;
		this.value = value;
		this.initialValue = value;
		this.inherited = false;
	}

	/**
	 * Leaves the value, the initial value and inherited at their defaults of null, null and false.
	 */
	public Option(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Any explicit assignment, including null, marks the option as not inherited.
	 */
	public void setValue(T value) {
		this.value = value;
		setInherited(false);
	}
	
	public boolean isSet() {
		if(value != null) {
			return true;
		} else {
			return false;
		}
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}
	
	public boolean isInherited() {
		return inherited;
	}
	
	/**
	 * An inherited option is never dirty. A nested JsonObject value is dirty when one of its own
	 * options is. Otherwise the current value is compared with the initial value.
	 */
	public boolean isDirty() {
		if(!inherited) {
			if(value instanceof JsonObject) {
				return ((JsonObject)value).isDirty();
			} else if(value != null) {
				return !value.equals(initialValue);
			} else if(initialValue != null) {
				return !initialValue.equals(value);
			}
		}
		
		return false;
	}
	
	public void flush() {
		this.initialValue = value;
	}

	/**
	 * Only the value is reset; the inherited flag stays as it is.
	 */
	public void restore() {
		this.value = initialValue;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Option) {
			Option<?> other = (Option<?>) obj;
			
			// The name and the inherited flag must match. Two unset options are then equal, an
			// option that is set never equals one that is unset, and two set values are compared
			// with equals.
			if(other.getName().equals(this.getName()) && other.isInherited() == this.isInherited()) {
				if(isSet() || other.isSet()) {
					if(isSet()) {
						if(other.isSet()) {
							if(value instanceof JsonObject) {
								return ((JsonObject) value).equals(other.getValue());
							} else {
								return this.getValue().equals(other.getValue());
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return true;
				}
			}
		}
		
		return false;
	}
}
