// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): one content-assist request in a structured XML
// document: the node and text region at the cursor, the typed prefix, the range a proposal replaces, and the
// proposals gathered for it.
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.w3c.dom.Node;

public class ContentAssistRequest {
	private final Node node;
	private final Node parent;
	private final IStructuredDocumentRegion documentRegion;
	private final ITextRegion region;
	private final int replacementBeginPosition;
	private final int replacementLength;
	private final String matchString;
	private final List<ICompletionProposal> proposals = new ArrayList<>();

	public ContentAssistRequest(Node node, Node parent, IStructuredDocumentRegion documentRegion, ITextRegion completionRegion,
			int begin, int length, String filter) {
		this.node = node;
		this.parent = parent;
		this.documentRegion = documentRegion;
		this.region = completionRegion;
		this.replacementBeginPosition = begin;
		this.replacementLength = length;
		this.matchString = filter == null ? "" : filter;
	}

	public Node getNode() {
		return node;
	}

	public Node getParent() {
		return parent;
	}

	public IStructuredDocumentRegion getDocumentRegion() {
		return documentRegion;
	}

	/** The text region at the cursor. */
	public ITextRegion getRegion() {
		return region;
	}

	/** What the user typed before the cursor, which proposals must start with. */
	public String getMatchString() {
		return matchString;
	}

	public int getReplacementBeginPosition() {
		return replacementBeginPosition;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	/** The document offset where the region at the cursor starts. */
	public int getStartOffset() {
		return documentRegion.getStartOffset() + region.getStart();
	}

	/** The text of the region at the cursor. */
	public String getText() {
		return documentRegion.getText(region);
	}

	public void addProposal(ICompletionProposal proposal) {
		proposals.add(proposal);
	}

	public List<ICompletionProposal> getProposals() {
		return proposals;
	}
}
