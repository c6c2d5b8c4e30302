/*
 * Read-only event exposing a placeholder string and the changed quick-open value.
 */
package com.privavik.eclipse.code.core.engine.model;

public interface IQuickOpenChangeEvent {
	
		String getPlaceholder();
	
		QuickOpenChangeValue getChangeValue();
	
}
