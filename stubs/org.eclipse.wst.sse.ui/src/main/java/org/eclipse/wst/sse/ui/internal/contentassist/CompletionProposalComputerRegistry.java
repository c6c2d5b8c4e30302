// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the proposal categories
// that plug-ins declare at org.eclipse.wst.sse.ui.completionProposal.
package org.eclipse.wst.sse.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CompletionProposalComputerRegistry {

	private static final CompletionProposalComputerRegistry INSTANCE = new CompletionProposalComputerRegistry();

	public static CompletionProposalComputerRegistry getDefault() {
		return INSTANCE;
	}

	/** Every declared category; categories hold for every content type here. */
	public List<CompletionProposalCategory> getProposalCategories(String contentTypeId) {
		List<CompletionProposalCategory> categories = new ArrayList<CompletionProposalCategory>();
		if (Platform.getExtensionRegistry() == null) {
			return categories;
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.sse.ui", "completionProposal")) { //$NON-NLS-1$ //$NON-NLS-2$
			if ("proposalCategory".equals(element.getName())) { //$NON-NLS-1$
				categories.add(new CompletionProposalCategory(element.getAttribute("id"), element.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						categories.size()));
			}
		}
		return categories;
	}
}
