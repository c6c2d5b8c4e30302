// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the markup check of an XML document or file; here it
// parses the text (JDK SAX, no DTD loading) and reports each place where it is not well-formed XML, with its line.
package org.eclipse.wst.xml.ui.internal.validation;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MarkupValidator implements IValidator {

	private IDocument document;

	public void connect(IDocument document) {
		this.document = document;
	}

	public void disconnect(IDocument document) {
		this.document = null;
	}

	public void cleanup(IReporter reporter) {
	}

	/** Checks the connected document. */
	public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
		if (document != null)
			check(new InputSource(new StringReader(document.get())), reporter);
	}

	/** Checks the file; what it finds goes to the result's reporter. */
	public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor) {
		ValidationResult result = new ValidationResult();
		if (resource instanceof IFile) {
			try (InputStream in = ((IFile) resource).getContents(true)) {
				check(new InputSource(in), result.getReporter(monitor));
			} catch (Exception e) {
				result.getReporter(monitor).addMessage(this, new LocalizedMessage(IMessage.HIGH_SEVERITY, String.valueOf(e.getMessage()), resource));
			}
		}
		return result;
	}

	private void check(InputSource source, IReporter reporter) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.newSAXParser().parse(source, new DefaultHandler());
		} catch (SAXParseException e) {
			LocalizedMessage message = new LocalizedMessage(IMessage.HIGH_SEVERITY, e.getMessage(), null);
			message.setLineNo(e.getLineNumber());
			reporter.addMessage(this, message);
		} catch (Exception e) {
			reporter.addMessage(this, new LocalizedMessage(IMessage.HIGH_SEVERITY, String.valueOf(e.getMessage()), null));
		}
	}
}
