package com.privavik.eclipse.code.livepreview.common;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.env.Cursor;
import jetbrains.exodus.env.Store;
import jetbrains.exodus.env.Transaction;

/**
 * A Xodus store with typed keys (E) and values (F). Subclasses convert both to and from the
 * byte iterables that the store holds; LPDeploymentDB creates them by their no-argument
 * constructor and hands them the opened store through init.
 */
public abstract class TypedStore<E, F> {

	private Store store;
	private LPStore<E, F> definition;

	public void init(Store store, LPStore<E, F> definition) {
		this.store = store;
		this.definition = definition;
	}

	public LPStore<E, F> getDefinition() {
		return definition;
	}

	/** The value stored under the key, or null when there is none. */
	public F get(Transaction txn, E key) {
		ByteIterable value = store.get(txn, toIterableE(key));
		return value == null ? null : fromIterableF(value);
	}

	public boolean put(Transaction txn, E key, F value) {
		return store.put(txn, toIterableE(key), toIterableF(value));
	}

	public boolean delete(Transaction txn, E key) {
		return store.delete(txn, toIterableE(key));
	}

	public long count(Transaction txn) {
		return store.count(txn);
	}

	/** The first key stored with that value (a scan over the store), or null when none holds it. */
	public E getKeyFromValue(Transaction txn, F value) {
		try (Cursor cursor = store.openCursor(txn)) {
			while (cursor.getNext()) {
				if (value.equals(fromIterableF(cursor.getValue()))) {
					return fromIterableE(cursor.getKey());
				}
			}
		}
		return null;
	}

	/** A cursor over the raw entries; the caller converts keys and values with the bindings. */
	public Cursor openCursor(Transaction txn) {
		return store.openCursor(txn);
	}

	protected abstract E fromIterableE(ByteIterable byteIterable);

	protected abstract F fromIterableF(ByteIterable byteIterable);

	protected abstract ByteIterable toIterableE(E key);

	protected abstract ByteIterable toIterableF(F value);
}
