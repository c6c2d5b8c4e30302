/*
 * Gate for HTML content assist in Facelets pages. allowRun returns false when the JSF EL processor
 * finds EL text at the position, so HTML proposals are suppressed inside expressions. It returns
 * true otherwise, including when no context can be built or the lookup throws. Proposals that do
 * run are passed through unchanged.
 */
package com.privavik.eclipse.jsf.facelets;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.wst.html.ui.IHTMLContentAssistExtender;

public class FaceletsContentAssistRestricter implements IHTMLContentAssistExtender {

	@Override
	public boolean allowRun(ITextViewer textViewer, int documentPosition) {
		IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(textViewer, documentPosition);
		if( context != null ) {
			try {
				String elText = JSFELContentAssistProcessor.getELText(context);
				return elText == null;
			} catch( BadLocationException ble ) {
				// not inside an EL expression, allow content assist
			}
		}
		return true;
	}

	@Override
	public ICompletionProposal[] filterProposals(ITextViewer textViewer, int documentPosition, ICompletionProposal[] computed) {
		return computed;
	}

}
