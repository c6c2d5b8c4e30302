/*
 * A Range that also carries a problem's owner, severity, code, message and source. The full
 * constructor fills these; the four-argument one leaves them null and severity 0. Equality and
 * hashing use the range plus severity, code and the cleaned-up message, so owner and source never
 * tell two markers apart.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.google.common.base.Objects;

public class ProblemMarker extends Range {
	private String owner;
	private int severity;
	private String code;
	private String message;
	private String source;
	private String taskId;

	
	public ProblemMarker(int startColumn, int startLineNumber, int endColumn, int endLineNumber,
			String owner, int severity, String code, String message, String source) {
		
		super(startColumn, startLineNumber, endColumn, endLineNumber);
		
		this.owner = owner;
		this.severity = severity;
		this.code = code;
		this.message = message;
		this.source = source;
	}
	
	public ProblemMarker(int startColumn, int startLineNumber, int endColumn, int endLineNumber) {
		super(startColumn, startLineNumber, endColumn, endLineNumber);
	}

	public int getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		// Trims the text and turns each newline into a space, e.g. "  bad\nvalue " becomes "bad
		// value"; equals and hashCode read the message through here too.
		return message == null ? null : message.trim().replace('\n', ' ');
	}

	public String getSource() {
		return source;
	}

	public String getOwner() {
		return owner;
	}
	
	public String getTaskId() {
		return taskId;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(severity, code, getMessage(), getStartLineNumber(), super.hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ProblemMarker) {
			// Range.equals demands the exact same class, so only another ProblemMarker with
			// identical line and column bounds gets past this check.
			if(super.equals(obj)) {
				ProblemMarker marker = (ProblemMarker)obj;
				if(getSeverity() != marker.getSeverity()) {
					return false;
				}
				if(!Objects.equal(getCode(), marker.getCode())) {
					return false;
				}
				if(!Objects.equal(getMessage(), marker.getMessage()))  {
					return false;
				}
				return true;
			}
			else {
				return false;
			}
		}
		// Any argument that is not a ProblemMarker, null included, fails Range's class check, so
		// this returns false.
		return super.equals(obj);
	}
}
