/*
 * Reports JavaScript syntax problems for the document an editor connects, handing each embedded
 * JavaScript code context to ParserHost. connect and disconnect hold the document between calls.
 * Only validate(helper, reporter) does any work; the region-based validate and cleanup are empty.
 * When JSPlugin.isAvailable() is false, it reports one message spanning the first line instead of
 * parsing.
 */
package com.privavik.eclipse.javascript.tern.validation;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Used to validate the JavaScript source code of the connected document.
 */
public class JavaScriptSyntaxSourceValidator implements IValidator, ISourceValidator {

	private IDocument document;

	@Override
	public void disconnect(IDocument document) {
		this.document = null;
	}

	@Override
	public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
		// Nothing is validated before connect or after disconnect.
		if (document == null) {
			return;
		}
		if (reporter != null && reporter.isCancelled()) {
			// Cancellation is signalled by an exception rather than a return, so the caller's
			// reconcile work stops at once.
			throw new OperationCanceledException();
		}
		TernFileContext fc = new TernFileContext(document);
		if(!JSPlugin.isAvailable()) {
			
			LocalizedMessage message = new LocalizedMessage(2, "JavaScript validator is disabled, as you have used Webclipse Pro features for free for 8 days already this month. Why not upgrade now to a premium plan for as little as $29/year?", (IFile) fc.getFile().getAdapter(IFile.class));

			// The message covers the first line: getLineLength(0) includes the line delimiter, so
			// a first line "var a;\n" gives the span 0 to 7. If the lookup throws, the span falls
			// back to one character.
			int lineLength = 1;
			try {
				lineLength = document.getLineLength(0);
			} catch (BadLocationException e) {
				// ignore, will use 1
			}
			message.setOffset(0);
			message.setLength(lineLength);
			message.setAttribute("charStart", 0);
			message.setAttribute("charEnd", lineLength);
			message.setLineNo(0);
			reporter.addMessage(this, message);
			return;
		}
		for (ITernFileContext nested: fc.getJSCodeContexts()) {
			// The final argument is true here, while the build-time validator passes false for the
			// same call.
			ParserHost.validate(nested, reporter, this, true);
		}
	}

	@Override
	public void cleanup(IReporter reporter) {
	}

	@Override
	public void validate(IRegion dirtyRegion, IValidationContext helper, IReporter reporter) {
	}

	@Override
	public void connect(IDocument document) {
		this.document = document;
	}

}
