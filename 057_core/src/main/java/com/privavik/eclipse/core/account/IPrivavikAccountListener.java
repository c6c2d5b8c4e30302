/*
 * Callback that receives each new association status right after it is set.
 */
package com.privavik.eclipse.core.account;

public interface IPrivavikAccountListener {
	
	public void associationStatusUpdated(AssociationStatus status);

}
