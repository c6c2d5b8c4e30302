/*
 * Gives a typed store with String keys and Long values; the F methods handle the Long side and the
 * E methods the String side, each through a stock Xodus binding.
 */
package com.privavik.eclipse.webclipse.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.LongBinding;
import jetbrains.exodus.bindings.StringBinding;

public class StringLongStore extends TypedStore<String, Long> {

	public StringLongStore() {
		super();
	}

	@Override
	protected Long fromIterableF(ByteIterable key) {
		return LongBinding.entryToLong(key);
	}

	@Override
	protected String fromIterableE(ByteIterable key) {
		return StringBinding.entryToString(key);
	}

	@Override
	protected ByteIterable toIterableF(Long key) {
		// The Long is auto-unboxed for longToEntry, so a null value throws NullPointerException.
		return LongBinding.longToEntry(key);
	}

	@Override
	protected ByteIterable toIterableE(String key) {
		return StringBinding.stringToEntry(key);
	}

}
