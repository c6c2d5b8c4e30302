// Stand-in for WTP's org.eclipse.jst.ws.consumption.ui (served by no registry): the background job that validates the
// WSDL at a location; the validation itself is the subclass's run.
package org.eclipse.jst.ws.internal.consumption.ui.widgets.object;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jst.ws.internal.consumption.ui.ConsumptionUIMessages;

public abstract class ValidateWSDLJob extends Job {

	private final String wsdlURI;

	public ValidateWSDLJob(String wsdlURI) {
		super(ConsumptionUIMessages.TASK_LABEL_VALIDATE_WSDL);
		this.wsdlURI = wsdlURI;
	}

	public String getWsdlURI() {
		return wsdlURI;
	}
}
