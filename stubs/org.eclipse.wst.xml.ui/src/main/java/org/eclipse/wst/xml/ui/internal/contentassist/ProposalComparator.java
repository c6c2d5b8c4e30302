// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): orders completion proposals by their display strings.
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ProposalComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = ((ICompletionProposal) o1).getDisplayString();
		String s2 = ((ICompletionProposal) o2).getDisplayString();
		return String.CASE_INSENSITIVE_ORDER.compare(s1 == null ? "" : s1, s2 == null ? "" : s2); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
