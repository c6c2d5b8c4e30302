// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a message that a
// validator reports on a resource: its severity, text, place in the text and the marker type it becomes.
package org.eclipse.wst.validation.internal.provisional.core;

public interface IMessage {
	int HIGH_SEVERITY = 1;
	int NORMAL_SEVERITY = 2;
	int LOW_SEVERITY = 4;

	int getSeverity();

	String getText();

	/** The resource the message is about. */
	Object getTargetObject();

	int getOffset();

	void setOffset(int offset);

	int getLength();

	void setLength(int length);

	int getLineNumber();

	void setLineNo(int lineNumber);

	/** The marker type the message becomes, or null for the framework's problem marker. */
	String getMarkerId();

	void setMarkerId(String markerId);
}
