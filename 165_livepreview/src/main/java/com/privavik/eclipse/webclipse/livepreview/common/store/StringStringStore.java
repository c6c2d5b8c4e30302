/*
 * Gives a typed store whose keys and values are both Strings, so the E and F conversions are
 * identical pairs of StringBinding calls.
 */
package com.privavik.eclipse.webclipse.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.StringBinding;

public class StringStringStore extends TypedStore<String, String> {

	public StringStringStore() {
		super();
	}

	@Override
	protected String fromIterableF(ByteIterable key) {
		return StringBinding.entryToString(key);
	}

	@Override
	protected String fromIterableE(ByteIterable key) {
		return StringBinding.entryToString(key);
	}

	@Override
	protected ByteIterable toIterableF(String key) {
		return StringBinding.stringToEntry(key);
	}

	@Override
	protected ByteIterable toIterableE(String key) {
		return StringBinding.stringToEntry(key);
	}

}
