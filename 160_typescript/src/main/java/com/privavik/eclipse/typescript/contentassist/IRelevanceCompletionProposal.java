package com.privavik.eclipse.typescript.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Completion proposal that carries its own sorting information.
 */
public interface IRelevanceCompletionProposal extends ICompletionProposal {
    /**
     * The relevance of this proposal.
     * 
     * @return the relevance
     */
    int getRelevance();
    
    /**
     * The string used to order proposals among each other.
     * 
     * @return the sort string
     */
    String getSortString();
}
