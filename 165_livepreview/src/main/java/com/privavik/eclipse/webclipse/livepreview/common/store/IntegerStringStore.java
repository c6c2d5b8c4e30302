/*
 * Gives a typed store that keeps Integer keys and String values, turning each to and from Xodus
 * byte entries with the stock bindings.
 */
package com.privavik.eclipse.webclipse.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.IntegerBinding;
import jetbrains.exodus.bindings.StringBinding;

public class IntegerStringStore extends TypedStore<Integer, String> {

	public IntegerStringStore() {
		super();
	}

	@Override
	protected Integer fromIterableE(ByteIterable key) {
		return IntegerBinding.entryToInt(key);
	}

	@Override
	protected String fromIterableF(ByteIterable key) {
		return StringBinding.entryToString(key);
	}

	@Override
	protected ByteIterable toIterableE(Integer key) {
		// The Integer argument is auto-unboxed for intToEntry, so a null here throws
		// NullPointerException before anything is written.
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableF(String key) {
		return StringBinding.stringToEntry(key);
	}

}
