/*
 * Pairs an LPDeploymentDB with an open Xodus transaction, so the transaction and database travel
 * together. store() opens a typed store inside that same transaction.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;

import jetbrains.exodus.env.Transaction;

public class LPTransaction {
	private LPDeploymentDB db;
	private Transaction txn;

	public LPTransaction(LPDeploymentDB db, Transaction txn) {
		this.db = db;
		this.txn = txn;
	}

	public LPDeploymentDB getDB() {
		return this.db;
	}
	
	public Transaction getTransaction() {
		return this.txn;
	}
	
	public <E, F> TypedStore<E, F> store(LPStore<E, F> definition) throws LivePreviewDataStoreException  {
		return this.db.store(this.txn, definition);
	}
}
