package com.privavik.eclipse.struts2.editor.source.validator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * The base class for error reporting in source code validations
 *
 */
public class Struts2ElementErrorReporter {

	protected final IReporter reporter;
	protected final IValidator validator;

	/**
	 * The constructor for initialization with the reporter and validator
	 * @param reporter the reporter
	 * @param validator the validator
	 */
	public Struts2ElementErrorReporter(IReporter reporter, IValidator validator) {
		this.reporter = reporter;
		this.validator = validator;
	}

	/**
	 * The cast fails with a ClassCastException on the first report unless the validator is a
	 * Struts2EditorSourceValidator.
	 */
	private IDocument getDocument() {
		return ((Struts2EditorSourceValidator) this.validator).getDocument();
	}

	private IFile getConfigurationFile() {
		return ((Struts2EditorSourceValidator) this.validator)
				.getConfigFile();
	}

	/**
	 * Turns the document's zero-based line into a one-based line number. It gives -1 when the
	 * offset lies outside the document.
	 */
	private int getLineNumber(int startOffset) {
		int lineNo = -1;
		try {
			lineNo = this.getDocument().getLineOfOffset(startOffset) + 1;
		} catch (BadLocationException e) {
		}
		return lineNo;
	}

	/**
	 * Highlights the source on which error has occurred and reports the error 
	 * @param region the error source region
	 * @param errorMessage error message
	 */
	protected void highlightAndReportError(IRegion region, String errorMessage) {
		LocalizedMessage localizedMessage = new LocalizedMessage(
				IMessage.HIGH_SEVERITY, errorMessage);
		localizedMessage.setOffset(region.getOffset());
		localizedMessage.setLength(region.getLength());
		localizedMessage.setLineNo(this.getLineNumber(region.getOffset()));
		// Set here and for warnings, but not by highlightAndReportNotAllowedStruts2Error.
		localizedMessage.setAttribute("Struts2ProblemType", "Struts 2 Problem");
		
		// Every problem is reported twice: once to the reporter and once as a marker on the
		// configuration file.
		reporter.addMessage(this.validator, localizedMessage);
		Struts2ElementMarkerSupport.createErrorMarker(localizedMessage, this
				.getConfigurationFile());
	}

	/**
	 * Highlights the source on which error has occurred and reports the error 
	 * @param region the error source region
	 * @param errorMessage error message
	 */
	protected void highlightAndReportNotAllowedStruts2Error(IRegion region, String errorMessage) {
		// Same as highlightAndReportError, except that the Struts2ProblemType attribute is not
		// set.
		LocalizedMessage localizedMessage = new LocalizedMessage(
				IMessage.HIGH_SEVERITY, errorMessage);
		localizedMessage.setOffset(region.getOffset());
		localizedMessage.setLength(region.getLength());
		localizedMessage.setLineNo(this.getLineNumber(region.getOffset()));
		
		reporter.addMessage(this.validator, localizedMessage);
		Struts2ElementMarkerSupport.createErrorMarker(localizedMessage, this
				.getConfigurationFile());
	}

	/**
	 * Highlights the source on which warning has occurred and reports the warning 
	 * @param region the error source region
	 * @param errorMessage error message
	 */
	protected void highlightAndReportWarning(IRegion region, String errorMessage) {
		LocalizedMessage localizedMessage = new LocalizedMessage(
				3, errorMessage);
		localizedMessage.setOffset(region.getOffset());
		localizedMessage.setLength(region.getLength());
		localizedMessage.setLineNo(this.getLineNumber(region.getOffset()));
		localizedMessage.setAttribute("Struts2ProblemType", "Struts 2 Problem");
			reporter.addMessage(this.validator, localizedMessage);
		// Warnings get a warning-severity marker; the rest matches the error path.
		Struts2ElementMarkerSupport.createWarningMarker(localizedMessage, this
				.getConfigurationFile());
	}

}
