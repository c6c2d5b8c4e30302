/*
 * Orders proposals by relevance, ascending in INSTANCE and descending in INSTANCE_REVERSED. Ties
 * are broken by a case-insensitive comparison of the sort string, or of the display string for
 * proposals that don't implement IRelevanceCompletionProposal.
 */
package com.privavik.eclipse.typescript.contentassist;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class RelevanceCompletionProposalsComparator implements Comparator<ICompletionProposal> {

    public static final RelevanceCompletionProposalsComparator INSTANCE = new RelevanceCompletionProposalsComparator(false);
    public static final RelevanceCompletionProposalsComparator INSTANCE_REVERSED = new RelevanceCompletionProposalsComparator(true);

    private boolean reversed;

    private int defaultRelevance;

    private RelevanceCompletionProposalsComparator(boolean reversed) {
        this.reversed = reversed;
        // Proposals without a relevance get 10000 ascending or 0 descending. In both orders they
        // land after proposals scored between 0 and 10000.
        defaultRelevance = reversed ? 0 : 10000;
    }

    @Override
    public int compare(ICompletionProposal o1, ICompletionProposal o2) {
        int rel1 = o1 instanceof IRelevanceCompletionProposal ? ((IRelevanceCompletionProposal) o1).getRelevance() : defaultRelevance;
        int rel2 = o2 instanceof IRelevanceCompletionProposal ? ((IRelevanceCompletionProposal) o2).getRelevance() : defaultRelevance;

        // Example: relevances 20 and 51 give -31, so ascending puts 20 first, and reversed negates
        // it to 31 so 51 comes first.
        int res = rel1 - rel2;
        if (res == 0) {
            String text1 = o1 instanceof IRelevanceCompletionProposal ? ((IRelevanceCompletionProposal) o1).getSortString() : o1.getDisplayString();
            String text2 = o2 instanceof IRelevanceCompletionProposal ? ((IRelevanceCompletionProposal) o2).getSortString() : o2.getDisplayString();
            // The tie-break is not reversed, so "alpha" precedes "Beta" in both instances.
            return text1.compareToIgnoreCase(text2);
        } else {
            return reversed ? -res : res;
        }
    }

}
