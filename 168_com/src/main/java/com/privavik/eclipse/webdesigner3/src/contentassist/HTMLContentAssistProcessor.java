/*
 * HTML content assist that returns no proposals inside comment text and switches to JavaScript
 * proposals at a closing script tag. In every other case it defers to WST's HTML processor.
 */
package com.privavik.eclipse.webdesigner3.src.contentassist;

import com.privavik.eclipse.javascript.contentassist.MEJavaScriptContentAssistProcessor;

import java.util.Iterator;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;

public class HTMLContentAssistProcessor extends
		org.eclipse.wst.html.ui.internal.contentassist.HTMLContentAssistProcessor {
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer textViewer, int documentPosition) {
		// Clears any error message left by an earlier request.
		setErrorMessage(null);
		final IStructuredDocument structuredDocument = (IStructuredDocument) textViewer
				.getDocument();
		IStructuredDocumentRegion documentRegion = structuredDocument
				.getRegionAtCharacterOffset(documentPosition);
		// Region types are compared by identity, so this matches only when getType returns the
		// same interned constant; the start offset of a comment still falls through to normal
		// assist.
		if (documentRegion != null
				&& documentRegion.getType() == "XML_COMMENT_TEXT"
				&& documentPosition != documentRegion.getStartOffset())
			return new ICompletionProposal[0];
		// Applies only when the cursor is at the very start of a tag-name region whose first
		// sub-region opens an end tag, such as the start of "</script>".
		if (documentRegion != null
				&& documentRegion.getType() == "XML_TAG_NAME"
				&& documentPosition == documentRegion.getStartOffset()) {
			// check for an end tag whose regions include 'script'
			ITextRegionList regions = documentRegion.getRegions();
			if (regions.size() > 1
					&& regions.get(0).getType() == "XML_END_TAG_OPEN") {
				// Every sub-region is checked, and any whose text equals "script" ignoring case is
				// enough.
				for (Iterator it = regions.iterator(); it.hasNext();) {
					ITextRegion region = (ITextRegion) it.next();
					if (documentRegion.getText(region).equalsIgnoreCase(
							"script")) {
						// A new JavaScript processor is created for each such request.
						return (new MEJavaScriptContentAssistProcessor())
								.computeCompletionProposals(textViewer,
										documentPosition);
					}
				}
			}
		}
		return super.computeCompletionProposals(textViewer, documentPosition);
	}
}
