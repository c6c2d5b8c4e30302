// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): what one validator found in
// one resource: messages added directly, and those that reach the reporter it hands out.
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public final class ValidationResult {
	private final List<ValidatorMessage> messages = new ArrayList<>();
	private final List<IMessage> reported = new ArrayList<>();
	private final IReporter reporter = new IReporter() {
		public void addMessage(IValidator origin, IMessage message) {
			reported.add(message);
		}

		public List<IMessage> getMessages() {
			return reported;
		}
	};

	public void add(ValidatorMessage message) {
		messages.add(message);
	}

	public ValidatorMessage[] getMessages() {
		return messages.toArray(new ValidatorMessage[messages.size()]);
	}

	/** The reporter whose messages belong to this result. */
	public IReporter getReporter(IProgressMonitor monitor) {
		return reporter;
	}

	private int severityError;

	/** The number of errors the validator found. */
	public void setSeverityError(int count) {
		severityError = count;
	}
}
