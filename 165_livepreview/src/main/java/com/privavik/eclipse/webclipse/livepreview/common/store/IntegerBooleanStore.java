/*
 * Gives a typed store that keeps Integer keys and Boolean values, turning each to and from Xodus
 * byte entries with the stock bindings.
 */
package com.privavik.eclipse.webclipse.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.BooleanBinding;
import jetbrains.exodus.bindings.IntegerBinding;

public class IntegerBooleanStore extends TypedStore<Integer, Boolean> {

	public IntegerBooleanStore() {
		super();
	}

	@Override
	protected Integer fromIterableE(ByteIterable key) {
		return IntegerBinding.entryToInt(key);
	}

	@Override
	protected Boolean fromIterableF(ByteIterable key) {
		return BooleanBinding.entryToBoolean(key);
	}

	@Override
	protected ByteIterable toIterableE(Integer key) {
		// The Integer argument is auto-unboxed for intToEntry, so a null here throws
		// NullPointerException; the Boolean path at the next conversion unboxes the same way.
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableF(Boolean key) {
		return BooleanBinding.booleanToEntry(key);
	}

}
