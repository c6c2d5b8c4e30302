// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the source validators of an open structured text
// editor. The validators that plug-ins register at org.eclipse.wst.sse.ui.sourcevalidation for the input's content type
// (or one of its base types, or the content type a multi-page editor's source page names by its site id) are connected
// to the document once, asked to validate each changed region as the text changes, and disconnected when the editor
// lets the document go. Their problems are not shown (no reporter).
package org.eclipse.wst.sse.ui.internal.reconcile.validator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Region;

public class SourceValidators implements IDocumentListener {

	public static final String VALIDATION_POINT = "org.eclipse.wst.sse.ui.sourcevalidation"; //$NON-NLS-1$

	private final IDocument document;

	private final List<ISourceValidator> validators;

	private SourceValidators(IDocument document, List<ISourceValidator> validators) {
		this.document = document;
		this.validators = validators;
	}

	/**
	 * Connects the validators registered for one of the content types to the document and has them validate its changes;
	 * null when none is registered.
	 */
	public static SourceValidators connect(IDocument document, List<String> contentTypeIds) {
		if (document == null)
			return null;
		List<ISourceValidator> found = new ArrayList<ISourceValidator>();
		for (IConfigurationElement validator : Platform.getExtensionRegistry().getConfigurationElementsFor(VALIDATION_POINT)) {
			if (!"validator".equals(validator.getName()) || !namesOneOf(validator, contentTypeIds)) //$NON-NLS-1$
				continue;
			try {
				Object made = validator.createExecutableExtension("class"); //$NON-NLS-1$
				if (made instanceof ISourceValidator)
					found.add((ISourceValidator) made);
			} catch (Exception | LinkageError e) {
				Platform.getLog(SourceValidators.class).error("Source validator " + validator.getAttribute("id") + " cannot be made", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (found.isEmpty())
			return null;
		SourceValidators connected = new SourceValidators(document, found);
		for (ISourceValidator validator : found)
			run(() -> validator.connect(document));
		document.addDocumentListener(connected);
		return connected;
	}

	/**
	 * Whether the validator names one of the editor's targets: its content types, or the content type that a multi-page
	 * editor's source page names by its site id (content type id + ".source", as its editorConfiguration targets do).
	 */
	private static boolean namesOneOf(IConfigurationElement validator, List<String> contentTypeIds) {
		for (IConfigurationElement type : validator.getChildren("contentTypeIdentifier")) { //$NON-NLS-1$
			if (contentTypeIds.contains(type.getAttribute("id")) || contentTypeIds.contains(type.getAttribute("id") + ".source")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return true;
		}
		return false;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	/** The changed region is the new text where it now stands. */
	public void documentChanged(DocumentEvent event) {
		Region dirty = new Region(event.getOffset(), event.getText() == null ? 0 : event.getText().length());
		for (ISourceValidator validator : validators)
			run(() -> validator.validate(dirty, null, null));
	}

	public void disconnect() {
		document.removeDocumentListener(this);
		for (ISourceValidator validator : validators)
			run(() -> validator.disconnect(document));
	}

	private static void run(Runnable call) {
		SafeRunner.run(new ISafeRunnable() {
			public void run() throws Exception {
				call.run();
			}
		});
	}
}
