// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): the state of one validation run: the file validated and the messages found.
package org.eclipse.wst.wsdl.validation.internal;

import java.util.ArrayList;
import java.util.List;

public class ControllerValidationInfo implements IValidationReport {

	private final String fileURI;
	private final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();

	public ControllerValidationInfo(String fileURI) {
		this.fileURI = fileURI;
	}

	public String getFileURI() {
		return fileURI;
	}

	public void addMessage(final String message, final int line, final int column, final int severity) {
		messages.add(new IValidationMessage() {
			public int getSeverity() {
				return severity;
			}

			public int getLine() {
				return line;
			}

			public int getColumn() {
				return column;
			}

			public String getMessage() {
				return message;
			}

			public String toString() {
				return line + ":" + column + " " + message; //$NON-NLS-1$
			}
		});
	}

	public IValidationMessage[] getValidationMessages() {
		return messages.toArray(new IValidationMessage[messages.size()]);
	}

	public boolean hasErrors() {
		for (IValidationMessage message : messages) {
			if (message.getSeverity() == IValidationMessage.SEV_ERROR)
				return true;
		}
		return false;
	}
}
