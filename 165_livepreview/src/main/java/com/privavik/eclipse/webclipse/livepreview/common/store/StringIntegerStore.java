/*
 * Gives a typed store with String keys and Integer values; the F methods handle the Integer side
 * and the E methods the String side, each through a stock Xodus binding.
 */
package com.privavik.eclipse.webclipse.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.IntegerBinding;
import jetbrains.exodus.bindings.StringBinding;

public class StringIntegerStore extends TypedStore<String, Integer> {

	public StringIntegerStore() {
		super();
	}

	@Override
	protected Integer fromIterableF(ByteIterable key) {
		return IntegerBinding.entryToInt(key);
	}

	@Override
	protected String fromIterableE(ByteIterable key) {
		return StringBinding.entryToString(key);
	}

	@Override
	protected ByteIterable toIterableF(Integer key) {
		// The Integer is auto-unboxed for intToEntry, so a null value throws NullPointerException.
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableE(String key) {
		return StringBinding.stringToEntry(key);
	}

}
