// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): a content-assist proposal
// category declared at org.eclipse.wst.sse.ui.completionProposal (proposalCategory).
package org.eclipse.wst.sse.ui.internal.contentassist;

import java.util.List;

public class CompletionProposalCategory {

	private final String id;
	private final String name;
	private final int declarationRank;

	public CompletionProposalCategory(String id, String name, int declarationRank) {
		this.id = id;
		this.name = name;
		this.declarationRank = declarationRank;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The category's place on the default page of the content type: its index in the saved order,
	 * else after the saved ones in declaration order.
	 */
	public int getDefaultPageSortRank(String contentTypeId) {
		List<String> order = CompletionProposoalCatigoriesConfigurationRegistry.getDefault().getDefaultPageOrder(contentTypeId);
		int index = order.indexOf(id);
		return index >= 0 ? index : order.size() + declarationRank;
	}
}
