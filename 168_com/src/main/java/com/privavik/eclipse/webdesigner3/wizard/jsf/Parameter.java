package com.privavik.eclipse.webdesigner3.wizard.jsf;

/**
 * A JSF parameter (f:param): its name, value and binding, as the parameter dialog edits them.
 */
public class Parameter {

	private String name;

	private String value;

	private String binding;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}
}
