package com.privavik.eclipse.lsp4j;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The members this product adds to org.eclipse.lsp4j types (a request's position context, a
 * result's range, selection range and insert contexts), kept beside each object for as long as it
 * lives. Lookups are by identity, since lsp4j types compare by value and change while in use.
 */
public final class Contexts {
	private static final Store<PositionContext> POSITION = new Store<>();
	private static final Store<RangeContext> RANGE = new Store<>();
	private static final Store<RangeContext> SELECTION_RANGE = new Store<>();
	private static final Store<InsertContext> INSERT = new Store<>();
	private static final Store<Map<String, String>> PROPERTIES = new Store<>();

	private Contexts() {
	}

	/** For TextDocumentPositionParams and CodeActionParams. */
	public static PositionContext getPositionContext(Object params) {
		return POSITION.get(params);
	}

	public static void setPositionContext(Object params, PositionContext context) {
		POSITION.put(params, context);
	}

	/** For TextEdit, Location, PrepareRenameResult, TypeHierarchyItem and CallHierarchyItem. */
	public static RangeContext getRangeContext(Object owner) {
		return RANGE.get(owner);
	}

	public static void setRangeContext(Object owner, RangeContext context) {
		RANGE.put(owner, context);
	}

	/** For TypeHierarchyItem and CallHierarchyItem. */
	public static RangeContext getSelectionRangeContext(Object item) {
		return SELECTION_RANGE.get(item);
	}

	public static void setSelectionRangeContext(Object item, RangeContext context) {
		SELECTION_RANGE.put(item, context);
	}

	/** For a completion's TextEdit. */
	public static InsertContext getInsertContext(Object edit) {
		return INSERT.get(edit);
	}

	public static void setInsertContext(Object edit, InsertContext context) {
		INSERT.put(edit, context);
	}

	/** Values held by weak identity keys; a null owner has no value, a null value removes. */
	private static final class Store<T> {
		private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
		private final Map<Key, T> map = new HashMap<>();

		synchronized T get(Object owner) {
			purge();
			return owner == null ? null : map.get(new Key(owner, null));
		}

		synchronized void put(Object owner, T value) {
			purge();
			if (value == null)
				map.remove(new Key(owner, null));
			else
				map.put(new Key(owner, queue), value);
		}

		private void purge() {
			for (Object key; (key = queue.poll()) != null;)
				map.remove(key);
		}
	}

	private static final class Key extends WeakReference<Object> {
		private final int hash;

		Key(Object owner, ReferenceQueue<Object> queue) {
			super(owner, queue);
			hash = System.identityHashCode(owner);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object other) {
			return other == this || other instanceof Key && get() != null && ((Key) other).get() == get();
		}
	}

	/**
	 * For Location, TypeHierarchyItem and CallHierarchyItem: the additional properties the other
	 * side sends with them ("package", "enclType", "enclTypeKind"), or null.
	 */
	public static Map<String, String> getAdditionalProperties(Object owner) {
		return PROPERTIES.get(owner);
	}

	public static void setAdditionalProperties(Object owner, Map<String, String> properties) {
		PROPERTIES.put(owner, properties);
	}
}
