/*
 * Binds TypedStore to a String first type and a Long second type. The methods suffixed E use
 * StringBinding, and those suffixed F use LongBinding, to convert to and from ByteIterable.
 */
package com.privavik.eclipse.code.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.LongBinding;
import jetbrains.exodus.bindings.StringBinding;

public class StringLongStore extends TypedStore<String, Long> {

	@Override
	protected Long fromIterableF(ByteIterable byteIterable) {
		return LongBinding.entryToLong(byteIterable);
	}

	@Override
	protected String fromIterableE(ByteIterable byteIterable) {
		return StringBinding.entryToString(byteIterable);
	}

	@Override
	protected ByteIterable toIterableF(Long key) {
		return LongBinding.longToEntry(key);
	}

	@Override
	protected ByteIterable toIterableE(String key) {
		return StringBinding.stringToEntry(key);
	}
	
}
