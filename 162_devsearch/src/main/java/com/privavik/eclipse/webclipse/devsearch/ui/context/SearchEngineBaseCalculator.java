/*
 * Base for calculators that choose search engines by adding ids to the context's engine id set
 * instead of returning properties. The final calculateProperties hands that set to
 * configureSearchEngines and returns null, so DevSearchContext merges nothing. Additions take
 * effect because DevSearchContext passes its still-mutable set while it is being built.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context;

import java.util.Map;
import java.util.Set;

public abstract class SearchEngineBaseCalculator implements IDevSearchContextCalculator {

	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContextCalculator#calculateProperties(com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext)
	 */
	public final Map<String, Object> calculateProperties(final IDevSearchContext context) {
		final Set<String> searchEngineIds = context.getSearchEngineIds();
		configureSearchEngines(context, searchEngineIds);
		return null;
	}
	
	protected abstract void configureSearchEngines(IDevSearchContext context, Set<String> searchEngineIds);	

}
