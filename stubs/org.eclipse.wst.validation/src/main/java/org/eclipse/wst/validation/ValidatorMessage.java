// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a message that becomes a
// marker: its attributes are the marker's attributes (IMarker.CHAR_START, SEVERITY, ...).
package org.eclipse.wst.validation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

public class ValidatorMessage {
	/** The marker type used when a message sets none. */
	public static final String ValidationId = "org.eclipse.wst.validation.problemmarker";

	private final IResource resource;
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private String type = ValidationId;

	private ValidatorMessage(String message, IResource resource) {
		this.resource = resource;
		attributes.put(IMarker.MESSAGE, message);
	}

	public static ValidatorMessage create(String message, IResource resource) {
		return new ValidatorMessage(message, resource);
	}

	public IResource getResource() {
		return resource;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? ValidationId : type;
	}
}
