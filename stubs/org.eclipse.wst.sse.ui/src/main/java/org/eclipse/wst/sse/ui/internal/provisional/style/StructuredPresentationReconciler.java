// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry serves: the presentation
// reconciler of structured documents, handed on to JFace's (its damagers and repairers build the presentation).
package org.eclipse.wst.sse.ui.internal.provisional.style;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.PresentationReconciler;

public class StructuredPresentationReconciler extends PresentationReconciler {

	@Override
	protected TextPresentation createPresentation(IRegion damage, IDocument document) {
		return super.createPresentation(damage, document);
	}
}
