// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): collects the messages of a validation run.
package org.eclipse.wst.validation.internal.provisional.core;

import java.util.List;

public interface IReporter {

	void addMessage(IValidator origin, IMessage message);

	List<IMessage> getMessages();
}
