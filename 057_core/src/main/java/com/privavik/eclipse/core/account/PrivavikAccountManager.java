/*
 * Static entry points for reading the association status, starting association, opening the member
 * page and managing listeners, with all state held in the impl singleton.
 */
package com.privavik.eclipse.core.account;

import com.privavik.eclipse.core.account.internal.PrivavikAccountManagerImpl;

/**
 * Static facade: every call delegates unchanged to the single PrivavikAccountManagerImpl instance.
 */
public class PrivavikAccountManager {
	
	public static AssociationStatus getAssociationStatus() {
		return PrivavikAccountManagerImpl.INSTANCE.getAssociationStatus();
	}
	
	public static void associate() {
		PrivavikAccountManagerImpl.INSTANCE.associate();
	}
	
	public static void openAccountPage() {
		PrivavikAccountManagerImpl.INSTANCE.openAccountPage();
	}
	
	/**
	 * Listeners may be called on background job threads, while the listener list lock is held.
	 */
	public static void addListener(IPrivavikAccountListener listener) {
		PrivavikAccountManagerImpl.INSTANCE.addListener(listener);
	}
	
	public static void removeListener(IPrivavikAccountListener listener) {
		PrivavikAccountManagerImpl.INSTANCE.removeListener(listener);
	}

}
