// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): writes the content-assist
// category configuration of one content type (default page order and visibility).
package org.eclipse.wst.sse.ui.preferences;

import java.util.List;

public interface ICompletionProposalCategoriesConfigurationWriter {

	void setDefaultPageOrder(List<String> categoryIds);

	void setShouldDisplayOnDefaultPage(String categoryId, boolean display);

	boolean saveConfiguration();
}
