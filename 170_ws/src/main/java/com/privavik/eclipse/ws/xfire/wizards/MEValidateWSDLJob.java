/*
 * Runs WSDL validation as a job, setting the WS-I Basic Profile compliance level to require or
 * ignore. run builds a configuration and validates through MEValidationController, using the
 * bundle and URI resolver that every job shares. It stores the resulting messages and reduces them
 * to a single severity, which callers read afterwards through the getters. Until run has
 * completed, the getters return their initial values, null and -1.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.ws.internal.consumption.ui.widgets.object.ValidateWSDLJob;
import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;
import org.eclipse.wst.wsdl.validation.internal.IValidationReport;
import org.eclipse.wst.wsdl.validation.internal.WSDLValidationConfiguration;
import org.eclipse.wst.wsdl.validation.internal.eclipse.URIResolverWrapper;
import org.eclipse.wst.wsdl.validation.internal.eclipse.WSDLValidator;
import org.eclipse.wst.wsdl.validation.internal.resolver.URIResolver;

public class MEValidateWSDLJob extends ValidateWSDLJob {

	/**
	 * Loaded with WSDLValidator's class loader, so the bundle is looked up beside that class
	 * rather than this one.
	 */
	private static ResourceBundle rb = ResourceBundle.getBundle(
			"validatewsdl", Locale.getDefault(),
			WSDLValidator.class.getClassLoader());

	/**
	 * One resolver is shared by every job; the static block adds the Eclipse wrapper resolver to
	 * it once, when the class loads.
	 */
	private static URIResolver resolver = new URIResolver();
	static {
		resolver.addURIResolver(new URIResolverWrapper());
	}

	private IValidationMessage[] validationMessages = null;
	/**
	 * -1 means neither an error nor a warning was found; reportSummary sets it only when one of
	 * those appears.
	 */
	private int validationMessageSeverity = -1;
	private String wsiCheck;

	public MEValidateWSDLJob(String wsdlURI) {
		this(wsdlURI, true);
	}

	public MEValidateWSDLJob(String wsdlURI, boolean requireCheck) {
		super(wsdlURI);
		// These strings become the WS-I compliance level property in run.
		wsiCheck = requireCheck ? "REQUIRE" : "IGNORE";
	}

	// Override parent's protected method to include
	// WSI compliance check during validation
	protected IStatus run(IProgressMonitor monitor) {
		WSDLValidator.getInstance();
		WSDLValidationConfiguration config = new WSDLValidationConfiguration();
		config.setProperty("http://ws-i.org/profiles/Basic/ComplianceLevel",
				wsiCheck);

		MEValidationController controller = new MEValidationController(rb,
				resolver);
		IValidationReport valReport = controller.validate(getWsdlURI(),
				null, config);
		validationMessages = valReport.getValidationMessages();
		reportSummary();
		// Returns OK even when validation found errors, so callers must check the severity and the
		// messages instead.
		return Status.OK_STATUS;
	}

	public IValidationMessage[] getValidationMessages() {
		return validationMessages;
	}

	public int getValidationMessageSeverity() {
		return validationMessageSeverity;
	}

	private void reportSummary() {
		int errorCount = 0;

		int warningCount = 0;

		for (int i = 0; i < validationMessages.length; i++) {
			// Counting stops at the first error, so warningCount may be too low; only whether each
			// count is nonzero matters. For example, messages [warning, error, warning] stop after
			// the second, giving SEV_ERROR.
			if (errorCount != 0)
				break;
			int severity = validationMessages[i].getSeverity();

			switch (severity) {

			case org.eclipse.wst.wsdl.validation.internal.IValidationMessage.SEV_ERROR:
				errorCount++;
				break;
			case org.eclipse.wst.wsdl.validation.internal.IValidationMessage.SEV_WARNING:
				warningCount++;
				break;
			}
		}
		// An error outranks a warning; when there is neither, the severity is left as it was.
		if (errorCount > 0)
			validationMessageSeverity = org.eclipse.wst.wsdl.validation.internal.IValidationMessage.SEV_ERROR;
		else if (warningCount > 0)
			validationMessageSeverity = org.eclipse.wst.wsdl.validation.internal.IValidationMessage.SEV_WARNING;

	}

}
