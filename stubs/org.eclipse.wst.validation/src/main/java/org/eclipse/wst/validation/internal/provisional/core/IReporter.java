// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): collects the messages of a validation run.
package org.eclipse.wst.validation.internal.provisional.core;

import java.util.List;

public interface IReporter {

	void addMessage(IValidator origin, IMessage message);

	List<IMessage> getMessages();

	/** Whether the run was cancelled; a reporter that cannot be cancelled answers false. */
	default boolean isCancelled() {
		return false;
	}

	/** Drops the messages the validator reported for the object (a resource); none are kept by default. */
	default void removeAllMessages(IValidator origin, Object object) {
	}

	/** Drops the reported messages before the validator runs again (the reporters here keep no origin per message). */
	default void removeAllMessages(IValidator origin) {
		getMessages().clear();
	}

	/** Shows what the validator is checking now (a progress line; nothing to show here). */
	default void displaySubtask(IValidator validator, IMessage message) {
	}
}
