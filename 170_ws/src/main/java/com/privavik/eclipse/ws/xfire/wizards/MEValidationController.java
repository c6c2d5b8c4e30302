package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.util.Util;

import java.io.InputStream;
import java.util.ResourceBundle;

import org.eclipse.wst.wsdl.validation.internal.ControllerValidationInfo;
import org.eclipse.wst.wsdl.validation.internal.IValidationReport;
import org.eclipse.wst.wsdl.validation.internal.ValidationController;
import org.eclipse.wst.wsdl.validation.internal.WSDLValidationConfiguration;
import org.eclipse.wst.wsdl.validation.internal.resolver.URIResolver;
import org.w3c.dom.Document;

public class MEValidationController extends ValidationController {

	/**
	 * Set at most once and never cleared, so after the first restart validateWSDL always delegates
	 * to the parent and validation runs no more than twice per instance.
	 */
	private String finalURI;

	public MEValidationController(ResourceBundle rb, URIResolver uriResolver) {
		super(rb, uriResolver);
	}

	/**
	 * <p>
	 * If the parsed document reports a URI other than the one being
	 * validated, that URI is remembered and validation is skipped, so that
	 * {@link #validate(String, InputStream, WSDLValidationConfiguration)}
	 * can restart validation with the document URI.
	 */
	protected boolean validateWSDL(Document wsdldoc,
			ControllerValidationInfo valInfo, String wsdlNamespace) {
		String docURI = wsdldoc.getDocumentURI();
		// If the wsdl refer to self or an already parsed URI, then use original logic (parse from DOM)
		if (valInfo.getFileURI().equals(docURI) || Util.isNullOrEmpty(docURI) || finalURI != null)
			return super.validateWSDL(wsdldoc, valInfo, wsdlNamespace);
		
		// In this case, retry with the wsdldoc.getDocumentURI(); 
		finalURI = docURI;
		// Returning false abandons this pass; validate discards its report and repeats against
		// finalURI.
		return false;
	}

	public IValidationReport validate(String uri, InputStream inputStream,
			WSDLValidationConfiguration configuration) {
		IValidationReport report = super.validate(uri, inputStream,
				configuration);
		// Restart validate with document URI
		if (finalURI != null)
			report = super.validate(finalURI, inputStream, configuration);

		return report;
	}

}
