/*
 * Binds TypedStore to Strings on both type parameters. Both the E and F conversions go through
 * StringBinding, so either side encodes identically.
 */
package com.privavik.eclipse.code.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.StringBinding;

public class StringStringStore extends TypedStore<String, String> {

	@Override
	protected String fromIterableF(ByteIterable byteIterable) {
		return StringBinding.entryToString(byteIterable);
	}

	@Override
	protected String fromIterableE(ByteIterable byteIterable) {
		return StringBinding.entryToString(byteIterable);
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
