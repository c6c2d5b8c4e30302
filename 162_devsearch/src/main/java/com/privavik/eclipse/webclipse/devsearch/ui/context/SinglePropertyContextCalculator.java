/*
 * Base for calculators that contribute exactly one property under a key fixed at construction,
 * with subclasses computing the value in calculateValue.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context;

import java.util.Collections;
import java.util.Map;

public abstract class SinglePropertyContextCalculator implements IDevSearchContextCalculator {

	private final String propertyName;
	
	public SinglePropertyContextCalculator(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContextCalculator#calculateProperties(com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext)
	 */
	public final Map<String, Object> calculateProperties(final IDevSearchContext context) {
		final Object value = calculateValue(context);
		// A null value yields null instead of a map, so the key is left unset; for search-phrase,
		// DevSearchContext then fills in the empty default.
		return value != null ? Collections.singletonMap(propertyName, value) : null;
	}
	
	protected abstract Object calculateValue(IDevSearchContext context);
}
