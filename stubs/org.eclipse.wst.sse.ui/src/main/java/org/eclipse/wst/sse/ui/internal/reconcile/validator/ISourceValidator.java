// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): a validator that checks a document as it is edited.
package org.eclipse.wst.sse.ui.internal.reconcile.validator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;

public interface ISourceValidator {

	void connect(IDocument document);

	void disconnect(IDocument document);

	void validate(IRegion dirtyRegion, IValidationContext helper, IReporter reporter);
}
