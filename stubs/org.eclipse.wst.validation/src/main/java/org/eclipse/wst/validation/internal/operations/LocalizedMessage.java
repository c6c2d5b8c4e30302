// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a message with its text given as is.
package org.eclipse.wst.validation.internal.operations;

import org.eclipse.wst.validation.internal.provisional.core.IMessage;

public class LocalizedMessage implements IMessage {
	private final int severity;
	private final String text;
	private final Object target;
	private int offset = -1;
	private int length;
	private int lineNumber = -1;
	private String markerId;

	public LocalizedMessage(int severity, String text, Object targetObject) {
		this.severity = severity;
		this.text = text;
		this.target = targetObject;
	}

	public LocalizedMessage(int severity, String text) {
		this(severity, text, null);
	}

	public int getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}

	public Object getTargetObject() {
		return target;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNo(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMarkerId() {
		return markerId;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	private final java.util.Map<String, Object> attributes = new java.util.HashMap<>();

	/** A marker attribute the message's marker gets (e.g. charStart, charEnd). */
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
