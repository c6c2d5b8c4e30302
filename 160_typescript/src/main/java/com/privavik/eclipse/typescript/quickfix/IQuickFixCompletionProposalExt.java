package com.privavik.eclipse.typescript.quickfix;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Extra behaviour for quick fix proposals: image URL, hover text, and an optional bulk proposal.
 */
public interface IQuickFixCompletionProposalExt {
	
	/**
	 * @return the URL of corresponding quick fix image
	 */
	public String getImageUrl();
	
	/**
	 * @return additional text to be shown after the bulb link in error rullers popup 
	 */
	public String getHoverLinkText();
	
	/**
	 * @return Compbound completion proposal if need, else null
	 */
	public ICompletionProposal createCompboundCompletionProposal();
}
